/*
 * Lists the current user's blood requests and lets the user close or edit each open one. getView
 * binds one row per RequestDetailModel, and for open rows it shows a fulfilled button that runs
 * FileAsync and an update button that opens AddNewRequest in edit mode. The update button first
 * copies the request into the default shared preferences. FileAsync sends the request ID and the
 * stored token to the server off the main thread, then shows either a server error alert or the
 * confirmation from showRequestClosedDialog, whose OK button leads to ProfilePage. The context
 * must be an Activity because both navigation paths cast it to finish it, and the _progressDialog
 * field links the task's start to its end.
 */
package blood.donor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.activities.AddNewRequest;
import blood.donor.activities.ProfilePage;
import blood.donor.model.RequestDetailModel;
import blood.donor.util.AppFonts;
import blood.donor.util.GetBlood;
import blood.donor.util.HitServerMethods;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CurrentUserRequestList extends BaseAdapter {
    private Context mContext;
    private String userIdentification;
    private String backPageIdentifier;
    private Typeface typeFaceFlamaBook;
    /**
     * Passed unchanged to ProfilePage as BloodGroupChoosen after a request is closed; it is not
     * used to render rows.
     */
    private String bloodGroup=null;
    /**
     * Copied into the edit preferences as Editslogen rather than shown in a row.
     */
    private String slogen=null;
    private ArrayList<RequestDetailModel> mItems;
    private ProgressDialog _progressDialog;
    /**
     * state and city travel as the getstate and getcity extras to both AddNewRequest and
     * ProfilePage.
     */
    String state;
    String city;
    /**
     * Only forwarded to ProfilePage as the Registered extra.
     */
    String Registered;

    /**
     * The list is kept by reference, so after the caller changes it, notifyDataSetChanged must be
     * called for the rows to reflect the change.
     */
    public CurrentUserRequestList(Context c, ArrayList<RequestDetailModel> items, String userIdentification, String backPageIdentifier, String bloodGroup,String slogen, String state, String city,String redistered) {
        mContext = c;
        mItems = items;
        typeFaceFlamaBook = AppFonts.getFont(mContext, "flama-book.ttf");
        this.userIdentification = userIdentification;
        this.backPageIdentifier = backPageIdentifier;
        this.bloodGroup=bloodGroup;
        this.slogen = slogen;
        this.state=state;
        this.city=city;
        this.Registered=redistered;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;


        // All binding sits in one try block: any exception is printed and the view is returned as
        // far as it was bound, so a bad row does not stop the list from drawing.
        try{
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.custom_current_user_list, null);

            }


            TextView bloodGroupRequested = (TextView) view.findViewById(R.id.bloodgrouprequested);
            bloodGroupRequested.setTypeface(typeFaceFlamaBook);

            TextView donationAddress = (TextView) view.findViewById(R.id.requestaddress);
            donationAddress.setTypeface(typeFaceFlamaBook);


            Button fullfilled = (Button) view.findViewById(R.id.fulfilled);
            Button update = (Button) view.findViewById(R.id.update);
            // Only status "1" is rendered with a group and address; other statuses blank them and
            // hide both buttons.
            if(mItems.get(position).getRequestStatus().equals("1")){
                // blood group codes are bit flags mapped to their display strings
                String bloogGroup= null;
                // Codes are compared as strings, so the model's value must be the plain decimal
                // text, for example "16".
                if(mItems.get(position).getRequestBloodGroup().toString().equals("1")){
                    bloogGroup = mContext.getResources().getString(R.string.ao);
                }
                else if(mItems.get(position).getRequestBloodGroup().toString().equals("2")){
                    bloogGroup =mContext.getResources().getString(R.string.aoo);

                }
                else if(mItems.get(position).getRequestBloodGroup().toString().equals("4")){
                    bloogGroup =mContext.getResources().getString(R.string.a);

                }
                else if(mItems.get(position).getRequestBloodGroup().toString().equals("8")){
                    bloogGroup =mContext.getResources().getString(R.string.aa);

                }
                else if(mItems.get(position).getRequestBloodGroup().toString().equals("16")){
                    bloogGroup =mContext.getResources().getString(R.string.ab);

                }
                else if(mItems.get(position).getRequestBloodGroup().toString().equals("32")){
                    bloogGroup =mContext.getResources().getString(R.string.abb);

                }
                else if(mItems.get(position).getRequestBloodGroup().toString().equals("64")){
                    bloogGroup =mContext.getResources().getString(R.string.aab);

                }
                else if(mItems.get(position).getRequestBloodGroup().toString().equals("128")){
                    bloogGroup =mContext.getResources().getString(R.string.aabb);

                }
                bloodGroupRequested.setText(bloogGroup+" Nedeed");
                // An address equal to the text "null" is shown as an empty line; any other value
                // is prefixed, so "City Hospital" becomes "at City Hospital".
                if(mItems.get(position).getRequestAddress2().equals("null")){
                    donationAddress.setText("");
                }
                else{
                    donationAddress.setText("at "+mItems.get(position).getRequestAddress2());
                }




                // Both buttons are made visible again because a recycled row from a non-open
                // request may have had them hidden.
                fullfilled.setVisibility(View.VISIBLE);
                update.setVisibility(View.VISIBLE);
            }
            else{
                bloodGroupRequested.setText("");
                donationAddress.setText("");
                fullfilled.setVisibility(View.GONE);
                update.setVisibility(View.GONE);

            }
            // Listeners are set even when the buttons are hidden, replacing any left on a recycled
            // row. Each listener captures this call's position, so a tap acts on the item now
            // shown in the row.
            fullfilled.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // A fresh FileAsync is created per tap because an AsyncTask instance can
                    // execute only once; its only argument is the request ID.
                    new FileAsync().execute(mItems.get(position).getRequestID());
                }
            });
            update.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // All edit fields reach AddNewRequest through the default shared preferences
                    // under "Edit" keys rather than as extras. commit writes synchronously, so
                    // they are stored before the launch below. The blood group is stored as
                    // whatever GetBlood.getBloodGroup returns for the raw code.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("EdituserID",mItems.get(position).getUserWhoMadeRequestID());
                    editor.putString("EditrequestID", mItems.get(position).getRequestID());
                    editor.putString("EdituserIdentification", userIdentification);
                    editor.putString("EdituserBloodGroup", new GetBlood().getBloodGroup(mItems.get(position).getRequestBloodGroup(), mContext));
                    editor.putString("Editslogen", slogen);
                    editor.putString("Editname",mItems.get(position).getRequestUserName());
                    editor.putString("Editemail",mItems.get(position).getRequestEmail());
                    editor.putString("Editphone",mItems.get(position).getRequestPhone());
                    editor.putString("Editunits",mItems.get(position).getRequestNumberOfUnitsRequired());
                    editor.putString("EditlookingAround",mItems.get(position).getRequestAddress2());
                    editor.putString("EditpermanentAddress",mItems.get(position).getRequestAddress1());
                    editor.putString("EditbackPageIdentifier", backPageIdentifier);
                    editor.commit();
                    Intent addNewRequest = new Intent(mContext, AddNewRequest.class);
                    // The "Edit" marker and the location values go as extras alongside the
                    // preferences, and the host is finished after launching.
                    addNewRequest.putExtra("From","Edit");
                    addNewRequest.putExtra("getstate",state);
                    addNewRequest.putExtra("getcity",city);

                    addNewRequest.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mContext.startActivity(addNewRequest);
                    ((Activity) mContext).finish();
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Closes one request on the server. Its parameter is the request ID and progress is unused.
     * The returned result is that same ID, which onPostExecute ignores, judging success from
     * webAPIResponse instead.
     */
    class FileAsync extends AsyncTask<String, String, String> {


        /**
         * Written on the background thread and read in onPostExecute on the main thread; AsyncTask
         * makes the background write visible there. It stays null if the call throws.
         */
        private String webAPIResponse;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This overload creates a dialog the user cannot cancel. It is kept in the adapter
            // field so onPostExecute can dismiss it.
            _progressDialog = ProgressDialog.show(mContext, "", "Loading...");

        }


        @Override
        protected String doInBackground(final String... args) {

            // A missing token is sent as the empty string default.
            String token = PreferenceManager.getDefaultSharedPreferences(mContext).getString("token", "");


            HitServerMethods hitServerMethods = new HitServerMethods(mContext);
            try {

                // Each of the three caught exceptions is only printed, leaving webAPIResponse
                // null, which onPostExecute treats the same as the "Server not responding" reply.
                webAPIResponse = hitServerMethods.closeBloodRequest(args[0],token);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return args[0];
        }

        @Override
        protected void onProgressUpdate(final String... progress) {

        }

        @Override
        protected void onPostExecute(final String unused) {

            // Any non-null reply other than "Server not responding" counts as success; its content
            // is not inspected further.
            if (webAPIResponse == null || webAPIResponse.equals("Server not responding")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getString(R.string.attention));
                alertDialogBuilder.setMessage(mContext.getString(R.string.servernotresponding));
                alertDialogBuilder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // The OK button only closes the alert; the list and the request stay as they
                    // were, so the user can tap fulfilled again.
                    public void onClick(DialogInterface arg0, int arg1) {
                        return;
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                showRequestClosedDialog();
            }

            // Runs after either outcome, so the progress dialog is removed whether the alert or
            // the confirmation appeared.
            _progressDialog.dismiss();

        }
    }


    // Custom Message
    private void showRequestClosedDialog() {

        // Inflated through the application context's inflater with no parent, while the dialog
        // itself is built on the activity context. setCancelable(false) makes OK the only way out,
        // and OK always navigates to ProfilePage and finishes the host.
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_message_layout,null);

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(layout);

        Button okBtn = (Button) layout.findViewById(R.id.button1);
        okBtn.setBackgroundResource(R.drawable.greenbtn_bg);

        TextView messageTextView = (TextView) layout.findViewById(R.id.textView1);
        messageTextView.setText(mContext.getResources().getString(R.string.closerequest));


        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                Intent profilePage = new Intent(mContext, ProfilePage.class);
                // ProfilePage receives the same identification, group, back-page, location and
                // registration values this adapter was constructed with.
                profilePage.putExtra("UserIdentification", userIdentification);
                profilePage.putExtra("BloodGroupChoosen", bloodGroup);
                profilePage.putExtra("BackPageIdentifier", backPageIdentifier);
                profilePage.putExtra("getstate",state);
                profilePage.putExtra("getcity",city);
                profilePage.putExtra("Registered", Registered);
                profilePage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(profilePage);
                ((Activity) mContext).finish();

            }
        });

        dialog.show();

    }


}
