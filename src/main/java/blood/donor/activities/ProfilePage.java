/*
 * Shows the signed-in user's profile, read from the default SharedPreferences, in a red donor
 * theme or a green receiver theme, and offers social sharing, a location upload, a
 * push-notification switch and a way back to the screen that opened it. onCreate reads the intent
 * extras and the stored profile, fills the views and registers this activity as the click listener
 * for its buttons. onClick dispatches on the view id. The GPS button registers a GetLatLng
 * listener, whose first fix starts FileAsync to send the coordinates to the server. The switch
 * commits its state and starts FileAsyncone. Both tasks share the preferences, _progressDialog and
 * webAPIResponse fields, and back navigation is chosen by the BackPageIdentifier extra.
 */
package blood.donor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.SearchStateActivity;
import blood.donor.util.AppFonts;
import blood.donor.util.GetBlood;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.plus.PlusShare;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;

/**
 * One onClick method serves every view registered in onCreate and branches on the clicked view's
 * id.
 */
public class ProfilePage extends Activity implements View.OnClickListener{
	private Button closeProfile,btnBackArrow;
	private TextView txtUsernameAtProfileDetail,txtPhoneAtProfileDetail,txtEmailAtProfileDetail,txtBloodGroup,txtBloodGroupSlogen,myPush;
	private Button btnPostToTwitter, btnPostToFacebook, btnPostToGooglePlus;
	private ImageView imgPoweredBy,imgUserIcon,imgShareIcon;
	private RelativeLayout backToMainPage,relativeLayoutHeader,myRequestLayout;
	private Typeface typeFaceFlamaBook;
	private Button gpsupdate;
	/**
	 * Holds "DONOR" or "RECIVER", which picks the theme in onCreate. It comes from the intent in
	 * onCreate, and onResume replaces it with the stored value when one exists, so the navigation
	 * extras carry the latest value.
	 */
	private String userIdentification;
	/**
	 * Shared by both async tasks. Each onPreExecute stores a new dialog here and the matching
	 * onPostExecute dismisses whatever this field holds at that moment.
	 */
	private ProgressDialog _progressDialog;
	// HitServerMethods' failure text until a first response is stored
	private String webAPIResponse = "Server not responding";
	/**
	 * Read from the "user_id" preference. It is forwarded, as the UserID extra, only when the
	 * request layout is opened.
	 */
	private String userID;
	private ToggleButton notificationSwitch;
	/**
	 * Stays null until the Facebook button is tapped, so onActivityResult depends on that button
	 * having been used first.
	 */
	private Facebook facebook;
	Address address;
	/**
	 * A stored value of "" or "0" means no group is chosen; see the branch in onCreate.
	 */
	String bloodGroup;
	LocationManager lm = null;
	int locationRequestStatus=0;
	/**
	 * Must be non-null, because every navigation path calls equals on it. A value that matches
	 * none of the six known screen names makes close and back taps do nothing.
	 */
	private String backPageIdentifier;
	/**
	 * Forwarded only to AddNewRequest and, from the request layout, to CurrentUserRequests.
	 */
	private String from;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the platform rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_profile);
		
		typeFaceFlamaBook = AppFonts.getFont(this.getApplicationContext(), "flama-book.ttf");
		// Must be present: the role check further down calls equals on it, so a missing extra
		// throws there.
		userIdentification = getIntent().getStringExtra("UserIdentification");
		
		backPageIdentifier = getIntent().getStringExtra("BackPageIdentifier");
		
		try{
			from = getIntent().getStringExtra("From");
		}catch(Exception ex){}
	
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE );    		    	
		closeProfile = (Button)findViewById(R.id.closeprofile);
		
		txtUsernameAtProfileDetail = (TextView)findViewById(R.id.username);
		txtUsernameAtProfileDetail.setTypeface(typeFaceFlamaBook);
		
		txtEmailAtProfileDetail = (TextView)findViewById(R.id.email);
		txtEmailAtProfileDetail.setTypeface(typeFaceFlamaBook);
		
		txtPhoneAtProfileDetail = (TextView)findViewById(R.id.phone);
		txtPhoneAtProfileDetail.setTypeface(typeFaceFlamaBook);
		
		txtBloodGroup = (TextView)findViewById(R.id.displaycurrentbloodgroup);
		txtBloodGroup.setTypeface(typeFaceFlamaBook);
		
		txtBloodGroupSlogen = (TextView)findViewById(R.id.onelinner);
		txtBloodGroupSlogen.setTypeface(typeFaceFlamaBook);
		
		relativeLayoutHeader = (RelativeLayout)findViewById(R.id.header);
		
		imgUserIcon = (ImageView)findViewById(R.id.qq);
		imgShareIcon = (ImageView)findViewById(R.id.share);
		btnBackArrow = (Button)findViewById(R.id.arrow);
		
		//Request Layout
		myRequestLayout = (RelativeLayout)findViewById(R.id.myRequestLayout);
		
		btnPostToTwitter = (Button)findViewById(R.id.postontwitter);
		btnPostToFacebook = (Button)findViewById(R.id.postonfacebook);
		btnPostToGooglePlus = (Button)findViewById(R.id.postongoogle);
		imgPoweredBy = (ImageView)findViewById(R.id.poweredby);
		myPush = (TextView)findViewById(R.id.mypush);
		
		//back to main page
		backToMainPage = (RelativeLayout)findViewById(R.id.backtogamemain);
		gpsupdate = (Button)findViewById(R.id.gpsupdate);
		 notificationSwitch = (ToggleButton) findViewById(R.id.notificationSwitch);
		
		// Allows disk and network calls on the main thread for the rest of this thread's life, not
		// only for this activity.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		  // Assigns the preferences field declared near the end of the class. onResume and the
		  // switch listener read it, so this line must run before either of them.
		  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		  userID  = preferences.getString("user_id", "");
		  String name  = preferences.getString("name", "");
		  String phone  = preferences.getString("phone", "");
		  preferences.getString("UserAddress", "");
		  String email  = preferences.getString("email", "");
		  bloodGroup  = preferences.getString("bloodGroup", "");
		  preferences.getString("bloodGroupSlogan", "");
		  
		    System.out.println("bloodGroup:."+ bloodGroup);
		  // With no group chosen, the blood-group slot shows the user's name and the slogan is
		  // blank. For example, a stored "0" puts the name there. Any other code is turned into
		  // display text by GetBlood.
		  if(bloodGroup.equals("")||bloodGroup.equals("0")){
		      txtBloodGroupSlogen.setText("");
			  txtBloodGroup.setText(name);
		  }
		  else {
		      GetBlood gb = new GetBlood();
		      txtBloodGroupSlogen.setText(gb.getBloodGroupSlogan(bloodGroup,userIdentification,this));
		      txtBloodGroup.setText(gb.getBloodGroup(bloodGroup,this));
		  }
		  System.out.println("name"+ name);
		  System.out.println("phone"+ phone);
		  System.out.println("email"+ email);
		  
		  txtUsernameAtProfileDetail.setText(name);
		  // An empty phone is replaced by "Not Available", while an empty email is shown as the
		  // empty string.
		  if(phone.equals("")){
		      txtPhoneAtProfileDetail.setText("Not Available");
		  }
		  else{
		      txtPhoneAtProfileDetail.setText(phone);
		  }
		  txtEmailAtProfileDetail.setText(email);
					
		// Only these two exact role strings restyle the screen. Any other value keeps the layout's
		// own drawables and its own visibility for myRequestLayout. Only receivers get the request
		// layout shown.
		if(userIdentification.equals("DONOR")){
		    Log.e("Tag" , userIdentification);
			gpsupdate.setBackgroundResource(R.drawable.edit_gps);
			myPush.setTextColor(getResources().getColor( R.color.red ));
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
			closeProfile.setBackgroundResource(R.drawable.profile_slide_down);
			imgUserIcon.setBackgroundResource(R.drawable.user_icon);
			imgShareIcon.setBackgroundResource(R.drawable.profile_share);
			myRequestLayout.setVisibility(View.GONE);
		}
		else if(userIdentification.equals("RECIVER")){
		    Log.e("Tag" , userIdentification);
			gpsupdate.setBackgroundResource(R.drawable.edit_gps_green);
			myPush.setTextColor(getResources().getColor( R.color.green ));
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_green_bg);
			closeProfile.setBackgroundResource(R.drawable.profile_slide_down_r);
			imgUserIcon.setBackgroundResource(R.drawable.user_icon_r);
			imgShareIcon.setBackgroundResource(R.drawable.profile_share_r);
			myRequestLayout.setVisibility(View.VISIBLE);
		}
		 
		closeProfile.setOnClickListener(this);
		btnBackArrow.setOnClickListener(this);
		myRequestLayout.setOnClickListener(this);

		btnPostToTwitter.setOnClickListener(this);
		btnPostToFacebook.setOnClickListener(this);
		btnPostToGooglePlus.setOnClickListener(this);
		imgPoweredBy.setOnClickListener(this);
		gpsupdate.setOnClickListener(this);
		
		String msg ="";
		
	    // The switch state is stored as the strings "true" and "false"; a missing or other value
	    // shows the switch off.
	    msg = preferences.getString("selectednotification", "");
	    
	    Log.e("notification set." , msg);
	    if (msg.equals("false")) {
	        Log.e("notification set" , " false.");
			notificationSwitch.setChecked(false);
		}
	    else if(msg.equals("true")) {
	        Log.e("notification set" , " true.");
	        notificationSwitch.setChecked(true);
		}
	    else{
	        Log.e("notification set" , " new");
	        
	        notificationSwitch.setChecked(false);
	    }
			// The listener is attached after setChecked, so restoring the stored state does not
			// fire it and does not send an upload each time the screen opens.
			notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Uses commit, which writes synchronously, so the value is stored before
					// FileAsyncone reads it back in the background.
					if (isChecked) {

						System.out.println("Switch is currently OFF");
						SharedPreferences.Editor edt = preferences.edit();
						edt.putString("selectednotification","true");
						edt.commit();
					} else {

						System.out.println("Switch is currently ON");
						SharedPreferences.Editor edt = preferences.edit();
						edt.putString("selectednotification","false");
						edt.commit();
					}
					try{
							// Each change of the switch starts its own upload task and its own
							// progress dialog.
							new FileAsyncone().execute("");
				        }catch(Exception ex){
				        	Log.d("Error:...",ex.getMessage());
				        }
				}
			});
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    
		// Falls back to the current value when no "userIdentification" preference exists. Because
		// onResume runs after onCreate, the theme follows the intent extra while later navigation
		// uses this value.
		userIdentification = preferences.getString("userIdentification", userIdentification);
		Log.e("userIdentification",userIdentification);
	}
	
	@Override
	public void onClick(View v) {
		
		// This test stands apart from the if/else chain below. After a GPS tap that chain is still
		// evaluated, but no other id matches.
		if(v.getId() == R.id.gpsupdate){
		boolean gps_enabled = false;
		try {
			// Any exception from the provider check leaves gps_enabled false, so the settings
			// dialog is shown.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		
		// With GPS off, "Settings" opens the system location settings and "Cancel" only closes the
		// dialog. No location is requested in either case.
		if (!gps_enabled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.gpsenable);
			dialog.setPositiveButton("Settings",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(myIntent);
						}
					});
			dialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,int which) {
						
						}
					});
			dialog.show();
		} else {
			// locationRequestStatus guards against stacking location requests: 0 means no request
			// is outstanding, 1 means updates were requested and the upload has not yet ended.
			// FileAsync sets it back to 0 when the upload succeeds or fails, so until then further
			// taps only show the gps_update toast.
			if(locationRequestStatus!=0){
				Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.gps_update),Toast.LENGTH_LONG).show();
				}
			else{
				locationRequestStatus=1;
				// Although GPS is checked above, updates come from the network provider with a
				// minimum time of 0 and a minimum distance of 0. GetLatLng unregisters itself on
				// the first fix.
				LocationListener mylistener = new GetLatLng();    
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mylistener);		
			}
			}
		}
		
		// The close button routes exactly like the back buttons, through refreshAll.
		if(v.getId() == R.id.closeprofile) {
			refreshAll();
		}
		
		else if(v.getId() == R.id.backtogamemain) {
			
			// Each branch starts the screen named by backPageIdentifier and passes on this
			// activity's own extras unchanged. The keys, including "BloodGrouSlogan", must match
			// the names the receiving screens read. REORDER_TO_FRONT brings an existing instance
			// of that screen forward instead of creating a new one, and finish removes this page.
			if(backPageIdentifier.equals("RequestList")){
				Intent intent = new Intent(ProfilePage.this,RequestNearDonor.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				startActivity(intent);
				finish();
			
				// Called right after startActivity and finish so the slide animation replaces the
				// default transition.
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("SearchActivity")){
				Intent intent = new Intent(ProfilePage.this,SearchActivity.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("Notificationlist")){
				Intent intent = new Intent(ProfilePage.this,NotificationList.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("AddRequest")){
				// Only the AddRequest target also receives the From extra saved in onCreate.
				Intent intent = new Intent(ProfilePage.this,AddNewRequest.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.putExtra("From",from);
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("MyRequestList")){
				Intent intent = new Intent(ProfilePage.this,CurrentUserRequests.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("SearchStateActivity")){
				Intent intent = new Intent(ProfilePage.this,SearchStateActivity.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
		} else if(v.getId() == R.id.arrow) {
			
			// The arrow button offers the same six targets, with the same extras, as the branch
			// above.
			if(backPageIdentifier.equals("RequestList")){
				Intent intent = new Intent(ProfilePage.this,RequestNearDonor.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("SearchActivity")){
				Intent intent = new Intent(ProfilePage.this,SearchActivity.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("SearchStateActivity")){
				Intent intent = new Intent(ProfilePage.this,SearchStateActivity.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("Notificationlist")){
				Intent intent = new Intent(ProfilePage.this,NotificationList.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("AddRequest")){
				Intent intent = new Intent(ProfilePage.this,AddNewRequest.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("From",from);
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));;
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("MyRequestList")){
				Intent intent = new Intent(ProfilePage.this,CurrentUserRequests.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
		} else if(v.getId() == R.id.myRequestLayout) {
			// Unlike back navigation, this adds UserID, BackPageIdentifier and From to the extras,
			// and it sets no custom animation.
			Intent intent = new Intent(ProfilePage.this,CurrentUserRequests.class);
			intent.putExtra("UserID",userID);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
			intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
			intent.putExtra("BackPageIdentifier",backPageIdentifier);
			intent.putExtra("From",from);
			intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
			intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		} else if(v.getId() == R.id.postontwitter) {
			
			// Builds a plain-text share intent and then pins it to the Twitter app, if one is
			// installed.
			Intent tweetIntent = new Intent(Intent.ACTION_SEND);
			tweetIntent.putExtra(Intent.EXTRA_TEXT,"I have registered with the LifeDrop Mobile App. http://lifedrop.example/");
			tweetIntent.setType("text/plain");
 
			PackageManager packManager = getPackageManager();
			List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);
 
			boolean resolved = false;
			// The first resolved activity whose package starts with the Twitter prefix wins. If
			// none matches, a toast is shown and nothing is started.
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
				Toast.makeText(getApplicationContext(),ProfilePage.this.getApplicationContext().getResources().getString(R.string.Twitterappisfound),Toast.LENGTH_SHORT).show();
			}
		
		} else if(v.getId() == R.id.postonfacebook) {
			try {
				// Logging out before authorize makes the SDK run a fresh login. The login's result
				// comes back through onActivityResult, which must forward it for onComplete to
				// run.
				facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
				facebook.logout(ProfilePage.this); 
				 facebook.authorize(ProfilePage.this,
				 new String[] {"publish_stream","read_stream","offline_access","email"}, new Facebook.DialogListener() {
				 
				 private String tokan;
				@Override
				 public void onComplete(Bundle values) {
					 try {
						// If the bundle has no token, tokan stays null and the posts below are
						// sent without one.
						tokan = values.getString("access_token");
						 
						Log.e("tokan", "sdkajsdkfjsdkjf");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					 Bundle bundle = new Bundle();
					 
					 String message= getResources().getString(R.string.facebooksharepost);
					 
					 bundle.putString("message", message);
					 bundle.putString("link", "http://lifedrop.example/");
					 bundle.putString("access_token", tokan);
					 
					 try {
						// Posts the same bundle to two feeds in order. An IOException or
						// MalformedURLException from the first request skips the second.
						facebook.request("me/feed/", bundle, "POST");
						
						facebook.request("YOUR_FACEBOOK_PAGE_ID/feed", bundle, "POST");
						 
						 Log.e("dfsf", "status updated");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					 }
				 
				 @Override
				 public void onFacebookError(FacebookError e) {
					 e.printStackTrace();
				 }
				 
				 @Override
				 public void onError(DialogError e) {
					 e.printStackTrace();
				 }
				 
				 @Override
				 public void onCancel() {
					 
				 }
				 });
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
			else if(v.getId() == R.id.postongoogle) {
				// Checks whether the Google+ app is installed. A NameNotFoundException leaves
				// resolved false, and a toast is shown instead of the share.
				boolean resolved = false;

				try { 
				     getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0); 
				     resolved = true; 
				    }  
				catch (android.content.pm.PackageManager.NameNotFoundException e) { 
				    resolved = false;
				} 
 
			if(resolved){
				Intent shareIntent = new PlusShare.Builder(this)
				.setType("text/plain")
				.setText(getResources().getString(R.string.facebooksharepost)+" http://lifedrop.example/")
				 .setContentUrl(Uri.parse("https://developers.google.com/+/"))
			.getIntent();
 
			// Request code 0. The result reaches onActivityResult, which passes it to the Facebook
			// SDK.
			startActivityForResult(shareIntent, 0);
		    } else {
		    	Toast.makeText(getApplicationContext(),ProfilePage.this.getApplicationContext().getResources().getString(R.string.googleappnotfound),Toast.LENGTH_SHORT).show();
		    }
			
				
		
		} else if(v.getId() == R.id.poweredby) {
		
		// Opens the URL held in a string resource with whatever app handles ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString((R.string.GraycellURL))));
		startActivity(browserIntent);
		

	}
}
	/**
	 * super.onBackPressed finishes this activity first, so with an unmatched identifier back still
	 * leaves the page. The AddRequest branch here does not forward From, unlike refreshAll and the
	 * click handlers.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(backPageIdentifier.equals("RequestList")){
			Intent intent = new Intent(ProfilePage.this,RequestNearDonor.class);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
			intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
			intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		
			overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
		}
		else if(backPageIdentifier.equals("Notificationlist")){
			Intent intent = new Intent(ProfilePage.this,NotificationList.class);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
			intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
			intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		
			overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
		}
		else if(backPageIdentifier.equals("AddRequest")){
			Intent intent = new Intent(ProfilePage.this,AddNewRequest.class);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
			intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
			intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		
			overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
		}
		else if(backPageIdentifier.equals("MyRequestList")){
			Intent intent = new Intent(ProfilePage.this,CurrentUserRequests.class);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
			intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
			intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		
			overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
		}
		else if(backPageIdentifier.equals("SearchActivity")){
			Intent intent = new Intent(ProfilePage.this,SearchActivity.class);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
			intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
			intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
			intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		
			overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
		}
		else if(backPageIdentifier.equals("SearchStateActivity")){
			Intent intent = new Intent(ProfilePage.this,SearchStateActivity.class);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
			intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
			intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		
			overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
		}
	}
	
	   /**
	    * The Facebook SDK needs the result of its login activity to finish authorize(). Everything
	    * is inside one try block, so when facebook is still null (it is only set by the Facebook
	    * button), the exception is only logged. The returned intent is handed to the SDK only,
	    * never started.
	    */
	   @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data){
	        try{
	            super.onActivityResult(requestCode, resultCode, data);
	             facebook.authorizeCallback(requestCode, resultCode, data);
	        } catch (Exception ex) {
	            Log.e("exception", ex.toString());
	        }  
	    }
	   
	   

	   /**
	    * Routes to the screen named by backPageIdentifier with the same extras, flag and animation
	    * as the back buttons. The close button and the OK button of the location-success dialog
	    * both call it.
	    */
	   private void refreshAll(){
			if(backPageIdentifier.equals("RequestList")){
				Intent intent = new Intent(ProfilePage.this,RequestNearDonor.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("Notificationlist")){
				Intent intent = new Intent(ProfilePage.this,NotificationList.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("AddRequest")){
				Intent intent = new Intent(ProfilePage.this,AddNewRequest.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("From",from);
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("MyRequestList")){
				Intent intent = new Intent(ProfilePage.this,CurrentUserRequests.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("SearchActivity")){
				Intent intent = new Intent(ProfilePage.this,SearchActivity.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
			else if(backPageIdentifier.equals("SearchStateActivity")){
				Intent intent = new Intent(ProfilePage.this,SearchStateActivity.class);
				intent.putExtra("UserIdentification",userIdentification);
				intent.putExtra("BloodGroupChoosen",this.getIntent().getStringExtra("BloodGroupChoosen"));
				intent.putExtra("BloodGrouSlogan",this.getIntent().getStringExtra("BloodGrouSlogan"));
				intent.putExtra("Registered",this.getIntent().getStringExtra("Registered"));
				intent.putExtra("getstate",this.getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity",this.getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			
				overridePendingTransition(R.anim.slide_out_top, R.anim.slide_in_top);
			}
		
			
	   
	}

	   private void goForGPS(){
		       StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		       StrictMode.setThreadPolicy(policy);
		       
				Geocoder geocoder;
				List<Address> addresses;
				geocoder = new Geocoder(this, Locale.getDefault());
				try {
					addresses = geocoder.getFromLocation(HomePage.currentLattitude, HomePage.currentLongitude, 1);
					if (addresses != null && addresses.size() > 0) {
					    address = addresses.get(0);
					    System.out.println(address.getAddressLine(0) + ", " + address.getLocality()+","+address.getCountryName());
						  new FileAsync().execute(String.valueOf(address.getLatitude()),String.valueOf(address.getLongitude()));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch(Exception ex){
					ex.printStackTrace();
				}
	   }
	   
	  
	    
	   /**
	    * One-shot location listener: it reacts only to the first fix, and its other callbacks do
	    * nothing.
	    */
	   private class GetLatLng implements LocationListener{    	        

	        // Called when a new location fix arrives
	        @Override
	       public void onLocationChanged(Location loc) {
	            System.out.println("Latitude:"+loc.getLatitude()+", Longitude:"+loc.getLongitude());
	            // Unregistered before the upload starts, so later fixes cannot start a second
	            // FileAsync for the same tap.
	            lm.removeUpdates(this);    // Stop getting location data after the first fix
	            try{
	            	// The coordinates are passed as decimal strings. For example, a latitude of
	            	// 12.5 becomes "12.5" and arrives at doInBackground as aurl[0].
	            	new FileAsync().execute(String.valueOf(loc.getLatitude()),String.valueOf(loc.getLongitude()));
	        }catch(Exception ex){
	        	System.out.println(""+ex.getMessage());
	        }
	        }

	        // Called if the provider is disabled or enabled by the user
	       public void onProviderDisabled(String arg0) {
	            
	        }

	       public void onProviderEnabled(String arg0) {
	        }

	        // Called when the provider status changes
	       public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	        }
	    }
   

	   
	   /**
	    * Takes latitude and longitude strings, in that order. Its outcome reaches onPostExecute
	    * only through the shared webAPIResponse field, not through its return value.
	    */
	   class FileAsync extends AsyncTask<String, String, String> {
			    
		   @Override
		   protected void onPreExecute() {
		    	super.onPreExecute();
		    	try{
		    	 // If showing the dialog throws, _progressDialog keeps its earlier value, and
		    	 // onPostExecute then dismisses that one.
		    	 _progressDialog = ProgressDialog.show(ProfilePage.this, "", "Loading...");
		    	}catch(Exception ex){
		    		System.out.println(""+ex.getMessage());
		    	}
		   }

		    @Override
		    protected String doInBackground(String... aurl) {
		    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ProfilePage.this);
		    	// A missing token is sent as the empty string.
		    	String token = preferences.getString("token", "");
		    	
		    	HitServerMethods hitServerMethods = new HitServerMethods(ProfilePage.this);
		    	try {
		    		// If the call throws, webAPIResponse keeps its earlier value, which may be a
		    		// response stored by an earlier run of either task.
		    		webAPIResponse = String.valueOf(hitServerMethods.updateUserLatLong(token,aurl[0], aurl[1]));
			        Log.e("webAPIResponse",""+webAPIResponse);
		        } catch (Exception e) {
		        	Log.d("Error while send date:", e.getMessage());
		        }
		         
		        // The returned latitude is not used by onPostExecute.
		        return aurl[0];
		    }

		    @Override
		    protected void onProgressUpdate(String... progress) {
		        
		    }

		    @Override
		    protected void onPostExecute(String unused) {
		    	

				// Used only to choose between the no-internet and the server-not-responding
				// message.
				InternetConnectionCheker connectionCheker = new InternetConnectionCheker(ProfilePage.this);
				
		    	// Only the exact failure text counts as a failure. Any other stored value,
		    	// whatever it holds, takes the success branch.
		    	if(webAPIResponse.equals("Server not responding")) {
		    		try {
		    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfilePage.this);
						 
						alertDialogBuilder.setTitle(ProfilePage.this.getResources().getString(R.string.attention));
						
						if(connectionCheker.isConnectingToInternet())
							alertDialogBuilder.setMessage(ProfilePage.this.getResources().getString(R.string.servernotresponding)); 
						else
							alertDialogBuilder.setMessage(ProfilePage.this.getResources().getString(R.string.nointernetconnection));

						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton(ProfilePage.this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								
							}
						});
	 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
	 
						// show it
						alertDialog.show();
						// Clearing locationRequestStatus here and in the success branch is what
						// allows a later GPS tap to request a location again.
						_progressDialog.dismiss();
						// The GPS button can ask for a location again.
						locationRequestStatus=0;
				        
		    		}catch(Exception ex){System.out.println("error:.."+ex.getMessage());}
		        } else {
		        	try {
				    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfilePage.this);
						 
						alertDialogBuilder.setTitle(ProfilePage.this.getResources().getString(R.string.attention));
						alertDialogBuilder.setMessage(ProfilePage.this.getResources().getString(R.string.success_lat_lng));

						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton(ProfilePage.this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
							// Confirming success leaves the page through the same routing as the
							// close button.
							refreshAll();
							}
						});
	 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
	 
						// show it
						alertDialog.show();
						_progressDialog.dismiss();
		        	// Reached only if building and showing the dialog did not throw; otherwise the
		        	// catch skips both the dismiss and this reset.
		        	locationRequestStatus=0;	
						}catch(Exception ex){
							System.out.println(""+ex.getMessage());
						}
		        }
		    }
		}
	   
	   
	   /**
	    * Set in onCreate and read by onResume and the switch listener. The background tasks open
	    * their own handle on the same default preferences.
	    */
	   SharedPreferences preferences;
	   /**
	    * Sends the stored notification choice to the server. Unlike FileAsync, it treats only an
	    * exact "200" as success and does not check the connection before reporting a failure.
	    */
	   class FileAsyncone extends AsyncTask<String, String, String> {
		    
		   @Override
		   protected void onPreExecute() {
		    	super.onPreExecute();
		    	 // Not wrapped in try/catch, unlike FileAsync, so a failure to show the dialog
		    	 // propagates.
		    	 _progressDialog = ProgressDialog.show(ProfilePage.this,"","Loading...");
		   }

		    @Override
		    protected String doInBackground(String... aurl) {
		    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ProfilePage.this);
		    	String token = preferences.getString("token", "");
		    	
		    	HitServerMethods hitServerMethods = new HitServerMethods(ProfilePage.this);
		    	Log.e("send notific to server.",preferences.getString("selectednotification", ""));
		    	try {
		    		// Sends the committed preference rather than the listener's isChecked value.
		    		// Rapid toggles may therefore each upload whichever value was stored last.
		    		webAPIResponse = String.valueOf(hitServerMethods.updateUserpushnotification(token,preferences.getString("selectednotification", "")));
			        Log.e("webAPIResponse",""+webAPIResponse);
		        } catch (Exception e) {
		        	Log.d("Error while send date:", e.getMessage());
		        }
		         
		        // Returns the listener's "" argument; onPostExecute ignores it.
		        return aurl[0];
		    }

		    @Override
		    protected void onProgressUpdate(String... progress) {
		        
		    }

		    @Override
		    protected void onPostExecute(String unused) {
		    	

				    	// A success shows nothing. Any other value, including the initial failure
				    	// text or a stale value from FileAsync, shows the server-not-responding
				    	// alert.
				    	if(webAPIResponse.equals("200")) {
				    		
				    	}else{
				    			    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfilePage.this);
				 
									alertDialogBuilder.setTitle(ProfilePage.this.getResources().getString(R.string.attention));
									alertDialogBuilder.setMessage(ProfilePage.this.getResources().getString(R.string.servernotresponding));
				
								
									alertDialogBuilder.setCancelable(false);
									alertDialogBuilder.setPositiveButton(ProfilePage.this.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int id) {
											
										}
									});
				 
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();
				 
									// show it
									alertDialog.show();
							}
			// Dismissed after either branch, so the progress dialog closes whether the upload
			// succeeded or failed.
			_progressDialog.dismiss();
		    }
		} 
	   
}
