/*
 * Collects a name, email address and phone number for a new account, styles the screen from the
 * "UserIdentification" intent extra, and checks each field when it loses or gains focus and again
 * on submit. A valid submit starts a chain of FileAsync tasks on this activity. Each task's
 * onPostExecute starts the next one: "registration", then "login" with the same email and the
 * generated password, then "registerGCM". The chain ends by opening ChooseBloodGroup. The tasks
 * share the _progressDialog field, the form's EditTexts and the default SharedPreferences, which
 * receive user_id, token, the contact fields and the stored user type.
 */
package blood.donor.activities;

import android.accounts.AccountManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.gcm.Utils;
import blood.donor.util.AppFonts;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverRegistration extends Activity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate, so that dialog listeners inside FileAsync can start
	 * HomePage and finish the activity through it.
	 */
	Context context;
	private Button btnSubmitDonorDetail;

	/**
	 * Prefix for the line printed with the server's reply when the "registerGCM" step finishes.
	 */
	static final String TAG = "GCM- ";

    Address address;

	HitServerMethods hitServerMethods;
	InternetConnectionCheker internetConnectionCheker;
	
	private EditText inputEmail;
	private EditText inputNumber;
	private TextView txtUserBloodGroup;
	private TextView txtBloodGroupOneLinner;
	private Typeface typeFaceFlamaBook;
	private String userBloodGroup;
	private String bloodGroupSlogan;
	private RelativeLayout relativeLayoutHeader;
	private RelativeLayout relativeLayoutBottom;
	private ImageView imgPoweredBy;
	private ImageView imgName;
	private ImageView imgEmail;
	private RelativeLayout backToMainPage;	
	private ImageView numberlabel;
	private Button btnBackArrow;
	
		Utils utils;
		String regId;
		public static final String REG_ID = "regId";
		AccountManager mAccountManager;
		String blood_group = "";
		String set_date = "";
		SharedPreferences preferences;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receiver_registration);
		context = this;

        // Utils is created before the registration attempt below and is used again by the
        // "registerGCM" task, so it must exist before any FileAsync runs.
        utils = new Utils(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			// regId is null on every new instance, so registerGCM runs once per onCreate. Any
			// exception is printed and swallowed, which leaves regId null and lets the screen
			// still load.
			if (TextUtils.isEmpty(regId)) {
                regId = utils
						.registerGCM();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		typeFaceFlamaBook = AppFonts
				.getFont(getApplicationContext(), "flama-book.ttf");

		// The three extras come from the launching screen. "UserIdentification" is compared to
		// "DONOR" and "RECIVER" below; any other value keeps the layout's own backgrounds.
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
		
		numberlabel = (ImageView) findViewById(R.id.numberlabel);
		

		txtBloodGroupOneLinner.setText(getResources().getString(
				R.string.Register));

		inputName = (EditText) findViewById(R.id.username);
		inputName.setTypeface(typeFaceFlamaBook);

		inputEmail = (EditText) findViewById(R.id.useremail);
		inputEmail.setTypeface(typeFaceFlamaBook);

		inputNumber = (EditText) findViewById(R.id.usernumber);
		inputNumber.setTypeface(typeFaceFlamaBook);

		imgName = (ImageView) findViewById(R.id.namelabel);
		imgEmail = (ImageView) findViewById(R.id.emaillabel);

		relativeLayoutHeader = (RelativeLayout) findViewById(R.id.header);
		relativeLayoutBottom = (RelativeLayout) findViewById(R.id.mainheader);

		imgPoweredBy = (ImageView) findViewById(R.id.poweredby);

		backToMainPage = (RelativeLayout) findViewById(R.id.backtogamemain);

		// Keeps the keyboard closed on entry. This matters because the layout listener below
		// restyles the bottom area whenever the keyboard is open.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (userIdentification.equals("DONOR")) {
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
			relativeLayoutBottom.setBackgroundResource(R.drawable.detail_bg);
			btnSubmitDonorDetail.setBackgroundResource(R.drawable.submit);
		} else if (userIdentification.equals("RECIVER")) {
			relativeLayoutHeader
					.setBackgroundResource(R.drawable.head_green_bg);
			relativeLayoutBottom
					.setBackgroundResource(R.drawable.detail_green_bg);
			btnSubmitDonorDetail.setBackgroundResource(R.drawable.submit_green);
		}

		// Hide the bottom artwork while the soft keyboard takes up the screen
		final ViewTreeObserver observer = relativeLayoutBottom.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The gap is the root view's height minus this layout's height in pixels. For
				// example, a 1920 px root with a 1200 px layout gives 720, which is read as the
				// keyboard being open.
				int heightDiff = relativeLayoutBottom.getRootView().getHeight() - relativeLayoutBottom.getHeight();
				// The 100 px threshold absorbs small layout differences. Only a larger gap
				// switches to a plain white background and hides the powered-by image, and a
				// smaller one restores the themed artwork.
				if (heightDiff > 100) {
					relativeLayoutBottom.setBackgroundResource(R.color.white);
					imgPoweredBy.setVisibility(View.GONE);
				} else {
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

		internetConnectionCheker = new InternetConnectionCheker(this);

		// allow network calls on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Applies to the main thread for the rest of the process, not only to this screen.
		StrictMode.setThreadPolicy(policy);

		// *********************************** Validations Code - Start**********************************************************
		
		inputNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Typing clears a shown error and puts back the normal phone icon. The red icon
                // only returns when a focus check or a submit flags the field again.
                if (s != null && s.length() > 0) {
                    if (inputNumber.getError() != null) {
                        inputNumber.setError(null);
                        numberlabel.setBackgroundResource(R.drawable.phon_icon);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		
		// Same pattern as the phone watcher: the first keystroke after an error clears it and
		// restores the normal name icon.
		inputName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s != null && s.length() > 0) {
					if (inputName.getError() != null) {
						inputName.setError(null);
						imgName.setBackgroundResource(R.drawable.name_icon);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same pattern for email: the error is cleared and the normal email icon returns as soon
		// as any text is present.
		inputEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s != null && s.length() > 0) {
					if (inputEmail.getError() != null) {
						inputEmail.setError(null);
						imgEmail.setBackgroundResource(R.drawable.email_icon);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Trimming happens only when focus leaves. The check after it runs on both focus
				// gain and loss, so an invalid name is flagged again when the user re-enters the
				// field.
				if (!hasFocus) {
					inputName.setText(inputName.getText()
							.toString().trim());
				}
				if (inputName
								.getText().toString() != null
						&& !inputName
								.getText().toString().isEmpty()) {
					// Each pass tests the whole trimmed string rather than character j, so the
					// result equals one isValidAlphabet call. On failure the error is set and the
					// loop breaks at once.
					for (int j = 0; j < inputName
							.getText().toString().trim().length(); j++) {
						if (!isValidAlphabet(inputName
								.getText().toString().trim())) {
							inputName
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Namecanbealphanumericonly)
													+ "</font>"));
							imgName.setBackgroundResource(R.drawable.name_icon_r);
							break;
						}
					}
				}
			}
		});
		
		inputEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					inputEmail.setText(inputEmail
							.getText().toString().trim());
				}
				if (inputEmail
								.getText().toString() != null
						&& !inputEmail
								.getText().toString().isEmpty()) {
					if (inputEmail
							.getText().toString()
							.contains("@")
							&& inputEmail
									.getText().toString()
									.contains(".")) {
						// Leading and trailing spaces were trimmed on focus loss, so this scan
						// only catches spaces inside the address.
						for (int j = 0; j < inputEmail
								.getText().toString().length(); j++) {
							if (inputEmail
									.getText()
									.toString().charAt(j) == ' ') {
								inputEmail
										.setError(Html
												.fromHtml("<font color='black'>"
														+ getApplicationContext()
																.getResources()
																.getString(
																		R.string.Emailcanbealphanumericonly)
														+ "</font>"));
								imgEmail.setBackgroundResource(R.drawable.email_icon_r);
								break;
							}
						}
					} else {

						inputEmail
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenteravalidemailaddress)
												+ "</font>"));
					}
				}
			}
		});
		
		inputNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					inputNumber.setText(inputNumber
							.getText().toString().trim());
				}
				if (inputNumber
								.getText().toString() != null
						&& !inputNumber
								.getText().toString().isEmpty()) {

					// More than 9 characters means 10 or more, matching the >= 10 test on submit.
					// Only length and embedded spaces are checked; other characters are not
					// examined.
					if (inputNumber
							.getText().toString()
							.length() > 9) {

						if (inputNumber
										.getText().toString() != null
								&& !inputNumber
										.getText().toString()
										.isEmpty()) {
							System.out.println("number:..");
							for (int j = 0; j < inputNumber
									.getText().toString().length(); j++) {
								if (inputNumber
										.getText()
										.toString().charAt(j) == ' ') {
									inputNumber
											.setError(Html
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
					} else {
						// For example "12345" has length 5, so it gets the ten-digit error and the
						// red phone icon.
						inputNumber
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseentertendigitnumber)
												+ "</font>"));
						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
					}
				}
			}
		});

		// *********************************** Validations Code - End**********************************************************

		btnSubmitDonorDetail.setOnClickListener(this);
		btnBackArrow.setOnClickListener(this);
		imgPoweredBy.setOnClickListener(this);

	}

	// Go back to the home page
	@Override
	public void onBackPressed() {
		// After the default back handling, HomePage is started explicitly with the blood layout
		// and the "unregistered" flag, and this screen is finished.
		super.onBackPressed();

		Intent i = new Intent(this, HomePage.class);
		i.putExtra("layout", "blood");
		i.putExtra("UserIdentification", userIdentification);
		i.putExtra("Registered", "unregistered");
		startActivity(i);
		this.finish();
	}

	/******************************** OnClick Listener *****************************************************/

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.submitdonordetail) {

			// Connectivity is checked before any field, so when offline only the alert below
			// appears and no field errors are set.
			InternetConnectionCheker cd = new InternetConnectionCheker(this);
			if (cd.isConnectingToInternet()) {
				// Submit checks only emptiness, the '@' and '.' in the email, and the phone
				// length. The name pattern and space checks exist only in the focus listeners.
				if (!inputName.getText().toString().equals("")
						&& !inputEmail.getText().toString().equals("")
						&& !inputNumber.getText().toString().equals("")) {



					if (inputEmail
							.getText().toString()
							.contains("@")
							&& inputEmail
									.getText().toString()
									.contains(".")) {



						if (inputNumber
								.getText().toString()
								.length() >= 10) {

							// The "registration" action string drives both doInBackground and
							// onPostExecute, which continues the chain.
							new FileAsync().execute("registration");
						} else {

							inputNumber
									.setError(Html
											.fromHtml("<font color='black'>"
													+ getApplicationContext()
															.getResources()
															.getString(
																	R.string.Pleaseentertendigitnumber)
													+ "</font>"));
						}
					} else {

						inputEmail
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenteravalidemailaddress)
												+ "</font>"));
					}

				} else {

					// Each empty field is flagged independently, so several errors can show at
					// once.
					if (inputName.getText().toString()
							.equals("")) {
						imgName.setBackgroundResource(R.drawable.name_icon_r);
						inputName
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenterthename)
												+ "</font>"));
					}

					if (inputEmail.getText()
							.toString().equals("")) {
						imgEmail.setBackgroundResource(R.drawable.email_icon_r);
						inputEmail
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenteranemailaddress)
												+ "</font>"));
					}

					if (inputNumber
							.getText().toString()
							.equals("")) {

						numberlabel.setBackgroundResource(R.drawable.phon_icon_red);
						inputNumber
								.setError(Html
										.fromHtml("<font color='black'>"
												+ getApplicationContext()
														.getResources()
														.getString(
																R.string.Pleaseenternumber)
												+ "</font>"));
					}
					
					// This runs after the empty check, so an empty number (length 0) ends up with
					// the ten-digit message replacing "please enter number". A 7-character number
					// gets only this message.
					if (inputNumber
							.getText().toString()
							.length() <= 9) {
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

				}

			} else {
				// The OK button only closes the dialog; the form keeps its contents for another
				// try.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				// set alert dialog title
				alertDialogBuilder.setTitle(getResources().getString(
						R.string.attention));

				// set the message of the dialog box
				alertDialogBuilder.setMessage(getResources().getString(
						R.string.nointernetconnection));

				// set positive button
				alertDialogBuilder.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}

		} else if (v.getId() == R.id.backtogamemain) {

			// Both the back-to-main area and the arrow button lead to the same HomePage launch,
			// with the "unregistered" flag and the blood layout.
			Intent i = new Intent(this, HomePage.class);
			i.putExtra("UserIdentification", userIdentification);
			i.putExtra("Registered", "unregistered");
			i.putExtra("layout", "blood");
			startActivity(i);
			this.finish();
		} else if (v.getId() == R.id.arrow) {

			Intent i = new Intent(this, HomePage.class);
			i.putExtra("UserIdentification", userIdentification);
			i.putExtra("Registered", "unregistered");
			i.putExtra("layout", "blood");
			startActivity(i);
			this.finish();
		}
        else if (v.getId() == R.id.lastblooddonated)
        {

        }
		else if (v.getId() == R.id.poweredby) {

			// Opens the address held in a string resource in whatever app handles ACTION_VIEW for
			// it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.GraycellURL)));
			startActivity(browserIntent);
		}

	}

	private EditText inputName;
	private String userIdentification;
	/**
	 * Shared by every FileAsync in the chain. Each onPreExecute replaces it with a new dialog, so
	 * each task's onPostExecute must dismiss it before or while starting the next task.
	 */
	private ProgressDialog _progressDialog;
	// The new account's own password, sent with the registration and then used for its login.
	private final String registrationPassword = new BigInteger(130, new SecureRandom()).toString(32);

	/**
	 * Runs one network step per instance, chosen by params[0]. "registration" needs no other
	 * arguments, "login" needs the email in params[1] and the password in params[2], and
	 * "registerGCM" reads the saved token. Every instance starts with the default failure text.
	 * The password field above is a random 130-bit number written in base 32, so it is at most 26
	 * characters long and fixed for the life of this activity instance.
	 */
	class FileAsync extends AsyncTask<String, ArrayList<String>, String> {

		// HitServerMethods' failure text, kept when a call throws
		private String webAPIResponse = "Server not responding";

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the loading dialog is visible for
			// the whole network call.
			super.onPreExecute();
			_progressDialog = ProgressDialog.show(ReceiverRegistration.this,
					"", "Loading...");

		}

		@Override
		protected String doInBackground(String... params) {

			if (params[0].equals("registration")) {

				
				System.out.println("Service called..");
				
				if (txtUserBloodGroup.getText().toString().equals(getResources().getString(R.string.ao))) {

				} else if (txtUserBloodGroup.getText().toString()
						.equals(getResources().getString(R.string.aoo))) {

				} else if (txtUserBloodGroup.getText().toString()
						.equals(getResources().getString(R.string.a))) {

				} else if (txtUserBloodGroup.getText().toString()
						.equals(getResources().getString(R.string.aa))) {

				} else if (txtUserBloodGroup.getText().toString()
						.equals(getResources().getString(R.string.ab))) {

				} else if (txtUserBloodGroup.getText().toString()
						.equals(getResources().getString(R.string.abb))) {

				} else if (txtUserBloodGroup.getText().toString()
						.equals(getResources().getString(R.string.aab))) {

				} else if (txtUserBloodGroup.getText().toString()
						.equals(getResources().getString(R.string.aabb))) {

				}

				// Stored in the activity field here, whereas the "login" and "registerGCM"
				// branches use local instances.
				hitServerMethods = new HitServerMethods(
						ReceiverRegistration.this);
				try {
					// The location is sent as decimal strings read from HomePage's static
					// coordinates at the moment of the call. The email and password sent here are
					// reused unchanged by the "login" step.
					webAPIResponse = hitServerMethods.registerNewUser(
							inputEmail.getText().toString(), registrationPassword,
							inputName.getText().toString(), false, 0, inputNumber.getText()
									.toString(), "", "", "", "", "", "",
							String.valueOf(HomePage.currentLattitude), String
									.valueOf(HomePage.currentLongitude), "",
							"", true);

					Log.e("webAPIResponse Register", "" + webAPIResponse);
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (params[0].equals("login")) {

				

				HitServerMethods hitServerMethods = new HitServerMethods(
						ReceiverRegistration.this);
				try {
					// String.valueOf turns a null result into the text "null". That text has no
					// "token" in it, so onPostExecute shows the incorrect-password dialog.
					webAPIResponse = String.valueOf(hitServerMethods.loginUser(
							params[1], params[2],ReceiverRegistration.this));

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (params[0].equals("registerGCM")) {

				

				HitServerMethods hitServerMethods = new HitServerMethods(
						ReceiverRegistration.this);
				try {
					// The token read here was saved by the "login" step's onPostExecute. If the
					// key is missing, an empty string is sent.
					final SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(ReceiverRegistration.this);
					// Called before getRegId so that Utils has loaded the registration id it then
					// hands to the server.
					utils.getRegIdAndServerStatus();
					webAPIResponse = hitServerMethods.addGCMIDToServer(
							preferences.getString("token", ""),
							utils.getRegId());

					Log.e("webAPIResponse GCm", "" + webAPIResponse);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Returning the action name lets onPostExecute branch on the step that just ran, with
			// the reply itself held in webAPIResponse.
			return params[0];
		}

		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			InternetConnectionCheker cd = new InternetConnectionCheker(
					ReceiverRegistration.this);

			String user_id = "";

			// The reply is parsed for "id" before any error check. Failure text such as "Server
			// not responding" is not JSON, so parsing fails, user_id stays empty and nothing is
			// saved.
			if (result.equals("registration")) {

				try {
					JSONObject json = new JSONObject(webAPIResponse);
					user_id = json.getString("id");

					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(ReceiverRegistration.this);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("user_id", user_id);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("user_id in register:" + user_id);
				// The dialog is dismissed here for every registration outcome, before the branch
				// that may start the login task with its own dialog.
				_progressDialog.dismiss();
				// Compared to the default failure text. A connectivity check then picks between
				// the server-not-responding message and the no-internet message.
				if (webAPIResponse.equals("Server not responding")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ReceiverRegistration.this);

					// set alert dialog title
					alertDialogBuilder.setTitle(getResources().getString(
							R.string.attention));

					// set the message of the dialog box
					if (cd.isConnectingToInternet()) {
						alertDialogBuilder.setMessage(getResources().getString(
								R.string.servernotresponding));
					} else {
						alertDialogBuilder.setMessage(getResources().getString(
								R.string.nointernetconnection));
					}

					// set positive button
					alertDialogBuilder.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// Confirming leaves this screen for HomePage with no extras.
									Intent intent = new Intent(context,
											HomePage.class);
									context.startActivity(intent);
									((Activity) context).finish();
								}

							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

				}

				else if (webAPIResponse
						.contains("Please enter a unique email value.")) {

					// These two checks match substrings of the server's validation text. A
					// duplicate email or phone keeps the user on the form with the matching field
					// flagged.
					inputEmail
							.setError(Html
									.fromHtml("<font color='black'>"
											+ getApplicationContext()
													.getResources()
													.getString(
															R.string.Thisemailaddressisalreadyregistered)
											+ "</font>"));
				}

				else if (webAPIResponse
						.contains("Please enter a unique phone value.")) {

					inputNumber
							.setError(Html
									.fromHtml("<font color='black'>"
											+ getApplicationContext()
													.getResources()
													.getString(
															R.string.ThisPhoneNumberisalreadyregistered)
											+ "</font>"));
				}

				else {
					// Any response that matches none of the checks above counts as a successful
					// registration. The login then uses the same email and password that were
					// sent to registerNewUser.
					new FileAsync().execute("login",inputEmail
							.getText().toString(), registrationPassword);

				}

			} else if (result.equals("login")) {

				// A reply counts as a successful login whenever its text contains "token"
				// anywhere; parsing then reads the value under the "token" key.
				if (webAPIResponse.contains("token")) {
					try {
						System.out.println("user_id in login:" + user_id);
						JSONObject json = new JSONObject(webAPIResponse);
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(ReceiverRegistration.this);
						SharedPreferences.Editor editor = preferences.edit();

						// Every put goes to the same editor, and the commit chained after
						// putBoolean writes them all together. If parsing throws, none of them is
						// saved.
						editor.putString("register", "receiverregistered");
						editor.putString("token", json.getString("token"));
						
						editor.putString("email", inputEmail.getText().toString());
						editor.putString("name", inputName.getText().toString());
						editor.putString("phone", inputNumber.getText().toString());

						editor.putBoolean("isLogin", false).commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Dismissed before the "registerGCM" task shows its own dialog in
					// onPreExecute.
					_progressDialog.dismiss();
					new FileAsync().execute("registerGCM");
					
				} else {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ReceiverRegistration.this);
					alertDialogBuilder.setTitle(getResources().getString(
							R.string.attention));

					// set the message of the dialog box
					alertDialogBuilder.setMessage(getResources().getString(
							R.string.incorrectpasswordmessage));

					// set positive button
					alertDialogBuilder.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					_progressDialog.dismiss();

				}
			}
			else if (result.equals("registerGCM")) {
				// The final step ignores the content of the reply. It hands the reply to Utils and
				// always moves on to ChooseBloodGroup, whether or not the server call succeeded.
				System.out.println(TAG + webAPIResponse);
				_progressDialog.dismiss();
				utils
				.storeServerResForGCM(webAPIResponse);

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(ReceiverRegistration.this);
			SharedPreferences.Editor editor = preferences.edit();
			// The stored value is spelled "RECEIVER", unlike the "RECIVER" extra tested in
			// onCreate, so code reading either one must use the matching spelling.
			editor.putString("UserIdentification", "RECEIVER");
			editor.commit();

				Intent i = new Intent(ReceiverRegistration.this,
						ChooseBloodGroup.class);
				i.putExtra("UserIdentification", userIdentification);
				i.putExtra("Registered", "receiverregistered");
				// Brings an existing ChooseBloodGroup instance in this task to the front instead
				// of stacking a second one, and this screen then finishes.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();

			}

		}

	}

	// Letters, digits and spaces only
	public boolean isValidAlphabet(String target) {
		// Accepts only ASCII letters, digits and spaces, and also matches the empty string. For
		// example "abc 12" passes and "a-b" fails.
		String pattern = "^[a-zA-Z0-9 ]*$";
		return target.matches(pattern);
	}

	
}
