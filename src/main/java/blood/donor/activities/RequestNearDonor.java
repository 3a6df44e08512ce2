/*
 * Shows blood requests near the user to a donor, or nearby donors to a receiver, as a paged list
 * and as map markers, with a detail panel, share buttons and links to other screens. onCreate
 * reads the role, the chosen blood group and the location extras from the intent and preferences,
 * and styles the screen for that role. It then either shows a message dialog whose button starts
 * the first fetch, or fetches at once. FileAsync gets one page of ten rows from HitServerMethods
 * off the main thread and appends it to objectContainingRequestDetail on the main thread.
 * RequestListAdapter shows that growing list and calls autoLoad for the next page, while
 * loadGoogleMap adds markers only for rows not yet placed. The static flags GPS_STATUS,
 * POPUP_STATUS, hasMore and backIdentifier carry state between callbacks and between instances of
 * the activity.
 */
package blood.donor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.adapters.BloodGridViewAdapter;
import blood.donor.adapters.RequestListAdapter;
import blood.donor.model.RequestDetailModel;
import blood.donor.util.AppFonts;
import blood.donor.util.ExpandCollapseAnimation;
import blood.donor.util.GetBlood;
import blood.donor.util.GettingUserCurrentLocation;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;
import blood.donor.util.SendindAndDeletingSms;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.plus.PlusShare;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

/**
 * The activity is the click listener for all of its own buttons; onClick tells them apart by view
 * id, so a newly wired button needs both a setOnClickListener(this) call in onCreate and a branch
 * in onClick.
 */
public class RequestNearDonor extends FragmentActivity implements View.OnClickListener
{	
	// these are section of activity which will be needed to share data throughout activity.
	private RelativeLayout relativeLayoutHeader;
	/**
	 * Section holding the list/map switcher and both views. Its visibility and
	 * relativeRequestDetailView's are kept opposite, and back handling reads its visibility to
	 * tell which of the two is showing.
	 */
	private RelativeLayout linearMapViewListView;
	/**
	 * Gets a new RequestListAdapter after every successful page load, built over the whole
	 * accumulated list rather than only the new page.
	 */
	private ListView requestList;
	/**
	 * Every row loaded so far, in page order. A row's position here is the index the map markers
	 * and the adapter use for it. Rows are only ever appended, in FileAsync.onPostExecute.
	 */
	private ArrayList<RequestDetailModel> objectContainingRequestDetail=new ArrayList<RequestDetailModel>();
	
	/**
	 * Holds only the latest page from HitServerMethods. doInBackground writes it and onPostExecute
	 * copies its rows onto the end of objectContainingRequestDetail.
	 */
	private ArrayList<RequestDetailModel> objectContainingRequestDetailNew=new ArrayList<RequestDetailModel>();
	
	/**
	 * "list" while the list or map is shown, "detail" while a detail panel is open; reset to "list"
	 * on every onCreate.
	 */
	public static String backIdentifier="list";
	
	/**
	 * Detail panel. The marker info-window listener in loadGoogleMap fills its child views, and
	 * the same panel is passed to the adapter so a tapped row can fill it too.
	 */
	private RelativeLayout relativeRequestDetailView;
	/**
	 * Role taken from the "UserIdentification" extra. "DONOR" selects the request list endpoint
	 * and the red assets, "RECIVER" the donor list endpoint and the green assets. For any other
	 * value onCreate applies neither styling and starts no fetch.
	 */
	private  String userIdentification="";
	private Button btnBack,buttonnotification;
	private Facebook facebook;
	private Button btnListView,btnMapView;
	private LinearLayout viewContainngList;
	private LinearLayout viewContainingMap;
	/**
	 * Set true when the no-GPS icon sends the user to location settings, so that onResume retries
	 * the location fix on return. onCreate sets it back to false.
	 */
	public static boolean GPS_STATUS=false;
	/**
	 * Static, so it lasts across instances. When false, onCreate shows the message dialog and
	 * fetches only once its button is pressed; when true, it fetches at once. The back key from
	 * the list and the home link from the list set it false again.
	 */
	public static boolean POPUP_STATUS=false;
	
	private Button btnAddNewRequest,findbrowserrequest;
	String user_id;
	String token;
	private RelativeLayout relativeLayoutUnits;
	private RelativeLayout relativeLayoutLookingAround;
	private RelativeLayout relativeAddRequestLayout;
	MapFragment mapFragment;
	/**
	 * Assigned only in the getMapAsync callback, and every map call in the activity goes through
	 * this field.
	 */
	GoogleMap map = null;
	/**
	 * How many rows of objectContainingRequestDetail already have a marker, so each loadGoogleMap
	 * call starts where the last one stopped. Example: two pages (20 rows) and one switch to map
	 * view leave it at 20, and a third page then adds markers for rows 20 to 29 only.
	 */
	private int markersOnMap=0;
	private LinearLayout thanksPopUp;
	/**
	 * Whether thanksPopUp is taken as expanded. Each tap flips it and passes 0 to
	 * ExpandCollapseAnimation when it was true, 1 when it was false.
	 */
	private boolean mActive = false;
	private Button openButtonAtBottomBAr;
	private RelativeLayout profileBorderBottom;
	private TextView userNameOnBottomBar;
	private Button btnPostOnFacebook;
	private Button btnPostOnTwiiter;
	private Button btnPostOnGoogle;
	private TextView txtDistanceOnDetailScreen;
	private ImageView ingUserIcon;
	private TextView txtBloodGroup,txtNoRequest;
	private TextView txtRequestNearYou;
	
	/**
	 * Visible while both of HomePage's coordinates are 0. Tapping it opens the system location
	 * settings.
	 */
	private ImageView noGPSSignal;

	private Typeface typeFaceFlamaBook;
	
	private RelativeLayout backToMainPage;
	String BloodGrouSlogan;
	/**
	 * The "BloodGroupChoosen" extra, passed unchanged to every screen this one starts. It is
	 * separate from bloodGroup, which drives the search and the dialog text.
	 */
	private String userBloodGroup;
	private ArrayList<String> objectContainingProfile;
	
    /*
     * These variables are used to store values of different states
     * of pagination
     * and are manipulated in various call backs 
     */
    public static boolean hasMore = false;
    /**
     * Created in LongOperation.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog _progressDialog;
    /**
     * Created anew by each FileAsync.onPreExecute; the field keeps only the newest one, and that
     * is the one onPostExecute dismisses.
     */
    private ProgressDialog _progressDialogone;
	/**
	 * One-based page number sent with every fetch. Only autoLoad increments it, so the first load
	 * and the location retry both ask for the page it holds at that moment.
	 */
	private int pageCounter=1;
	
    /**
     * Group used for the search and to choose the dialog text; set in onCreate from the adapter's
     * static pick or the stored preference.
     */
    String bloodGroup="";
    LocationManager lm =null;
	/**
	 * Stored display name, shown on the bottom bar unless it is the text "null".
	 */
	String user_name="";
	int valuelist=1;
	/**
	 * Locality read from the "result" preference when the message dialog is built. It is also sent
	 * with every page request, so it stays empty when POPUP_STATUS was already true at creation.
	 */
	String city="";
	/*
	 * Views for ListView and MappingView
	 */
	View footerView ;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentScrollState;
	
	
	/**
     * AutoLoad interface to make our Adapter interact with
     * our activity for AutoLoading
     */
    RequestListAdapter.AutoLoad autoLoad = new RequestListAdapter.AutoLoad() {
        /*
         * When more data is requested
         * Increment page counter and set has More variable
         * Start asyncTask
         */
        @Override
        public void onAutoLoadEventFire() {
           
            // Runs only if the last page came back full (exactly ten rows); while it is false,
            // further scroll events from the adapter do nothing.
            if (hasMore) {
            	
                // Incremented before the task starts because FileAsync reads the field, not only
                // its String argument, when it calls the server.
                pageCounter++;
               
                if(userIdentification.equals("DONOR"))
                {
                	 
                	 System.out.println("Load again donor:.." + pageCounter); 
                	 
                	 // Cleared before the fetch so repeated adapter callbacks during this load
                	 // cannot start a second request for the same page; FileAsync sets it again
                	 // from the result size.
                	 hasMore = false;
                	 new FileAsync().execute("gettingRequestList","10",String.valueOf(pageCounter)); 
            	
                }
                else if(userIdentification.equals("RECIVER"))
                {
                	System.out.println("Load again receiver:.." + pageCounter); 
					
                	 hasMore = false;
                	 // Same guard and page step for a receiver, against the donor list endpoint.
                	 new FileAsync().execute("donorlist","10",String.valueOf(pageCounter)); 
                }
            }
        }
    };
	
