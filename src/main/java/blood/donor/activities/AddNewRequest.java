/*
 * Collects a blood request (blood group, units, contact details, a map location and a country,
 * state and city) and sends it to the server, either as a new request or as an update of a saved
 * one, depending on the From extra. The address spinners fill in a chain: onCreate starts the
 * country fetch, each reply comes back to onTaskComplete by its tag, and each spinner's selection
 * listener starts the fetch for the next level, so countries, states and cities load in that
 * order. onClick checks the form and then runs FileAsync, which posts the push registration id
 * first when the stored server status is not "200". A new request's returned id is then handed to
 * sendPushInBackground. The address lists, the selected names and the form fields are activity
 * state that the listeners and the background task all read.
 */
package blood.donor.activities;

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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * Implements AsyncTaskCompleteListener so that the address services (GetAllCountry, GetAllState,
 * GetAllCity) can hand their replies back to onTaskComplete along with the tag they were started
 * with.
 */
public class AddNewRequest extends Activity implements View.OnClickListener, AsyncTaskCompleteListener {

	private Typeface typeFaceFlamaBook;
	private Button btnBackArrow;
	private Button btnProfile;
	private RelativeLayout relativeWholeLayout, relativeProfileBoreder;
	private ProgressDialog progressDialog;
	private Button btnSubmitDonorDetail;
	private EditText inputName, inputEmail, inputNumber, inputUnits,
			inputPermanentAddress, inputLookingAround;
	private TextView txtUserBloodGroup, txtBloodGroupOneLinner,
			txtUsernameAtBottomOFScreen;
	/**
	 * from is "New" or "Edit" after onCreate and picks the submit call, the back destination and
	 * the preference keys used. userID comes from "UserID" in New mode and from "EdituserID" in
	 * Edit mode.
	 */
	private String userIdentification = "", userBloodGroup = "", from = "",
			userID = "";
	/**
	 * Set only in Edit mode, from the "EditrequestID" preference. It names the saved request that
	 * updateBloodRequest changes.
	 */
	private String requestID = "";
	/**
	 * Read only in Edit mode. It is forwarded as BackPageIdentifier when returning to
	 * CurrentUserRequests.
	 */
	private String backPageIdentifier = "";
	private ImageView imageCurrentAddress;
	private RelativeLayout backToMainPage;
	/**
	 * The slogan from the intent. It is also forwarded on back and profile navigation, even in
	 * Edit mode where the screen shows the "Editslogen" preference instead.
	 */
	String BloodGrouSlogan;
	Utils utils;

	private ImageView countrylabel;
	private ImageView statelabel;
	private ImageView citylabel;
	private ImageView addresslabel;
	private ImageView namelabel;

	private ImageView emaillabel;
	private ImageView unitlabel;
	private ImageView numberlabel;
	/**
	 * Request code for the map screen. onActivityResult only acts on results that carry this code.
	 */
	private final int GoogleMapRequest = 99;
	/**
	 * Both stay 0 unless the map screen returns RESULT_OK. They are sent as latitude and longitude
	 * in a new request.
	 */
	double selected_lat = 0, selected_lng = 0;
	/**
	 * Names read from the selected spinner rows. selectedstate equal to "Select" means the
	 * placeholder row is chosen, and an empty selectedcity means no city list has produced a
	 * selection yet. The submit checks test exactly these values.
	 */
	String selectedcountry = "", selectedstate = "", selectedcity = "";

	Spinner countryaddress, stateaddress, cityaddress;
	EditText tv_state, tv_country, tv_city;
	/**
	 * Each list is the data behind one spinner's adapter, in the same order as the rows, which is
	 * what lets getIndex and getstateIndex turn a name into a position. onTaskComplete appends to
	 * these lists, so the listeners clear them before each new fetch.
	 */
	ArrayList<GetCountryModel> cityFromServer = new ArrayList<GetCountryModel>();
	ArrayList<GetCountryModel> stateFromServer = new ArrayList<GetCountryModel>();
	ArrayList<GetCountryModel> countryFromServer = new ArrayList<GetCountryModel>();
	/**
	 * These count selection callbacks. A Spinner reports a selection by itself once an adapter is
	 * set; every country callback, that first one too, fetches the states of the country shown.
	 * countstate is reset on every country change, so the skip of the first state callback (see
	 * the state listener) applies again after each new state list.
	 */
	int countcon = 0, countstate = 0;
	/**
	 * In New mode these hold the user's saved state and city from preferences. A non-empty value
	 * preselects that row when its list arrives and changes how the state listener gates the city
	 * fetch. In Edit mode both stay empty.
	 */
	String state = "", city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/** Requesting no title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Setting xml layout in activity */
		setContentView(R.layout.activity_add_new_request);

		/** Creating Instance Of Utils */
		utils = new Utils(this);

