/*
 * Runs the blood-donor sign-up screen: it loads countries, then states, then cities from the
 * server into three cascading spinners, checks the typed name, email, phone and chosen place, and
 * then registers the account. Spinner choices pass between listeners through the selected*
 * strings, the *FromServer lists and the countcon/countstate counters, and fetch results come back
 * through onTaskComplete keyed by a tag string. Submitting starts a FileAsync chain of
 * registration, then login with the same generated password, then push-id upload, where each step
 * is launched from the previous step's onPostExecute. Blood group and last-donation date are
 * re-read in onResume from default SharedPreferences, and the login result is stored there before
 * the screen moves on to ChooseBloodGroup.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit, back, date, blood-group and logo views, and as
 * the callback target for the location fetch tasks through three onTaskComplete overloads, each
 * chosen by the shape of the result.
 */
public class DonorRegistration extends Activity implements View.OnClickListener, AsyncTaskCompleteListener {

    /**
     * Set to this in onCreate. It is handed to the fetch tasks and to the spinner adapters built
     * in onTaskComplete.
     */
    Context context;
    private Typeface typeFaceFlamaBook;
    private Button btnBackArrow, btnSubmitDonorDetail;
    private TextView txtUserBloodGroup, txtBloodGroupOneLinner;
    /**
     * Taken from the "UserIdentification" intent extra and compared with "DONOR" and "RECIVER" to
     * pick the theme. The extra must be present, because onCreate and the layout listener call
     * equals on it directly.
     */
    private String userIdentification;
    /**
     * Starts as the "BloodGroupChoosen" extra. onResume replaces it with the "layout" preference
     * unless that holds "selectblood". Its text chooses the numeric group code sent at
     * registration.
     */
    private String userBloodGroup;
    /**
     * Carried only so that it can be written to preferences after a successful login.
     */
    private String bloodGroupSlogan;
    private EditText inputName;
    private EditText inputEmail, inputNumber,inputPermanentAddress;
    private TextView lastblooddonated, bloodgroup;
    private ImageView imgPoweredBy;
    private ImageView imgName, imgEmail, imggroup, numberlabel,countrylabel,statelabel,citylabel;
    private RelativeLayout relativeLayoutHeader, relativeLayoutBottom;
    InternetConnectionCheker internetConnectionCheker;
    HitServerMethods hitServerMethods;
    /**
     * Shared by every FileAsync run. Each onPreExecute replaces it with a new dialog, so each step
     * dismisses its own dialog before starting the next step.
     */
    private ProgressDialog _progressDialog;
    // The new account's own password, sent with the registration and then used for its login.
    private final String registrationPassword = new BigInteger(130, new SecureRandom()).toString(32);
    // GCM
    public static final String REG_ID = "regId";
    Utils utils;
    /**
     * Filled in onCreate from utils.registerGCM(). If that call throws, the exception is printed
     * and the field stays null.
     */
    String regId;
    SharedPreferences preferences;
    /**
     * blood_group holds the raw "layout" preference. The value "selectblood" means no group has
     * been picked yet.
     */
    String blood_group = "", set_date = "";
    /**
     * Holds the "layout_date" preference read in onResume. "selectblood" marks that no date was
     * chosen, and FileAsync blanks that marker before sending the value as the donation date.
     */
    String layout_date;
    /**
     * Starts true and is flipped by tbusernumber clicks. It is sent as donate_blood at
     * registration.
     */
    Boolean phonestatus = true;
    private RelativeLayout relativeLayout5, relativeLayout7;
    private RelativeLayout backToMainPage;
    Spinner countryaddress, stateaddress, cityaddress;
    EditText tv_country, tv_state;
    RadioButton tbusernumber;
    EditText tv_city;
    PlacesTask placesTask;
    Address address;

    /**
     * These fields hold the text of the chosen spinner rows. Submit requires a non-empty country
     * and city, and a state other than the "Select" placeholder.
     */
    String selectedcountry = "";
    String selectedstate = "";
    String selectedcity = "";

    /**
     * Server entries that back the spinner adapters. getIndex reads countryFromServer by spinner
     * position, so it has to stay in step with the country adapter. The state list always carries
     * "Select" at index 0 once loaded.
     */
    ArrayList<GetCountryModel> cityFromServer = new ArrayList<GetCountryModel>();
    ArrayList<GetCountryModel> stateFromServer = new ArrayList<GetCountryModel>();
    ArrayList<GetCountryModel> countryFromServer = new ArrayList<GetCountryModel>();
    /**
     * countcon counts country selections. countstate counts state selections since the last
     * country change, and only from its second count onward does a state choice fetch cities.
     */
    int countcon = 0;
    int countstate = 0;

    /**
     * Prefix printed with the push-id upload response.
     */
    static final String TAG = "GCM- ";