	/**
	 * Steps run in this order: layout, async map request, view lookups, role and group resolution,
	 * role styling, then either the message dialog or an immediate fetch, and finally click
	 * wiring. The fetch is async, so its onPostExecute always runs after onCreate returns.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_request_near_donor);
		
		
		typeFaceFlamaBook=AppFonts.getFont(getApplicationContext(),"flama-book.ttf");
		
		
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// MapFragment is a framework fragment, so it is found through getFragmentManager and not
		// the support manager this FragmentActivity also has.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

		// The map arrives asynchronously; until onMapReady runs, map stays null.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap gmap) {
				map = gmap;
			}
		});
		
		
		 requestList=(ListView) findViewById(R.id.requestnearme);
		
		 // these are section of activity which will be needed to share data throughout activity.
		 btnBack=(Button) findViewById(R.id.arrow);
		 txtBloodGroup=(TextView) findViewById(R.id.displaycurrentbloodgroup);
		 txtRequestNearYou=(TextView) findViewById(R.id.statictext);
		 txtRequestNearYou.setTypeface(typeFaceFlamaBook);
		 relativeLayoutHeader=(RelativeLayout) findViewById(R.id.header);
		 linearMapViewListView=(RelativeLayout) findViewById(R.id.listmapview);
		 btnListView=(Button) findViewById(R.id.loadlistview);
		 btnMapView=(Button) findViewById(R.id.loadmapview);
		 buttonnotification=(Button) findViewById(R.id.loadnotification);
		 viewContainingMap=(LinearLayout) findViewById(R.id.viewcontainingmap);
		 viewContainngList=(LinearLayout) findViewById(R.id.viewcontaininglist);
		 thanksPopUp=(LinearLayout) findViewById(R.id.thankspopup);
		 profileBorderBottom=(RelativeLayout) findViewById(R.id.profileborder);
		 userNameOnBottomBar=(TextView) findViewById(R.id.usernameborder);
		 userNameOnBottomBar.setTypeface(typeFaceFlamaBook);
		 
		 
		 openButtonAtBottomBAr=(Button) findViewById(R.id.slideup);
		 btnPostOnFacebook=(Button) findViewById(R.id.postonfacebookinpopup);
		 btnPostOnTwiiter=(Button) findViewById(R.id.postontwitterinpopup);
		 btnPostOnGoogle=(Button) findViewById(R.id.postongoogleinpopup);
		 txtDistanceOnDetailScreen=(TextView) findViewById(R.id.distanceatdetail);
		 txtDistanceOnDetailScreen.setTypeface(typeFaceFlamaBook);
		 ingUserIcon=(ImageView) findViewById(R.id.imageView1);
		 relativeRequestDetailView=(RelativeLayout) findViewById(R.id.requestdetailview);
		 
		 relativeLayoutUnits=(RelativeLayout) findViewById(R.id.relativeLayout4);
		 relativeLayoutLookingAround=(RelativeLayout) findViewById(R.id.relativeLayout5);
		 relativeAddRequestLayout=(RelativeLayout) findViewById(R.id.addrequestlayoutinreciver);
		 btnAddNewRequest=(Button) findViewById(R.id.addrequest);
		 findbrowserrequest=(Button)findViewById(R.id.findbrowserrequest);
		 backToMainPage=(RelativeLayout) findViewById(R.id.backtogamemain);
		 
		noGPSSignal=(ImageView) findViewById(R.id.nosignal);
		 
		 
		// holds user identification as donor or receiver 
		 userIdentification=getIntent().getStringExtra("UserIdentification");
		 userBloodGroup=getIntent().getStringExtra("BloodGroupChoosen");
		 BloodGrouSlogan=getIntent().getStringExtra("BloodGrouSlogan");
		 // Preferences supply the login token, user id, name, stored blood group and the stored
		 // "result" locality.
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RequestNearDonor.this);
		 // Static pick made in the blood group grid; it is read again in FileAsync, so a change
		 // there between pages changes the group used for later pages.
		 String pickedBloodGroup= BloodGridViewAdapter.selectedBloodGroup;
		 
		  // The token goes to the adapter here, and FileAsync reads its own copy for each server
		  // call. Missing keys give empty strings.
		  token = settings.getString("token", "");
		  user_id=settings.getString("user_id","");
		  user_name=settings.getString("name","");
		 
		  txtNoRequest=(TextView) findViewById(R.id.norequests);
		 // The bar keeps its layout text when the stored name is the text "null".
		 if(!user_name.equals(null) && !user_name.equals("null"))
		 {
		    userNameOnBottomBar.setText(user_name);
		 }
		     
		 
		 // bloodGroup holds blood group on basis of which search will be perform
		 if(pickedBloodGroup.equals(""))
		 {
			 // A group picked through BloodGridViewAdapter.selectedBloodGroup takes priority; the
			 // stored "bloodGroup" preference is the fallback when it is empty.
			 bloodGroup=new GetBlood().getBloodGroup(settings.getString("bloodGroup", ""), RequestNearDonor.this);
		 }
		 else
		 {
			 bloodGroup=BloodGridViewAdapter.selectedBloodGroup;
		 }
		 System.out.println("bloodGroup on Request list:" + pickedBloodGroup);
		 System.out.println("userBloodGroup on Request list:" + userBloodGroup);
		 System.out.println("BloodGrouSlogan on Request list:" + BloodGrouSlogan);
		 System.out.println("userIdentification:" + userIdentification);
		 settings.getBoolean("isLogin",true);
		 
		 // Reset so that a settings trip begun under an earlier instance does not trigger a
		 // location retry in this instance's onResume.
		 GPS_STATUS=false;
		 backIdentifier="list";
		 /*
		  *  initially set default value of relative layouts hidden or visible on basis of Donor or Receiver textual identification
		  */
		 txtBloodGroup.setText(bloodGroup);
		 txtBloodGroup.setTypeface(typeFaceFlamaBook);
		 // Start with the list/map section showing and the detail panel hidden, matching
		 // backIdentifier "list".
		 linearMapViewListView.setVisibility(View.VISIBLE);
		 relativeRequestDetailView.setVisibility(View.GONE);
		