		/** Calling Method For Getting Type Face */
		typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(),
				"flama-book.ttf");

		/** Checking Internet Connection */
		InternetConnectionCheker ic = new InternetConnectionCheker(this);
		// Without a connection no country fetch starts, so all three address spinners stay empty
		// for this visit and the form cannot pass the location checks.
		final boolean isconnected = ic.isConnectingToInternet();
		if (isconnected) {
			try {
				// The activity is passed both as context and as listener. The tag "country" is
				// what onTaskComplete matches to parse the reply as the country list.
				GetAllCountry cl = new GetAllCountry(this,this, "country");
				cl.execute();
			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
		}
		/** No internet connection */
		else {
			// The OK button only closes the dialog. The screen stays open without address data.
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
			alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		/** Initializing views */
		btnBackArrow = (Button) findViewById(R.id.arrow);
		btnSubmitDonorDetail = (Button) findViewById(R.id.submitdonordetail);
		imageCurrentAddress = (ImageView) findViewById(R.id.imageCurrentAddress);
		txtUserBloodGroup = (TextView) findViewById(R.id.displaycurrentbloodgroup);
		txtUserBloodGroup.setTypeface(typeFaceFlamaBook);
		// userBloodGroup is still "" here. The real value is set again below, after the intent
		// extras have been read.
		txtUserBloodGroup.setText(userBloodGroup);
		txtBloodGroupOneLinner = (TextView) findViewById(R.id.onelinner);
		txtBloodGroupOneLinner.setTypeface(typeFaceFlamaBook);
		inputName = (EditText) findViewById(R.id.username);
		inputName.setTypeface(typeFaceFlamaBook);
		inputEmail = (EditText) findViewById(R.id.useremail);
		inputEmail.setTypeface(typeFaceFlamaBook);
		inputNumber = (EditText) findViewById(R.id.usernumber);
		inputNumber.setTypeface(typeFaceFlamaBook);
		inputUnits = (EditText) findViewById(R.id.units);
		inputUnits.setTypeface(typeFaceFlamaBook);
		inputPermanentAddress = (EditText) findViewById(R.id.useraddress);
		inputPermanentAddress.setTypeface(typeFaceFlamaBook);
		inputLookingAround = (EditText) findViewById(R.id.lookingaround);
		inputLookingAround.setTypeface(typeFaceFlamaBook);

		txtUsernameAtBottomOFScreen = (TextView) findViewById(R.id.usernameborder);
		txtUsernameAtBottomOFScreen.setTypeface(typeFaceFlamaBook);
		relativeProfileBoreder = (RelativeLayout) findViewById(R.id.profileborder);
		relativeWholeLayout = (RelativeLayout) findViewById(R.id.mainlayout);

		countryaddress = (Spinner) findViewById(R.id.countryaddress);
		stateaddress = (Spinner) findViewById(R.id.stateaddress);
		cityaddress = (Spinner) findViewById(R.id.cityaddress);
		tv_state = (EditText) findViewById(R.id.tv_stateaddress);
		tv_country = (EditText) findViewById(R.id.tv_countryaddress);
		tv_city = (EditText) findViewById(R.id.tv_cityaddress);
		countrylabel = (ImageView) findViewById(R.id.countrylabel);
		statelabel = (ImageView)findViewById(R.id.statelabel);
		citylabel = (ImageView)findViewById(R.id.citylabel);
		addresslabel = (ImageView)findViewById(R.id.addresslabel);
		namelabel = (ImageView)findViewById(R.id.namelabel);
		emaillabel = (ImageView)findViewById(R.id.emaillabel);
		unitlabel = (ImageView)findViewById(R.id.unitlabel);
		// The city spinner stays disabled until the state listener starts a city fetch, so no city
		// can be picked before a state has been chosen.
		cityaddress.setEnabled(false);
		cityaddress.setClickable(false);
		numberlabel = (ImageView)findViewById(R.id.numberlabel);
		backToMainPage = (RelativeLayout) findViewById(R.id.backtogamemain);
		btnProfile = (Button) findViewById(R.id.slideup);

		/** Receiving variables sent from previous page */
		from = getIntent().getStringExtra("From");
		// When there is no From extra, the screen behaves as a new request. Any other value than
		// "New" or "Edit" fills neither branch below.
		if (from == null) {
			from = "New";
		}
		if (from.equals("New")) {
			// Blood group and slogan come from the intent here. The contact fields are prefilled
			// from the user's stored profile in preferences.
			userIdentification = getIntent().getStringExtra("UserIdentification");
			userBloodGroup = getIntent().getStringExtra("BloodGroupChoosen");
			BloodGrouSlogan = getIntent().getStringExtra("BloodGrouSlogan");
			System.out.println("userBloodGroup New:.."+userBloodGroup);
			System.out.println("BloodGrouSlogan New:.."+BloodGrouSlogan);

			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			userID = preferences.getString("UserID", "");
			String name = preferences.getString("name", "");
			String phone = preferences.getString("phone", "");
			String address = preferences.getString("UserAddress", "");
			String email = preferences.getString("email", "");
			String country = preferences.getString("country","");
			// These go into the fields state and city, not into locals, because onTaskComplete
			// later uses them to preselect the saved state and city.
			state = preferences.getString("state","");
			city = preferences.getString("city","");

			System.out.println("country:.."+country);
			System.out.println("state:.."+state);
			System.out.println("city:.."+city);

			preferences.getString("bloodGroupSlogan", "");
			preferences.getString("bloodgroup", "");
			txtBloodGroupOneLinner.setText(BloodGrouSlogan);
			txtUserBloodGroup.setText(userBloodGroup);
			txtUsernameAtBottomOFScreen.setText(name);

			inputName.append(name);
			// The stored phone may be the text "Not Available" or "null". Either one leaves the
			// number field empty, so the user has to enter a real number.
			if (phone.equals("Not Available")) {
				inputNumber.setText("");
			} else {
				if(phone.equals(null)||phone.equals("null")){
					inputNumber.setText("");
				}else{
					inputNumber.setText(phone);
				}
			}
			// The "Not Available" placeholder for an address is shown as an empty field.
			if (address.equals("Not Available")) {
				inputPermanentAddress.setText("");
			} else {
				inputPermanentAddress.setText(address);
			}
			inputEmail.setText(email);
			txtUsernameAtBottomOFScreen.setText(name);
		} else if (from.equals("Edit")) {
			// The intent values read here are replaced a few lines below. userIdentification and
			// userBloodGroup are overwritten from the Edit* preferences, and the one-liner text is
			// overwritten with "Editslogen".
			userIdentification = getIntent()
					.getStringExtra("UserIdentification");
			userBloodGroup = getIntent().getStringExtra("BloodGroupChoosen");
			BloodGrouSlogan = getIntent().getStringExtra("BloodGrouSlogan");

			System.out.println("userBloodGroup Edit:.."+userBloodGroup);
			System.out.println("BloodGrouSlogan Edit:.."+BloodGrouSlogan);

			txtBloodGroupOneLinner.setText(BloodGrouSlogan);
			txtUserBloodGroup.setText(userBloodGroup);

			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// All of the saved request's values come from preferences with an "Edit" prefix. They
			// go into the fields declared just before onClick, which the New branch leaves unset
			// because it reads into locals of the same names.
			userID = preferences.getString("EdituserID", "");
			requestID = preferences.getString("EditrequestID", "");
			userIdentification = preferences.getString(
					"EdituserIdentification", "");
			userBloodGroup = preferences
					.getString("EdituserBloodGroup", "");
			slogen = preferences.getString("Editslogen", "");
			name = preferences.getString("Editname", "");
			email = preferences.getString("Editemail", "");
			phone = preferences.getString("Editphone", "");
			units = preferences.getString("Editunits", "");
			lookingAround = preferences.getString("EditlookingAround", "");
			permanentAddress = preferences.getString("EditpermanentAddress", "");
			backPageIdentifier = preferences.getString(
					"EditbackPageIdentifier", "");
			// If anything here throws, the exception is caught and the screen opens with whatever
			// fields were already filled.
			try {
				txtBloodGroupOneLinner.setText(slogen);
				txtUsernameAtBottomOFScreen.setText(name);
				inputName.setText(name);
				if (phone.equals("Not Available")) {
					inputNumber.setText("");
				} else {
					inputNumber.setText(phone);
				}
				// The address and location may have been stored as the text "null". That text
				// becomes an empty field instead of being shown.
				if (permanentAddress.equals("null")) {
					inputPermanentAddress.setText("");
				} else {
					inputPermanentAddress.setText(permanentAddress);
				}
				if (lookingAround.equals("null")) {
					inputLookingAround.setText("");
				} else {
					inputLookingAround.setText(lookingAround);
				}
				inputEmail.setText(email);
				txtUserBloodGroup.setText(userBloodGroup);
				txtUsernameAtBottomOFScreen.setText(name);
				inputUnits.setText(units);
			} catch (Exception e) {

			}
		}

		// Runs on every layout pass. For example, with a root view 1800 px tall and the layout
		// 1100 px tall, the difference is 700, which is more than 100, so the profile bar is
		// hidden. This is what happens when something such as the soft keyboard shrinks the
		// layout.
		relativeWholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = relativeWholeLayout
								.getRootView()
								.getHeight()
								- relativeWholeLayout.getHeight();
						if (heightDiff > 100) {
							relativeProfileBoreder.setVisibility(View.GONE);
						} else {
							relativeProfileBoreder.setVisibility(View.VISIBLE);
						}
					}
				});

		// Typing at least one character clears an error shown on the name field. Nothing is
		// checked again until focus changes or the form is submitted.
		inputName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (null != s && s.length() > 0) {
					if (inputName.getError() != null) {
						inputName.setError(null);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		inputEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (null != s && s.length() > 0) {
					if (inputEmail.getError() != null) {
						inputEmail.setError(null);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		inputUnits.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (null != s && s.length() > 0) {
					if (inputUnits.getError() != null) {
						inputUnits.setError(null);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Fires on both focus gain and focus loss, but the text is trimmed only on loss. The
		// letter and digit check runs in both cases.
		inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					inputName.setText(inputName.getText().toString().trim());
				}
				if (inputName.getText().toString() != null
						&& !inputName.getText().toString().isEmpty()) {
					
					// Each pass tests the whole string, not one character, so the result is the
					// same every time. The break stops after the first error, so the error is set
					// at most once.
					for (int j = 0; j < inputName.getText().toString().length(); j++) {

						if (!isValidAlphabet(inputName.getText().toString())) {
							// Name may contain only letters, digits and spaces
							inputName
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.pleaseloginfirst)
													+ "</font>"));
							break;
						}
					}
				}
			}
		});
		// On focus loss the value is trimmed first, so "3 " becomes "3" and passes. On focus gain
		// an untrimmed " 3" still gets the edge-space error.
		inputUnits.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					inputUnits.setText(inputUnits.getText().toString().trim());
				}
				if (inputUnits.getText().toString() != null
						&& !inputUnits.getText().toString().isEmpty()) {
					// Every pass tests the same first and last characters. A clean value resets
					// the unit icon, while a bad one sets the error once and stops.
					for (int j = 0; j < inputUnits.getText().toString().length(); j++) {

						// Units must not start or end with a space
						if ((inputUnits.getText().toString().charAt(0) == ' ')
								|| (inputUnits
										.getText()
										.toString()
										.charAt(
												inputUnits.getText().toString()
														.length() - 1) == ' ')) {
							inputUnits
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Unitscanbeindigitsonly)
													+ "</font>"));
							break;
						}
						else{
							unitlabel.setBackgroundResource(R.drawable.unit_icon);
						}
					}
				}
			}
		});
		// Besides clearing the error, it restores the normal phone icon that the focus and submit
		// checks turn red. The icon only changes if an error was showing.
		inputNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("input number...");
				System.out.println("length..."+s.length());
				System.out.println("error..."+inputNumber.getError());
				if (null != s && s.length() > 0) {
					if (inputNumber.getError() != null) {
						System.out.println("input number inside...");
						inputNumber.setError(null);
						numberlabel.setBackgroundResource(R.drawable.phon_icon);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Requires more than 9 characters. For example, "12345" (length 5) gets the ten-digit
		// error and a red icon, while "98765 43210" (length 11) passes the length test and then
		// fails the space test.
		inputNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					inputNumber.setText(inputNumber.getText().toString().trim());
				}
				if (inputNumber.getText().toString() != null
						&& !inputNumber.getText().toString().isEmpty()) {
					// The length counts any characters, not only digits. This listener checks only
					// the length and spaces, not letters.
					if (!(inputNumber.getText().toString().length() > 9)) {
						inputNumber
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseentertendigitnumber)
												+ "</font>"));
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
					}else if (inputNumber.getText().toString() != null
							&& !inputNumber.getText().toString().isEmpty()) {
						System.out.println("number:..");
						for (int j = 0; j < inputNumber.getText().toString()
								.length(); j++) {
							if ((inputNumber.getText().toString().charAt(j)) == ' ') {

								inputNumber.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenteravalidphonenumber)
												+ "</font>"));

								break;
							}
						}
					}
				}
			}
		});
		
		inputEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					inputEmail.setText(inputEmail.getText().toString().trim());
				}
				if (inputEmail.getText().toString() != null
						&& !inputEmail.getText().toString().isEmpty()) {
					/*
					 * Email must contain '@' and ".com" or ".co.in" and must
					 * not contain spaces.
					 */
					if ((inputEmail.getText().toString().contains("@"))
							&& ((inputEmail.getText().toString()
									.contains(".com") || (inputEmail.getText()
									.toString().contains(".co.in"))))) {
						for (int j = 0; j < inputEmail.getText().toString()
								.length(); j++) {
							if ((inputEmail.getText().toString().charAt(j)) == ' ') {

								inputEmail
										.setError(Html
												.fromHtml("<font color='black'>"
														+ getApplicationContext()
																.getResources()
																.getString(
																		R.string.Emailcanbealphanumericonly)
														+ "</font>"));

								break;
							}
						}
					} else {

						inputEmail
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getResources()
														.getString(
																R.string.Pleaseuseavalidemailaddress)
												+ "</font>"));
					}
				}
			}
		});
		// The address is only trimmed when focus leaves. It is never checked, since it is optional
		// for submit.
		inputPermanentAddress
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							inputPermanentAddress.setText(inputPermanentAddress
									.getText().toString().trim());
						}
					}
				});
		
		/** Spinner value select first time **/
		countryaddress.setSelection(getIndex(countryaddress, "INDIA"));
		
		/** Spinner selection listener **/
		countryaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
							long arg3) {

						// Each row layout of GetAllCountryListAdapter holds the server id in c_id
						// and the display name in city. Both are read from the row view that was
						// selected.
						String id = ((TextView) v.findViewById(R.id.c_id)).getText().toString();
						System.out.println("id get:"+id);
						selectedcountry = ((TextView) v.findViewById(R.id.city)).getText().toString();
						// The states are cleared before the fetch because onTaskComplete appends
						// the reply. The cities are cleared because they belonged to the old
						// country.
						stateFromServer.clear();
						countcon++;
						// Resetting this counter means the automatic first selection in the coming
						// state list is skipped again (see the state listener).
						countstate = 0;
						System.out.println("countcon:.." + countcon);
						if(countryFromServer.size()==1){
							GetAllState Gas = new GetAllState(AddNewRequest.this, AddNewRequest.this,"State",id);
							Gas.execute();
							cityFromServer.clear();
						}else{
							if (countcon >= 1) {
								stateFromServer.clear();
								GetAllState Gas = new GetAllState(AddNewRequest.this, AddNewRequest.this,"State",id);
								Gas.execute();
								cityFromServer.clear();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		stateaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// Choosing a state invalidates the old city. selectedcity is emptied until the new
				// city list selects a row.
				cityFromServer.clear();
				selectedcity = "";
				tv_state.setError(null);
				statelabel.setBackgroundResource(R.drawable.home_icon);

				String id = ((TextView) v.findViewById(R.id.c_id)).getText().toString();
				System.out.println("id get:"+id);
				selectedstate = ((TextView) v.findViewById(R.id.city)).getText()
						.toString();
				cityFromServer.clear();
				// With no saved state, the first callback after each new state list is the
				// automatic selection of the "Select" row, so only the second callback and later
				// ones fetch cities. For example: a country is picked and countstate becomes 0,
				// "Select" is auto-selected and it becomes 1 (no fetch), then the user picks a
				// state and it becomes 2, so the fetch runs. With a saved state, every callback
				// fetches, including the automatic selection of the saved row.
				if (state.equals("")) {
					countstate++;
					if (countstate >= 2) {
						cityFromServer.clear();
						cityaddress.setEnabled(true);
						cityaddress.setClickable(true);
						GetAllCity Gas = new GetAllCity(AddNewRequest.this, AddNewRequest.this,"City",id);
						Gas.execute();
					}
				} else {
					cityFromServer.clear();
					cityaddress.setEnabled(true);
					cityaddress.setClickable(true);
					GetAllCity Gas = new GetAllCity(AddNewRequest.this, AddNewRequest.this,"City",id);
					Gas.execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		cityaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View v,
							int arg2, long arg3) {
						tv_city.setError(null);
						citylabel.setBackgroundResource(R.drawable.home_icon);
						// The city adapter has no placeholder row, so this callback already fires
						// with a real city name when the list is first set.
						selectedcity = ((TextView) v.findViewById(R.id.city)).getText().toString();
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		
		
		/** Hide virtual key board at beginning page */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		/** on click listeners */
		btnSubmitDonorDetail.setOnClickListener(this);
		btnBackArrow.setOnClickListener(this);
		btnProfile.setOnClickListener(this);
		inputLookingAround.setOnClickListener(this);
	}
	
	/**
	 * Set only by the Edit branch of onCreate. In New mode they stay null, because that branch
	 * uses locals of the same names.
	 */
	String name, email, phone, units, lookingAround, permanentAddress, slogen;
	@Override
	public void onClick(View v) {
		/** Moving to google Map page */
		if(v.getId() == R.id.lookingaround){
			// The result comes back to onActivityResult with this request code and fills the
			// location field and the coordinates.
			Intent intent = new Intent(getApplicationContext(), MapActivity.class);
			startActivityForResult(intent, GoogleMapRequest);
		}
		/** Back arrow button on click listener */
		if (v.getId() == R.id.arrow) {
			// New mode returns to RequestNearDonor, carrying the intent's own extras back. Edit
			// mode returns to CurrentUserRequests with the user and back-page ids. For any other
			// from value, nothing happens.
			if (from.equals("New")) {
				Intent intent = new Intent(AddNewRequest.this,
						RequestNearDonor.class);
				intent.putExtra("UserIdentification", userIdentification);
				intent.putExtra("BloodGroupChoosen", userBloodGroup);
				intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
				intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (from.equals("Edit")) {
				Intent intent = new Intent(AddNewRequest.this,
						CurrentUserRequests.class);
				intent.putExtra("UserID", userID);
				intent.putExtra("UserIdentification", userIdentification);
				intent.putExtra("BloodGroupChoosen", userBloodGroup);
				intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
				intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
				intent.putExtra("BackPageIdentifier", backPageIdentifier);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} 
		/** Back to game page on click listener */
		else if (v.getId() == R.id.backtogamemain) {
			if (from.equals("New")) {
				Intent intent = new Intent(AddNewRequest.this,
						RequestNearDonor.class);
				intent.putExtra("UserIdentification", userIdentification);
				intent.putExtra("BloodGroupChoosen", userBloodGroup);
				intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
				intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (from.equals("Edit")) {
				Intent intent = new Intent(AddNewRequest.this,
						CurrentUserRequests.class);
				intent.putExtra("UserID", userID);
				intent.putExtra("UserIdentification", userIdentification);
				intent.putExtra("BloodGroupChoosen", userBloodGroup);
				intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
				intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
				intent.putExtra("BackPageIdentifier", backPageIdentifier);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} 
		/** Submit button on click listener */
		else if (v.getId() == R.id.submitdonordetail) {

			// Trimming first means a field of only spaces counts as empty in the checks below.
			// Trimming also rewrites the visible text.
			inputName.setText(inputName.getText().toString().trim());
			inputEmail.setText(inputEmail.getText().toString().trim());
			inputNumber.setText(inputNumber.getText().toString().trim());
			inputPermanentAddress.setText(inputPermanentAddress.getText()
					.toString().trim());

			/** Checking internet */
			InternetConnectionCheker ic = new InternetConnectionCheker(this);
			final boolean isconnected = ic.isConnectingToInternet();
			if (isconnected) {
				// Enters this block if the blood group text, units or name is empty, or if the
				// number is empty while a country, a state and a city are chosen. Inside, every
				// check runs on its own, so all of the empty fields are marked at once.
				if ((txtUserBloodGroup.getText().toString().equals(""))
						|| (inputUnits.getText().toString().equals(""))
						|| (inputName.getText().toString().equals(""))
						|| ((inputNumber.getText().toString().equals("")) && !(selectedcountry.equals("")) && !(selectedcity.equals("")) && !(selectedstate.equals("Select")))) {
					
					if ((inputName.getText().toString().equals(""))) {
						inputName
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenterthename)
												+ "</font>"));
						namelabel.setBackgroundResource(R.drawable.phon_icon_red);
					}
					if ((inputNumber.getText().toString().equals(""))){
						inputNumber.setError(Html
								.fromHtml("<font color='black'>"
										+ getApplicationContext()
												.getResources()
												.getString(
														R.string.Pleaseenterthephonenumber)
										+ "</font>"));
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
					}
					if ((inputEmail.getText().toString().equals(""))){
						inputEmail.setError(Html
								.fromHtml("<font color='black'>"
										+ getApplicationContext()
												.getResources()
												.getString(
														R.string.Pleaseenteranemailaddress)
										+ "</font>"));
					}
					if (inputNumber.getText().toString().equals("")) {
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
						inputNumber
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenterthephonenumber)
												+ "</font>"));
					}
					// Each setError replaces the field's earlier error, so for an empty number
					// (length 0) the ten-digit message set here is the one left showing.
					if (!(inputNumber.getText().toString().length() > 9)) {
						System.out.println("inside loop..");
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
						inputNumber
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseentertendigitnumber)
												+ "</font>"));
					}
					
					if ((inputUnits.getText().toString().equals(""))) {
						inputUnits
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenterunitsofbloodrequired)
												+ "</font>"));
						unitlabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					if(selectedcountry.equals("")){
						tv_country.setError(Html.fromHtml("<font color='black'>"+ 
								getApplicationContext().getResources().getString(R.string.Pleaseentercountry) + "</font>"));
					
						countrylabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					if(selectedstate.equals("Select")){
						tv_state.setError(Html.fromHtml("<font color='black'>"+ 
								getApplicationContext().getResources().getString(R.string.Pleaseenterstate) + "</font>"));
					
						statelabel.setBackgroundResource(R.drawable.red_home_icon);
					}
					if(selectedcity.equals("")){
						System.out.println("city inside:..");
						tv_city.setError(Html.fromHtml("<font color='black'>"+ getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
						citylabel.setBackgroundResource(R.drawable.red_home_icon);
					}
				}  else if (!inputUnits.getText().toString().matches("[0-9]{1,9}") || (Integer.valueOf(inputUnits.getText().toString()) == 0)) {
					inputUnits
							.setError(Html
									.fromHtml("<font color='"
											+ "black"
											+ "'>"
											+ getApplicationContext()
													.getResources()
													.getString(
															R.string.Pleaseentervalidbloodunits)
											+ "</font>"));
				} else if ((inputLookingAround.getText().toString().equals(""))||(inputLookingAround.getText().toString().equals(null))){
					System.out.println("city inside:..");
					inputLookingAround.setError(Html.fromHtml("<font color='black'>"+ getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
					imageCurrentAddress.setBackgroundResource(R.drawable.red_home_icon);
				} 
				

				else {
					// A stored server status of "200" (the push id is registered) goes straight to
					// "AddRequest" once email, number and location pass. Any other status first runs
					// "registerGCM", and that task chains "AddRequest" only when the reply is "200".
					utils.getRegIdAndServerStatus();
					if (utils.getServerstatus().equals("200")) {
						System.out.println("204 cond:...");
						System.out.println("selectedstate:..." + selectedstate);
						System.out.println("selectedcity:..." + selectedcity);
						if (inputEmail.getText().toString().contains("@")
								&& inputEmail.getText().toString()
										.contains(".")) {
							// The same more-than-9-character rule as the focus listener, plus a
							// chosen country, a real state row and a loaded city.
							if (inputNumber.getText().toString().length() > 9 &&
									!selectedcountry.equals("") &&
									!selectedstate.equals("Select") &&
									!selectedcity.equals("")) {
								new FileAsync().execute("AddRequest");
							} else {
								
								 // Only the first missing part of the location is flagged. If the
								 // whole location is present, the failure must be the phone
								 // length.
								 if(selectedcountry.equals("")){
									tv_country.setError(Html.fromHtml("<font color='black'>"+ 
											getApplicationContext().getResources().getString(R.string.Pleaseentercountry) + "</font>"));
									countrylabel.setBackgroundResource(R.drawable.red_home_icon);
								} else if(selectedstate.equals("Select")){
									tv_state.setError(Html.fromHtml("<font color='black'>"+ 
											getApplicationContext().getResources().getString(R.string.Pleaseenterstate) + "</font>"));
									statelabel.setBackgroundResource(R.drawable.red_home_icon);
								} else if(selectedcity.equals("")){
									System.out.println("city inside:..");
									tv_city.setError(Html.fromHtml("<font color='black'>"+ getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
								citylabel.setBackgroundResource(R.drawable.red_home_icon);
								} else {
									inputNumber
											.setError(Html
													.fromHtml("<font color='"
															+ "black"
															+ "'>"
															+ getApplicationContext()
																	.getResources()
																	.getString(
																			R.string.Pleaseentertendigitnumber)
															+ "</font>"));
								}
							}
						} else {
							inputEmail
							.setError(Html
							.fromHtml("<font color='black'>"
							+ getApplicationContext()
							.getResources()
							.getString(
							R.string.Pleaseuseavalidemailaddress)
							+ "</font>"));
						}
					} else {
						// Checks run in order, and only the first failing field gets an error. The
						// registration task starts only when every check passes.
						System.out.println("else cond:...");
						if (inputName.getText().toString().equals("")) {
							inputName
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Pleaseenterthename)
													+ "</font>"));
						} else if (inputNumber.getText().toString().equals("")) {
							inputNumber
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Pleaseenterthephonenumber)
													+ "</font>"));
						} else if (inputEmail.getText().toString().equals("")) {
							inputEmail
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Pleaseenteranemailaddress)
													+ "</font>"));
						}  else if (inputNumber.getText().toString()
								.equals("")) {
							numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
							inputNumber
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Pleaseenterthename)
													+ "</font>"));
						} else if (!(inputNumber.getText().toString()
								.length() > 9)) {
							System.out.println("inside loop..");
							numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
							inputNumber
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Pleaseentertendigitnumber)
													+ "</font>"));
						} else if ((inputUnits.getText().toString().equals(""))) {
							inputUnits
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Pleaseenterunitsofbloodrequired)
													+ "</font>"));
						} else if(selectedcountry.equals("")){
							tv_country.setError(Html.fromHtml("<font color='black'>"+ 
									getApplicationContext().getResources().getString(R.string.Pleaseentercountry) + "</font>"));
							countrylabel.setBackgroundResource(R.drawable.red_home_icon);
						} else if(selectedstate.equals("Select")){
							tv_state.setError(Html.fromHtml("<font color='black'>"+ 
									getApplicationContext().getResources().getString(R.string.Pleaseenterstate) + "</font>"));
							statelabel.setBackgroundResource(R.drawable.red_home_icon);
						} else if(selectedcity.equals("")){
							System.out.println("city inside:..");
							tv_city.setError(Html.fromHtml("<font color='black'>"+ getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
						citylabel.setBackgroundResource(R.drawable.red_home_icon);
						} else {
							// Its onPostExecute starts "AddRequest" by itself when the
							// registration reply is "200".
							new FileAsync().execute("registerGCM");
						}
					}
				}
			} else {
				// Nothing is sent without a connection. The dialog only informs the user and the
				// form keeps its contents.
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddNewRequest.this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
				alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

		} 
		/** Going to profile page on click */
		else if (v.getId() == R.id.slideup) {
			// "AddRequest" tells the profile page where it came from. From and the intent extras
			// go along so the way back can rebuild this screen.
			Intent intent = new Intent(AddNewRequest.this, ProfilePage.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BloodGroupChoosen", userBloodGroup);
			intent.putExtra("BackPageIdentifier", "AddRequest");
			intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			intent.putExtra("From", from);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			// Runs after finish() so the slide animation applies to this activity leaving.
			overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_bottom);
		}
	}

	/** Override the back button of phone **/
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes this activity by default. The intent started after it
		// still opens the mode's previous screen, and CLEAR_TOP drops any screens above it.
		super.onBackPressed();
		relativeProfileBoreder.setVisibility(View.VISIBLE);
		if (from.equals("New")) {
			Intent intent = new Intent(AddNewRequest.this,
					RequestNearDonor.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BloodGroupChoosen", userBloodGroup);
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (from.equals("Edit")) {
			Intent intent = new Intent(AddNewRequest.this,
					CurrentUserRequests.class);
			intent.putExtra("UserID", userID);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BloodGroupChoosen", userBloodGroup);
			intent.putExtra("BackPageIdentifier", backPageIdentifier);
			intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
			intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
			intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(resultCode);
		switch (requestCode) {
		// RESULT_OK brings the coordinates and the address text. A cancel only sets a hint and
		// keeps the old coordinates. Any other code writes "NOT FOUND" into the field, which then
		// passes the non-empty check on submit.
		case GoogleMapRequest:
			if (resultCode == RESULT_OK) {
				selected_lat = data.getDoubleExtra("selected_lat", 0.0);
				selected_lng = data.getDoubleExtra("selected_lng", 0.0);
				inputLookingAround.setText(data
						.getStringExtra("selectedAddress"));
				
			}
			else if (resultCode == RESULT_CANCELED) {
				inputLookingAround.setHint("ADD LOCATION FROM MAP");
			}
			else {
				inputLookingAround.setText("NOT FOUND");
				
			}
			break;
			
		}
	}

	/**
	 * The single argument names the job: "registerGCM" posts the push registration id, and
	 * anything else posts the request in New or Edit mode. doInBackground returns that argument so
	 * onPostExecute knows which reply it is handling.
	 */
	class FileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			/** Calling Super Class */
			super.onPreExecute();
			// Each run stores its dialog in the shared field. A chained run replaces the reference
			// after the previous dialog has been dismissed.
			progressDialog = ProgressDialog
					.show(AddNewRequest.this, "",
							getResources().getString(R.string.Loading));
		}

		/**
		 * Stays null when the server call throws, since every catch below only logs. onPostExecute
		 * treats null like "Server not responding".
		 */
		private String webAPIResponse;

		@Override
		protected String doInBackground(String... params) {
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(AddNewRequest.this);
			String token = pref.getString("token", "");
			pref.getString("bloodgroup", "");
			HitServerMethods hitServerMethodsobj = new HitServerMethods(
					AddNewRequest.this);

			// Each of the eight blood group strings maps to its own power of two, from 1 up to
			// 128. For example, the text of R.string.aa gives 8. A group that matches none of them
			// is sent as 0.
			int bloogGroupValue = 0;
			if (userBloodGroup.equals(getResources().getString(R.string.ao))) {
				bloogGroupValue = 1;
			} else if (userBloodGroup.equals(getResources().getString(R.string.aoo))) {
				bloogGroupValue = 2;
			} else if (userBloodGroup.equals(getResources().getString(R.string.a))) {
				bloogGroupValue = 4;
			} else if (userBloodGroup.equals(getResources().getString(R.string.aa))) {
				bloogGroupValue = 8;
			} else if (userBloodGroup.equals(getResources().getString(R.string.ab))) {
				bloogGroupValue = 16;
			} else if (userBloodGroup.equals(getResources().getString(R.string.abb))) {
				bloogGroupValue = 32;
			} else if (userBloodGroup.equals(getResources().getString(R.string.aab))) {
				bloogGroupValue = 64;
			} else if (userBloodGroup.equals(getResources().getString(R.string.aabb))) {
				bloogGroupValue = 128;
			}
			// The registration call sends the stored token together with the id that utils holds.
			if (params[0].equals("registerGCM")) {
				try {
					webAPIResponse = hitServerMethodsobj.addGCMIDToServer(
							pref.getString("token", ""), utils.getRegId());
					System.out.println("GCM Response:.." + webAPIResponse);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// In New mode, a JSON body built from the form and the selected address names is
				// posted. If a put throws, the body is sent with the fields added before that
				// point.
				if (from.equals("New")) {
					JSONObject json = new JSONObject();

					try {

						json.put("blood_group", bloogGroupValue);
						json.put("number_of_units_required", String.valueOf(inputUnits.getText().toString()));
						json.put("name", String.valueOf(inputName.getText().toString()));
						json.put("phone", String.valueOf(inputNumber.getText().toString()));
						// These are 0.0 unless the map screen returned coordinates.
						json.put("latitude", selected_lat);
						json.put("longitude", selected_lng);
						json.put("email", String.valueOf(inputEmail.getText().toString()));
						json.put("address_1", String.valueOf(inputPermanentAddress.getText().toString()));
						json.put("address_2", String.valueOf(inputLookingAround.getText().toString()));
						json.put("city", String.valueOf(selectedcity));
						json.put("state", String.valueOf(selectedstate));
						json.put("country", String.valueOf(selectedcountry));
						json.put("zip", "");
						json.put("comments", "");

						System.out.println("json................." + json);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						webAPIResponse = hitServerMethodsobj.sendingAddBloodRequest("blood-donation-requests", json.toString(), token);
						System.out.println(webAPIResponse);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();

					}
				} else if (from.equals("Edit")) {
					// In Edit mode, only the blood group, units, number, location and address
					// names go to updateBloodRequest, together with the saved requestID. Name,
					// email and permanent address are not part of the update.
					try {
						webAPIResponse = String.valueOf(hitServerMethodsobj
								.updateBloodRequest(String
										.valueOf(bloogGroupValue), String
										.valueOf(inputUnits.getText()
												.toString()), String
										.valueOf(inputNumber.getText()
												.toString()), requestID, token,String.valueOf(inputLookingAround.getText())
												,String.valueOf(selectedcity), String.valueOf(selectedstate), String.valueOf(selectedcountry))
										);
						Log.e("response", webAPIResponse + "");
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Returning the job name instead of the response keeps the response in webAPIResponse
			// and lets onPostExecute branch on which job ran.
			return params[0];
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed call and the "Server not responding" text both lead to a dialog that cannot
			// be cancelled, and its OK button goes to HomePage.
			if (webAPIResponse == null || webAPIResponse.equals("Server not responding")) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						AddNewRequest.this);
				alertDialogBuilder.setTitle(getResources().getString(
						R.string.attention));
				alertDialogBuilder.setMessage(getResources().getString(
						R.string.servernotresponding));
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										Intent intent = new Intent(
												AddNewRequest.this,
												HomePage.class);
										startActivity(intent);
										finish();
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				if (result.equals("registerGCM")) {
					System.out.println("TAG" + webAPIResponse);
					// The dialog is dismissed before chaining, so the next run can show its own
					// dialog.
					progressDialog.dismiss();
					// The reply is stored before it is tested, so the next submit's
					// getServerstatus check sees it. When it is "200", later submits go straight
					// to "AddRequest".
					utils.storeServerResForGCM(webAPIResponse);
					System.out.println("TAG- " + webAPIResponse);
					if (webAPIResponse.equals("200")) {
						new FileAsync().execute("AddRequest");
						return;
					} else {
						showPushResultDialog("gcm_error");
					}
				} else {
					Log.e("webAPIResponse", webAPIResponse);
					// A reply that is neither a JSON object nor a JSON array, such as a bare
					// "200", skips the push step and returns straight to RequestNearDonor.
					if (!isJSONValid(webAPIResponse)) {
						Intent intent = new Intent(AddNewRequest.this,
								RequestNearDonor.class);
						intent.putExtra("UserIdentification",
								userIdentification);
						intent.putExtra("BloodGroupChoosen", userBloodGroup);
						intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
						intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
						intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(webAPIResponse);
							// The new request's "id" from the JSON reply is used for the push. If
							// the reply has no "id", the error is only logged and the screen stays
							// open.
							sendPushInBackground(jsonObject.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}
			// Runs for every branch except the chained one, which returns earlier. In the
			// registration branch the dialog was already dismissed above.
			progressDialog.dismiss();
		}
	}

	/**
	 * Accepts text that parses as a JSON object or as a JSON array. For example, "{}" and "[1]"
	 * give true, while "200" and "OK" give false.
	 */
	public boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the last position whose country is myString, or 0 when none is.
	 */
	private int getIndex(Spinner spinner, String myString) {
		// Reads names from countryFromServer while taking the count from the spinner, so it relies
		// on the adapter having been built from that same list. With no adapter the count is 0 and
		// the result is 0.
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
			// Later matches overwrite earlier ones, so a name that appears twice resolves to its
			// last position.
			if (countryFromServer.get(i).getCountry().equals(myString)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Runs after a new request is created. It sends the stored token and the request id so the
	 * server can send the push.
	 */
	private void sendPushInBackground(String id) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {

				String token = PreferenceManager.getDefaultSharedPreferences(
						AddNewRequest.this).getString("token", "");
				HitServerMethods httppostTrigger = new HitServerMethods(
						AddNewRequest.this);
				String response = "";
				try {
					response = httppostTrigger.sendPush(token, id);

				} catch (IOException ex) {
					// An IO failure turns into an "Error :" message. A JSONException leaves the
					// response as "". Neither one is "200", so no dialog follows.
					response = "Error :" + ex.getMessage();
					Log.d("sendpush", "Error: " + response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("sendpush", "AsyncTask completed: " + response);
				return response;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("sendpush", "Response- " + msg);
				// Only the exact reply "200" shows the success dialog. Any other reply leaves the
				// user on this screen with no message.
				if (msg.equals("200")) {
					showPushResultDialog("gcm_success");
				}
			}
		}.execute();
	}

	/**
	 * "gcm_success" shows the push success text, and any other value shows the registration error
	 * text. Either way, the only button leads to RequestNearDonor.
	 */
	private void showPushResultDialog(String val) {

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_message_layout, null);
		final Dialog dialog = new Dialog(AddNewRequest.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be cancelled, so the button is the only way out, and it always leaves
		// this screen.
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		Button btn = (Button) layout.findViewById(R.id.button1);
		btn.setBackgroundResource(R.drawable.greenbtn_bg);
		TextView txt = (TextView) layout.findViewById(R.id.textView1);
		if (val.equals("gcm_success")) {
			txt.setText(getResources().getString(R.string.push_success));
		} else {
			txt.setText(getResources().getString(R.string.push_reg_error));
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(AddNewRequest.this,
						RequestNearDonor.class);
				intent.putExtra("UserIdentification", userIdentification);
				intent.putExtra("BloodGroupChoosen", userBloodGroup);
				intent.putExtra("getstate", getIntent().getStringExtra("getstate"));
				intent.putExtra("getcity", getIntent().getStringExtra("getcity"));
				intent.putExtra("Registered", getIntent().getStringExtra("Registered"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Routes a service reply by its tag. Each reply is a JSON array of objects with "name" and
	 * "id", which become GetCountryModel rows. A parse error is only printed, and the spinner is
	 * left as it was.
	 */
	@Override
	public void onTaskComplete(String result, String tag) {

		if(tag.equals("country")){
			try{
				System.out.println("tag 1: of server:"+tag);
				System.out.println("resut: of server:"+result);
				JSONArray middleObject = new JSONArray(result);
				for (int i = 0; i < middleObject.length(); i++) {
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gcm = new GetCountryModel();
					gcm.setCountry(curr.getString("name"));
					gcm.setId(curr.getString("id"));
					countryFromServer.add(gcm);
				}
				System.out.println("countryFromServer:.." + countryFromServer.size());
				// The list is ordered by the model's comparator before the adapter is built, so
				// positions follow that sorted order.
				Collections.sort(countryFromServer, GetCountryModel.COMPARE_BY_Country);

				GetAllCountryListAdapter c = new GetAllCountryListAdapter(this, countryFromServer);
				countryaddress.setAdapter(c);
				// Setting the adapter and this selection makes the country listener fire, which
				// starts the state fetch for the selected country.
				countryaddress.setSelection(getIndex(countryaddress, "INDIA"));
				
			}catch(JSONException e){
				System.out.println("Error in service:.."+e.getMessage());
			}
		} 
		
		if(tag.equals("State")){
			int pos;
			try{
				System.out.println("tag 2: of server:"+tag);
				System.out.println("resut: of server:"+result);
				JSONArray middleObject = new JSONArray(result);
				for (int i = 0; i < middleObject.length(); i++) {
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gsm = new GetCountryModel();
					gsm.setCountry(curr.getString("name"));
					gsm.setId(curr.getString("id"));
					stateFromServer.add(gsm);
				}
				Collections.sort(stateFromServer, GetCountryModel.COMPARE_BY_Country);
				// After sorting, a "Select" row with id "0" is inserted at position 0. It is the
				// placeholder that the submit checks test for, and it is where getstateIndex falls
				// back when no name matches.
				GetCountryModel gsmone= new GetCountryModel();
				gsmone.setCountry("Select");
				gsmone.setId("0");

				stateFromServer.add(0, gsmone);
				GetAllCountryListAdapter cm = new GetAllCountryListAdapter(this, stateFromServer);
				stateaddress.setAdapter(cm);
				// With no saved state the placeholder is selected. Otherwise the saved name is
				// looked up, and an unknown name still gives 0, which is "Select".
				if(state.equals("")){
					 pos = getstateIndex(stateaddress, "Select");
		    	}
		    	else{
		    		 pos = getstateIndex(stateaddress,state);
		    	}
				stateaddress.setSelection(pos);
			}catch(JSONException e){
				System.out.println("Error in service:.."+e.getMessage());
			}
		}else if(tag.equals("City")){
			int pos;
			try{
				System.out.println("tag 3: of server:"+tag);
				System.out.println("resut: of server:"+result);
				JSONArray middleObject = new JSONArray(result);
				for (int i = 0; i < middleObject.length(); i++) {
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gsm = new GetCountryModel();
					gsm.setCountry(curr.getString("name"));
					gsm.setId(curr.getString("id"));
					cityFromServer.add(gsm);
				}

				System.out.println("cityFromServer:.." + cityFromServer.size());
				Collections.sort(cityFromServer, GetCountryModel.COMPARE_BY_Country);

				GetAllCountryListAdapter cm = new GetAllCountryListAdapter(this, cityFromServer);
				cityaddress.setAdapter(cm);
				// The city list has no placeholder row, so looking up "Select" finds nothing and
				// returns 0, which auto-selects the first city and fills selectedcity.
				if(city.equals("")){
					 pos = getstateIndex(cityaddress, "Select");
				}
				else{
					 pos = getstateIndex(cityaddress,city);
				}
				cityaddress.setSelection(pos);
			}catch(JSONException e){
				System.out.println("Error in service:.."+e.getMessage());
			}
		}
	}

	/**
	 * Looks up a name in cityFromServer for the city spinner, else in stateFromServer; each list's
	 * order matches its adapter. It returns the last matching position, or 0 when nothing
	 * matches; for the state list, 0 is the "Select" row.
	 */
	private int getstateIndex(Spinner spinner, String myString){
		int index = 0;
		GetCountryModel gsm;
		// The list is chosen by spinner identity. Any spinner other than cityaddress reads
		// stateFromServer, so the positions match only for the state and city spinners.
		ArrayList<GetCountryModel> items = spinner == cityaddress ? cityFromServer : stateFromServer;
		
		for (int i=0;i<items.size();i++){
			gsm = new GetCountryModel();
			gsm = items.get(i);
			System.out.println("item value:.."+gsm.getCountry());
			// Later matches overwrite earlier ones, so the last row with that name wins. With no
			// match the result stays 0.
			if (gsm.getCountry().equals(myString)){
				index = i;
			}
		}
		return index;
	}
	
	/**
	 * The whole string must consist of letters, digits and spaces. For example, "Ann Lee 2" passes
	 * and "O'Neil" fails. An empty string also passes, because of the "*".
	 */
	public boolean isValidAlphabet(String target) {
		String pattern = "^[a-zA-Z0-9 ]*$";
		return target.matches(pattern);
	}

	
	/**
	 * Part of AsyncTaskCompleteListener. This screen only uses the tagged string variant, so this
	 * one does nothing.
	 */
	@Override
	public void onTaskComplete(String result) {
		
	}

	/**
	 * Part of AsyncTaskCompleteListener as well. This variant is left empty here.
	 */
	@Override
	public void onTaskComplete(
			List<HashMap<String, String>> result, String tag) {
		
	}


}
