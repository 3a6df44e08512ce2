/*
 * Shows a paged list of server notifications for the stored user and appends each new page to the
 * list that NotificationListAdapter displays. onCreate binds the views and reads the user
 * identification and blood group from the intent and preferences. Only for a "DONOR" user with a
 * connection, it starts a FileAsync fetch for page 1 before it builds the adapter. FileAsync loads
 * a page in the background into objectContainingRequestDetailNew and sets the static hasMore flag
 * when a full page of 10 arrives. It then appends that page on the main thread and notifies the
 * adapter. The adapter's auto-load callback starts the next page only while hasMore is set, and
 * the static backIdentifier decides whether back navigation leaves the screen or returns from the
 * detail view to the list.
 */
package blood.donor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.adapters.BloodGridViewAdapter;
import blood.donor.adapters.NotificationListAdapter;
import blood.donor.adapters.RequestListAdapter;
import blood.donor.model.NotificationModel;
import blood.donor.util.AppFonts;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class NotificationList extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout relativeLayoutHeader,relativeLayoutUnits,
            relativeLayoutLookingAround,backToMainPage,linearMapViewListView,relativeRequestDetailView;
    private Button btnBack,openButtonAtBottomBAr;
    private ListView requestList;
    private TextView txtBloodGroup,txtDistanceOnDetailScreen,txtNoRequest;
    private LinearLayout viewContainingMap,viewContainngList;
    private RelativeLayout profileBorderBottom;
    private TextView userNameOnBottomBar;
    private Typeface typeFaceFlamaBook;
    private ArrayList<String> objectContainingProfile;

    private ImageView ingUserIcon;
    private String User_id;
    /**
     * Static, so it is shared by every instance of this activity and keeps its value between
     * launches; onCreate does not reset it, and only the arrow's detail branch in onClick sets it
     * back to "list".
     */
    public static String backIdentifier="list";
    private String userIdentification,userBloodGroup;
    /**
     * The list object handed to the adapter in onCreate, so items appended to it show up once
     * notifyDataSetChanged runs; it only grows and is never cleared here.
     */
    private ArrayList<NotificationModel> objectContainingRequestDetail = new ArrayList<NotificationModel>();
    /**
     * Holds only the most recent page, replaced by each background fetch before onPostExecute
     * copies it into objectContainingRequestDetail.
     */
    private ArrayList<NotificationModel> objectContainingRequestDetailNew = new ArrayList<NotificationModel>();

    private boolean mActive=false;
    private ProgressDialog _progressDialog;
    /**
     * Page number sent with each fetch; it starts at 1 and is incremented by autoLoadListener
     * before each follow-up request.
     */
    private int pageCounter = 1;
    public static boolean GPS_STATUS=false,POPUP_STATUS=false;
    String bloodGroup="";
   LocationManager lm=null;
    View footerView;
    /**
     * Set in doInBackground when a page comes back with exactly 10 items. For example, a page of
     * 10 sets it to true and page 2 may be requested, while a page of 7 sets it to false and
     * loading stops.
     */
    public static boolean hasMore = false;
    private String user_name="";

    /**
     * Called through the adapter's AutoLoad hook; both identification branches issue the same
     * request, and any other identification value loads nothing.
     */
    RequestListAdapter.AutoLoad autoLoadListener = new RequestListAdapter.AutoLoad() {
        @Override
        public void onAutoLoadEventFire() {
            if(hasMore) {
                pageCounter++;
                if (userIdentification.equals("DONOR")) {
                    System.out.println("Load again donor:.." + pageCounter);
                    // Clearing the flag before the task starts means repeated callbacks during a
                    // running load cannot start a second request for the same page; the finished
                    // fetch sets it again.
                    hasMore = false;
                    new FileAsync().execute("gettingnotificationList", "10", String.valueOf(pageCounter));
                } else if (userIdentification.equals("RECIVER")) {
                    System.out.println("Load again receiver:.." + pageCounter);
                    hasMore = false;
                    new FileAsync().execute("gettingnotificationList", "10", String.valueOf(pageCounter));
                }
            }

        }
    };

    NotificationListAdapter adapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification);
        typeFaceFlamaBook= AppFonts.getFont(getApplicationContext(), "flama-book.ttf");
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        requestList = (ListView) findViewById(R.id.requestnearme);
        btnBack = (Button) findViewById(R.id.arrow);
        txtBloodGroup = (TextView) findViewById(R.id.displaycurrentbloodgroup);
        relativeLayoutHeader = (RelativeLayout) findViewById(R.id.header);
        linearMapViewListView  = (RelativeLayout) findViewById(R.id.listmapview);
        viewContainingMap = (LinearLayout) findViewById(R.id.viewcontainingmap);
        viewContainngList = (LinearLayout) findViewById(R.id.viewcontaininglist);
        profileBorderBottom = (RelativeLayout) findViewById(R.id.profileborder);
        userNameOnBottomBar = (TextView) findViewById(R.id.usernameborder);
        userNameOnBottomBar.setTypeface(typeFaceFlamaBook);
        openButtonAtBottomBAr = (Button) findViewById(R.id.slideup);
        txtDistanceOnDetailScreen = (TextView) findViewById(R.id.distanceatdetail);
        txtDistanceOnDetailScreen.setTypeface(typeFaceFlamaBook);
        ingUserIcon = (ImageView) findViewById(R.id.imageView1);
        relativeRequestDetailView = (RelativeLayout) findViewById(R.id.requestdetailview);
        relativeLayoutUnits = (RelativeLayout) findViewById(R.id.relativeLayout4);
        relativeLayoutLookingAround = (RelativeLayout) findViewById(R.id.relativeLayout5);
        backToMainPage = (RelativeLayout) findViewById(R.id.backtogamemain);
        // Later code calls equals on this value, so the intent must carry the "UserIdentification"
        // extra.
        userIdentification = getIntent().getStringExtra("UserIdentification");//getting user identification
        userBloodGroup = getIntent().getStringExtra("BloodGroupChoosen");
        txtNoRequest = (TextView) findViewById(R.id.norequests);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NotificationList.this);
        // Static value read from the grid adapter; an empty string means no group was picked on
        // that screen.
        String pickedBloodGroup=BloodGridViewAdapter.selectedBloodGroup;
        User_id = prefs.getString("user_id", "");
        user_name = prefs.getString("name", "");

        // An empty pickedBloodGroup falls back to the stored "bloodgroup" preference.
        // pickedBloodGroup must not be null here.
        if(pickedBloodGroup.equals("")){
            bloodGroup=prefs.getString("bloodgroup","");
        }else{
            bloodGroup=BloodGridViewAdapter.selectedBloodGroup;
        }
        System.out.println("bloodGroup on Request list:"+pickedBloodGroup);
        prefs.getBoolean("isLogin", true);
        // user_name comes from getString with a default of "", so it is not null here; the check
        // keeps the literal text "null" off the bottom bar.
        if ((!user_name.equals(null)) && (!user_name.equals("null"))) {
            userNameOnBottomBar.setText(user_name);
        }
        GPS_STATUS=false;
        txtBloodGroup.setText(getResources().getString(R.string.My_Notifications));
        txtBloodGroup.setTypeface(typeFaceFlamaBook);
        linearMapViewListView.setVisibility(View.VISIBLE);
        relativeRequestDetailView.setVisibility(View.GONE);
        // Only a donor gets the styled layout and the initial fetch; for other users the list
        // stays empty.
        if (userIdentification.equals("DONOR")){
            relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
            profileBorderBottom.setBackgroundResource(R.drawable.head_bg);
            openButtonAtBottomBAr.setBackgroundResource(R.drawable.profile_slide_up);
            ingUserIcon.setBackgroundResource(R.drawable.user_icon);
            relativeLayoutUnits.setVisibility(View.VISIBLE);
            relativeLayoutLookingAround.setVisibility(View.VISIBLE);
            viewContainingMap.setPadding(0, 0, 0, 0);
            viewContainngList.setPadding(0, 0, 0, 0);
            InternetConnectionCheker internetCheckObject = new InternetConnectionCheker(NotificationList.this);
            if (internetCheckObject.isConnectingToInternet()) {
                // The timing covers only the execute call, which returns once the task is queued,
                // so it does not measure the network request.
                final long stTime = System.currentTimeMillis();
                new FileAsync().execute("gettingnotificationList", "10", String.valueOf(pageCounter));
                final long f_time = System.currentTimeMillis() - stTime;
                System.out.println("Response timecount " + f_time);
            } else {
                // The dialog cannot be dismissed without its button, and that button leaves for
                // HomePage, so an offline user cannot stay on an empty list.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationList.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
                alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentObject = new Intent(NotificationList.this,HomePage.class);
                        startActivity(intentObject);
                        finish();
                    }
                });
                alertDialogBuilder.create().show();
            }
        }

        btnBack.setOnClickListener(this);
        openButtonAtBottomBAr.setOnClickListener(this);
        final long stTime = System.currentTimeMillis();

        // Building the adapter after execute still works because onPostExecute runs on the main
        // thread only after onCreate returns, so adapter is set before it is notified.
        adapter = new NotificationListAdapter(this,objectContainingRequestDetail,userIdentification,linearMapViewListView,relativeRequestDetailView,txtDistanceOnDetailScreen,autoLoadListener,txtBloodGroup,userBloodGroup);
        requestList.setAdapter(adapter);

        final long f_time = System.currentTimeMillis() - stTime;
        System.out.println("Response timecount2 "+f_time);
        // pageCounter is still 1 when onCreate runs, so the position passed is 1*10-14 = -4.
        if(pageCounter>0)
            requestList.setSelection(pageCounter*10-14);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        InternetConnectionCheker internetCheckObject = new InternetConnectionCheker(NotificationList.this);
        // With no connection, the user always goes to HomePage, whatever backIdentifier holds.
        if (!internetCheckObject.isConnectingToInternet()) {
            Intent intentObject = new Intent(NotificationList.this,HomePage.class);
            startActivity(intentObject);
            finish();
            return;
        }
        // From the list, back goes to ChooseBloodGroup as a registered user. Unlike the arrow in
        // onClick, it does not reset backIdentifier when it leaves the detail view.
        if(backIdentifier.equals("list")) {
            POPUP_STATUS = false;
            Intent intentLocationLoading = new Intent(this,ChooseBloodGroup.class);
            intentLocationLoading.putExtra("UserIdentification", userIdentification);
            intentLocationLoading.putExtra("Registered", "registered");
            startActivity(intentLocationLoading);
            finish();
        }else if(backIdentifier.equals("detail")){
            // In detail mode with the list visible, the user leaves for HomePage; otherwise the
            // detail view is swapped back for the list and the activity is already finishing.
            if(linearMapViewListView.getVisibility()==View.VISIBLE){
                Intent i = new Intent(NotificationList.this,HomePage.class);
                startActivity(i);
                finish();
            }else{
                relativeRequestDetailView.setVisibility(View.GONE);
                linearMapViewListView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The arrow in list mode goes to SearchActivity, not to ChooseBloodGroup as the system
        // back key does.
        if(v.getId()==R.id.arrow){
            Log.e("RequestNearDonor.back",backIdentifier);
            if(backIdentifier.equals("list")) {
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("UserIdentification", userIdentification);
                intent.putExtra("Registered", "registered");
                startActivity(intent);
                finish();
            }else if(backIdentifier.equals("detail")){
                if(linearMapViewListView.getVisibility()==View.VISIBLE){
                    Intent i = new Intent(NotificationList.this,HomePage.class);
                    startActivity(i);
                    finish();
                }else{
                    relativeRequestDetailView.setVisibility(View.GONE);
                    linearMapViewListView.setVisibility(View.VISIBLE);
                    // Resetting to "list" and notifying the adapter lets the rows redraw for list
                    // mode after the detail view closes.
                    backIdentifier = "list";
                    adapter.notifyDataSetChanged();
                }

            }

        }else if(v.getId()==R.id.backtogamemain){
            Log.e("RequestNearDonor.back",backIdentifier);
            // Same list/detail split as the arrow, but list mode returns to HomePage and detail
            // mode leaves backIdentifier unchanged.
            if(backIdentifier.equals("list")) {
                POPUP_STATUS = false;
                Intent i = new Intent(this, HomePage.class);
                startActivity(i);
                finish();
            }else if(backIdentifier.equals("detail")){
                if(linearMapViewListView.getVisibility()==View.VISIBLE){
                    Intent i = new Intent(NotificationList.this,HomePage.class);
                    startActivity(i);
                    finish();
                }else{
                    relativeRequestDetailView.setVisibility(View.GONE);
                    linearMapViewListView.setVisibility(View.VISIBLE);                }

            }

        }else if(v.getId()==R.id.slideup){
            // Opens the profile with the current identification and blood group.
            // BackPageIdentifier tells ProfilePage where it came from, and
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ProfilePage instance forward
            // instead of creating a new one.
            Intent intent = new Intent(this,ProfilePage.class);
            intent.putExtra("UserIdentification", userIdentification);
            intent.putExtra( "BloodGroupChoosen" , userBloodGroup);
            intent.putExtra("BackPageIdentifier","Notificationlist");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            // Called after finish so that the slide animation applies to this transition.
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }


    /**
     * Takes the parameters action name, page size and page number, and returns the action name so
     * that onPostExecute can choose its branch.
     */
    class FileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in an activity field so that each outcome branch in onPostExecute
            // can dismiss it.
            _progressDialog = ProgressDialog.show(NotificationList.this, "", "Loading...");
        }

        @Override
        protected String doInBackground(String... param) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NotificationList.this);
            final String token = prefs.getString("token", "");
            String pickedBloodGroup = BloodGridViewAdapter.selectedBloodGroup;
            String bloodGroup;
            if(pickedBloodGroup.equals("")){
                bloodGroup=prefs.getString("bloodgroup","");
            }else{
                bloodGroup=pickedBloodGroup;
            }
            System.out.println("token....."+!token.equals(""));
            System.out.println("test....."+bloodGroup);
            System.out.println("User_id....."+User_id);

            if (param[0].equals("gettingnotificationList")) {
                final HitServerMethods hitServerMethods = new HitServerMethods(NotificationList.this);
                try {
                    // Runs off the main thread. Page size and page number come from the execute
                    // arguments, and pageCounter is also read directly from the activity.
                    objectContainingRequestDetailNew = hitServerMethods.gettingNotificationList(param[1], param[2], User_id, token, pageCounter);
                    Log.v("size", "" + objectContainingRequestDetailNew.size());
                    // A page shorter than 10 items is taken as the last one, so a total that is an
                    // exact multiple of 10 triggers one more request, which returns fewer items.
                    if (objectContainingRequestDetailNew.size() == 10) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }

                    Log.v("sizeOrg", "" + objectContainingRequestDetail.size());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The action name is passed through unchanged.
            return param[0];
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("gettingnotificationList") || result.equals("donorlist")) {
                // Appends to the list the adapter holds here on the main thread, just before the
                // adapter is notified.
                for (NotificationModel object : objectContainingRequestDetailNew) {
                    objectContainingRequestDetail.add(objectContainingRequestDetail.size(), object);
                }
                System.out.println("object size:::"+objectContainingRequestDetail.size());
                if(objectContainingRequestDetail.size()!=0) {
                    // Only the first item of the accumulated list is checked, so the status comes
                    // from the earliest page appended.
                    if ("Server not responding".equals(objectContainingRequestDetail.get(0).getWebServiceStatus())) {
                        // The server-error dialog cannot be cancelled, and its button leaves for
                        // HomePage.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationList.this);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
                        alertDialogBuilder.setMessage(getResources().getString(R.string.servernotresponding));
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intentObject = new Intent(NotificationList.this, HomePage.class);
                                startActivity(intentObject);
                                finish();
                            }
                        });
                        alertDialogBuilder.create().show();
                        _progressDialog.dismiss();
                    } else {
                        System.out.println("else cond.");
                        adapter.notifyDataSetChanged();
                        _progressDialog.dismiss();
                    }
                }else{
                    // With nothing loaded, the list is hidden and the empty message is shown. For
                    // this task's "gettingnotificationList" result neither text branch matches, so
                    // txtNoRequest keeps the text it already had.
                    _progressDialog.dismiss();
                    txtNoRequest.setVisibility(View.VISIBLE);
                    requestList.setVisibility(View.GONE);
                    if(result.equals("gettingRequestList")){
                        txtNoRequest.setText(getResources().getString(R.string.norequests));
                    }else if(result.equals("donorlist")){
                        txtNoRequest.setText(getResources().getString(R.string.nouser));
                    }
                }
            }
        }

    }
}