		 // here cheek what is user identification and take action according to it.
		 if(userIdentification.equals("DONOR"))
		 {
			 // Donor styling uses red assets, shows the units and looking-around rows and the
			 // notification button, and hides the add-request bar.
			 noGPSSignal.setBackgroundResource(R.drawable.no_gps);
			 relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
			 btnListView.setBackgroundResource(R.drawable.list_view_icon);
			 txtRequestNearYou.setText(getResources().getString(R.string.requestsnearyou));
			 relativeAddRequestLayout.setVisibility(View.GONE);
			 profileBorderBottom.setBackgroundResource(R.drawable.head_bg);
			 thanksPopUp.setBackgroundResource(R.drawable.thanks_popup_bg);
			 openButtonAtBottomBAr.setBackgroundResource(R.drawable.profile_slide_up);
			 ingUserIcon.setBackgroundResource(R.drawable.user_icon);
			 relativeLayoutUnits.setVisibility(View.VISIBLE);
			 relativeLayoutLookingAround.setVisibility(View.VISIBLE);
			 buttonnotification.setVisibility(View.VISIBLE);	
			 
			 // Donors get no bottom padding; receivers get padding chosen by screen size further
			 // down.
			 viewContainingMap.setPadding(0, 0, 0,0);
			 viewContainngList.setPadding(0, 0, 0,0);
			 
			 // The dialog text comes from matching bloodGroup against eight string resources, each
			 // with its own message resource. A group that matches none leaves the layout's
			 // default text, and the button still starts the fetch.
			 if(POPUP_STATUS==false)
			 {
				    final LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.custom_message_layout, (ViewGroup) findViewById(R.id.main));
					final Dialog dialog= new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// Not cancelable, so the button is the only way past it, and that button is
					// what starts the first fetch.
					dialog.setCancelable(false);
					dialog.setContentView(layout);
					Button button =(Button)layout.findViewById(R.id.button1); 
					button.setBackgroundResource(R.drawable.redbtn_bg);
					
					
					TextView textView=(TextView)layout.findViewById(R.id.textView1);
					city=settings.getString("result", "");
					System.out.println("pop-up inside:.." + city);
					if(bloodGroup.equals(getResources().getString(R.string.aab)))
					{
						// The "getcity" extra picked on an earlier screen comes first. If it is
						// empty the stored city is used, and if both are empty the message has no
						// location suffix. Example: extra "" and stored city "Pune" give the
						// message, then the You_are_in text, a space, "Pune" and a full stop.
						if(getIntent().getStringExtra("getcity").equals(""))
						{
							if(city.equals(""))
							{
								textView.setText(getResources().getString(R.string.AB_blood));
							}
							else
							{
								textView.setText(getResources().getString(R.string.AB_blood) + getResources().getString(R.string.You_are_in) + " " +
										city + ".");
							}
						}
						else
						{
		                   textView.setText(getResources().getString(R.string.AB_blood) + getResources().getString(R.string.You_are_in) + " " + 
		                      	            getIntent().getStringExtra("getcity") + ".");
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.aabb)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						 {
							if(city.equals(""))
							{
							  textView.setText(getResources().getString(R.string.AB_blood_group));
							}
							else
							{
								 textView.setText(getResources().getString(R.string.AB_blood_group)+ getResources().getString(R.string.You_are_in)+ " " + city + ".");	
							}
						 }
						else
						{
						     textView.setText(getResources().getString(R.string.AB_blood_group)+ getResources().getString(R.string.You_are_in)+ " " + getIntent().getStringExtra("getcity") + ".");	
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.a)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						 {
							if(city.equals(""))
							 {
							     textView.setText(getResources().getString(R.string.AB_blood_groupA));
							 }
							else
							{
								textView.setText(getResources().getString(R.string.AB_blood_groupA)+
										getResources().getString(R.string.You_are_in)+" "+city + ".");
							}
						 }
						else
						{
							 textView.setText(getResources().getString(R.string.AB_blood_groupA)+
								      getResources().getString(R.string.You_are_in)+" "+getIntent().getStringExtra("getcity") + ".");
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.aa)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						 {
							if(city.equals(""))
							 {
							     textView.setText(getResources().getString(R.string.AB_blood_groupAA));
							 }
							else
							{
								textView.setText(getResources().getString(R.string.AB_blood_groupAA)+
										 getResources().getString(R.string.You_are_in)+" "+city + ".");
							}
						}
						else
						{
							 textView.setText(getResources().getString(R.string.AB_blood_groupAA)+
									   getResources().getString(R.string.You_are_in)+" "+ getIntent().getStringExtra("getcity") + ".");
						}
						
					}
					else if( bloodGroup.equals(getResources().getString(R.string.ab)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						 {
							if(city.equals(""))
							 {
							     textView.setText(getResources().getString(R.string.AB_blood_groupAAA));
							 }
							else
							{
								 textView.setText(getResources().getString(R.string.AB_blood_groupAAA)+
										   getResources().getString(R.string.You_are_in)+" "+city + ".");
							}
						 }
						else
						{
							 textView.setText(getResources().getString(R.string.AB_blood_groupAAA)+
									   getResources().getString(R.string.You_are_in)+" "+getIntent().getStringExtra("getcity") + ".");
						}
					
					}
					else if(bloodGroup.equals(getResources().getString(R.string.abb)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						 {
							if(city.equals(""))
							{
							   textView.setText(getResources().getString(R.string.AB_blood_groupAAAA));
							}
							else
							{
								textView.setText(getResources().getString(R.string.AB_blood_groupAAAA)+
										 getResources().getString(R.string.You_are_in)+" "+city + ".");
							}
						 }
						else
						{
							 textView.setText(getResources().getString(R.string.AB_blood_groupAAAA)+
									   getResources().getString(R.string.You_are_in)+" "+getIntent().getStringExtra("getcity") + ".");
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.ao)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						 {
							if(city.equals(""))
							{
							   textView.setText(getResources().getString(R.string.AB_blood_groupAAAAA));
							}
							else
							{
								textView.setText(getResources().getString(R.string.AB_blood_groupAAAAA)+
										 getResources().getString(R.string.You_are_in)+" "+city + ".");
							}
						 }
						else
						{
							 textView.setText(getResources().getString(R.string.AB_blood_groupAAAAA)+
									   getResources().getString(R.string.You_are_in)+" " +getIntent().getStringExtra("getcity") + ".");
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.aoo)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						 {
							if(city.equals(""))
							{
							   textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAA));
							}
							else
							{
								textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAA)+
										 getResources().getString(R.string.You_are_in)+" "+city + ".");
							}
						 }
						else
						{
							 textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAA)+
									   getResources().getString(R.string.You_are_in)+" "+getIntent().getStringExtra("getcity") + ".");
						}
						
					}
						
					// if button is clicked, close the custom dialog
					button.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							
							// Dismisses the dialog and then, if online, fetches page pageCounter
							// (1 on first open) of requests. If offline, it shows an uncancelable
							// alert whose OK opens HomePage and finishes this activity.
							dialog.dismiss();
							InternetConnectionCheker checker=new InternetConnectionCheker(RequestNearDonor.this);
				  			boolean connected=checker.isConnectingToInternet();
				  			if(connected)
				  			{
				  				new FileAsync().execute("gettingRequestList","10",String.valueOf(pageCounter));       
				  			}
				  			else
				  			{
				  				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestNearDonor.this);
					 			
								// set title
								alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
				 
								// set dialog message
								alertDialogBuilder
									.setMessage(getResources().getString(R.string.nointernetconnection))
									.setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog,int id) 
										{
											Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
								 			startActivity(intent);
								 			finish();
										
										}
									});
				 
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();
				 
								// show it
								alertDialog.show();
				  			}
						
						}
					});
					
					dialog.show();
			 }
			 else 
			 {
				 // When POPUP_STATUS is already true, the same online check and fetch run at once
				 // without the dialog.
				 InternetConnectionCheker checker=new InternetConnectionCheker(RequestNearDonor.this);
	  			 boolean connected=checker.isConnectingToInternet();
	  			 if(connected)
	  			 {
	  				new FileAsync().execute("gettingRequestList","10",String.valueOf(pageCounter));  
	  			 }
	  			 else
	  			 {
	  				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestNearDonor.this);
		 			
					// set title
					alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
	 
					// set dialog message
					alertDialogBuilder
						.setMessage(getResources().getString(R.string.nointernetconnection))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
					 			startActivity(intent);
					 			finish();
							}
						});
	 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
	 
					// show it
					alertDialog.show();
	  			 }
			 }
		 }
		 else if(userIdentification.equals("RECIVER"))
		 {
			 // Receiver styling uses green assets, shows the add-request bar, and hides the units,
			 // looking-around and notification views.
			 noGPSSignal.setBackgroundResource(R.drawable.no_gps_green);
			 relativeLayoutHeader.setBackgroundResource(R.drawable.head_green_bg);
			 btnListView.setBackgroundResource(R.drawable.list_view_icon);
			 btnMapView.setBackgroundResource(R.drawable.map_view_icon_r_h);
			 txtRequestNearYou.setText(getResources().getString(R.string.donorsnearyou));
			 relativeAddRequestLayout.setVisibility(View.VISIBLE);
			 profileBorderBottom.setBackgroundResource(R.drawable.head_green_bg);
			 thanksPopUp.setBackgroundResource(R.drawable.thanks_popup_bg_r);
			 openButtonAtBottomBAr.setBackgroundResource(R.drawable.profile_slide_up_r);
			 ingUserIcon.setBackgroundResource(R.drawable.user_icon_r);
			 relativeLayoutUnits.setVisibility(View.GONE);
			 relativeLayoutLookingAround.setVisibility(View.GONE);
			 buttonnotification.setVisibility(View.GONE);
			 
			 // Bottom padding is chosen by exact screen size in pixels: 150 for 1080x1920, 105 for
			 // 720x1184 and 768x1184, 40 for 240x320, and 70 for any other size, applied to both
			 // the map and the list container.
			 DisplayMetrics displaymetrics = new DisplayMetrics();
			 getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		     int height = displaymetrics.heightPixels;
		     int wwidth = displaymetrics.widthPixels;
		     Log.e("height", height+"");
		     Log.e("wwidth", wwidth+"");
		     
		     if(wwidth==1080 && height==1920)
		     {
		    	 viewContainingMap.setPadding(0, 0, 0,150);
				 viewContainngList.setPadding(0, 0, 0,150);
		     }
		     else if(wwidth==720 && height==1184)
		     {
		    	 viewContainingMap.setPadding(0, 0, 0,105);
				 viewContainngList.setPadding(0, 0, 0,105);
		     }
		     else if(wwidth==768 && height==1184)
		     {
		    	 viewContainingMap.setPadding(0, 0, 0,105);
				 viewContainngList.setPadding(0, 0, 0,105);
		     }
		     else if(wwidth==240 && height==320)
		     {
		    	 viewContainingMap.setPadding(0, 0, 0,40);
				 viewContainngList.setPadding(0, 0, 0,40);
		     }
		     else 
		     {
		    	 viewContainingMap.setPadding(0, 0, 0,70);
				 viewContainngList.setPadding(0, 0, 0,70);
		     }
		     
			 // Same dialog flow as for donors, but with the green button and the receiver message
			 // resources, whose names end in r.
			 if(POPUP_STATUS==false)
			 {
				    final LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.custom_message_layout, (ViewGroup) findViewById(R.id.main));
					final Dialog dialog= new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(layout);
					 Button button =(Button)layout.findViewById(R.id.button1); 
					 button.setBackgroundResource(R.drawable.greenbtn_bg);
					
					TextView textView=(TextView)layout.findViewById(R.id.textView1);
					city=settings.getString("result", "");
					System.out.println("pop-up inside:.." + city);
					if(bloodGroup.equals(getResources().getString(R.string.aab)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						{
							if(city.equals(""))
							{
								textView.setText(getResources().getString(R.string.AB_bloodr));
							}
							else
							{
								textView.setText(getResources().getString(R.string.AB_bloodr)+ getResources().getString(R.string.You_are_in)+ " " + city + "."); 
							}
						}
						else
						{
					        textView.setText(getResources().getString(R.string.AB_bloodr)+ getResources().getString(R.string.You_are_in)+ " " + getIntent().getStringExtra("getcity") + "."); 
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.aabb)))
					 {
						if(getIntent().getStringExtra("getcity").equals(""))
					 	{
				 			if(city.equals(""))
							{
				 			    textView.setText(getResources().getString(R.string.AB_blood_groupr));
				 			}
				 			else
							{
				 				textView.setText(getResources().getString(R.string.AB_blood_groupr)+getResources().getString(R.string.You_are_in)+ " " + city+  ".");
				 			}
						}
						else
						{
						 		textView.setText(getResources().getString(R.string.AB_blood_groupr)+getResources().getString(R.string.You_are_in)+" "+getIntent().getStringExtra("getcity")+  ".");
						}
						 
					}
					else if(bloodGroup.equals(getResources().getString(R.string.a)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
					 	{
				 			if(city.equals(""))
							{
				 			   textView.setText(getResources().getString(R.string.AB_blood_groupAr));
				 		    }
				 			else
							{
				 			   textView.setText(getResources().getString(R.string.AB_blood_groupAr)+getResources().getString(R.string.You_are_in)+" "+city+  ".");
				 			}
					 	}
						else
						{
		    			     textView.setText(getResources().getString(R.string.AB_blood_groupAr)+getResources().getString(R.string.You_are_in)+" "+getIntent().getStringExtra("getcity")+  ".");
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.aa)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						{
				 			if(city.equals(""))
							{
				 				textView.setText(getResources().getString(R.string.AB_blood_groupAAr));
				 			}
				 			else
							{
				 				textView.setText(getResources().getString(R.string.AB_blood_groupAAr)+getResources().getString(R.string.You_are_in)+ " " + city + ".");
				 			}
						}
						else
						{
							 textView.setText(getResources().getString(R.string.AB_blood_groupAAr)+getResources().getString(R.string.You_are_in)+ " " + getIntent().getStringExtra("getcity")  + "."); 
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.ab)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						{
				 			if(city.equals(""))
							{
				 			      textView.setText(getResources().getString(R.string.AB_blood_groupAAAr));
				 			}
				 			else
							{
				 			     textView.setText(getResources().getString(R.string.AB_blood_groupAAAr)+getResources().getString(R.string.You_are_in)+ " " + city + "."); 
				 			}
						}
						else
						{
							textView.setText(getResources().getString(R.string.AB_blood_groupAAAr)+getResources().getString(R.string.You_are_in)+ " " + getIntent().getStringExtra("getcity")  + "."); 
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.abb)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						{
				 			if(city.equals(""))
							{
				 				textView.setText(getResources().getString(R.string.AB_blood_groupAAAAr));
				 			}
				 			else
							{
							   textView.setText(getResources().getString(R.string.AB_blood_groupAAAAr)+getResources().getString(R.string.You_are_in)+ " " + city + "."); 
				 			}
						}
						else
						{
							textView.setText(getResources().getString(R.string.AB_blood_groupAAAAr)+getResources().getString(R.string.You_are_in)+ " " + getIntent().getStringExtra("getcity")  + "."); 
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.ao)))
					{
						
						if(getIntent().getStringExtra("getcity").equals(""))
						{
				 			if(city.equals(""))
							{
				 				textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAr));
				 			}
				 			else
							{
							    textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAr)+getResources().getString(R.string.You_are_in)+ " " + city + "."); 
				 			}
						}
						else
						{
						   textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAr)+getResources().getString(R.string.You_are_in)+ " " + getIntent().getStringExtra("getcity")  + "."); 
						}
						
					}
					else if(bloodGroup.equals(getResources().getString(R.string.aoo)))
					{
						if(getIntent().getStringExtra("getcity").equals(""))
						{
				 			if(city.equals(""))
							{
				 			   textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAAr));
				 			}
				 			else
							{
				 			   textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAAr)+getResources().getString(R.string.You_are_in)+ " " + city + ".");
				 			}
						}
						else
						{
							textView.setText(getResources().getString(R.string.AB_blood_groupAAAAAAr)+getResources().getString(R.string.You_are_in)+ " " + getIntent().getStringExtra("getcity")  + "."); 
						}
						
					}
					// if button is clicked, close the custom dialog
					button.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							dialog.dismiss();
							InternetConnectionCheker checker=new InternetConnectionCheker(RequestNearDonor.this);
				  			boolean connected=checker.isConnectingToInternet();
				  			if(connected)
				  			{
				  				// Receivers fetch the donor list endpoint, again with page size
				  				// "10" and the current page.
				  				new FileAsync().execute("donorlist",
				  						"10",String.valueOf(pageCounter));   
				  			}
				  			else
				  			{
				  				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestNearDonor.this);
					 			
								// set title
								alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
				 
								// set dialog message
								alertDialogBuilder
									.setMessage(getResources().getString(R.string.nointernetconnection))
									.setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog,int id) 
										{
											Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
								 			startActivity(intent);
								 			finish();
										}
									});
				 
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();
				 
								// show it
								alertDialog.show();
				  			}
						
						}
					});
					
					dialog.show();
			 }
			 else
			 {
				 InternetConnectionCheker checker=new InternetConnectionCheker(RequestNearDonor.this);
	  			 boolean connected=checker.isConnectingToInternet();
	  			 if(connected)
	  			 {
	  				 new FileAsync().execute("donorlist","10",String.valueOf(pageCounter));
	  			 }
	  			 else
	  			 {
	  				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestNearDonor.this);
		 			
					// set title
					alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
	 
					// set dialog message
					alertDialogBuilder
						.setMessage(getResources().getString(R.string.nointernetconnection))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int id) 
							{
								Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
					 			startActivity(intent);
					 			finish();
							}
						});
	 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
	 
					// show it
					alertDialog.show();
	  			 }
			 }
		 }
		 
		// show the "no GPS" icon while no current location is known
		runOnUiThread(new Runnable() {
		    // onCreate already runs on the main thread, so runOnUiThread runs this at once. The
		    // pair (0,0) in HomePage's static coordinates counts as having no location fix.
		    public void run() {
		            	if(HomePage.currentLattitude==0 && HomePage.currentLongitude==0){
		            		noGPSSignal.setVisibility(View.VISIBLE);
		                }
		                else
		                {
		                	noGPSSignal.setVisibility(View.GONE);
		                }
		              
		            }
		});

		
		
		// perform onclick action on all buttons.
		btnBack.setOnClickListener(this);
		thanksPopUp.setOnClickListener(this);
		openButtonAtBottomBAr.setOnClickListener(this);
		btnListView.setOnClickListener(this);
		btnMapView.setOnClickListener(this);
		btnAddNewRequest.setOnClickListener(this);
		btnPostOnFacebook.setOnClickListener(this);
		btnPostOnTwiiter.setOnClickListener(this);
		btnPostOnGoogle.setOnClickListener(this);
		buttonnotification.setOnClickListener(this);
		noGPSSignal.setOnClickListener(this);
		findbrowserrequest.setOnClickListener(this);
	}
	
	
	
	/**
	 * After a trip to location settings (GPS_STATUS true), starts LongOperation if the GPS
	 * provider is now on, and otherwise shows a toast. GPS_STATUS is not cleared here, so every
	 * later resume in this instance repeats the check.
	 */
	@Override
		public void onResume() {
			super.onResume();
			 if(GPS_STATUS==true)
			 {
				    LocationManager locationManager=null;
				    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
					{
						new LongOperation().execute("Start");
						
					}
					else
				 	 {
				 		 Toast.makeText(getApplicationContext(), 
								 getApplicationContext().getResources().getString(R.string.gps_switches_off),
								 Toast.LENGTH_SHORT).show();
				 	 }
			 }
			 
		}
	
	
	/*
	 * this method performs back key pression action you can say home button pression here.
	 */
	@Override
    public void onBackPressed() { 
             // The superclass handler runs first; by default it finishes the activity, and the
             // intents below are still started afterwards.
             super.onBackPressed();
             InternetConnectionCheker checker=new InternetConnectionCheker(RequestNearDonor.this);
   			 boolean connected=checker.isConnectingToInternet();
   			 // When offline, the back key always goes to HomePage, whatever backIdentifier holds.
   			 if(!connected)
   			 {
   				Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
    			startActivity(intent);
    			finish();
    			return;
   			 }
    		 // From the list, goes back to ChooseBloodGroup with the role, slogan, chosen group,
    		 // registration flag and location extras, and clears POPUP_STATUS so the message
    		 // dialog shows again next time.
    		 if(backIdentifier.equals("list"))
    		 {
    			 RequestNearDonor.POPUP_STATUS=false;
    			 Intent intent=new Intent(RequestNearDonor.this,ChooseBloodGroup.class);
	 			 intent.putExtra("UserIdentification",userIdentification);
	 			 intent.putExtra("BloodGrouSlogan",BloodGrouSlogan);
	 			 intent.putExtra("BloodGroupChoosen",userBloodGroup);
				 intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
    			 intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
    			 intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
				 startActivity(intent);
				 finish();
    		 }
    		 else if(backIdentifier.equals("detail"))
    		 {
    			 // From a detail panel, both branches open HomePage, so the back key never just
    			 // closes the panel.
    			 if(linearMapViewListView.getVisibility()==View.VISIBLE)
        		 {
    				 Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
     		         startActivity(intent);
     		         finish();
        		 }
        		 else
        		 {
        			 Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
    		         startActivity(intent);
    		         finish();
        		 }
    		 }
        
	}
	/*
	 * this method handle click
	 */
	@Override
	public void onClick(View v) 
	{
		// This test is not joined to the chain below, so the id is still compared with the later
		// branches; none of them match the notification id.
		if(v.getId()==R.id.loadnotification)
		{
			Intent intent=new Intent(RequestNearDonor.this,NotificationList.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			startActivity(intent);
			finish();
		}
		// The on-screen arrow goes from the list back to SearchActivity with the same extras. From
		// a detail panel it closes the panel and returns to the list in place, but opens HomePage
		// if the list section is still visible.
		if(v.getId()==R.id.arrow)
		{
			Log.e("RequestNearDonor.back", backIdentifier);
			 if(backIdentifier.equals("list"))
    		 {
				 Intent intent=new Intent(RequestNearDonor.this,SearchActivity.class);
				 intent.putExtra("UserIdentification",userIdentification);
				 intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
				 intent.putExtra("BloodGrouSlogan",BloodGrouSlogan);
				 intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
				 intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
				 intent.putExtra("BloodGroupChoosen", userBloodGroup);
	 		     startActivity(intent);
	 		     finish();
    		 }
    		 else if(backIdentifier.equals("detail"))
    		 {
    			 if(linearMapViewListView.getVisibility()==View.VISIBLE)
        		 {
    				 Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
    		         startActivity(intent);
    		         finish();
        		 }
        		 else
        		 {
        			 relativeRequestDetailView.setVisibility(View.GONE);
     				 linearMapViewListView.setVisibility(View.VISIBLE);
     				 backIdentifier="list";
        		 }
    		 }
		}
		else if(v.getId()==R.id.backtogamemain)
		{
			// The home link differs from the arrow: from the list it opens HomePage, and when
			// closing a detail panel it leaves backIdentifier as "detail".
			Log.e("RequestNearDonor.back", backIdentifier);
			 if(backIdentifier.equals("list"))
    		 {
				 POPUP_STATUS=false;
    			 Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
	 		     startActivity(intent);
	 		     finish();
    		 }
    		 else if(backIdentifier.equals("detail"))
    		 {
    			 if(linearMapViewListView.getVisibility()==View.VISIBLE)
        		 {
    				 Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
    		         startActivity(intent);
    		         finish();
        		 }
        		 else
        		 {
        			 relativeRequestDetailView.setVisibility(View.GONE);
     				 linearMapViewListView.setVisibility(View.VISIBLE);
        		 }
    		 }
		}
		
		else if(v.getId()==R.id.thankspopup)
		{
			 // Tapping the thanks popup stores isLogin true, then expands or collapses the popup
			 // by the mActive toggle.
			 SharedPreferences settings = 
			 PreferenceManager.getDefaultSharedPreferences(RequestNearDonor.this);
			 SharedPreferences.Editor editor= settings.edit();
			 editor.putBoolean("isLogin", true);
		     editor.commit();
			
		     ExpandCollapseAnimation animation;
		     if(mActive==true)
			 {
		    	 animation= new ExpandCollapseAnimation(thanksPopUp, 1000, 0,RequestNearDonor.this);
		    	 mActive=false;
			 }
		     else 
		     {
		    	 animation= new ExpandCollapseAnimation(thanksPopUp, 1000, 1,RequestNearDonor.this);
		    	 mActive=true;

			 }
		     thanksPopUp.startAnimation(animation);
			
			
		}
		else if(v.getId()==R.id.slideup)
		{
			// Opens ProfilePage with BackPageIdentifier "RequestList" and this screen's extras,
			// then finishes. overridePendingTransition follows startActivity and finish so that
			// the slide-from-bottom animation applies to this switch.
			Intent intent=new Intent(RequestNearDonor.this,ProfilePage.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BackPageIdentifier", "RequestList");
			intent.putExtra("BloodGrouSlogan",BloodGrouSlogan);
			intent.putExtra("BloodGroupChoosen", userBloodGroup);
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		}
	    else if(v.getId()==R.id.loadlistview)
		{
	    	 // Shows the list and hides the map; only the map button's idle asset differs by role.
	    	 if(userIdentification.equals("DONOR"))
	    	 {
	    		 btnListView.setBackgroundResource(R.drawable.list_view_icon);
				 btnMapView.setBackgroundResource(R.drawable.map_view_icon_h);
				 viewContainingMap.setVisibility(View.GONE);
				 viewContainngList.setVisibility(View.VISIBLE);
	    	 }
	    	 else if(userIdentification.equals("RECIVER"))
	    	 {
	    		 btnListView.setBackgroundResource(R.drawable.list_view_icon);
				 btnMapView.setBackgroundResource(R.drawable.map_view_icon_r_h);
				 viewContainingMap.setVisibility(View.GONE);
				 viewContainngList.setVisibility(View.VISIBLE);   		    		 
	    	 }
			
		}
		else if(v.getId()==R.id.loadmapview)
		{
			// Switching to map view adds markers for the entries loaded since the last switch.
			if(userIdentification.equals("DONOR"))
	    	{
				btnListView.setBackgroundResource(R.drawable.list_view_h);
	    		btnMapView.setBackgroundResource(R.drawable.map_view_icon);
				viewContainingMap.setVisibility(View.VISIBLE);
				viewContainngList.setVisibility(View.GONE);
				// Runs on every switch to map view, after the map is made visible; markersOnMap
				// stops repeated switches from adding duplicate markers.
				loadGoogleMap();
	    	}
			else if(userIdentification.equals("RECIVER"))
			{
				btnListView.setBackgroundResource(R.drawable.list_view_r_h);
	    		btnMapView.setBackgroundResource(R.drawable.map_view_icon);
				viewContainingMap.setVisibility(View.VISIBLE);
				viewContainngList.setVisibility(View.GONE);
				loadGoogleMap();
			}
		}
		else if(v.getId()==R.id.addrequest)
		{
			// Opens AddNewRequest with From "New" and the passed-on extras, reordered to the front
			// if it already exists, then finishes.
			System.out.println("hellodadads....." + userBloodGroup);
			System.out.println("hellodadads....." + BloodGrouSlogan);
		    Intent intent=new Intent(RequestNearDonor.this,AddNewRequest.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BloodGroupChoosen",userBloodGroup);
			intent.putExtra("BloodGrouSlogan",BloodGrouSlogan);
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			intent.putExtra("From", "New");
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
		else if(v.getId()==R.id.findbrowserrequest)
		{
			System.out.println("find request");
			
			// With no city extra, finds the locality of HomePage's coordinates with the platform
			// Geocoder on the main thread. Any failure, including an empty result list at get(0),
			// leaves city empty, so the query becomes "blood bank in " alone.
			if(getIntent().getStringExtra("getcity").equals(""))
			{
				String city = "";  
				try{
				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				city = geocoder.getFromLocation(HomePage.currentLattitude, HomePage.currentLongitude, 1).get(0).getLocality();
				}catch(Exception ex)
				{
					System.out.println("error:" );
				}
				 // ACTION_WEB_SEARCH hands the text in SearchManager.QUERY to whatever search app
				 // is installed.
				 Intent poi_search = new Intent(android.content.Intent.ACTION_WEB_SEARCH);
			     poi_search.putExtra(SearchManager.QUERY, "blood bank in "+city);
			     this.startActivity(poi_search);
			}
			else
			{
				 Intent poi_search = new Intent(android.content.Intent.ACTION_WEB_SEARCH);
			     poi_search.putExtra(SearchManager.QUERY, "blood bank in "+getIntent().getStringExtra("getcity"));
			     this.startActivity(poi_search);
			}
		     
		}
		else if(v.getId()==R.id.postonfacebookinpopup)
		{
			// Logs out first so authorize always asks the user again. On completion it posts the
			// share text and site link to me/feed with the returned access token. The login result
			// comes back through onActivityResult, which passes it to authorizeCallback.
			try
			{
				
				facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
				
				facebook.logout(RequestNearDonor.this);
		        facebook.authorize(RequestNearDonor.this, new String[] {"publish_stream","read_stream", "offline_access","email" }, new Facebook.DialogListener() {
		            
		        	private String tokan;
					private String name;
		        	private String msg;

					@Override
		            public void onComplete(Bundle values) {
		                
						try
		        		{
		        			tokan=values.getString("access_token");
		        			Log.e("tokan", "sdkajsdkfjsdkjf");
		        			Log.e("userBloodGroup ",userBloodGroup );
						} 
		        		catch (Exception e) 
		        		{
		        			e.printStackTrace();
						}
		        		msg = "I have registered with the givers.example Mobile App.";
		        		Bundle params = new Bundle();
		        		
		        		// message, link and access_token are the fields sent with the feed post.
		        		params.putString("message", getResources().getString(R.string.facebooksharepost));
		        		params.putString("link", "http://blooddonor.example/" );
		        		params.putString("access_token", tokan);
						try 
		        		{
		        			facebook.request("me/feed/", params,"POST");
		        			Log.e("dfsf", "status updated");
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
		        	}
		            @Override
		            public void onFacebookError(FacebookError error) {
		            	error.printStackTrace();
		            }
		 
		            @Override
		            public void onError(DialogError e) {
		                e.printStackTrace();
		            }
		 
		            @Override
		            public void onCancel() 
		            {
		                
		            }
		            
		        });
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if(v.getId()==R.id.postontwitterinpopup)
		{
			// Builds a plain-text share and looks among the activities able to take it for one
			// whose package starts with com.twitter.android. Setting its class name sends the
			// share straight there; if none matches, a toast appears instead.
			Intent tweetIntent = new Intent(Intent.ACTION_SEND);
			tweetIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.facebooksharepost)+" " + "http://blooddonor.example/");
			tweetIntent.setType("text/plain");

			PackageManager packManager = getPackageManager();
			List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);

			boolean resolved = false;
			for(ResolveInfo resolveInfo: resolvedInfoList){
				if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
					tweetIntent.setClassName(
							resolveInfo.activityInfo.packageName, 
							resolveInfo.activityInfo.name );
					resolved = true;
					break;
				}
			}
			if(resolved){
				startActivity(tweetIntent);
			}else{

				Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.Twitterappisfound), Toast.LENGTH_SHORT).show();

			}
		}
		else if(v.getId()==R.id.postongoogleinpopup)
		{
			 // The Google+ app counts as installed if a package lookup by name succeeds;
			 // NameNotFoundException leaves the flag false.
			 boolean isPlusClientInstalled;
			
	            isPlusClientInstalled = false;
	        try
	        {
	            getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0);
	            isPlusClientInstalled = true;
	        } catch (PackageManager.NameNotFoundException e) 
	        {	
	        	
	        }
		
		    if(isPlusClientInstalled==true)
		    {
		    	  // Launch the Google+ share dialog with attribution to your app.
	            Intent shareIntent = new PlusShare.Builder(this)
	                    .setType("text/plain")
	                    .setText(getResources().getString(R.string.facebooksharepost)+" " + "http://blooddonor.example/")
	                    .setContentUrl(Uri.parse("https://developers.google.com/+/"))
	                    .getIntent();

	            // Started with request code 0, so its result also reaches onActivityResult.
	            startActivityForResult(shareIntent, 0);
		    }
		    else
		    {
		    	Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.googleappnotfound), Toast.LENGTH_SHORT).show();
		    }
		}
		else if(v.getId()==R.id.nosignal)
		{
		        // Opens the system location settings and sets GPS_STATUS, so that onResume retries
		        // the fix when the user comes back.
		        Intent i =  new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        startActivity(i);	
		        
		      GPS_STATUS=true;
		}
	}

	/**
	 * Adds one marker per entry loaded since the last call, so marker ids stay list positions, and
	 * wires info-window taps to the detail panel. map is assigned only when getMapAsync calls back,
	 * so it is null until then.
	 */
	public   void  loadGoogleMap()
	{
		 // Looked up once per call and captured by the info-window listener below, which fills
		 // them when a marker is tapped.
		 TextView requesterName=(TextView) relativeRequestDetailView.findViewById(R.id.nameDetail);
		 TextView requesterEmail=(TextView) relativeRequestDetailView.findViewById(R.id.emailDetail);
		 TextView requesterPhone=(TextView) relativeRequestDetailView.findViewById(R.id.phoneDetail);
		 TextView requesterUnits=(TextView) relativeRequestDetailView.findViewById(R.id.pendingunitsDetail);
		 TextView requesterLookinAround=(TextView) relativeRequestDetailView.findViewById(R.id.lookingaroundDetail);
		 TextView requesterAddress=(TextView) relativeRequestDetailView.findViewById(R.id.addressDetail);
		 Button btnCallNow=(Button) relativeRequestDetailView.findViewById(R.id.dail);
		 Button btnSendSmsNow=(Button) relativeRequestDetailView.findViewById(R.id.sendingsms);
		 Button btnSendRequest=(Button) relativeRequestDetailView.findViewById(R.id.sendingrequest);
		 
		// i and markersOnMap advance together, so when the loop ends markersOnMap equals the list
		// size, whatever happened to each marker.
		for(int i=markersOnMap; i<objectContainingRequestDetail.size();i++, markersOnMap++)
		{
			String lat;
			String lon;
			
			// A coordinate given as the text "null" becomes 0.0, which puts that marker at (0,0).
			if(objectContainingRequestDetail.get(i).getRequestLatitude().equals("null"))
			{
				lat="0.0";
			}
			else
			{
				lat=objectContainingRequestDetail.get(i).getRequestLatitude();
			}
			if(objectContainingRequestDetail.get(i).getRequestLongitude().equals("null"))
			{
				lon="0.0";
			}
			else
			{
				lon=objectContainingRequestDetail.get(i).getRequestLongitude();
			}
			
			 // If the coordinate text is not a number, Double.valueOf throws. The exception is
			 // printed and that row gets no marker, but the loop goes on.
			 try 
			 {
				 
				 if(userIdentification.equals("DONOR"))
				 {
					 // Loading map
					 map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(
							                                                       lat), Double.valueOf(lon)))
						                                                       .title(objectContainingRequestDetail.get(i).getRequestUserName())
						                                                       .icon(BitmapDescriptorFactory.
						                                                    	 fromResource(R.drawable.map_pin)));
				 }
				 else if(userIdentification.equals("RECIVER"))
				 {
					// Loading map
					map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(lat),
						                                                       Double.valueOf(lon)))
						                                                       .title(objectContainingRequestDetail.get(i).getRequestUserName())
						                                                       .icon(BitmapDescriptorFactory.
						                                                       fromResource(R.drawable.map_pin_r)));
				 }
			   } 
			    catch (Exception e) 
			    {
			     e.printStackTrace();
			    }
			 
			 // The camera moves to the user's position at zoom 15 once per new row; if there are
			 // no new rows, it does not move.
			 LatLng latLng = new LatLng(HomePage.currentLattitude,HomePage.currentLongitude);

			 CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);

			 map.animateCamera(cameraUpdate);
		}
			// Each call replaces the earlier listener. A tap opens the detail panel for the row
			// whose index is the marker id without its first character; for example an id "m7"
			// gives "7", so row 7.
			map.setOnInfoWindowClickListener(new  GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
               
                	linearMapViewListView.setVisibility(View.GONE);
             	    relativeRequestDetailView.setVisibility(View.VISIBLE);
				    backIdentifier="detail";
				    ((TextView) relativeRequestDetailView.findViewById(R.id.textuser_id)).setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestUserID());
				    // Receivers see name, email, phone and address; the units and looking-around
				    // fields keep whatever text they had.
				    if(userIdentification.equals("RECIVER"))
				    {
				    	 requesterName.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestUserName().toString());
				    	 if(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestEmail().toString().equals("null"))
				    	 {
				    		 requesterEmail.setText(getResources().getString(R.string.notavailable));
				    	 }
				    	 else
				    	 {
				    	     requesterEmail.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestEmail().toString());
				    	 }

				    	 Log.d("imported om MAP:...",objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getwebServiceImported().toString());
				    	 // getShowHide "true" hides the phone, removes call and SMS, and shows the
				    	 // send-request button. Otherwise a phone of "null" does the same, and a
				    	 // real number shows call and SMS.
				    	 if(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getShowHide().toString().equals("true"))
				    	 {
				    		 requesterPhone.setText(getResources().getString(R.string.notavailable));
				    		 
				    		 btnCallNow.setVisibility(View.GONE);
				    		 btnSendSmsNow.setVisibility(View.GONE);
				    		 btnSendRequest.setVisibility(View.VISIBLE);
				    	 }
				    	 else
				    	 {
					    	 if(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestPhone().toString().equals("null"))
					    	 {
					    		 requesterPhone.setText(getResources().getString(R.string.notavailable));
					    		 btnCallNow.setVisibility(View.GONE);
					    		 btnSendSmsNow.setVisibility(View.GONE);
					    		 btnSendRequest.setVisibility(View.VISIBLE);
					    	 }
					    	 else
					    	 {
					    	     requesterPhone.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestPhone().toString());
					    	     btnCallNow.setVisibility(View.VISIBLE);
					    	     btnSendSmsNow.setVisibility(View.VISIBLE);
					    	     btnSendRequest.setVisibility(View.GONE);
					    	 }
				    	 }
				    	 
				    	 if(!objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestAddress1().toString().equals("null"))
				    	 {
				    	     requesterAddress.setText(objectContainingRequestDetail.get(Integer.valueOf(
				    	    		                   marker.getId().substring(1))).getRequestAddress1().toString());
				    	 }
				    	 else
				    	 {
				    		 requesterAddress.setText(getResources().getString(R.string.notavailable));
				    	 }
				    }
				    else if(userIdentification.equals("DONOR"))
				    {
				    	 requesterName.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestUserName().toString());
						 if(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestEmail().toString().equals("null"))
				    	 {
				    		 requesterEmail.setText(getResources().getString(R.string.notavailable));
				    	 }
				    	 else
				    	 {
				    	     requesterEmail.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestEmail().toString());
				    	 }
				    	 // Units count with " Units" added, e.g. "3" shows as "3 Units".
				    	 requesterUnits.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).
				    	                       getRequestNumberOfUnitsRequired().toString() + " Units");
				    	 
				    	 // SMS is hidden first for donors, but the phone branches below set it
				    	 // again, so a donor with a visible number still gets the SMS button.
				    	 btnSendSmsNow.setVisibility(View.GONE);
				    	 if(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getShowHide().toString().equals("true"))
				    	 {
				    		 requesterPhone.setText(getResources().getString(R.string.notavailable));
				    		 
				    		 btnCallNow.setVisibility(View.GONE);
				    		 btnSendSmsNow.setVisibility(View.GONE);
				    		 btnSendRequest.setVisibility(View.VISIBLE);
				    	 }
				    	 else
				    	 {
						 	 if(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestPhone().toString().equals("null"))
						 	 {
						 		 requesterPhone.setText("Not Available");
						 		 btnCallNow.setVisibility(View.GONE);
						 		 btnSendSmsNow.setVisibility(View.GONE);
						 		 btnSendRequest.setVisibility(View.VISIBLE);
						 	 }
						 	 else
						 	 {
						         requesterPhone.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestPhone().toString());
						         btnCallNow.setVisibility(View.VISIBLE);
						         btnSendSmsNow.setVisibility(View.VISIBLE);
						         btnSendRequest.setVisibility(View.GONE);
						 	 }
				    	 }
				    	 
				    	 if(!objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestAddress2().toString().equals("null"))
				    	 {
				    	     requesterLookinAround.setText(objectContainingRequestDetail.get(Integer.valueOf(marker.getId()
				    	    		                          .substring(1))).getRequestAddress2().toString());
				    	 }
				    	 else
				    	 {
				    		 requesterLookinAround.setText(getResources().getString(R.string.notavailable));
				    	 }
				    	 
				    	 if(!objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestAddress1().toString().equals("null"))
				    	 {
				    	     requesterAddress.setText(objectContainingRequestDetail.get(Integer.valueOf(
				    	    		                   marker.getId().substring(1))).getRequestAddress1().toString());
				    	 }
				    	 else
				    	 {
				    		 requesterAddress.setText(getResources().getString(R.string.notavailable));
				    	 }
				     }
				    	 // Listeners are set again on every tap, so they always use the row of the
				    	 // marker tapped last. ACTION_CALL places the call straight away and needs
				    	 // the CALL_PHONE permission.
				    	 btnCallNow.setOnClickListener(new View.OnClickListener() 
						 {
							
							public void onClick(View v) 
							{
								 String number =  "tel:"+objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestPhone().toString();
								 Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
								 startActivity(callIntent);
							}
						});
				    	 btnSendSmsNow.setOnClickListener(new View.OnClickListener() 
						 {
							
							public void onClick(View v) 
							{
								
								SendindAndDeletingSms send=new SendindAndDeletingSms();
								
								// Sends to the row's phone with this screen's search group and
								// role.
								send.SendingSms(RequestNearDonor.this, objectContainingRequestDetail.get(Integer.valueOf(marker.getId().substring(1))).getRequestPhone().toString(),bloodGroup,userIdentification);
							}
						});
                }
            });
	}
	
	
	 /**
	  * Waits five seconds off the main thread behind a progress dialog, then reads a fresh fix
	  * from GettingUserCurrentLocation into HomePage's static coordinates. With a fix it fetches
	  * the current page for the role; without one it shows the no-GPS icon and a toast.
	  */
	 private class LongOperation extends AsyncTask<String, Void, String> 
	 {
		 
	        @Override
	        protected String doInBackground(String... params)
	        {
	            try
	            {
	                    // 5 * 1000 milliseconds gives a five-second pause.
	                    Thread.sleep(5* 1000);

	            }

	            catch (InterruptedException e) 
	            {
	                    // Thread.interrupted returns and clears the interrupt flag. The result is
	                    // ignored and the task still returns "Executed".
	                    Thread.interrupted();
	            }

	            return "Executed";
	        	
	        }

	        @Override
	        protected void onPostExecute(String result)
	        {
	        	  // Dismisses the dialog made in onPreExecute, which ran before this, also on the
	        	  // main thread.
	        	  _progressDialog.dismiss();
	        	  GettingUserCurrentLocation gps = new GettingUserCurrentLocation(RequestNearDonor.this);
		          HomePage.currentLattitude = gps.getLatitude();
		          HomePage.currentLongitude =  gps.getLongitude();
		          
		          if(HomePage.currentLattitude==0 && HomePage.currentLongitude==0)
		          {
		        	  noGPSSignal.setVisibility(View.VISIBLE);
		        	  Toast.makeText(getApplicationContext(), 
		              getApplicationContext().getResources().getString(R.string.Unable_to_find_current_location),
				 	                                               Toast.LENGTH_SHORT).show();
		          }
		          else
		          {
		        	  noGPSSignal.setVisibility(View.GONE);
		        	  // Any role other than "RECIVER" fetches the request list.
		        	  new FileAsync().execute(userIdentification.equals("RECIVER") ? "donorlist" : "gettingRequestList","10",String.valueOf(pageCounter));   
		          }
	        }

	       @Override
	       protected void onPreExecute() {
	           // Things to be done before execution of long running operation. For
	           // example showing ProgessDialog
	    	   _progressDialog=ProgressDialog.show(RequestNearDonor.this,"",getResources().getString(R.string.Detecting_current));
	       }

	       @Override
	       protected void onProgressUpdate(Void... values) {
	     
	       }
	 
	} 
	 
	  /**
	   * Passes every activity result to the Facebook SDK, including the Google+ share's request
	   * code 0. If facebook was never created, the call throws and the exception is only logged.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode,
		                             Intent data) {
	      try {
		         // The superclass runs first so that fragments still get their results.
		         super.onActivityResult(requestCode, resultCode, data);
		         facebook.authorizeCallback(requestCode, resultCode, data);
		} 
	  
	  catch(Exception e)
	  {
		  Log.e("exception", e.toString());
	  }
     }
	 
	  /**
	   * Looks up one address for the coordinates in English off the main thread and gives the list
	   * to listener on the main thread. On an IOException, a null result or a null listener,
	   * nothing is called.
	   */
	  public  void  getCityName(final double latitude, final double longitude,
			                                      final OnGeocoderFinishedListener listener) 
	  {
		    new AsyncTask<Void, Integer, List<Address>>()
		    {
		        @Override
		        protected List<Address> doInBackground(Void... arg) 
		        {
		            Geocoder coder = new Geocoder(RequestNearDonor.this, Locale.ENGLISH);
		            List<Address> results = null;
		            try 
		            {
		                results = coder.getFromLocation(latitude, longitude, 1);
		                System.out.println("results:.." + results);
		            } 
		            catch (IOException ex) 
		            {
		            }
		            return results;
		        }
		        
		        @Override
		        protected void onPostExecute(List<Address> results) {
		            if (results != null && listener != null) {
		                listener.onFinished(results);
		            }
		            
		        }
		    }.execute();
    }

	/**
	 * Callback type for getCityName. As a non-static inner class, each instance needs an enclosing
	 * RequestNearDonor.
	 */
	public abstract class OnGeocoderFinishedListener 
	{
	    public abstract void onFinished(List<Address> results);
	}
	
	
	 /**
	  * Parameters are the kind ("gettingRequestList" or "donorlist"), the page size and the page
	  * number. The task returns the kind so onPostExecute knows which empty-state text to show.
	  */
	 class FileAsync extends AsyncTask<String, String, String> 
	   {
	             protected void onPreExecute() {
	               super.onPreExecute();
	               System.out.println("Fyle Async call...");
	               
	                 try 
	                 { 
	                	 // Shown for every fetch. If showing it fails, the exception is printed
	                	 // and onPostExecute later dismisses whatever dialog the field then holds.
	                	 _progressDialogone=ProgressDialog.show(RequestNearDonor.this,"","Loading...");
	            		
	           		 } catch (Exception ex) 
	           		 {
	           		   System.out.println("Eror:.." + ex.getMessage());
	           		 }
	                
	              }

	              protected String doInBackground(String... params) 
	              {

	                  // The blood group is worked out again the same way as in onCreate.
	                  // BloodGridViewAdapter.selectedBloodGroup wins when it is not empty; otherwise the
	                  // stored "bloodGroup" preference is used.
	                  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RequestNearDonor.this);
	            	  // Reads the token again instead of using the field; both come from the same
	            	  // "token" preference.
	            	  String token = settings.getString("token","");
	            	  String pickedBloodGroup= BloodGridViewAdapter.selectedBloodGroup;
	            	  // This local group hides the field of the same name and is worked out afresh
	            	  // for each page.
	            	  String bloodGroup="";
	            	  if(pickedBloodGroup.equals(""))
	            		{
	            			 bloodGroup=new GetBlood().getBloodGroup(settings.getString("bloodGroup", ""), RequestNearDonor.this);
	            		}
	            		 else
	            		{
	            			 bloodGroup=pickedBloodGroup;
	            		  }
	            		  
	                      System.out.println("token....." + !token.equals(""));
	            		  System.out.println("test....." + bloodGroup);
	              

	                if(params[0].equals("gettingRequestList"))
	                   {
	                    HitServerMethods hitServerMethods=new HitServerMethods(RequestNearDonor.this);
	            
	                      try 
	                      {
                    	 System.out.println("State selected.." + getIntent().getStringExtra("getstate"));
                         System.out.println("City selected.." + getIntent().getStringExtra("getcity"));
                         System.out.println("city get.." + city);
                         // A non-empty "getstate" extra sends the state and city filters;
                         // otherwise both are sent empty. The stored locality and the pageCounter
                         // field are passed either way.
                         if(!getIntent().getStringExtra("getstate").equals(""))
                    	 {
                        	 System.out.println("In state city");
                        	 objectContainingRequestDetailNew=hitServerMethods.gettingNRequestList(params[1],params[2],token,bloodGroup,getIntent().getStringExtra("getstate")
                    			 ,getIntent().getStringExtra("getcity"),pageCounter,city);
                    	 }
                     else
                    	 {
                    	 	objectContainingRequestDetailNew=hitServerMethods.gettingNRequestList(params[1],params[2],token,bloodGroup,"","", pageCounter,city);
                    	 }
                     
                     // Exactly ten rows means a full page, so another may follow; fewer, including
                     // none, ends paging. If the last page holds exactly ten rows, hasMore is
                     // still set, and the next fetch returns fewer and clears it.
                     if(objectContainingRequestDetailNew.size()==10)
                     {
                    	 System.out.println("in has more new");
                    	 hasMore = true;
                     }
                     else
                     {
                    	 System.out.println("in has more not new");
                    	 hasMore = false;
                     }
                     
                     System.out.println("Size" + objectContainingRequestDetailNew.size());
        			 System.out.println("newSize" + objectContainingRequestDetail.size());
	                      } 

	                      catch (ClientProtocolException e)
	                       {
	                               // Network exceptions are only printed; hasMore is not changed
	                               // on this path.
	                               e.printStackTrace();
	                      } 

	                      catch (IOException e) 
	                      {
	                              e.printStackTrace();
	                      }
	                   }
	                
	                else if(params[0].equals("donorlist"))
	                {
	                	// Same flow as the request list, but through gettingNdonorList for
	                	// receivers.
	                	HitServerMethods hitServerMethods=new HitServerMethods(RequestNearDonor.this);
	                    
	                    try 
	                    {
                  	    System.out.println("State selected.." + getIntent().getStringExtra("getstate"));
                         System.out.println("City selected.." + getIntent().getStringExtra("getcity"));
                  	 System.out.println("State selected.." + getIntent().getStringExtra("getstate"));
                       System.out.println("City selected.." + getIntent().getStringExtra("getcity"));
                       System.out.println("city get.." + city);
                       if(!getIntent().getStringExtra("getstate").equals(""))
                  	   {
                      	    System.out.println("In state city");
                      	    objectContainingRequestDetailNew=hitServerMethods.gettingNdonorList(params[1],params[2],token,bloodGroup,getIntent().getStringExtra("getstate")
                  			 ,getIntent().getStringExtra("getcity"),pageCounter,city);
                  	   }
                        else
                      	{
                      	 	objectContainingRequestDetailNew=hitServerMethods.gettingNdonorList(params[1],params[2],token,bloodGroup,"","", pageCounter,city);
                      	}
        					   	 
        	                 if(objectContainingRequestDetailNew.size()==10)
        	                 {
        	                 	System.out.println("in has more");
        	                 	hasMore = true;
        	                 }
        	                 else
        	                 {
        	                	 hasMore = false;
        	                	 System.out.println("not in has more");
        	                 }
        					 
        					 System.out.println("newSize" + objectContainingRequestDetailNew.size());
        					 System.out.println("newSize" + objectContainingRequestDetail.size());
        					 Log.e("gettingdonorlist",String.valueOf(objectContainingRequestDetail));
	                    } 

	                      catch (ClientProtocolException e)
	                       {
	                               e.printStackTrace();
	                      } 

	                      catch (IOException e) 
	                      {
	                              e.printStackTrace();
	                      }
	                }
	                // Returning the kind lets onPostExecute choose the right empty-state text.
	                return params[0];
	              }

	              protected void onProgressUpdate(String... progress) {
	               
	              }

	              protected void onPostExecute(String response) {
	                   
	            	  if(response.equals("gettingRequestList")||response.equals("donorlist"))
                	   {
        			   // Appends the new page after those already loaded, here on the main thread;
        			   // the accumulated list is what the adapter and the map read.
        			   for( RequestDetailModel model:objectContainingRequestDetailNew)
                      {
    	                        objectContainingRequestDetail.add(objectContainingRequestDetail.size(),model);
                      }	
                		   // An empty list after appending means nothing has loaded on any page,
                		   // not only on this one.
                		   if(objectContainingRequestDetail.size()!=0)
               			{
               				// The last row is checked because the new page sits at the end. A
               				// status of "Server not responding" shows an uncancelable alert whose
               				// OK opens HomePage and finishes this screen.
               				if("Server not responding".equals(objectContainingRequestDetail.get(objectContainingRequestDetail.size()-1).getWebServiceStatus()))
               				{
               					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestNearDonor.this);
               		 			
               					// set title
               					alertDialogBuilder.setTitle(getResources().getString(R.string.attention));

               					// set dialog message
               					alertDialogBuilder
               						.setMessage(getResources().getString(R.string.servernotresponding))
               						.setCancelable(false)
               						.setPositiveButton(getResources().getString(R.string.ok),
               								new DialogInterface.OnClickListener() {
               							public void onClick(DialogInterface dialog,int id) 
               							{
               								Intent intent=new Intent(RequestNearDonor.this,HomePage.class);
                 				            startActivity(intent);
                 		                    finish();
               							}
               						});

               					// create alert dialog
               					AlertDialog alertDialog = alertDialogBuilder.create();

               					// show it
               					alertDialog.show();
               					_progressDialogone.dismiss();
               				}
               				else			
               				{
               					
               					System.out.println("donor else:.." + String.valueOf(objectContainingRequestDetail));
               					// The adapter gets the detail views and autoLoad so it can open
               					// details and ask for the next page itself.
               					requestList.setAdapter(new RequestListAdapter(RequestNearDonor.this
       	     			                                ,objectContainingRequestDetail, userIdentification,linearMapViewListView,relativeRequestDetailView,btnListView,btnMapView,buttonnotification,txtDistanceOnDetailScreen,user_id,token,autoLoad,getIntent().getStringExtra("getstate"),getIntent().getStringExtra("getcity"),userBloodGroup));
       	
       	     				// Selects four rows above the first row of the newest page. Page 3
       	     				// starts at row 20, so row 16 is selected; on page 1 the value is -4.
       	     				if(pageCounter>0){
       	                 		requestList.setSelection((pageCounter*10)-14);
       	                 		}
           					
               					_progressDialogone.dismiss();
               				}
               			}
               			else
               			{
               				// Empty state: the list is hidden and a message replaces it; its text
               				// depends on the kind returned.
               				_progressDialogone.dismiss();
               				
               				txtNoRequest.setVisibility(View.VISIBLE);
               				requestList.setVisibility(View.GONE);
               				
               				if(response.equals("gettingRequestList"))
               				{
               					txtNoRequest.setText(getResources().getString(R.string.norequests));
               					// The camera goes to HomePage's latitude and ChooseBloodGroup's
               					// longitude at zoom 15.
               					LatLng latLng = new LatLng(HomePage.currentLattitude,ChooseBloodGroup.currentLongitude);

                       		    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);

                       		    map.animateCamera(cameraUpdate);
               				}
               				else if(response.equals("donorlist"))
               				{
               					 // Receivers see the no-user text, and the camera moves to the
               					 // same point.
               					 txtNoRequest.setText(getResources().getString(R.string.nouser));
               					 LatLng latLng = new LatLng(HomePage.currentLattitude,ChooseBloodGroup.currentLongitude);

                        		 CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);

                        		 map.animateCamera(cameraUpdate);
               				}
               			}
                   	   }
	              }
	            
	        }
	 

}
