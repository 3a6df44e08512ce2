/*
 * Screen where the user picks how to search, either by state or near the current position. The
 * state search hands off to SearchStateActivity. The near search first checks that GPS is on, then
 * CityAsyncTask reverse-geocodes the coordinates held in HomePage, saves the locality to
 * preferences and opens RequestNearDonor. The identification, blood group, slogan and Registered
 * extras received in the intent are forwarded to the next screen, and the back paths return to
 * ChooseBloodGroup.
 */
package blood.donor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blood.donor.activities.ChooseBloodGroup;
import blood.donor.activities.HomePage;
import blood.donor.activities.RequestNearDonor;
import blood.donor.adapters.BloodGridViewAdapter;
import blood.donor.util.AppFonts;
import blood.donor.util.GetBlood;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends Activity implements View.OnClickListener {

	private Button submitdonordetail, arrow;
	private RelativeLayout backtogamemain;
	private String BloodGrouSlogan;
	private RelativeLayout relativeLayoutHeader, rl;
	/**
	 * Fetched in onCreate and used only to test whether the GPS provider is enabled.
	 */
	LocationManager lm = null;
	
	int i = 0;
	private LocationManager locationMangaer = null;
	private LocationListener locationListener = null;
	/**
	 * userIdentification and userBloodGroup come from the launching intent, while bloodGroup is
	 * resolved in onCreate from the adapter selection or preferences.
	 */
	private String userIdentification, userBloodGroup, bloodGroup;
	private ImageView imgPoweredBy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_select_page);
		
		Typeface typeFaceFlamaBook=AppFonts.getFont(getApplicationContext(), "flama-book.ttf");
		
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Button recivermodule = (Button) findViewById(R.id.recivermodule);
		Button donatemodule = (Button) findViewById(R.id.donatemodule);
		arrow = (Button) findViewById(R.id.arrow);
		 TextView txtBloodGroup= (TextView) findViewById(R.id.displaycurrentbloodgroup); 
		 TextView onelinner= (TextView) findViewById(R.id.onelinner); 
		relativeLayoutHeader = (RelativeLayout) findViewById(R.id.header);
		backtogamemain = (RelativeLayout) findViewById(R.id.backtogamemain);
		rl = (RelativeLayout) findViewById(R.id.rl);
		imgPoweredBy = (ImageView) findViewById(R.id.poweredby);
		txtBloodGroup.setTypeface(typeFaceFlamaBook);
		onelinner.setTypeface(typeFaceFlamaBook);
		
		/***** recieving data from intent *****/
		userIdentification = getIntent().getStringExtra("UserIdentification");
		// userBloodGroup and BloodGrouSlogan are only logged and forwarded in intents, never shown
		// on this screen.
		userBloodGroup = getIntent().getStringExtra("BloodGroupChoosen");
		BloodGrouSlogan = getIntent().getStringExtra("BloodGrouSlogan");
		
		System.out.println("group"+userBloodGroup);
		System.out.println("Slogan"+BloodGrouSlogan);
		System.out.println("userIdentification"+userIdentification);

		// A non-empty group in BloodGridViewAdapter.selectedBloodGroup takes priority over the
		// "bloodGroup" preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (BloodGridViewAdapter.selectedBloodGroup.equals("")) {
			// With no adapter selection, the stored "bloodGroup" preference, empty if unset, is
			// passed through GetBlood.getBloodGroup.
			bloodGroup = new GetBlood().getBloodGroup(prefs.getString("bloodGroup", ""), this);
		} else {
			bloodGroup = BloodGridViewAdapter.selectedBloodGroup;
		}
		onelinner.setText("");
		txtBloodGroup.setTypeface(typeFaceFlamaBook);

		// Only the exact string "DONOR" picks the first set of backgrounds, and every other value
		// gets the _gr/green drawables. The heading text is the same in both cases.
		if ((userIdentification).equals("DONOR")) {
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
			donatemodule.setBackgroundResource(R.drawable.near_btn);
			recivermodule.setBackgroundResource(R.drawable.state_btn);
			txtBloodGroup.setText(getResources().getString(R.string.SearchBloodGroup));
			rl.setBackgroundResource(R.drawable.detail_bg);
			

		} else {
			txtBloodGroup.setText(getResources().getString(R.string.SearchBloodGroup));
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_green_bg);
			donatemodule.setBackgroundResource(R.drawable.near_btn_gr);
			recivermodule.setBackgroundResource(R.drawable.state_btn_gr);
			rl.setBackgroundResource(R.drawable.detail_green_bg);
			

		}

		/**************** onClickListener ****************/
		recivermodule.setOnClickListener(this);
		donatemodule.setOnClickListener(this);
		arrow.setOnClickListener(this);
		imgPoweredBy.setOnClickListener(this);
		backtogamemain.setOnClickListener(this);

	}/***************** End onCreate() *****************/

	/*********************************************************************************************************
	 *********************** onClick() Method for all onClickListeners is here ************************
	 *********************************************************************************************************/
	@Override
	public void onClick(View v) {
		// The first two checks are separate ifs and the last three form a chain, but a view has
		// one id, so only one branch runs per click.
		if (v.getId() == R.id.recivermodule) {
			Intent intent = new Intent(SearchActivity.this,
					SearchStateActivity.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BloodGroupChoosen", userBloodGroup);
			intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
			// Registered is copied from this activity's own intent, so it passes unchanged along
			// the chain of screens.
			intent.putExtra("Registered",getIntent().getStringExtra("Registered"));
			startActivity(intent);
			finish();
		}
		if (v.getId() == R.id.donatemodule) {
			boolean gps_enabled = false;
			try{
				// Any exception from the provider query leaves gps_enabled false, so it is handled
				// like GPS being off.
				gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}catch(Exception ex){}
			if(!gps_enabled){
				System.out.println("gps_enabled value:.."+gps_enabled);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.gpsenable);
				dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Opens the system location settings. Coming back does not retry the
						// search, so the user has to tap the button again.
						Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                    startActivity(myIntent);
					}
				});
				dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						
					}
				});
				dialog.show();
			}
			else{
		        // Coordinates are read from HomePage's static fields at click time, so they are
		        // whatever HomePage last stored there.
		        CityAsyncTask cst = new CityAsyncTask(this, HomePage.currentLattitude, HomePage.currentLongitude);
		        cst.execute();
			}
		}
		if (v.getId() == R.id.arrow) {
			Intent intent = new Intent(SearchActivity.this, ChooseBloodGroup.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered",getIntent().getStringExtra("Registered"));
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.backtogamemain) {

			// Only the header back button resets RequestNearDonor.POPUP_STATUS. The arrow and the
			// system back key go to ChooseBloodGroup without resetting it.
			RequestNearDonor.POPUP_STATUS = false;
			Intent intent = new Intent(SearchActivity.this, ChooseBloodGroup.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered",getIntent().getStringExtra("Registered"));
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.poweredby) {
			// The page address comes from a string resource and opens in whatever app handles
			// ACTION_VIEW.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.GraycellURL)));
			startActivity(browserIntent);
		}
	}/************* End onClick() *************/
	
	
	
	/************* Start onBackPressed() Method *************/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only identification and Registered are forwarded here, so the next screen starts without
		// the blood group or slogan.
		Intent intent = new Intent(SearchActivity.this, ChooseBloodGroup.class);
		intent.putExtra("UserIdentification", userIdentification);
		intent.putExtra("Registered",getIntent().getStringExtra("Registered"));
		startActivity(intent);
		finish();
	}/************* End onBackPressed() Method *************/
	

	
	/**
	 * Turns a latitude and longitude into a locality name off the UI thread, then navigates to
	 * RequestNearDonor. result starts empty, so failures yield an empty string.
	 */
	public class CityAsyncTask extends AsyncTask<String, String, String> {
		Activity act;
		String result = "";
		double latitude, longitude;
		private ProgressDialog _progressDialog;
		public CityAsyncTask(Activity act, double currentlat, double currentlong) {
			this.act = act;
			this.latitude = currentlat;
			this.longitude = currentlong;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_progressDialog = ProgressDialog.show(SearchActivity.this, "", "Fetching location...");

		}

		@Override
		protected String doInBackground(String... params) {
			Geocoder geocoder = new Geocoder(act, Locale.getDefault());
			try {
				// At most one address is asked for. Its locality can be null when the geocoder has
				// none, and that null is what gets stored.
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				Log.e("Addresses", "-->" + addresses);
				if (addresses.size() > 0) {
					result = addresses.get(0).getLocality();
				} else {
					result = "";
					System.out.println("error:..");
				}
				System.out.println("result:.." + result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed on the UI thread before the preference write and the
			// navigation.
			_progressDialog.dismiss();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
			SharedPreferences.Editor editor = preferences.edit();
			// The locality is stored under the key "result" and is empty or null when the lookup
			// failed. commit writes synchronously, before RequestNearDonor is started.
			editor.putString("result", result);
			editor.commit();
			Intent intent = new Intent(SearchActivity.this, RequestNearDonor.class);
			intent.putExtra("UserIdentification",userIdentification);
			intent.putExtra("BloodGroupChoosen",userBloodGroup);
			intent.putExtra("BloodGrouSlogan",BloodGrouSlogan);
			// State and city are sent as empty strings on this near-location path.
			intent.putExtra("getstate","");
		    intent.putExtra("getcity","");
			intent.putExtra("Registered",getIntent().getStringExtra("Registered"));
		    startActivity(intent);
		    finish();
		}
	}
	
}
