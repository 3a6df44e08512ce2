/*
 * Lets the user edit their profile (name, email, phone, address, country, state and city, blood
 * group and last donation date) and send the update to the server. onCreate fills the form from
 * the default SharedPreferences and starts a country download. It chains spinner listeners so that
 * a country choice requests that country's states and a state choice requests its cities, with
 * each reply returning through onTaskComplete keyed by a tag. Blood group and donation date are
 * edited on the ChooseBloodGroup and DonationDate screens, and onResume shows the values stored
 * under the "layout" and "layout_date" preferences. The submit click validates every field and
 * runs FileAsync, which uploads the profile off the main thread and, on success, saves it to
 * preferences and opens ChooseBloodGroup.
 */
package blood.donor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.adapters.GetAllCountryListAdapter;
import blood.donor.gcm.Utils;
import blood.donor.model.GetCountryModel;
import blood.donor.services.GetAllCity;
import blood.donor.services.GetAllCountry;
import blood.donor.services.GetAllState;
import blood.donor.util.AppFonts;
import blood.donor.util.AsyncTaskCompleteListener;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;
import blood.donor.util.PlacesTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons and layouts wired at the end of onCreate, and as the
 * AsyncTaskCompleteListener that receives the country, state and city downloads.
 */
public class UpdateRegistration extends Activity implements OnClickListener, AsyncTaskCompleteListener {
	public static final String REG_ID = "regId";
	private ImageView citylabel;
	private ImageView statelabel;
	private ImageView countrylabel;
	private Typeface typeFaceFlamaBook;
	private EditText inputName, inputEmail, inputNumber, inputPermanentAddress;
	private TextView txtUserBloodGroup, txtBloodGroupOneLinner;
	private ImageView imgEmail, imgName, imggroup, imgPoweredBy, numberlabel;
	private Button btnBackArrow, btnSubmitDonorDetail;
	private RelativeLayout relativeLayoutHeader, relativeLayoutBottom, backToMainPage, relativeLayout7, relativeLayout5;
	private ProgressDialog _progressDialog;
	/**
	 * blood_group holds the "layout" preference read in onResume, and set_date holds the date
	 * extra from the intent. token comes from the "token" preference and is sent with the update.
	 * layout_date holds the "layout_date" preference, which is both shown and uploaded as the last
	 * donation date.
	 */
	String blood_group = "", set_date = "", token, layout_date;
	Spinner countryaddress, cityaddress, stateaddress;
	// Instance of InternetConnectionDetector
	InternetConnectionCheker internetConnectionCheker;
	// Instance of HitServerMethods
	HitServerMethods hitServerMethods;
	private String userIdentification, userBloodGroup, bloodGroupSlogan;
	SharedPreferences preferences;
	/**
	 * Starts true, so the phone radio button starts checked. The radio click handler flips it, and
	 * FileAsync sends it as the last argument to UpdateNewUser.
	 */
	Boolean phonestatus = true;
	RadioButton tbusernumber;
	// GCM Data
	String regId;
	GoogleCloudMessaging gcm;
	Utils utils;
	Context context;
	static final String TAG = "GCM- ";
	// PLace Task
	PlacesTask placesTask;
	Address address;
	private TextView lastblooddonated;
	TextView bloodgroup;
	// get all City
	ArrayList<GetCountryModel> cityFromServer = new ArrayList<GetCountryModel>();
	ArrayList<GetCountryModel> stateFromServer = new ArrayList<GetCountryModel>();
	/**
	 * The state and city lists are cleared by the spinner listeners before each new request, so
	 * they hold only the latest country's states and the latest state's cities. countryFromServer
	 * is only appended to, by each "country" reply.
	 */
	ArrayList<GetCountryModel> countryFromServer = new ArrayList<GetCountryModel>();
	/**
	 * Each value is the text of the selected row's R.id.city view. Validation treats country or
	 * city "" as missing, and a state of "Select" (the placeholder row) as missing.
	 */
	String selectedcountry = "", selectedstate = "", selectedcity = "";
	/**
	 * These EditTexts are only used to carry setError messages for the three spinners.
	 */
	EditText tv_state, tv_country, tv_city;
	/**
	 * countcon counts country selection events. countstate counts state selection events since the
	 * last country selection, and the state listener uses it to skip the event fired when a new
	 * state list is set.
	 */
	int countcon = 0, countstate = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_registration);
		context = this;
		utils = new Utils(this);
		// Preference Mgr Instance to get regID
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// regId is null on every new instance, so a GCM registration is requested on each creation
		// of this screen.
		if (TextUtils.isEmpty(regId))
		{
			regId = utils.registerGCM();
			Log.d("RegisterActivity", "GCM RegId: " + regId);
		}
		// set the typeface for the app screen
		typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(), "flama-book.ttf");
		// setting the user identification(donor or receiver)
		userIdentification = getIntent().getStringExtra("UserIdentification");
		// setting the user blood group
		userBloodGroup = getIntent().getStringExtra("BloodGroupChoosen");
		// setting the user bloodgroup slogan
		bloodGroupSlogan = getIntent().getStringExtra("BloodGrouSlogan");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty token is sent when none has been saved.
		token = preferences.getString("token", "");
		InternetConnectionCheker internetConnectionCheker = new InternetConnectionCheker(this);
		// The country list is fetched only when online; its JSON reply arrives in
		// onTaskComplete(String, String) with the tag "country".
		if (internetConnectionCheker.isConnectingToInternet())
		{
			try
			{
				GetAllCountry c = new GetAllCountry(context, this, "country");
				c.execute();
			}
			catch (Exception ex)
			{
				System.out.println("error: update registration:" + ex.getMessage());
			}
		}
		else
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
			alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					return;
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}// The back arrow
		btnBackArrow = (Button) findViewById(R.id.arrow);
		// The submit donor detail button
		btnSubmitDonorDetail = (Button) findViewById(R.id.submitdonordetail);
		// current blood group icons
		txtUserBloodGroup = (TextView) findViewById(R.id.displaycurrentbloodgroup);
		txtUserBloodGroup.setTypeface(typeFaceFlamaBook);
		txtUserBloodGroup.setText(userBloodGroup);
		// Blood group short slogan
		txtBloodGroupOneLinner = (TextView) findViewById(R.id.onelinner);
		txtBloodGroupOneLinner.setTypeface(typeFaceFlamaBook);
		txtBloodGroupOneLinner.setText(context.getResources().getString(R.string.Update_Profile));
		// Edit text
		inputName = (EditText) findViewById(R.id.username);
		inputName.setTypeface(typeFaceFlamaBook);
		inputEmail = (EditText) findViewById(R.id.useremail);
		inputEmail.setTypeface(typeFaceFlamaBook);
		inputNumber = (EditText) findViewById(R.id.usernumber);
		inputNumber.setTypeface(typeFaceFlamaBook);
		inputPermanentAddress = (EditText) findViewById(R.id.useraddress);
		inputPermanentAddress.setTypeface(typeFaceFlamaBook);
		lastblooddonated = (TextView) findViewById(R.id.lastblooddonated);
		lastblooddonated.setTypeface(typeFaceFlamaBook);
		bloodgroup = (TextView) findViewById(R.id.bloodgroup);
		bloodgroup.setTypeface(typeFaceFlamaBook);
		// Initializing the image variable
		imgName = (ImageView) findViewById(R.id.namelabel);
		imgEmail = (ImageView) findViewById(R.id.emaillabel);
		imggroup = (ImageView) findViewById(R.id.grouplabel);
		numberlabel = (ImageView) findViewById(R.id.numberlabel);
		countrylabel = (ImageView) findViewById(R.id.countrylabel);
		statelabel = (ImageView) findViewById(R.id.statelabel);
		citylabel = (ImageView) findViewById(R.id.citylabel);
		// An absent key gives "" and leaves the field empty. A stored literal "null" is skipped so
		// that word is never shown.
		String name = preferences.getString("name", "").toString();
		String phone = preferences.getString("phone", "").toString();
		String email = preferences.getString("email", "").toString();
		if (!name.equals(null) && !name.equals("null"))
		{
			inputName.setText(name);
		}
		if (!phone.equals(null) && !phone.equals("null"))
		{
			inputNumber.setText(phone);
		}
		if (!email.equals(null) && !email.equals("null"))
		{
			inputEmail.setText(email);
		}
		// identification of relative layout header
		relativeLayoutHeader = (RelativeLayout) findViewById(R.id.header);
		relativeLayoutBottom = (RelativeLayout) findViewById(R.id.mainheader);
		relativeLayout7 = (RelativeLayout) findViewById(R.id.relativeLayout7);
		relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
		countryaddress = (Spinner) findViewById(R.id.countryaddress);
		stateaddress = (Spinner) findViewById(R.id.stateaddress);
		cityaddress = (Spinner) findViewById(R.id.cityaddress);
		// phone number status radio button
		tbusernumber = (RadioButton) findViewById(R.id.tbusernumber);
		// Powered by image view
		imgPoweredBy = (ImageView) findViewById(R.id.poweredby);
		// Back to game layout
		backToMainPage = (RelativeLayout) findViewById(R.id.backtogamemain);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tv_state = (EditText) findViewById(R.id.tv_stateaddress);
		tv_country = (EditText) findViewById(R.id.tv_countryaddress);
		tv_city = (EditText) findViewById(R.id.tv_cityaddress);
		//disable spinner city
		cityaddress.setEnabled(false);
		cityaddress.setClickable(false);
		System.out.println("phonestatus:.." + phonestatus);
		// phonestatus is still at its initial true here, so the radio button always starts checked
		// and selected.
		if (phonestatus)
		{
			tbusernumber.setChecked(true);
			tbusernumber.setSelected(true);
		}
		else
		{
			tbusernumber.setChecked(false);
			tbusernumber.setSelected(false);
		}
		// format the last donation date for the screen
		try
		{
			// Any exception while reading the extra or converting it leaves set_date (the raw
			// extra, or "" if reading failed) as the label text. onResume runs after onCreate and
			// replaces this label in either case.
			set_date = getIntent().getExtras().getString("set_date");
			String converteddate = hitServerMethods.covertdate(set_date);
			lastblooddonated.setText(converteddate);
		}
		catch (Exception e)
		{
			lastblooddonated.setText(set_date);
		}
		System.out.println("userIdentification:...." + userIdentification);
		// Like the date label, this text is replaced in onResume, which always runs after
		// onCreate.
		bloodgroup.setText(context.getResources().getString(R.string.choosebloodgroup));
		// The spinner is still empty here; "INDIA" is selected again when the country list arrives.
		countryaddress.setSelection(getIndex(countryaddress, "INDIA"));
		// set listener for spinner
		countryaddress.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3)
			{
				// v is the selected row view built by the country adapter. Its hidden c_id view
				// holds the server id used to request states, and its city view holds the display
				// name.
				String id = ((TextView) v.findViewById(R.id.c_id)).getText().toString();
				System.out.println("id get:" + id);
				selectedcountry = ((TextView) v.findViewById(R.id.city)).getText().toString();
				stateFromServer.clear();
				// the listener fires once on setup; states are loaded on that call too, for the
				// country it shows
				countcon = countcon + 1;
				// Resetting countstate makes the state listener ignore the automatic event fired
				// for the placeholder row of the new state list.
				countstate = 0;
				System.out.println("countcon:.." + countcon);
				// Both branches request the states for id, and their reply arrives tagged "State".
				// Clearing cityFromServer drops cities from the previous country before any new
				// city reply can be appended.
				if (countryFromServer.size() == 1)
				{
					GetAllState Gas = new GetAllState(UpdateRegistration.this, UpdateRegistration.this, "State", id);
					Gas.execute();
					cityFromServer.clear();
				}
				else if (countcon >= 1)
				{
					stateFromServer.clear();
					// every country event, the first one too
					GetAllState Gas = new GetAllState(UpdateRegistration.this, UpdateRegistration.this, "State", id);
					Gas.execute();
					cityFromServer.clear();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		// set listener for spinner
		stateaddress.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3)
			{
				// Resetting selectedcity makes submit fail the city check until a city row is
				// selected again for the new state.
				cityFromServer.clear();
				selectedcity = "";
				tv_state.setError(null);
				statelabel.setBackgroundResource(R.drawable.home_icon);
				String id = ((TextView) v.findViewById(R.id.c_id)).getText().toString();
				System.out.println("id get:" + id);
				selectedstate = ((TextView) v.findViewById(R.id.city)).getText().toString();
				cityFromServer.clear();
				countstate = countstate + 1;
				// the listener fires once on setup, so cities are loaded from the second call on
				if (countstate >= 2)
				{
					cityFromServer.clear();
					cityaddress.setEnabled(true);
					cityaddress.setClickable(true);
					GetAllCity Gas = new GetAllCity(UpdateRegistration.this.context, UpdateRegistration.this, "City", id);
					Gas.execute();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		// set listener for spinner
		cityaddress.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3)
			{
				tv_city.setError(null);
				citylabel.setBackgroundResource(R.drawable.home_icon);
				selectedcity = ((TextView) v.findViewById(R.id.city)).getText().toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		// based on user identification, they will be provided with the layout
		// for the registration screen.
		if (userIdentification.equals("DONOR"))
		{
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
			relativeLayoutBottom.setBackgroundResource(R.drawable.detail_bg);
			btnSubmitDonorDetail.setBackgroundResource(R.drawable.submit);
		}
		else if (userIdentification.equals("RECIVER"))
		{
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_green_bg);
			relativeLayoutBottom.setBackgroundResource(R.drawable.detail_green_bg);
			btnSubmitDonorDetail.setBackgroundResource(R.drawable.submit_green);
		}
		// switch to a white background and hide the powered by image while the layout is shrunk (soft keyboard shown)
		relativeLayoutBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				// Example: a root height of 1920 and a layout height of 1100 give 820, which is
				// above 100. The background turns white and the powered-by image is hidden, and
				// once the difference drops to 100 or less the role's background and the image
				// return.
				int heightDiff = relativeLayoutBottom.getRootView().getHeight() - relativeLayoutBottom.getHeight();
				if (heightDiff > 100)
				{
					relativeLayoutBottom.setBackgroundResource(R.color.white);
					imgPoweredBy.setVisibility(View.GONE);
				}
				else if (userIdentification.equals("DONOR"))
				{
					relativeLayoutBottom.setBackgroundResource(R.drawable.detail_bg);
					imgPoweredBy.setVisibility(View.VISIBLE);
				}
				else if (userIdentification.equals("RECIVER"))
				{
					relativeLayoutBottom.setBackgroundResource(R.drawable.detail_green_bg);
					imgPoweredBy.setVisibility(View.VISIBLE);
				}
			}
		});
		new InternetConnectionCheker(this);
		// allow network operations on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// clear the error and reset the icon once text is entered
		inputName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The icon and error are reset only when an error is showing, so ordinary typing
				// leaves the icon unchanged.
				if (s != null && s.length() > 0 && inputName.getError() != null)
				{
					inputName.setError(null);
					imgName.setBackgroundResource(R.drawable.name_icon);
				}
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// clear the error and reset the icon once text is entered
		inputEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s != null && s.length() > 0 && inputEmail.getError() != null)
				{
					inputEmail.setError(null);
					imgEmail.setBackgroundResource(R.drawable.email_icon);
				}
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// toggle the phone number status
		tbusernumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				System.out.println("test..." + tbusernumber.isChecked());
				// A click on a checked RadioButton does not uncheck it. The handler therefore uses
				// the selected flag as the toggle state and sets checked, selected and phonestatus
				// together.
				if (tbusernumber.isSelected())
				{
					System.out.println("1");
					tbusernumber.setSelected(false);
					tbusernumber.setChecked(false);
					phonestatus = false;
				}
				else
				{
					System.out.println("2");
					tbusernumber.setSelected(true);
					tbusernumber.setChecked(true);
					phonestatus = true;
				}
			}
		});
		// clear the error and reset the icon once text is entered
		inputNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				System.out.println("input number...");
				System.out.println("length..." + s.length());
				System.out.println("error..." + inputNumber.getError());
				// This is the only branch that changes anything. The print statements above call
				// s.length() before s is tested for null.
				if (s != null && s.length() > 0 && inputNumber.getError() != null)
				{
					System.out.println("input number inside...");
					inputNumber.setError(null);
					numberlabel.setBackgroundResource(R.drawable.phon_icon);
				}
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		bloodgroup.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (bloodgroup.equals(context.getResources().getString(R.string.choosebloodgroup)))
				{
					bloodgroup.setError(null);
					imggroup.setBackgroundResource(R.drawable.red_unit_icon);
				}
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// validation for user contact number
		inputNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					// Trimming happens only on focus loss, but the checks below run on both focus
					// gain and focus loss.
					inputNumber.setText(inputNumber.getText().toString().trim());
				}
				if (inputNumber.getText().toString() != null && !inputNumber.getText().toString().isEmpty())
				{
					// Example: "98765" has 5 characters, so it shows the ten-digit message and the
					// red phone icon. Longer text goes on to the space check.
					if (inputNumber.getText().toString().length() <= 9)
					{
						inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentertendigitnumber) + "</font>"));
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
					}
					else if (inputNumber.getText().toString() != null && !inputNumber.getText().toString().isEmpty())
					{
						System.out.println("number:..");
						// Example: "98765 43210" passes the length test, but the space at index 5
						// sets the invalid-number error and stops the scan.
						for (int j = 0; j < inputNumber.getText().toString().length(); j++)
						{
							// check if white space is found in number value
							if (inputNumber.getText().toString().charAt(j) == ' ')
							{
								inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidphonenumber) + "</font>"));
								return;
							}
						}
					}
				}
			}
		});
		// validation the user name
		inputName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					inputName.setText(inputName.getText().toString().trim());
				}
				if (inputName.getText().toString() != null && !inputName.getText().toString().isEmpty())
				{
					// The whole name is tested against isValidAlphabet on each pass. A failure on
					// the first pass sets the error and returns, for example "Ann-Marie" fails on
					// its '-'.
					for (int j = 0; j < inputName.getText().toString().length(); j++)
					{
						{
							if (!isValidAlphabet(inputName.getText().toString()))
							{
								inputName.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Namecanbealphanumericonly) + "</font>"));
								imgName.setBackgroundResource(R.drawable.name_icon_r);
								return;
							}
						}
					}
				}
			}
		});
		// validation for user email
		inputEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					inputEmail.setText(inputEmail.getText().toString().trim());
				}
				// check for the empty string
				if ((inputEmail.getText().toString() != null) && (!inputEmail.getText().toString().isEmpty()))
				{
					// Only the presence of "@" and "." anywhere is required: "a.b@c" passes, while
					// "ab@c" shows the invalid-address error. A passing address is then scanned
					// for spaces.
					if (inputEmail.getText().toString().contains("@") && inputEmail.getText().toString().contains("."))
					{
						// Check the occurrence of invalid character in the email field
						for (int j = 0; j < inputEmail.getText().toString().length(); j++)
						{
							// check if white space is found in email value
							if (inputEmail.getText().toString().charAt(j) == ' ')
							{
								inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Emailcanbealphanumericonly) + "</font>"));
								return;
							}
						}
					}
					else
					{
						inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidemailaddress) + "</font>"));
					}
				}
			}
		});
		// trim the address when focus is lost
		inputPermanentAddress.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					inputPermanentAddress.setText(inputPermanentAddress.getText().toString().trim());
				}
			}
		});
		// checking the submit blood group button click state
		btnSubmitDonorDetail.setOnClickListener(this);
		// checking the back arrow click state
		btnBackArrow.setOnClickListener(this);
		// checking the last donation date click state
		lastblooddonated.setOnClickListener(this);
		// checking the powered by click
		imgPoweredBy.setOnClickListener(this);
		relativeLayout7.setOnClickListener(this);
		relativeLayout5.setOnClickListener(this);
	}// on create method ends here
	// Method to check and execute the back button press
	@Override
	public void onBackPressed()
	{
		// After the default back handling, HomePage is opened with layout "blood". "chooseblood"
		// is written to the "layout" preference, which onResume treats as a blood group value if
		// this screen is shown again.
		super.onBackPressed();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UpdateRegistration.this);
		Editor editor = preferences.edit();
		editor.putString("layout", "chooseblood");
		editor.commit();
		Intent intent = new Intent(UpdateRegistration.this, HomePage.class);
		intent.putExtra("layout", "blood");
		intent.putExtra("UserIdentification", userIdentification);
		intent.putExtra("Registered", "receiverregistered");
		startActivity(intent);
		finish();
	}

	// Interface for the on click and onclick Listener
	@Override
	public void onClick(View v)
	{
		// These checks are separate ifs, not an else-if chain, so a click on lastblooddonated is
		// handled here and later falls through to its empty else-if branch without doing anything.
		if (v.getId() == R.id.relativeLayout5)
		{
			Intent intent = new Intent(UpdateRegistration.this, DonationDate.class);
			intent.putExtra("layout", "selectblood");
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", "underregistered");
			startActivity(intent);
		}
		// open the donation date screen
		if (v.getId() == R.id.lastblooddonated)
		{
			Intent intent = new Intent(UpdateRegistration.this, DonationDate.class);
			intent.putExtra("layout", "selectblood");
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", "underregistered");
			startActivity(intent);
		}
		// open the blood group screen
		if (v.getId() == R.id.relativeLayout7)
		{
			Intent intent = new Intent(UpdateRegistration.this, ChooseBloodGroup.class);
			intent.putExtra("layout", "selectblood");
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", "underregistered");
			startActivity(intent);
		}
		// validate and submit the details
		if (v.getId() == R.id.submitdonordetail)
		{
			// Trimming first makes every check below, and the values FileAsync later uploads, use
			// the trimmed text.
			inputName.setText(inputName.getText().toString().trim());
			inputEmail.setText(inputEmail.getText().toString().trim());
			inputNumber.setText(inputNumber.getText().toString().trim());
			inputPermanentAddress.setText(inputPermanentAddress.getText().toString().trim());
			// Instance of InternetConnectionDetector
			InternetConnectionCheker internetConnectionCheker = new InternetConnectionCheker(this);
			if (internetConnectionCheker.isConnectingToInternet())
			{
				// Every required value must be present: name, email and number non-empty, a blood
				// group chosen, country and city non-empty, and a state other than "Select". If
				// any is missing, the else branch marks each missing field at once.
				if ((inputName.getText().toString().equals("")==false) && (inputEmail.getText().toString().equals("")==false) && (bloodgroup.getText().toString().equals(context.getResources().getString(R.string.choosebloodgroup)) == false) && (inputNumber.getText().toString().equals("")==false) && !selectedcountry.equals("")&&!selectedcity.equals("")&&!selectedstate.equals("Select"))
				{
					// The outer test has already excluded a missing country, state and city. An
					// email without "@" or "." therefore ends in the invalid-email error on
					// inputEmail.
					if ((inputEmail.getText().toString().contains("@") && inputEmail.getText().toString().contains(".")))
					{
						// There is no upper bound: "12345678901" (11 digits) passes, and
						// "123456789" gets the ten-digit error.
						if (inputNumber.getText().toString().length() >= 10)
						{
								// When this passes, FileAsync runs with the tag "registration".
								// That tag is both the work selector and the value handed to
								// onPostExecute.
								if (!selectedcountry.equals("")&&!selectedstate.equals("Select")&&!selectedcity.equals(""))
								{
									new UpdateRegistration.FileAsync().execute("registration");
								}
						}
						else
						{
							inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentertendigitnumber) + "</font>"));
						}// valid number is entered or not a checking
					}
					else if(selectedcountry.equals("")) {
						tv_country.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercountry) + "</font>"));
						countrylabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					else if(selectedstate.equals("Select")) {
						tv_state.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterstate) + "</font>"));
						statelabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					else if (selectedcity.equals("")) {
						tv_city.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
						citylabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					else
					{
						inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidemailaddress) + "</font>"));
					}
				}
				else
				{
					System.out.println("condition chk now:...");
					System.out.println("selectedstate:.."+selectedstate);
					if (inputName.getText().toString().equals(""))
					{
						imgName.setBackgroundResource(R.drawable.name_icon_r);
						inputName.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterthename) + "</font>"));
					}// empty name check
					if (inputEmail.getText().toString().equals(""))
					{
						imgEmail.setBackgroundResource(R.drawable.email_icon_r);
						inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteranemailaddress) + "</font>"));
					}// empty email check
					// An empty number also meets the length test below, so the ten-digit message
					// set second is the one left on the field.
					if (inputNumber.getText().toString().equals(""))
					{
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
						inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenternumber) + "</font>"));
					}// empty number check
					if (inputNumber.getText().toString().length() <= 9)
					{
						System.out.println("inside loop..");
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
						inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentertendigitnumber) + "</font>"));
					}// valid number is entered or not a checking
					// checking for the blood group selection
					if (bloodgroup.getText().toString().equals(context.getResources().getString(R.string.choosebloodgroup)))
					{
						imggroup.setBackgroundResource(R.drawable.red_unit_icon);
						bloodgroup.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterthebloodgroup) + "</font>"));
					} if (selectedcountry.equals(""))
					{
						tv_country.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercountry) + "</font>"));
						countrylabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					if (selectedstate.equals("Select"))
					{
						tv_state.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterstate) + "</font>"));
						statelabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					if (selectedcity.equals(""))
					{
						tv_city.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
						citylabel.setBackgroundResource(R.drawable.red_home_icon);
					}

				}// if else on checking for empty name, email, number, blood group and address

			}// On internet confirmation check its on or off
			else
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
				alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						return;
					}
				});// Positive button
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}// Submit blood group button click and checking on other widget clicks.
		else if (v.getId() == R.id.backtogamemain)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UpdateRegistration.this);
			Editor editor = preferences.edit();
			editor.putString("layout", "chooseblood");
			editor.commit();
			Intent intent = new Intent(UpdateRegistration.this, HomePage.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", "receiverregistered");
			intent.putExtra("layout", "blood");
			startActivity(intent);
			finish();
		}// Checking the my blood group screen for the back arrow
		else if (v.getId() == R.id.arrow)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UpdateRegistration.this);
			Editor editor = preferences.edit();
			editor.putString("layout", "chooseblood");
			editor.commit();
			Intent intent = new Intent(UpdateRegistration.this, HomePage.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", "receiverregistered");
			intent.putExtra("layout", "blood");
			startActivity(intent);
			finish();
		}// Checking the back arrow for the update profile screen
		else if (v.getId() == R.id.lastblooddonated)
		{}
		// checking the powered by click
		else if (v.getId() == R.id.poweredby)
		{
			// The link comes from the GraycellURL string resource and is opened by any app that
			// handles ACTION_VIEW.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.GraycellURL)));
			startActivity(browserIntent);
		}// checking the powered by link
	}

	@Override
	public void onTaskComplete(List<HashMap<String, String>> result, String tag)
	{
		// Each map's "description" value is shown in android.R.id.text1. This overload matches the
		// lowercase tags "state" and "city", while the JSON overload below uses "State" and
		// "City".
		String[] from = { "description" };
		int[] to = { android.R.id.text1 };
		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);
		System.out.println("tag:.." + tag);
		if (tag.equals("state"))
		{
			System.out.println("tag inside:.." + tag);
			stateaddress.setAdapter(adapter);
		}
		else if (tag.equals("city"))
		{
			System.out.println("tag inside:.." + tag);
			cityaddress.setAdapter(adapter);
		}
	}

	@Override
	public void onTaskComplete(String result)
	{
	}

	@Override
	public void onTaskComplete(String result, String tag)
	{
		// Tags are matched case-sensitively. Each reply is expected to be a JSON array of objects
		// with "name" and "id", and a JSONException stops that list's parsing and leaves the
		// spinner unchanged.
		if (tag.equals("country"))
		{
			try
			{
				System.out.println("tag 1: of server:" + tag);
				System.out.println("resut: of server:" + result);
				JSONArray middleObject = new JSONArray(result);
				for (int i = 0; i < middleObject.length(); i++)
				{
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gcm = new GetCountryModel();
					gcm.setCountry(curr.getString("name"));
					gcm.setId(curr.getString("id"));
					countryFromServer.add(gcm);
				}
				System.out.println("countryFromServer:.." + countryFromServer.size());
				// The list is sorted before the adapter is built, so a list index is also a
				// spinner position, which getIndex relies on.
				Collections.sort(countryFromServer, GetCountryModel.COMPARE_BY_Country);
				GetAllCountryListAdapter c = new GetAllCountryListAdapter(context, countryFromServer);
				countryaddress.setAdapter(c);
				// Setting the adapter and the selection fires the country listener, which starts
				// the state request for the chosen row.
				countryaddress.setSelection(getIndex(countryaddress, "INDIA"));
			}
			catch (JSONException e)
			{
				System.out.println("Error in service:.." + e.getMessage());
			}
		}
		if (tag.equals("State"))
		{
			try
			{
				JSONArray middleObject = new JSONArray(result);
				for (int i = 0; i < middleObject.length(); i++)
				{
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gsm = new GetCountryModel();
					gsm.setCountry(curr.getString("name"));
					gsm.setId(curr.getString("id"));
					stateFromServer.add(gsm);
				}
				Collections.sort(stateFromServer, GetCountryModel.COMPARE_BY_Country);
				GetCountryModel gsmone = new GetCountryModel();
				gsmone.setCountry("Select");
				gsmone.setId("0");
				// The placeholder is inserted after sorting so it stays at position 0 whatever the
				// state names are. Its id is "0".
				stateFromServer.add(0,gsmone);
				GetAllCountryListAdapter cm = new GetAllCountryListAdapter(context, stateFromServer);
				stateaddress.setAdapter(cm);
				// This is 0 unless a later state is also named "Select", since getstateIndex keeps
				// the last match.
				int pos =getstateIndex(stateaddress, "Select");
				System.out.println("pos:.."+pos);
				stateaddress.setSelection(pos);
			}
			catch (JSONException e)
			{
				System.out.println("Error in service:.." + e.getMessage());
			}
		}
		if (tag.equals("City"))
		{
			try
			{
				System.out.println("tag 3: of server:" + tag);
				System.out.println("resut: of server:" + result);
				JSONArray middleObject = new JSONArray(result);
				for (int i = 0; i < middleObject.length(); i++)
				{
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gsm = new GetCountryModel();
					gsm.setCountry(curr.getString("name"));
					gsm.setId(curr.getString("id"));
					cityFromServer.add(gsm);
				}
				System.out.println("cityFromServer:.." + cityFromServer.size());
				Collections.sort(cityFromServer, GetCountryModel.COMPARE_BY_Country);
				GetAllCountryListAdapter cm = new GetAllCountryListAdapter(context, cityFromServer);
				// The city listener fires for the row selected once this adapter is set, which
				// fills selectedcity.
				cityaddress.setAdapter(cm);
			}
			catch (JSONException e)
			{
				System.out.println("Error in service:.." + e.getMessage());
			}
		}
	}// on task complete

	/**
	 * Runs after onCreate and again each time the screen returns to the front, for example after
	 * ChooseBloodGroup or DonationDate closes. hitServerMethods is created here.
	 */
	@Override
	protected void onResume()
	{
		System.out.println("On Resume called..");
		super.onResume();
		// Initializing the HitServerMethods
		hitServerMethods = new HitServerMethods(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		blood_group = preferences.getString("layout", "");
		layout_date = preferences.getString("layout_date", "");
		System.out.println("blood_group:...." + blood_group);
		System.out.println("layout_date:...." + layout_date);
		System.out.println("userIdentification:...." + userIdentification);
		// "selectblood" means no group is stored. Any other value is taken as the group text,
		// shown after the Yourbloodgroup string, and later sent by FileAsync.
		if (blood_group.equals("selectblood"))
		{
			bloodgroup.setText(context.getResources().getString(R.string.choosebloodgroup));
		}
		else
		{
			userBloodGroup = blood_group;
			bloodgroup.setText(context.getResources().getString(R.string.Yourbloodgroup) + userBloodGroup);
			imggroup.setBackgroundResource(R.drawable.unit_icon);
			bloodgroup.setError(null);
		}
		if (layout_date.equals("selectblood"))
		{
			lastblooddonated.setText(getString(R.string.lastblooddonated));
		}
		else
		{
			// The label shows the converted date, while the unconverted layout_date is what
			// FileAsync uploads.
			String converteddate = hitServerMethods.covertdate(layout_date);
			System.out.println("converteddate" + converteddate);
			lastblooddonated.setText(converteddate);
		}
	}
	/**
	 * Returns the last position whose country name equals myString, or 0 when none matches.
	 * Example: [CANADA, INDIA, NEPAL] gives 1 for "INDIA". The loop runs to the spinner's item
	 * count but reads countryFromServer, so the two must be the same length; an empty spinner
	 * returns 0.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
			if (countryFromServer.get(i).getCountry().equals(myString)) {
				index =  i;
			}
		}
		return index;

	}
	/**
	 * Scans stateFromServer rather than the spinner and keeps the last match, with 0 when nothing
	 * matches.
	 */
	private int getstateIndex(Spinner spinner, String myString) {
		int index = 0;
		for (int i = 0; i < stateFromServer.size(); i++) {
			GetCountryModel gsm = new GetCountryModel();
			gsm = stateFromServer.get(i);
			System.out.println("item value:.."+gsm.getCountry());
			if (gsm.getCountry().equals(myString)) {
				index =  i;
			}
		}
		return index;

	}

	public boolean isValidAlphabet(String target)
	{
		// Allows only ASCII letters, digits and spaces. Because of the "*", an empty string also
		// matches.
		String pattern = "^[a-zA-Z0-9 ]*$";
		if (!target.matches(pattern))
		{
			return false;
		}
		return true;
	}

	/**
	 * Uploads the form in the background. onPreExecute shows the progress dialog, doInBackground
	 * calls UpdateNewUser, and onPostExecute reads webAPIResponse to save the profile or report
	 * the failure.
	 */
	class FileAsync extends AsyncTask<String, ArrayList<String>, String> {
		// JSON response; HitServerMethods' failure text, kept when a call throws
		private String webAPIResponse = "Server not responding";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Kept in a field so onPostExecute can dismiss it.
			_progressDialog = ProgressDialog.show(UpdateRegistration.this, "", "Loading...");
		}
		@Override
		protected String doInBackground(String... params)
		{
			// Only the "registration" tag does any work. Any tag is returned unchanged, so
			// onPostExecute acts only for "registration".
			if (params[0].equals("registration"))
			{
				System.out.println("Service called..");
				// Each matched group string maps to its own power of two (1, 2, 4 … 128). A group
				// matching none of the eight strings is sent as 0.
				int bloogGroupValue = 0;
				if (userBloodGroup.equals(getResources().getString(R.string.ao)))
				{
					bloogGroupValue = 1;
				}
				else if (userBloodGroup.equals(getResources().getString(R.string.aoo)))
				{
					bloogGroupValue = 2;
				}
				else if (userBloodGroup.equals(getResources().getString(R.string.a)))
				{
					bloogGroupValue = 4;
				}
				else if (userBloodGroup.equals(getResources().getString(R.string.aa)))
				{
					bloogGroupValue = 8;
				}
				else if (userBloodGroup.equals(getResources().getString(R.string.ab)))
				{
					bloogGroupValue = 16;
				}
				else if (userBloodGroup.equals(getResources().getString(R.string.abb)))
				{
					bloogGroupValue = 32;
				}
				else if (userBloodGroup.equals(getResources().getString(R.string.aab)))
				{
					bloogGroupValue = 64;
				}
				else if (userBloodGroup.equals(getResources().getString(R.string.aabb)))
				{
					bloogGroupValue = 128;
				}
				// Initializing the hitServerMethods
				hitServerMethods = new HitServerMethods(UpdateRegistration.this);
				try
				{
					// The password argument is a fixed string resource, and the coordinates are
					// the static HomePage.currentLattitude and currentLongitude converted to
					// strings. The donation date is layout_date from onResume. If this call
					// throws, webAPIResponse keeps its initial failure text.
					webAPIResponse = hitServerMethods.UpdateNewUser(token, inputEmail.getText().toString(), getString(R.string.enterpassword), inputName.getText().toString(), true, bloogGroupValue, inputNumber.getText().toString(), inputPermanentAddress.getText().toString(), "", selectedcity, selectedstate, selectedcountry, "", String.valueOf(HomePage.currentLattitude), String.valueOf(HomePage.currentLongitude), layout_date, "", phonestatus);
					Log.e("webAPIResponse", "" + webAPIResponse);
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The tag is returned so onPostExecute knows which request finished.
			return params[0];
		}
		protected void onProgressUpdate(final String... progress)
		{
		}
		@Override
		protected void onPostExecute(final String result)
		{
			if (result.equals("registration"))
			{
				_progressDialog.dismiss();
				try
				{
					// A reply that is not a JSON object with "id" throws JSONException, which is
					// caught. The text checks below still run, so the failure text and the
					// duplicate-value messages are still handled.
					JSONObject jsonObjectreg = new JSONObject(webAPIResponse);
					System.out.println("User_id:.." + jsonObjectreg.getString("id"));
					final String user_id = jsonObjectreg.getString("id");
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UpdateRegistration.this);
					Editor editor = preferences.edit();
					editor.putString("user_id", user_id);
					editor.commit();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The order matters: the failure text is checked first, then the duplicate-email
				// and duplicate-phone messages. Only a reply matching none of them is treated as
				// success.
				if (webAPIResponse.equals("Server not responding"))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateRegistration.this);
					alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
					alertDialogBuilder.setMessage(getResources().getString(R.string.servernotresponding));
					alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							return;
						}
					});// Positive button
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else if (webAPIResponse.contains("Please enter a unique email value."))
				{
					inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Thisemailaddressisalreadyregistered) + "</font>"));
				}
				else if (webAPIResponse.contains("Please enter a unique phone value."))
				{
					inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.ThisPhoneNumberisalreadyregistered) + "</font>"));
				}// Check for the registered email
				else
				{
					// On success the edited profile is written to preferences with one commit.
					// "UserIdentification" is always stored as "DONOR", and "layout" is reset to
					// "chooseblood".
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UpdateRegistration.this);
					Editor editor = preferences.edit();
					editor.putString("register", "registered");
					editor.putString("bloodGroup", userBloodGroup);
					editor.putString("bloodGroupSlogan", bloodGroupSlogan);
					editor.putString("email", inputEmail.getText().toString());
					editor.putString("layout", "chooseblood");
					editor.putString("name", inputName.getText().toString());
					editor.putString("phone", inputNumber.getText().toString());
					editor.putString("UserAddress", inputPermanentAddress.getText().toString());
					editor.putString("country", selectedcountry);
					editor.putString("state", selectedstate);
					editor.putString("city", selectedcity);
					editor.putString("UserIdentification", "DONOR");
					editor.commit();
					_progressDialog.dismiss();
					// The intent passes the on-screen role and the final blood group. finish()
					// below removes this screen from the back stack.
					Intent intent = new Intent(UpdateRegistration.this, ChooseBloodGroup.class);
					intent.putExtra("UserIdentification", userIdentification);
					// setting the user blood group
					intent.putExtra("BloodGroupChoosen", userBloodGroup);
					intent.putExtra("Registered", "registered");
					// bring an existing instance of the activity to the front
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
			}
		}// Method on post execute for the hit the server
	}// Method of the AsyncTask
}// Update Registration main Activity