    /**
     * Builds the screen, starts the country fetch when online, wires the spinner cascade, the
     * field validators and the click targets. The async results arrive only after this method
     * returns.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_donor_registration);

        context = this;
        utils = new Utils(DonorRegistration.this);

        // regId starts null on every new instance, so this always asks utils for the push id.
        if (TextUtils.isEmpty(regId))
        {
            try
            {
                regId = utils.registerGCM();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // This local variable shadows the field. The country list is requested only when a
        // connection is reported; otherwise only an alert is shown, and the spinners stay empty.
        InternetConnectionCheker internetConnectionCheker = new  InternetConnectionCheker(this);
        if (internetConnectionCheker.isConnectingToInternet()) {

            try {
                // These timings cover only the execute() call, which returns at once, and not the
                // fetch itself.
                long stTime = System.currentTimeMillis();

                // The tag "country" selects the matching branch of onTaskComplete(String, String)
                // when the task reports back.
                GetAllCountry c = new GetAllCountry(context, this, "country");
                c.execute();

                long f_time=System.currentTimeMillis()-stTime;

                System.out.println("total timecount "+f_time);

            } catch (Exception ex) {
               System.out.println("error:"+ex.getMessage());
            }

        } else {
            // The OK handler is empty, so the dialog only informs the user. The rest of onCreate
            // still runs.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DonorRegistration.this);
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

        typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(), "flama-book.ttf");
        // Extra keys are read exactly as spelled here, including "BloodGrouSlogan". A missing
        // extra gives null.
        userIdentification = getIntent().getStringExtra("UserIdentification");
        userBloodGroup = getIntent().getStringExtra("BloodGroupChoosen");
        bloodGroupSlogan = getIntent().getStringExtra("BloodGrouSlogan");
        btnBackArrow = (Button) findViewById(R.id.arrow);
        btnSubmitDonorDetail = (Button) findViewById(R.id.submitdonordetail);
        txtUserBloodGroup = (TextView) findViewById(R.id.displaycurrentbloodgroup);
        txtUserBloodGroup.setTypeface(typeFaceFlamaBook);
        txtUserBloodGroup.setText(userBloodGroup);
        txtBloodGroupOneLinner = (TextView) findViewById(R.id.onelinner);
        txtBloodGroupOneLinner.setTypeface(typeFaceFlamaBook);
        txtBloodGroupOneLinner.setText(getResources().getString(R.string.Register));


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
        imgName = (ImageView) findViewById(R.id.namelabel);
        imgEmail = (ImageView) findViewById(R.id.emaillabel);
        imggroup = (ImageView) findViewById(R.id.grouplabel);
        numberlabel = (ImageView) findViewById(R.id.numberlabel);
        countrylabel = (ImageView) findViewById(R.id.countrylabel);
        statelabel = (ImageView) findViewById(R.id.statelabel);
        citylabel = (ImageView) findViewById(R.id.citylabel);
        relativeLayoutHeader = (RelativeLayout) findViewById(R.id.header);
        relativeLayoutBottom = (RelativeLayout) findViewById(R.id.mainheader);
        relativeLayout7 = (RelativeLayout) findViewById(R.id.relativeLayout7);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
        countryaddress = (Spinner) findViewById(R.id.countryaddress);
        stateaddress = (Spinner) findViewById(R.id.stateaddress);
        cityaddress = (Spinner) findViewById(R.id.cityaddress);
        tv_state = (EditText) findViewById(R.id.tv_stateaddress);
        tv_country = (EditText) findViewById(R.id.tv_countryaddress);
        tv_city = (EditText) findViewById(R.id.tv_cityaddress);
        // The city spinner stays inert until a real state is chosen; the state listener enables it
        // at its second selection.
        cityaddress.setEnabled(false);
        cityaddress.setClickable(false);
        tbusernumber = (RadioButton) findViewById(R.id.tbusernumber);
        imgPoweredBy = (ImageView) findViewById(R.id.poweredby);
        backToMainPage = (RelativeLayout) findViewById(R.id.backtogamemain);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        System.out.println("phonestatus:.."+phonestatus);

        // Both the checked and the selected flags are set because the click handler below reads
        // the selected flag as the toggle state.
        if(phonestatus==true)
        {
            tbusernumber.setChecked(true);
            tbusernumber.setSelected(true);

        }
        else
        {
            tbusernumber.setChecked(false);
            tbusernumber.setSelected(false);

        }

        try {

            // The country spinner has no adapter yet here, so getCount() is 0 and getIndex returns
            // 0. The real "INDIA" preselection happens after the country list loads.
            countryaddress.setSelection(getIndex(countryaddress,"INDIA"));

            // Each country choice clears the state list, resets countstate and fetches the states
            // for that country's id. The fetch result rebuilds the state spinner with its "Select"
            // placeholder.
            countryaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View v,
                                           int arg2, long arg3) {
                    // Rows from GetAllCountryListAdapter carry the server id in R.id.c_id and the
                    // name in R.id.city. Both listeners depend on those two views.
                    String id=((TextView) v.findViewById(R.id.c_id)).getText().toString();
                    System.out.println("id get:"+id);


                    selectedcountry = ((TextView) v.findViewById(R.id.city)).getText().toString();

                    stateFromServer.clear();
                    countcon = countcon + 1;
                    countstate = 0;

                    System.out.println("countcon:.."+countcon);

                    // countcon has just been incremented, so it is at least 1. That means the else
                    // branch also fetches, and every country selection triggers a state request.
                    if (countryFromServer.size() == 1)
                    {
                        long stTime = System.currentTimeMillis();

                        GetAllState Gas = new GetAllState(DonorRegistration.this, DonorRegistration.this, "State",id);
                        Gas.execute();

                        long f_time = System.currentTimeMillis() - stTime;
                        System.out.println(" timecount23 " + f_time);

                        // Emptied so that city results for the new country do not append to the
                        // old list.
                        cityFromServer.clear();

                    }
                    else if (countcon >= 1)
                    {
                        stateFromServer.clear();

                        GetAllState Gas = new GetAllState(DonorRegistration.this, DonorRegistration.this, "State",id);
                        Gas.execute();

                        cityFromServer.clear();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

            // Each state choice clears the chosen city and restores the normal icon. Only from
            // countstate 2 on does it enable the city spinner and fetch cities.
            stateaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View v,
                                           int arg2, long arg3) {

                    cityFromServer.clear();
                    // Clearing this means a submit after changing state fails until a city from
                    // the new state is picked.
                    selectedcity="";
                    tv_state.setError(null);
                    long stTime = System.currentTimeMillis();

                    statelabel.setBackgroundResource(R.drawable.home_icon);
                    String id=((TextView) v.findViewById(R.id.c_id)).getText().toString();
                    System.out.println("id get:"+id);

                    selectedstate = ((TextView) v.findViewById(R.id.city)).getText().toString();

                    countstate = countstate + 1;

                    // Example: the country changes and countstate resets to 0. The "Select"
                    // placeholder selected by the State handler brings it to 1 and fetches
                    // nothing. The user's real pick makes it 2, which fetches cities.
                    if (countstate >= 2)
                    {
                        cityFromServer.clear();
                        cityaddress.setEnabled(true);
                        cityaddress.setClickable(true);
                        GetAllCity Gas = new GetAllCity(DonorRegistration.this, DonorRegistration.this, "City",id);
                        Gas.execute();
                        long f_time = System.currentTimeMillis()-stTime;
                        System.out.println(" timecount32 "+f_time);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

            // Records the chosen city's name and clears any error shown earlier for the city
            // field.
            cityaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View v,
                                           int arg2, long arg3) {

                    tv_city.setError(null);
                    citylabel.setBackgroundResource(R.drawable.home_icon);

                    selectedcity = ((TextView) v.findViewById(R.id.city)).getText().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

        } catch (Exception ex)
        {
            System.out.println("Error:..."+ex.getMessage());
        }

        // Colours the header, the lower panel and the submit button by role. Any other
        // identification value leaves the layout defaults.
        if (userIdentification.equals("DONOR")) {
            relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
            relativeLayoutBottom.setBackgroundResource(R.drawable.detail_bg);
            btnSubmitDonorDetail.setBackgroundResource(R.drawable.submit);
        } else if (userIdentification.equals("RECIVER")) {
            relativeLayoutHeader.setBackgroundResource(R.drawable.head_green_bg);
            relativeLayoutBottom.setBackgroundResource(R.drawable.detail_green_bg);
            btnSubmitDonorDetail.setBackgroundResource(R.drawable.submit_green);
        }


        // Runs on every layout pass and uses the height gap between the root view and the lower
        // panel as a keyboard test.
        relativeLayoutBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Example: a root height of 1920 and a panel height of 1100 give 820, which is
                // over 100. The panel turns white and the logo is hidden until the gap falls back.
                int heightDiff = relativeLayoutBottom.getRootView().getHeight() - relativeLayoutBottom.getHeight();
                if (heightDiff > 100) { // soft keyboard is likely shown
                    relativeLayoutBottom.setBackgroundResource(R.color.white);
                    imgPoweredBy.setVisibility(View.GONE);
                } else {
                    // Restores the role's panel background and the logo. Other identification
                    // values keep the white panel.
                    if (userIdentification.equals("DONOR")) {
                        relativeLayoutBottom.setBackgroundResource(R.drawable.detail_bg);
                        imgPoweredBy.setVisibility(View.VISIBLE);
                    } else if (userIdentification.equals("RECIVER")) {
                        relativeLayoutBottom.setBackgroundResource(R.drawable.detail_green_bg);
                        imgPoweredBy.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // This is the field that FileAsync's error dialogs use to choose between the no-connection
        // message and the server-not-responding message.
        internetConnectionCheker = new InternetConnectionCheker(DonorRegistration.this);
        // Lifts StrictMode's thread checks for the main thread, so disk or network calls made on
        // it are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Typing into a name field that shows an error clears that error and restores the normal
        // icon. An empty field keeps the error.
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    if (s.length() > 0) {
                        if (inputName.getError() != null) {
                            inputName.setError(null);
                            imgName.setBackgroundResource(R.drawable.name_icon);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    if (s.length() > 0) {
                        if (inputEmail.getError() != null) {
                            inputEmail.setError(null);
                            imgEmail.setBackgroundResource(R.drawable.email_icon);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A RadioButton's own click only checks it and never clears it. So the selected flag acts
        // as the toggle state, and checked is forced to match. The result lands in phonestatus,
        // which is later sent as donate_blood.
        tbusernumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                System.out.println("test..."+tbusernumber.isChecked());

                if (tbusernumber.isSelected())
                {
                    System.out.println("1");
                    tbusernumber.setSelected(false);
                    tbusernumber.setChecked(false);
                    phonestatus=false;
                }
                else
                {
                    System.out.println("2");

                    tbusernumber.setSelected(true);
                    tbusernumber.setChecked(true);

                    phonestatus=true;
                }
            }

        });

        inputNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s != null) {
                    if (s.length() > 0) {
                        if (inputNumber.getError() != null) {
                            inputNumber.setError(null);
                            numberlabel.setBackgroundResource(R.drawable.phon_icon);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs on focus gain and on focus loss, and trims the text only on loss. Non-empty text
        // with characters other than letters, digits and spaces gets the alphanumeric error.
        inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    inputName.setText(inputName.getText().toString().trim());
                }
                if ((inputName.getText().toString() != null) && !(inputName.getText().toString().isEmpty())) {
                    // Each pass re-tests the whole string and the loop breaks at the first
                    // failure, so at most one error is set. A valid name gives the same result
                    // every pass.
                    for (int j = 0; j < inputName.getText().toString().length(); j++) {

                        if (!isValidAlphabet(inputName.getText().toString())) {
                            inputName.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Namecanbealphanumericonly) + "</font>"));

                            break;
                        }

                    }
                }
            }
        });


        // On focus change, a number of 9 or fewer characters gets the ten-digit error and the red
        // icon. A longer one is rejected if it contains a space. An empty field is left alone.
        inputNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    inputNumber.setText(inputNumber.getText().toString().trim());
                }

                if ((inputNumber.getText().toString() != null) && !(inputNumber.getText().toString().isEmpty())) {
                    // Example: "98765" has length 5, which is 9 or less, so it gets the ten-digit
                    // message. "98765 4321" has length 10 and reaches the space check, which sets
                    // the invalid-number message.
                    if ((inputNumber.getText().toString().length()) <= 9) {
                        inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentertendigitnumber) + "</font>"));
                        numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
                    } else {
                        if ((inputNumber.getText().toString() != null) && !(inputNumber.getText().toString().isEmpty()))
                        {
                            System.out.println("number:.." );
                            for (int j = 0; j < inputNumber.getText().toString().length(); j++) {
                                if (inputNumber.getText().toString().charAt(j) == ' ') {
                                    inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidphonenumber) + "</font>"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });

        // Requires both '@' and '.' anywhere in the text, in any order, so "a.b@c" passes. Text
        // containing a space then gets the alphanumeric error. "user@mail" lacks '.' and gets the
        // invalid-address error.
        inputEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    inputEmail.setText(inputEmail.getText().toString().trim());
                }

                if ((inputEmail.getText().toString() != null) && !(inputEmail.getText().toString().isEmpty())) {
                    if ((inputEmail.getText().toString().contains("@")) && (inputEmail.getText().toString().contains("."))) {
                        for (int j = 0; j < inputEmail.getText().toString().length(); j++) {
                            if (inputEmail.getText().toString().charAt(j) == ' ') {
                                inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Emailcanbealphanumericonly) + "</font>"));
                                break;
                            }
                        }
                    } else {
                        inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidemailaddress) + "</font>"));
                    }
                }
            }
        });

        // The address is optional and is only trimmed on focus loss. Nothing validates its
        // content.
        inputPermanentAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    inputPermanentAddress.setText(inputPermanentAddress.getText().toString().trim());
                }

            }
        });
        btnSubmitDonorDetail.setOnClickListener(this);
        btnBackArrow.setOnClickListener(this);
        lastblooddonated.setOnClickListener(this);
        imgPoweredBy.setOnClickListener(this);
        relativeLayout7.setOnClickListener(this);
        relativeLayout5.setOnClickListener(this);

    }

    /**
     * Writes "chooseblood" to the "layout" preference, then opens HomePage with the "blood"
     * layout, the same identification and "unregistered", and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mySPEditior = mySharedPreferences.edit();
        mySPEditior.putString("layout", "chooseblood");
        mySPEditior.commit();

        Intent intent = new Intent(DonorRegistration.this, HomePage.class);
        intent.putExtra("layout", "blood");
        intent.putExtra("UserIdentification", userIdentification);
        intent.putExtra("Registered", "unregistered");
        startActivity(intent);
        finish();


    }

    /**
     * The first three checks are separate ifs that open other screens. Submit, back and logo form
     * one if/else chain. onResume reloads whatever those other screens leave in preferences.
     */
    @Override
    public void onClick(View v)
    {
        // Both the date row and its label open DonationDate. On return, onResume re-reads
        // "layout_date" to show the chosen date.
        if (v.getId() == R.id.relativeLayout5)
        {
            Intent intent = new Intent(DonorRegistration.this, DonationDate.class);
            intent.putExtra("layout", "selectblood");
            intent.putExtra("UserIdentification", userIdentification);
            intent.putExtra("Registered", "underregistered");
            startActivity(intent);
        }

        if (v.getId() == R.id.lastblooddonated)
        {
            Intent intent = new Intent(DonorRegistration.this, DonationDate.class);
            intent.putExtra("layout", "selectblood");
            intent.putExtra("UserIdentification", userIdentification);
            intent.putExtra("Registered", "underregistered");
            startActivity(intent);
        }

        // On return from ChooseBloodGroup, onResume re-reads the "layout" preference as the blood
        // group.
        if (v.getId() == R.id.relativeLayout7) {
                Intent intent = new Intent(DonorRegistration.this, ChooseBloodGroup.class);
                intent.putExtra("layout", "selectblood");
                intent.putExtra("UserIdentification", userIdentification);
                intent.putExtra("Registered", "underregistered");
                startActivity(intent);
        }
        if (v.getId() == R.id.submitdonordetail)
        {
            // The fields are trimmed first, so the checks below and the values sent ignore leading
            // and trailing spaces. For example, " 9876543210 " counts as ten digits.
            inputName.setText(inputName.getText().toString().trim());
            inputEmail.setText(inputEmail.getText().toString().trim());
            inputNumber.setText(inputNumber.getText().toString().trim());
            inputPermanentAddress.setText(inputPermanentAddress.getText().toString().trim());
            InternetConnectionCheker internetConnectionCheker = new InternetConnectionCheker(this);
            if (internetConnectionCheker.isConnectingToInternet())
            {

                // All required parts must be present: name, email, phone, a blood group other than
                // the placeholder text, country, city and a state other than "Select". Any gap
                // goes to the else branch, which marks every missing part.
                if(!(inputName.getText().toString().equals("")) && !(inputEmail.getText().toString().equals(""))
                        && !(bloodgroup.getText().toString().equals(getResources().getString(R.string.choosebloodgroup)))
                        && !(inputNumber.getText().toString().equals("")) && !(selectedcountry.equals(""))
                        && !selectedcity.equals("") && !(selectedstate.equals("Select")))
                {

                    // The format checks run after the presence checks: email must contain '@' and
                    // '.', and the phone must have at least 10 characters. A shorter number only
                    // gets the ten-digit error.
                    if ((inputEmail.getText().toString().contains("@")) && (inputEmail.getText().toString().contains(".")))
                    {
                        if ((inputNumber.getText().toString().length()) >= 10)
                        {

                            if (!(selectedcountry.equals("")) && !(selectedstate.equals("Select")) && !selectedcity.equals(""))
                            {
                                String email = inputEmail.getText().toString();
                                String name = inputName.getText().toString();
                                String ph= inputNumber.getText().toString();
                                String addr= inputPermanentAddress.getText().toString();
                                // The parameter order is step name, email, name, phone, address,
                                // which matches the params indexes read in doInBackground.
                                new FileAsync().execute("registration",email,name,ph,addr);

                            }
                        }
                        else
                        {
                            inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentertendigitnumber) + "</font>"));
                        }
                    } else if (selectedcountry.equals("")) {
                        tv_country.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercountry) + "</font>"));
                        countrylabel.setBackgroundResource(R.drawable.red_home_icon);

                    } else if (selectedstate.equals("Select")) {
                        tv_state.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterstate) + "</font>"));
                        statelabel.setBackgroundResource(R.drawable.red_home_icon);

                    } else if (selectedcity.equals("")) {
                        tv_city.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
                        citylabel.setBackgroundResource(R.drawable.red_home_icon);

                    } else {
                        inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidemailaddress) + "</font>"));

                    }
                }
                else
                {

                    // Each missing part is flagged on its own, so several errors and red icons can
                    // appear at once.
                    System.out.println("condition chk now:...");

                    System.out.println("city chk:..."+selectedcity);

                    if (inputName.getText().toString().equals(""))
                    {
                        imgName.setBackgroundResource(R.drawable.name_icon_r);
                        inputName.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterthename) + "</font>"));
                    }

                    if (inputEmail.getText().toString().equals(""))
                    {
                        imgEmail.setBackgroundResource(R.drawable.email_icon_r);
                        inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteranemailaddress) + "</font>"));
                    }

                    if (inputNumber.getText().toString().equals("")) {
                        numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
                        inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenternumber) + "</font>"));
                    }

                    // An empty number also has length 0, which is 9 or less. So this second
                    // setError replaces the "enter number" message with the ten-digit one.
                    // Example: "12345" gets only the ten-digit error.
                    if ((inputNumber.getText().toString().length()) <= 9)
                    {
                        System.out.println("inside loop..");
                        numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
                        inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentertendigitnumber) + "</font>"));

                    }

                    // The blood group counts as missing while the label still shows the
                    // choose-blood-group resource text.
                    if (bloodgroup.getText().toString().equals(getResources().getString(R.string.choosebloodgroup)))
                    {
                        imggroup.setBackgroundResource(R.drawable.red_unit_icon);
                        bloodgroup.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterthebloodgroup) + "</font>"));
                    }

                    if (selectedcountry.equals(""))
                    {
                        tv_country.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercountry) + "</font>"));
                        countrylabel.setBackgroundResource(R.drawable.red_home_icon);

                    }
                    if (selectedstate.equals("Select")) {
                        tv_state.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterstate) + "</font>"));
                        statelabel.setBackgroundResource(R.drawable.red_home_icon);

                    }
                    if (selectedcity.equals(""))
                    {
                        System.out.println("city inside:..");

                        tv_city.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseentercity) + "</font>"));
                        citylabel.setBackgroundResource(R.drawable.red_home_icon);
                    }
                }
            }

            else
            {
                // The offline alert only informs. No request is made, and the entered text stays
                // in place.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DonorRegistration.this);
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

        else if (v.getId() == R.id.backtogamemain)
        {

            // Same exit as the back arrow: the layout preference is written first, then HomePage
            // opens with "unregistered" and this screen finishes.
            SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor mySPEditior = mySharedPreferences.edit();
            mySPEditior.putString("layout", "chooseblood");
            mySPEditior.commit();

            Intent intent = new Intent(DonorRegistration.this, HomePage.class);

            intent.putExtra("UserIdentification", userIdentification);
            intent.putExtra("Registered", "unregistered");

            intent.putExtra("layout", "blood");

            startActivity(intent);
            finish();

        }

        else if (v.getId() == R.id.arrow)
        {

            SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor mySPEditior = mySharedPreferences.edit();
            mySPEditior.putString("layout", "chooseblood");
            mySPEditior.commit();

            Intent intent = new Intent(DonorRegistration.this, HomePage.class);

            intent.putExtra("UserIdentification", userIdentification);
            intent.putExtra("Registered", "unregistered");

            intent.putExtra("layout", "blood");

            startActivity(intent);
            finish();

        }

        else if (v.getId() != R.id.lastblooddonated && v.getId() == R.id.poweredby)
        {
            // Opens the URL from the string resource in whatever app handles ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.GraycellURL)));
            startActivity(browserIntent);
        }

    }

    /**
     * Fills the state or city spinner from a list of maps, showing each map's "description" value
     * in android.R.id.text1. These lowercase tags are separate from "State" and "City" in the
     * String overload.
     */
    @Override
    public void onTaskComplete(List<HashMap<String,String>> result, String tag) {

        String[] from = {"description"};
        int[] to = {android.R.id.text1};

        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);

        System.out.println("tag:.."+tag);

        if(tag.equals("state"))
        {
            System.out.println("tag inside:.."+tag);
            stateaddress.setAdapter(adapter);

        }
        else if(tag.equals("city"))
        {
            System.out.println("tag inside:.."+tag);
            cityaddress.setAdapter(adapter);
        }

    }

    /**
     * The plain-string callback is ignored on this screen.
     */
    @Override
    public void onTaskComplete(String result) {
    }


    /**
     * Runs one step of the sign-up chain per instance. params[0] names the step, and
     * doInBackground returns it unchanged so that onPostExecute knows which response handling to
     * apply. Each instance keeps its own webAPIResponse.
     */
    class FileAsync extends AsyncTask<String, ArrayList<String>, String> {
        // HitServerMethods' failure text, kept when a call throws
        private String webAPIResponse = "Server not responding";

        /**
         * A new "Loading..." dialog is stored in the shared field. The matching onPostExecute
         * branch dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _progressDialog = ProgressDialog.show(DonorRegistration.this, "", "Loading...");
        }

        @Override
        protected String doInBackground(String... params) {

            if (params[0].equals("registration")) {

                System.out.println("Service called..");

                // Each of the eight blood-group strings maps to its own power of two, from 1 to
                // 128, so the server receives a single-bit value. A text matching none of them
                // leaves 0.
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

                System.out.println("blood-group value in api:.."+bloogGroupValue);

                hitServerMethods = new HitServerMethods(DonorRegistration.this);
                // "selectblood" is the no-date marker, so it goes out as an empty donation date.
                if (layout_date.equals("selectblood")) {
                    layout_date = "";
                }

                try {
                    String email = params[1];
                    String name = params[2];
                    String nmbr = params[3];
                    String addr= params[4];

                    Log.v("reg params ", email+"\n"+name+"\n"+nmbr+"\n"+addr);

                    // Fixed values are sent here: vegetarian true, empty association and unit, and
                    // an empty gcm_id. The push id reaches the server later, in the registerGCM
                    // step.
                    boolean is_vegeterian = true;
                    int blood_Group_id = bloogGroupValue;
                    String phone = nmbr;
                    String contact_address = addr;
                    String association = "";
                    String city = selectedcity;
                    String state = selectedstate;
                    String country = selectedcountry;
                    String unit = "";
                    // Location comes from HomePage's static fields at send time, turned into text
                    // with String.valueOf.
                    String lat = String.valueOf(HomePage.currentLattitude);
                    String lon = String.valueOf(HomePage.currentLongitude);
                    String blood_donation_date = layout_date;
                    String gcm_id = "";
                    Boolean donate_blood = phonestatus;
                    // Sends the generated password, so the login step can reuse exactly the same
                    // value.
                    webAPIResponse = hitServerMethods.registerNewUser(email, registrationPassword, name, is_vegeterian, blood_Group_id, phone, contact_address, association, city, state, country, unit, lat, lon, blood_donation_date, gcm_id, donate_blood);

                    Log.e("webAPIResponse", "" + webAPIResponse);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (params[0].equals("login")) {

                HitServerMethods hitServerMethods = new HitServerMethods(DonorRegistration.this);

                try {
                    String email = params[1];
                    String password = params[2];
                    // String.valueOf turns a null result into the text "null". That text has no
                    // "token", so it takes the failed-login branch.
                    webAPIResponse = String.valueOf(hitServerMethods.loginUser(email, password, DonorRegistration.this));
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (params[0].equals("registerGCM")) {

                HitServerMethods hitServerMethods = new HitServerMethods(DonorRegistration.this);

                try {
                    // The token was stored by the login step's onPostExecute. If it is absent, an
                    // empty token is sent.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DonorRegistration.this);
                    String authToken = preferences.getString("token", "");
                    // The stored status is loaded before getRegId() is read, so the id sent
                    // matches what utils holds.
                    utils.getRegIdAndServerStatus();
                    webAPIResponse = hitServerMethods.addGCMIDToServer(authToken, utils.getRegId());

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // Returning the step name rather than the response lets onPostExecute read the
            // response from the instance field.
            return params[0];
        }

        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Dispatches on the step name. Registration and login each start the next step on success,
         * and push upload finishes with navigation away from this screen.
         */
        @Override
        protected void onPostExecute(String result) {

            if (result.equals("registration")) {

                // A reply is treated as failure if it is the default "Server not responding" text
                // or the "Internal Server Error" text. Either one shows an alert instead of
                // continuing.
                if (!(webAPIResponse.equals("Server not responding"))) {

                    if (!(webAPIResponse.equals("Internal Server Error"))) {

                        // Duplicate email and duplicate phone are found by substring match on the
                        // server's message text, so the wording must match exactly.
                        if (webAPIResponse.contains("Please enter a unique email value.")) {

                            inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Thisemailaddressisalreadyregistered) + "</font>"));

                            _progressDialog.dismiss();
                        } else if (webAPIResponse.contains("Please enter a unique phone value.")) {
                            inputNumber.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.ThisPhoneNumberisalreadyregistered) + "</font>"));
                            _progressDialog.dismiss();
                        } else {
                            System.out.println("Response:..."+webAPIResponse);

                            try
                            {
                                // The new user's "id" is saved as "user_id". If parsing fails, the
                                // error is only printed and the chain still goes on to login.
                                JSONObject jsonObject=new JSONObject(webAPIResponse);
                                String user_id=jsonObject.getString("id");
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DonorRegistration.this);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("user_id", user_id);
                                editor.commit();
                                System.out.println("user_id in register:."+user_id);
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            // Dismissed before the next step because that step's onPreExecute
                            // overwrites the shared dialog field.
                            _progressDialog.dismiss();
                            // Logs in with the email currently in the field and the same generated
                            // password that was used for registration.
                            new FileAsync().execute("login", inputEmail.getText().toString(), registrationPassword);
                        }
                    } else {
                        _progressDialog.dismiss();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DonorRegistration.this);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
                        // The message depends on connectivity at the moment of failure: server not
                        // responding when online, no connection when offline.
                        if (internetConnectionCheker.isConnectingToInternet())
                            alertDialogBuilder.setMessage(getResources().getString(R.string.servernotresponding));
                        else
                            alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } else {
                    _progressDialog.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DonorRegistration.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
                    if (internetConnectionCheker.isConnectingToInternet())
                        alertDialogBuilder.setMessage(getResources().getString(R.string.servernotresponding));
                    else
                        alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            } else if (result.equals("login")) {

                // A successful login is recognised by the substring "token" anywhere in the
                // response. The value itself is then read from the parsed JSON.
                if (webAPIResponse.contains("token"))
                {

                    try {
                        JSONObject jsonObject = new JSONObject(webAPIResponse);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DonorRegistration.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Marks the user as registered and logged in, and stores the token, blood
                        // group, slogan, contact details and chosen place for other screens. A
                        // JSON failure skips the whole commit but still goes on to upload the push
                        // id.
                        editor.putString("register", "registered");
                        editor.putString("token", jsonObject.getString("token"));
                        editor.putString("bloodGroup", userBloodGroup);
                        editor.putString("bloodGroupSlogan", bloodGroupSlogan);
                        editor.putString("email", inputEmail.getText().toString());
                        editor.putString("name", inputName.getText().toString());
                        editor.putString("phone", inputNumber.getText().toString());
                        editor.putString("UserAddress", inputPermanentAddress.getText().toString());
                        editor.putString("country",selectedcountry);
                        editor.putString("state",selectedstate);
                        editor.putString("city",selectedcity);

                        editor.putBoolean("isLogin", true);
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    _progressDialog.dismiss();

                    new FileAsync().execute("registerGCM");

                }
                else
                {
                    // Any response without "token" is reported with the incorrect-password
                    // message, including the default failure text.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DonorRegistration.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.incorrectpasswordmessage));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    _progressDialog.dismiss();
                }

            } else if (result.equals("registerGCM")) {
                // The upload response is handed to utils whatever it says. No success check is
                // made before navigating.
                System.out.println(TAG + "" + webAPIResponse);
                _progressDialog.dismiss();
                utils.storeServerResForGCM(webAPIResponse);

                SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(DonorRegistration.this);
                SharedPreferences.Editor mySPEditior = mySharedPreferences.edit();
                mySPEditior.putString("layout", "chooseblood");
                // Writes "DONOR" to this preference for either role. The extra passed to
                // ChooseBloodGroup keeps the screen's own identification.
                mySPEditior.putString("UserIdentification", "DONOR");
                mySPEditior.commit();

                Intent intent = new Intent(DonorRegistration.this, ChooseBloodGroup.class);
                intent.putExtra("UserIdentification", userIdentification);
                intent.putExtra("Registered", "registered");
                // Brings an existing ChooseBloodGroup instance forward instead of stacking a new
                // one. This screen then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Reloads the blood group and donation date every time the screen returns to the front, so
     * choices made in ChooseBloodGroup and DonationDate show up here.
     */
    @Override
    protected void onResume() {

        System.out.println("On Resume called..");

        super.onResume();

        hitServerMethods = new HitServerMethods(DonorRegistration.this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing "layout" preference reads as "", which takes the else branch below.
        blood_group = preferences.getString("layout", "");
        layout_date = preferences.getString("layout_date", "");

        System.out.println("blood_group:...."+blood_group);
        System.out.println("layout_date:...."+layout_date);

        System.out.println("userIdentification:...."+userIdentification);


        // Example: a "layout" value of "selectblood" shows the Choose text. A value such as ""
        // replaces userBloodGroup and shows the your-blood-group label followed by that value; at
        // registration that value matches no group and maps to 0.
        if(blood_group.equals("selectblood"))
        {
            bloodgroup.setText(getResources().getString(R.string.Choose));
        }
        else
        {
            userBloodGroup=blood_group;
            bloodgroup.setText(getResources().getString(R.string.Yourbloodgroup) + " " + userBloodGroup);
            imggroup.setBackgroundResource(R.drawable.unit_icon);
            bloodgroup.setError(null);
        }

        // "selectblood" restores the default label. Any other stored value, "" included, is passed
        // through covertdate for display.
        if (layout_date.equals("selectblood")) {
            lastblooddonated.setText(getString(R.string.lastblooddonated));
        } else {

            String converteddate = hitServerMethods.covertdate(layout_date);

            System.out.println("converteddate"+converteddate);
            lastblooddonated.setText(converteddate);
        }
    }

    /**
     * Parses a JSON array of objects, each with "name" and "id", into GetCountryModel lists for
     * the tags "country", "State" and "City". The tag match is case-sensitive. A parse error is
     * printed and leaves that spinner as it was.
     */
    @Override
    public void onTaskComplete(String result, String tag) {

        if (tag.equals("country")) {

            try {
                System.out.println("tag 1: of server:" + tag);
                System.out.println("resut: of server:" + result);


                JSONArray middleObject = new JSONArray(result);

                for (int i = 0; i < middleObject.length(); i++) {

                    JSONObject curr = middleObject.getJSONObject(i);

                    GetCountryModel gcm = new GetCountryModel();
                    gcm.setCountry(curr.getString("name"));
                    gcm.setId(curr.getString("id"));
                    // Entries are appended; this branch does not clear countryFromServer.
                    countryFromServer.add(gcm);
                }

                System.out.println("countryFromServer:.." + countryFromServer.size());

                // The list is sorted by name before the adapter is built, so adapter positions
                // match countryFromServer indexes for getIndex. Selecting "INDIA" then fires the
                // country listener, which fetches states.
                Collections.sort(countryFromServer, GetCountryModel.COMPARE_BY_Country);

                GetAllCountryListAdapter c = new GetAllCountryListAdapter(context, countryFromServer);
                countryaddress.setAdapter(c);
                countryaddress.setSelection(getIndex(countryaddress, "INDIA"));


            } catch (JSONException e) {
                System.out.println("Error in service:.." + e.getMessage());
            }

        }

        // The country listener clears stateFromServer before each fetch, so this list holds only
        // the new country's states.
        if (tag.equals("State")) {

            try {
                System.out.println("tag 2: of server:" + tag);
                System.out.println("resut: of server:" + result);

                JSONArray middleObject = new JSONArray(result);

                for (int i = 0; i < middleObject.length(); i++) {

                    JSONObject curr = middleObject.getJSONObject(i);

                    GetCountryModel gsm = new GetCountryModel();
                    gsm.setCountry(curr.getString("name"));
                    gsm.setId(curr.getString("id"));
                    stateFromServer.add(gsm);

                }

                Collections.sort(stateFromServer, GetCountryModel.COMPARE_BY_Country);


                // The placeholder is inserted after sorting so that it stays at index 0. Its name
                // is what the submit check compares against.
                GetCountryModel gsmone = new GetCountryModel();

                gsmone.setCountry("Select");
                gsmone.setId("0");

                stateFromServer.add(0,gsmone);


                GetAllCountryListAdapter cm = new GetAllCountryListAdapter(context, stateFromServer);
                stateaddress.setAdapter(cm);

                // Normally 0, the placeholder's position. Selecting it counts as the first state
                // selection and does not fetch cities.
                int pos=getstateIndex(stateaddress,"Select");

                System.out.println("pos:.."+pos);
                stateaddress.setSelection(pos);

            } catch (JSONException e) {
                System.out.println("Error in service:.." + e.getMessage());
            }

        }

        // There is no placeholder here. Setting the adapter normally selects the first sorted
        // city, which fires the city listener and fills selectedcity.
        if (tag.equals("City")) {

            try {
                System.out.println("tag 3: of server:" + tag);
                System.out.println("resut: of server:" + result);

                JSONArray middleObject = new JSONArray(result);

                for (int i = 0; i < middleObject.length(); i++) {

                    JSONObject curr = middleObject.getJSONObject(i);

                    GetCountryModel gsm = new GetCountryModel();
                    gsm.setCountry(curr.getString("name"));
                    gsm.setId(curr.getString("id"));
                    cityFromServer.add(gsm);

                }

                System.out.println("cityFromServer:.."+cityFromServer.size());

                Collections.sort(cityFromServer, GetCountryModel.COMPARE_BY_Country);
                GetAllCountryListAdapter cm = new GetAllCountryListAdapter(context, cityFromServer);
                cityaddress.setAdapter(cm);

            } catch (JSONException e) {
                System.out.println("Error in service:.." + e.getMessage());
            }

        }

    }

    /**
     * Scans as many countryFromServer entries as the spinner reports and returns the last index
     * whose name equals myString exactly. It returns 0 when none matches, so an absent "INDIA"
     * falls back to the first country.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index=0;

        for (int i=0;i<spinner.getCount();i++)
        {

            if (countryFromServer.get(i).getCountry().equals(myString)) {
                index = i;
            }

        }
        return index;
    }

    /**
     * Reads stateFromServer rather than the spinner. It returns the last index named myString, or
     * 0 if there is none.
     */
    private int getstateIndex(Spinner spinner, String myString)
    {
        int index=0;

        for (int i=0;i<stateFromServer.size();i++)
        {

            GetCountryModel gsm=new GetCountryModel();
            gsm=stateFromServer.get(i);
            System.out.println("item value:.."+gsm.getCountry());

            if (gsm.getCountry().equals(myString))
            {
                index = i;
            }

        }
        return index;
    }

    /**
     * Accepts only ASCII letters, digits and spaces, anchored over the whole string. Example: "Ann
     * Lee 2" passes and "Anne-Marie" fails. An empty string also matches.
     */
    public boolean isValidAlphabet(String target) {

        String pattern = "^[a-zA-Z0-9 ]*$";
        return target.matches(pattern);
    }
}
