/*
 * Lists the blood requests made by the current user, fetched from the server on a background task,
 * under a header that shows the user's blood group and slogan. onCreate reads the user id and
 * blood group from the default shared preferences. If the device is online it starts FileAsync; if
 * offline it shows a notice and leaves the list untouched. FileAsync fills a shared list field off
 * the main thread, then inspects it on completion to show an error dialog, the request adapter or
 * a no-requests message. The arrow, the back-to-main area and the back key each reopen ProfilePage
 * with the navigation extras this screen received.
 */
package blood.donor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.adapters.CurrentUserRequestList;
import blood.donor.model.RequestDetailModel;
import blood.donor.util.AppFonts;
import blood.donor.util.GetBlood;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class CurrentUserRequests extends Activity implements View.OnClickListener {

	private ListView requestList;
	private TextView txtNoRequest, txtUserBloodGroup, txtBloodGroupOneLinner;
	private String userIdentification, userID;
	/**
	 * Written in FileAsync.doInBackground and read in onPostExecute; AsyncTask runs those two
	 * steps in order, so the read sees the finished list.
	 */
	private ArrayList<RequestDetailModel> objectContainingMyRequestList;
	private Button btnBackToMyProfile;
	private String backPageIdentifier;
	private ProgressDialog _progressDialog;
	private String bloodGroup;
	String slogan;
	private Typeface typeFaceFlamaBook;
	String BloodGroupChoosen,BloodGrouSlogan;
	private RelativeLayout backToMainPage;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_current_user_requests);
		userIdentification = getIntent().getStringExtra("UserIdentification");
		backPageIdentifier = getIntent()
				.getStringExtra("BackPageIdentifier");
		
		 BloodGroupChoosen = getIntent().getStringExtra("BloodGroupChoosen");
		 BloodGrouSlogan = getIntent().getStringExtra("BloodGrouSlogan");
		
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CurrentUserRequests.this);
		 // The request query is keyed by this "user_id" value; an empty string is sent if the key
		 // was never stored.
		 userID = preferences.getString("user_id", "");
		 System.out.println("uuuu"+userID);
		 String name = preferences.getString("name", "");
			preferences.getString("phone", "");
			preferences.getString("UserAddress", "");
			preferences.getString("email", "");
			 bloodGroup = preferences.getString("bloodGroup", "");
			 preferences.getString("bloodGroupSlogan", "");
		
		try {
		
	// A missing "From" extra leaves from null, and the two click paths pass it on to ProfilePage
	// as it is.
	from=	getIntent().getStringExtra("From");
		} catch (Exception e) {
		}
	
		typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(),
				"flama-book.ttf");
		txtUserBloodGroup = (TextView) findViewById(R.id.displaycurrentbloodgroup);
		txtUserBloodGroup.setTypeface(typeFaceFlamaBook);

		txtBloodGroupOneLinner = (TextView) findViewById(R.id.onelinner);
		txtBloodGroupOneLinner.setTypeface(typeFaceFlamaBook);

		requestList = (ListView) findViewById(R.id.myrequestlist);
		btnBackToMyProfile = (Button) findViewById(R.id.arrow);
		txtNoRequest = (TextView) findViewById(R.id.norequests);
		backToMainPage = (RelativeLayout) findViewById(R.id.backtogamemain);

		System.out.println("bloodGroup:."+bloodGroup);
		// set current user blood group details
		if (bloodGroup.equals("") || bloodGroup.equals("0")) {
			// With no stored group (empty or "0"), the header shows the user's name and the
			// one-liner is blank.
			txtBloodGroupOneLinner.setText("");
			txtUserBloodGroup.setText(name);
		} else {
			// Otherwise GetBlood turns the stored code into the slogan for the current role and
			// into the group label.
			txtBloodGroupOneLinner.setText(new GetBlood().getBloodGroupSlogan(
					bloodGroup, userIdentification, this));
			txtUserBloodGroup.setText(new GetBlood().getBloodGroup(bloodGroup,
					this));
		}

		// Start background task for getting requests of current user...
	
		InternetConnectionCheker cd = new InternetConnectionCheker(CurrentUserRequests.this);
		// Connectivity is checked only once. When offline, OK only closes the dialog and no retry
		// follows, so the list area keeps its layout state.
		if (cd.isConnectingToInternet()) 
		{
			// The "Start" argument only comes back as the task result, which onPostExecute does
			// not use.
			FileAsync asynctaskOBJ = new FileAsync();
			asynctaskOBJ.execute("Start");
		} 
		else 
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CurrentUserRequests.this);
			alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
			alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
			        
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					return;
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		
		btnBackToMyProfile.setOnClickListener(this);
		backToMainPage.setOnClickListener(this);
	}

	// Asynctask class
	class FileAsync extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Kept in a field so onPostExecute can dismiss it after whichever branch runs.
			_progressDialog = ProgressDialog.show(CurrentUserRequests.this, "", getResources().getString(R.string.Loading));
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// An empty list is assigned first, so if the call throws, onPostExecute still gets a
			// list, and its size of zero shows the no-requests text.
			objectContainingMyRequestList = new ArrayList<RequestDetailModel>();
			HitServerMethods hitServer = new HitServerMethods(CurrentUserRequests.this);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CurrentUserRequests.this);
			String token = preferences.getString("token","");
			try 
			{
				// Sends the user id and stored token with the fixed arguments "10" and "1".
				// Protocol and IO failures are only logged, leaving the list as it was.
				objectContainingMyRequestList = hitServer
						.gettingNRequestByCurrentUser(userID, "10", "1",token);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String result)
		{
			// An empty list, whether from no requests or from an unreadable answer, shows the
			// no-requests text; a failed call brings the "Server not responding" entry instead.
			if (objectContainingMyRequestList.size() != 0) 
			{
				// Only the first entry is checked for the failure marker. When it is present the
				// dialog cannot be cancelled, and OK sends the user to HomePage and closes this
				// screen.
				if ("Server not responding".equals(
						objectContainingMyRequestList.get(0).getWebServiceStatus()))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CurrentUserRequests.this);
					builder.setTitle(getResources().getString(R.string.attention));
					builder.setMessage(
							getResources().getString(R.string.servernotresponding))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											Intent intent = new Intent(
													CurrentUserRequests.this,
													HomePage.class);
											startActivity(intent);
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} 
				else
				{
					// The state, city and registration values are read from the launching intent
					// at this point rather than being cached in onCreate.
					txtNoRequest.setVisibility(View.GONE);
					requestList.setVisibility(View.VISIBLE);
					requestList
							.setAdapter(new CurrentUserRequestList(
									CurrentUserRequests.this,
									objectContainingMyRequestList,
									userIdentification, backPageIdentifier,bloodGroup,slogan,getIntent().getStringExtra("getstate"),getIntent().getStringExtra("getcity"),
									getIntent().getStringExtra("Registered")));
				}
			} 
			else 
			{
				txtNoRequest.setVisibility(View.VISIBLE);
				requestList.setVisibility(View.GONE);
			}
			// Dismissed last, after whichever of the three branches ran.
			_progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) 
	{
		// Both click targets build the same ProfilePage intent and carry back the role, the chosen
		// group, its slogan, the back-page identifier, From, state, city and the registration
		// value. REORDER_TO_FRONT brings an existing ProfilePage in the task forward instead of
		// stacking a new one.
		if (view.getId() == R.id.arrow) 
		{
			Intent intent = new Intent(CurrentUserRequests.this,
					ProfilePage.class);
			intent.putExtra("UserIdentification", userIdentification);
			
			intent.putExtra("BloodGroupChoosen", BloodGroupChoosen);
			
			intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
			
			intent.putExtra("BackPageIdentifier", backPageIdentifier);
			intent.putExtra("From", from);
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}

		else if (view.getId() == R.id.backtogamemain) {
			Intent intent = new Intent(CurrentUserRequests.this,
					ProfilePage.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BloodGroupChoosen", BloodGroupChoosen);
			
			intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
			
			intent.putExtra("BackPageIdentifier", backPageIdentifier);
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			intent.putExtra("From", from);
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}

	public void onBackPressed()
	{
		// super.onBackPressed finishes this activity before ProfilePage is started with the same
		// extras and reorder flag as the click paths; the later finish call only repeats that.
		super.onBackPressed();
		
		Intent intent = new Intent(CurrentUserRequests.this,
				ProfilePage.class);
		intent.putExtra("UserIdentification", userIdentification);
		intent.putExtra("BloodGroupChoosen", BloodGroupChoosen);
		
		intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
		
		intent.putExtra("BackPageIdentifier", backPageIdentifier);
		intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
		intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
		intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
		
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	};
}
