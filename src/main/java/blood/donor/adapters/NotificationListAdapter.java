/*
 * Lists notifications and, on a tap, fills one shared detail panel with the sender's profile.
 * getView binds each row's message and read state, and looks up the detail panel's views and
 * buttons, which are the same for every row. A tap sends UpdateNotificationStatus with the tag
 * "status" and swaps the list for the panel. Its reply in onTaskComplete gives an id and
 * notification type that start GetUserProfile with the tag "profile", and that reply fills the
 * panel's fields and buttons. Binding the last row while NotificationList.hasMore is set asks the
 * AutoLoad listener to fetch more. The context must be an Activity, because the error dialog
 * finishes it.
 */
package blood.donor.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.activities.HomePage;
import blood.donor.activities.NotificationList;
import blood.donor.activities.RequestNearDonor;
import blood.donor.model.NotificationModel;
import blood.donor.services.GetUserProfile;
import blood.donor.services.UpdateNotificationStatus;
import blood.donor.util.AppFonts;
import blood.donor.util.AsyncTaskCompleteListener;
import blood.donor.util.SendindAndDeletingSms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListAdapter extends BaseAdapter implements AsyncTaskCompleteListener {
    private Context mContext;
    private ArrayList<NotificationModel> mItems;
    /**
     * The list container and the detail panel are shown one at a time: a row tap hides the first
     * and shows the second.
     */
    private RelativeLayout linearLayoutRequestList, relativeLayoutRequestDetail;

    AlertDialog alertDialog;
    private Typeface typeFaceFlamaBook;
    private TextView txtDistanceGlobel;
    /**
     * These views belong to the shared detail panel, not to a row; they are reassigned on each
     * bind and filled only when a profile result arrives.
     */
    TextView requesterName, requesterEmail, requesterPhone, requesterUnits,
            requesterLookinAround, user_id, requesterAddress, txtBloodGroup;
    String userBloodGroup;
    /**
     * Called when the last row is bound while NotificationList.hasMore is true, to request the
     * next page.
     */
    RequestListAdapter.AutoLoad mAutoLoadEventListener;
    private Button btnCallNow, btnsendsms , btnsendrequest;
    private String userIdentification;

    /**
     * userType is kept as userIdentification and passed to the SMS sender and to the log;
     * txtBloodGroup and textViewDistance live outside the rows.
     */
    public NotificationListAdapter(Context c, ArrayList<NotificationModel> data,
                                   String userType, RelativeLayout linearLayout, RelativeLayout relativeLayout,
                                   TextView textViewDistance, RequestListAdapter.AutoLoad mAutoLoadListener, TextView txtBloodGroup, String userBloodGroup) {
        mContext = c;
        mItems = data;
        this.userBloodGroup = userBloodGroup;
        userIdentification = userType;
        linearLayoutRequestList = linearLayout;
        relativeLayoutRequestDetail = relativeLayout;
        txtDistanceGlobel = textViewDistance;
        typeFaceFlamaBook = AppFonts.getFont(mContext, "flama-book.ttf");
        this.txtBloodGroup = txtBloodGroup;
        mAutoLoadEventListener = mAutoLoadListener;

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Everything except the auto-load check runs inside a try, so a failure while binding one row
     * is printed and the view is still returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.custom_list_view_notification, null);
            }
            System.out.println("notificount");
            RelativeLayout openDetail = (RelativeLayout) convertView
                    .findViewById(R.id.clickview);
            final TextView txtDistance = (TextView) convertView
                    .findViewById(R.id.distance);
            txtDistance.setTypeface(typeFaceFlamaBook);

            final TextView txtName = (TextView) convertView
                    .findViewById(R.id.username);
            txtName.setTypeface(typeFaceFlamaBook);

            Button button = (Button) convertView
                    .findViewById(R.id.arrow);

            // The panel lookups repeat on every bind and always find the same views, because
            // relativeLayoutRequestDetail is one shared panel.
            requesterName = (TextView) relativeLayoutRequestDetail
                    .findViewById(R.id.nameDetail);
            requesterEmail = (TextView) relativeLayoutRequestDetail
                    .findViewById(R.id.emailDetail);
            requesterPhone = (TextView) relativeLayoutRequestDetail
                    .findViewById(R.id.phoneDetail);
            requesterUnits = (TextView) relativeLayoutRequestDetail
                    .findViewById(R.id.pendingunitsDetail);
            requesterLookinAround = (TextView) relativeLayoutRequestDetail
                    .findViewById(R.id.lookingaroundDetail);
            requesterAddress = (TextView) relativeLayoutRequestDetail
                    .findViewById(R.id.addressDetail);
            user_id = (TextView) relativeLayoutRequestDetail
                    .findViewById(R.id.user_id);
            btnCallNow = (Button) relativeLayoutRequestDetail
                    .findViewById(R.id.dail);

               btnsendsms = (Button) relativeLayoutRequestDetail
                .findViewById(R.id.sendingsms);

               btnsendrequest = (Button) relativeLayoutRequestDetail
                    .findViewById(R.id.sendingrequest);

               // The call and SMS listeners are replaced on each bind, and they read
               // requesterPhone when clicked, so they use whatever number the latest profile
               // result wrote.
               btnCallNow.setOnClickListener(new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                       String uri = "tel:" + requesterPhone.getText().toString();
                       Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                       // The call starts only if CALL_PHONE is already granted; otherwise the tap
                       // does nothing and no permission is requested here.
                       if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                           mContext.startActivity(intent);
                       }
                   }
               });

               // SendingSms gets the panel's phone text, the current text of the shared distance
               // view, and the user type given to the constructor.
               btnsendsms.setOnClickListener(new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                       SendindAndDeletingSms sending = new SendindAndDeletingSms();
                       sending.SendingSms(mContext, requesterPhone.getText().toString(),txtDistanceGlobel.getText().toString(),userIdentification);
                   }
               });


            // The message goes into the distance view at a fixed size of 14; the read status is
            // written to the hidden name view only so its text can pick the background below.
            txtDistance.setText(mItems.get(position).getMessage());
            txtName.setText(mItems.get(position).getReadStatus());
            txtName.setVisibility(View.GONE);
            txtDistance.setTextSize(14);

            // Only the exact text "true" counts as read; any other value, including an empty one,
            // gets the unselected background.
            if (txtName.getText().toString().equals("true")) {
                openDetail
                        .setBackgroundResource(R.drawable.notify_selected);
            } else {
                openDetail
                        .setBackgroundResource(R.drawable.notify_unselected);
            }

            // The listener captures this row's position, so tapping it sends that notification's
            // id even after the panel views have been reassigned by later binds.
            openDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The hidden user_id view carries the notification id, which is read back just
                    // below to build the status request.
                    user_id.setText(mItems.get(position).getNId());
                    user_id.setVisibility(View.GONE);
                    SharedPreferences sharedpreferences = PreferenceManager
                            .getDefaultSharedPreferences(mContext);
                    // A missing token gives an empty string, and the request is sent anyway.
                    String token = sharedpreferences.getString("token", "");
                    try {
                        UpdateNotificationStatus c = new UpdateNotificationStatus(
                                mContext, NotificationListAdapter.this,
                                user_id.getText().toString(), token, "status");
                        System.out.println("user_id : "
                                + user_id.getText().toString());
                        c.execute();
                    } catch (Exception ex) {
                        System.out.println("error:" + ex.getMessage());
                    }
                    // The panel is shown before any result arrives, so it keeps the previous
                    // profile's values until the "profile" reply overwrites them.
                    linearLayoutRequestList.setVisibility(View.GONE);
                    relativeLayoutRequestDetail.setVisibility(View.VISIBLE);
                    // These static flags tell other screens that the detail view is open.
                    NotificationList.backIdentifier = "detail";
                    RequestNearDonor.POPUP_STATUS = true;
                    txtDistanceGlobel.setVisibility(View.VISIBLE);
                    Log.d("userIdentification in ", userIdentification);
                    txtDistanceGlobel.setText("");
                }
            });
        } catch (Exception ex) {
            System.out.println("Error:..." + ex.getMessage());
        }
        // This sits outside the try, so it runs even if binding failed; with 20 items, binding
        // position 19 fires a load every time that row is bound again.
        if (NotificationList.hasMore) {
            if (position == mItems.size() - 1) {
                mAutoLoadEventListener.onAutoLoadEventFire();
            }
        }
        return convertView;
    }

    @Override
    public void onTaskComplete(List<HashMap<String, String>> result, String tag) {

    }

    @Override
    public void onTaskComplete(String result) {

    }

    /**
     * The two tags form a chain: "status" turns the status reply into a profile request, and
     * "profile" fills the detail panel.
     */
    @Override
    public void onTaskComplete(String result, String tag) {
        System.out.println("result:..." + result);
        if (tag.equals("status")){
            // This exact text is the failure marker; it also arrives from the catch below, so
            // malformed or incomplete JSON shows the same dialog.
            if (result.equals("Server not responding")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        mContext);
                alertDialogBuilder.setTitle(mContext
                        .getResources().getString(
                                R.string.attention));
                alertDialogBuilder.setMessage(mContext
                        .getResources().getString(
                                R.string.servernotresponding));
                alertDialogBuilder.setPositiveButton(mContext
                        .getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Pressing OK opens HomePage and finishes the current screen,
                                // which needs mContext to be an Activity.
                                Intent homePageIntent = new Intent(
                                        mContext, HomePage.class);
                                mContext.startActivity(homePageIntent);
                                ((Activity) mContext).finish();
                            }
                        });
                alertDialogBuilder.create().show();
            } else {
                try {
                    // Any missing key makes getString throw; the exception is caught below and
                    // shown like a server that does not respond.
                    JSONObject obj = new JSONObject(result);
                    // The token is read again so the profile request carries the same stored value
                    // as the status request.
                    SharedPreferences sharedpreferences = PreferenceManager
                            .getDefaultSharedPreferences(mContext);
                    String token = sharedpreferences.getString("token", "");
                    System.out.println("id of type:.." + obj.getString("id"));
                    System.out.println("type of ReceiverId:.."
                            + obj.getString("receiver_id"));
                    System.out.println("type of SenderUserId:.."
                            + obj.getString("sender_id"));
                    // The id and notification_type from the status reply select the profile, and
                    // the tag "profile" routes the reply to the branch below.
                    GetUserProfile c = new GetUserProfile(mContext,
                            NotificationListAdapter.this,
                            obj.getString("id"),
                            obj.getString("notification_type"), token,
                            "profile");
                    c.execute();
                } catch (Exception ex) {
                    System.out.println("error:" + ex.getMessage());
                    // This calls back into this method with the failure marker and the same
                    // "status" tag, which shows the dialog above.
                    onTaskComplete("Server not responding", tag);
                }
            }
        }else if (tag.equals("profile")) {
            System.out.println("output:..." + result);
            // Only JSONException is caught here, so a missing name, email, phone, blood_group or
            // address key stops filling and leaves the remaining fields with their earlier text.
            try {
                JSONObject obj = new JSONObject(result);
                requesterName.setText(obj.getString("name"));
                requesterEmail.setText(obj.getString("email"));
                // The inner try lets a reply without number_of_units_required still fill the other
                // fields; the units line then shows the not-available text.
                try {
                    requesterUnits.setText("Required "
                            + obj.getString("number_of_units_required")
                            + " Units");
                } catch (Exception e) {
                    requesterUnits.setText(mContext.getResources().getString(
                            R.string.notavailable));
                }
                // A phone sent as the text "null" hides the call button and shows the send-request
                // button; a real number shows only the call button, and the SMS button is hidden
                // in both cases.
                if (obj.getString("phone").equals("null")) {
                    requesterPhone.setText(mContext.getResources().getString(
                            R.string.notavailable));
                    btnCallNow.setVisibility(View.GONE);
                    btnsendsms.setVisibility(View.GONE);
                    btnsendrequest.setVisibility(View.VISIBLE);
                } else {
                    requesterPhone.setText(obj.getString("phone"));
                    btnCallNow.setVisibility(View.VISIBLE);
                    btnsendsms.setVisibility(View.GONE);
                    btnsendrequest.setVisibility(View.GONE);
                }
                // Each of the codes 1, 2, 4, 8, 16, 32, 64 and 128 selects one string resource;
                // any other code leaves txtBloodGroup with its previous text.
                if (obj.getString("blood_group").equals("1")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.ao));
                } else if (obj.getString("blood_group").equals("2")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.aoo));
                } else if (obj.getString("blood_group").equals("4")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.a));
                } else if (obj.getString("blood_group").equals("8")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.aa));
                } else if (obj.getString("blood_group").equals("16")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.ab));
                } else if (obj.getString("blood_group").equals("32")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.abb));
                } else if (obj.getString("blood_group").equals("64")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.aab));
                } else if (obj.getString("blood_group").equals("128")) {
                    txtBloodGroup.setText(mContext.getResources().getString(
                            R.string.aabb));
                }
                // address_1 fills the looking-around field and address_2 the address field, each
                // falling back to the not-available text when it is "null".
                if (obj.getString("address_1").equals("null")) {
                    requesterLookinAround.setText(mContext.getResources()
                            .getString(R.string.notavailable));
                } else {
                    requesterLookinAround.setText(obj
                            .getString("address_1").toString());
                }
                if (obj.getString("address_2").equals("null")) {
                    requesterAddress.setText(mContext.getResources().getString(
                            R.string.notavailable));
                } else {
                    requesterAddress.setText(obj.getString("address_2"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
