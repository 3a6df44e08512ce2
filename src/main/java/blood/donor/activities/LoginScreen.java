/*
 * Runs the donor sign-in screen and its password-recovery popup, and talks to the server through
 * the inner AsyncTask FileAsync. A valid login starts a "login" task, and its onPostExecute stores
 * the token and profile in the default SharedPreferences. It then starts a "registerGCM" task that
 * sends the push registration id together with that token. The result of that task decides the
 * donor or receiver role and opens ChooseBloodGroup. The recovery popup starts a "forgot" task
 * whose status string picks the message. All tasks share the one _progressDialog field: each task
 * shows it at the start and dismisses it when done.
 */
package blood.donor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import blood.donor.R;
import blood.donor.gcm.Utils;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

	public class LoginScreen extends Activity implements View.OnClickListener
	{
		private EditText inputEmail, passEditText;
		private Button btn;
		ImageView arrow, poweredby;
		private ImageView imgEmail, numberlabel;
		Context context;
		private String bloodGroupSlogan;
		/**
		 * Recovery popup; each tap on the recover area builds a fresh Dialog and stores it here,
		 * replacing the previous one.
		 */
		private static Dialog dialog;
		EditText dialogemail;
		private RelativeLayout rl;
		/**
		 * Set by every FileAsync.onPreExecute, so a newly started task overwrites the reference
		 * held for the one before it.
		 */
		private ProgressDialog _progressDialog;
		/**
		 * Assigned only in onCreate, so it is null when onCreate first checks it and registration
		 * is requested on every creation.
		 */
		String regId;
		Utils utils;
		long stTime;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			// Android accepts window features only before content is set, so this must precede
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);

			context = this;
			utils = new Utils(this);

			if (TextUtils.isEmpty(regId))
			{
				regId = utils.registerGCM();

				Log.d("RegisterActivity", "GCM RegId: " + regId);
			}

			rl = (RelativeLayout) findViewById(R.id.RecoverPassword);
			inputEmail = (EditText) findViewById(R.id.useremail);
			imgEmail = (ImageView) findViewById(R.id.emaillabel);
			numberlabel = (ImageView) findViewById(R.id.numberlabel);
			passEditText = (EditText) findViewById(R.id.userPassword);
			poweredby = (ImageView) findViewById(R.id.poweredby);
			btn = (Button) findViewById(R.id.submitdonordetail);
			arrow = (ImageView) findViewById(R.id.arrow);

			// The extra key is read exactly as spelled; the value is null if absent. It is stored
			// only when the user turns out to be a donor.
			bloodGroupSlogan = getIntent().getStringExtra("BloodGrouSlogan");

			// The listener set on btn here is replaced by submit(), because a View keeps a single
			// OnClickListener; only arrow and poweredby reach this activity's onClick.
			arrow.setOnClickListener(this);
			btn.setOnClickListener(this);
			poweredby.setOnClickListener(this);

			inputEmail.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Typing into a field that shows an error clears that error and restores the
					// normal icon. The errors come from the focus check or from submit().
					if (s != null && s.length() > 0)
					{
						if (inputEmail.getError() != null)
						{
							inputEmail.setError(null);
							imgEmail.setBackgroundResource(R.drawable.email_icon);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			passEditText.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (s != null && s.length() > 0)
					{
						if (passEditText.getError() != null)
						{
							passEditText.setError(null);
							numberlabel.setBackgroundResource(R.drawable.pass_icon);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			inputEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus)
					{
						inputEmail.setText(inputEmail.getText().toString().trim());

					}

					if (inputEmail.getText().toString().trim() == null || inputEmail.getText().toString().trim().isEmpty())
					{
					}
					else if (inputEmail.getText().toString().trim().contains("@") && inputEmail.getText().toString().trim().contains("."))
					{
						// After trimming, any space found is an inner one; the first one sets the
						// error and stops the scan.
						for (int j = 0; j < inputEmail.getText().toString().length(); j++)
						{
							if (inputEmail.getText().toString().trim().charAt(j) == ' ')
							{
								inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Emailcanbealphanumericonly) + "</font>"));
								imgEmail.setBackgroundResource(R.drawable.email_icon_r);
								break;
							}
						}
					}

					else
					{
						inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidemailaddress) + "</font>"));
						imgEmail.setBackgroundResource(R.drawable.email_icon_r);
					}

				}
			});

			passEditText.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			// The order matters: submit() must run after the btn listener at 88 so that its
			// listener is the one kept.
			submit();
			recover();
		}

		/**
		 * Wires the recover area so that each tap inflates forgot_pop into a new dialog. Its send
		 * button validates the email and starts a "forgot" task.
		 */
		public void recover()
		{
			rl.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(R.layout.forgot_pop, null);
					dialog = new Dialog(LoginScreen.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.setContentView(popupView);

					// Errors and red icons on the login fields are reset before the popup appears.
					inputEmail.setError(null);
					imgEmail.setBackgroundResource(R.drawable.email_icon);
					passEditText.setError(null);
					numberlabel.setBackgroundResource(R.drawable.pass_icon);
					dialog.show();

					// to close the dialog box
					Button btn = (Button) dialog.findViewById(R.id.close);
					btn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});

					// Reassigned each time the popup opens; the "forgot" result branch clears the
					// field held here.
					dialogemail = (EditText) dialog.findViewById(R.id.useremailll);
					Button btn1 = (Button) dialog.findViewById(R.id.submitdonordialogbox);
					btn1.setOnClickListener(new View.OnClickListener()
					{
						@SuppressLint("NewApi")
						public void onClick(View v)
						{

							final InternetConnectionCheker internetConnectionCheker = new InternetConnectionCheker(LoginScreen.this);

							// Without connectivity, only an alert appears and no request is made.
							if (internetConnectionCheker.isConnectingToInternet())
							{
								// Blank-after-trim input gets the empty-email error. Any other
								// text reaches the shape test, which needs only "@" and "."; the
								// email is sent untrimmed.
								if (dialogemail.getText().toString().trim().equals(""))
								{
									dialogemail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteranemailaddress) + "</font>"));
								}
								else if (!dialogemail.getText().toString().equals(""))
								{
									if (dialogemail.getText().toString().contains("@") && dialogemail.getText().toString().contains("."))
									{
										String em = dialogemail.getText().toString();

										// FileAsync arguments are the action name first, then that
										// action's data.
										new FileAsync().execute("forgot", em);

									}
									else
									{

										dialogemail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidemailaddress) + "</font>"));
									}
								}
							}
							else
							{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
								alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
								alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
								alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
									}
								});
								alertDialogBuilder.create().show();
							}

						}
					});
				}
			});
		}

		/**
		 * Installs the login button's handler, which validates both fields and starts a "login"
		 * task when both are usable.
		 */
		@SuppressLint("NewApi")
		public void submit()
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					final InternetConnectionCheker internetConnectionCheker = new InternetConnectionCheker(LoginScreen.this);

					if (internetConnectionCheker.isConnectingToInternet())
					{

						if (!passEditText.getText().toString().trim().equals("") && !inputEmail.getText().toString().trim().equals(""))
						{
							// called asynctask to hit the service for login
							if (inputEmail.getText().toString().trim().contains("@") && inputEmail.getText().toString().trim().contains("."))
							{
								// The credentials are sent untrimmed, although the checks above
								// use trimmed text.
								String uname = inputEmail.getText().toString();
								String passwd = passEditText.getText().toString();
								stTime = System.currentTimeMillis();

								// execute returns at once; the result is delivered later to
								// onPostExecute on the main thread.
								new FileAsync().execute("login", uname, passwd);
								long elapsedTime = System.currentTimeMillis() - stTime;
								System.out.println("total timecount " + elapsedTime);
							}
							else
							{
								inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteravalidemailaddress) + "</font>"));
								imgEmail.setBackgroundResource(R.drawable.email_icon_r);
							}


						}
						if (passEditText.getText().toString().trim().equals(""))
						{
							passEditText.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenterpassword) + "</font>"));
							numberlabel.setBackgroundResource(R.drawable.pass_icon_r);
						}

						if (inputEmail.getText().toString().trim().equals(""))
						{
							inputEmail.setError(Html.fromHtml("<font color='black'>" + getApplicationContext().getResources().getString(R.string.Pleaseenteranemailaddress) + "</font>"));
							imgEmail.setBackgroundResource(R.drawable.email_icon_r);
						}


					}
					else
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
						alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
						alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
						alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
							}
						});
						alertDialogBuilder.create().show();
					}

				}
			});
		}

		/**
		 * Back always goes to HomePage and closes this screen, instead of returning to whatever
		 * was below it.
		 */
		@Override
		public void onBackPressed()
		{
			Intent intent = new Intent(LoginScreen.this, HomePage.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.arrow)
			{

				Intent intent = new Intent(LoginScreen.this, HomePage.class);
				startActivity(intent);
				finish();
			}
			else if (v.getId() == R.id.poweredby)
			{
				// Opens the URL held in a string resource with whatever app handles ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.GraycellURL)));
				startActivity(browserIntent);

			}
		}

		/**
		 * params[0] names the action ("login", "forgot" or "registerGCM"), and doInBackground
		 * returns it so onPostExecute can branch. The server reply is kept in this instance's
		 * webAPIResponse, which stays null if a caught exception occurs before it is assigned.
		 */
		class FileAsync extends AsyncTask<String, ArrayList<String>, String>
		{

			private String webAPIResponse;

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// The progress dialog is shown at the start of every action and must be dismissed
				// in each result branch.
				_progressDialog = ProgressDialog.show(LoginScreen.this, "", "Loading...");
			}

			@Override
			protected String doInBackground(String... params)
			{
				SharedPreferences preferences = null;

				// Each branch creates its own HitServerMethods. Network and JSON exceptions are
				// only printed, so the task still returns its action name.
				if (params[0].equals("login"))
				{
					HitServerMethods hitServerMethods = new HitServerMethods(LoginScreen.this);
					try
					{
						long requestStartTime = System.currentTimeMillis();
						String username = params[1];
						String pass = params[2];
						Log.d("login_params ", username);
						webAPIResponse = String.valueOf(hitServerMethods.loginUser(username, pass, LoginScreen.this));
						long r_time = System.currentTimeMillis() - requestStartTime;
						System.out.println("response  timecount" + r_time);

						Log.e("webAPIResponse Login", "" + webAPIResponse.contains("token"));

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
				else if (params[0].equals("forgot"))
				{
					HitServerMethods hitServerMethods = new HitServerMethods(LoginScreen.this);
					try
					{
						preferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
						String em = params[1];
						Log.d("forgot email ", "" + em);
						// Sends the stored token, or "" if no login has stored one yet.
						webAPIResponse = String.valueOf(hitServerMethods.forgotUser(em, preferences.getString("token", "")));
						Log.e("webAPIResponse forgot", "" + webAPIResponse);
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
				else if (params[0].equals("registerGCM"))
				{
					HitServerMethods hitServerMethods = new HitServerMethods(LoginScreen.this);
					try
					{
						preferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
						// Refreshes the id and status before getRegId is read. The token read here
						// was committed by the login branch before this task started.
						utils.getRegIdAndServerStatus();
						webAPIResponse = hitServerMethods.addGCMIDToServer(preferences.getString("token", ""), utils.getRegId());
						Log.e("webAPIResponse GCm", "" + webAPIResponse);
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

				// Returns the action regardless of success; the outcome is judged from
				// webAPIResponse.
				return params[0];
			}

			protected void onProgressUpdate(String... progress)
			{
			}

			@Override
			protected void onPostExecute(String action)
			{
				SharedPreferences preferences = null;

				final InternetConnectionCheker internetConnectionCheker = new InternetConnectionCheker(LoginScreen.this);

				String user_id = "";
				// Success is detected only by the substring "token" anywhere in the reply. The
				// reply is then parsed as JSON, and its "user" value is taken as a string and
				// parsed again as an object.
				if (action.equals("login"))
				{
					if (webAPIResponse != null && webAPIResponse.contains("token"))
					{
						try
						{

							System.out.println("user_id in login:" + user_id);
							JSONObject jsonObject = new JSONObject(webAPIResponse);
							String user = jsonObject.getString("user");
							JSONObject data = new JSONObject(user);

							preferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
							SharedPreferences.Editor editor = preferences.edit();

							// getString throws for any missing key, so one absent profile field
							// lands in the catch below before commit and nothing is saved.
							editor.putString("token", jsonObject.getString("token"));

							editor.putString("bloodGroup", data.getString("blood_group"));
							editor.putString("email", data.getString("email"));
							editor.putString("name", data.getString("name"));
							editor.putString("phone", data.getString("phone"));
							editor.putString("user_id", data.getString("id"));
							editor.putString("city", data.getString("city"));
							editor.putString("state", data.getString("state"));
							editor.putString("country", data.getString("country"));
							editor.putString("UserAddress", data.getString("address_1"));
							editor.putString("u_zip", data.getString("zip"));
							editor.putString("wiling", data.getString("willing_to_donate"));
							// commit writes synchronously, so the token is stored before the
							// registerGCM task started below reads it.
							editor.commit();

							editor.putString("user_id", data.getString("id"));

							Log.e("token", "stored");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							System.out.println("error:.." + e.getMessage());
							// A response without its user stores nothing and logs no one in.
							_progressDialog.dismiss();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
							alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
							alertDialogBuilder.setMessage(getResources().getString(R.string.servernotresponding));
							alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), null);
							alertDialogBuilder.create().show();
							return;
						}

						// Dismissed first: the next task's onPreExecute puts its own dialog in
						// _progressDialog.
						_progressDialog.dismiss();
						// send the GCM registration id to the server now that a token exists
						new FileAsync().execute("registerGCM");

					}
					else
					{
						// Both fields are cleared. The message depends on connectivity at this
						// moment: when online, the failure is reported as a wrong password.
						inputEmail.setText("");
						passEditText.setText("");
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
						alertDialogBuilder.setTitle(getResources().getString(R.string.attention));

						if (internetConnectionCheker.isConnectingToInternet())
						{
							alertDialogBuilder.setMessage(getResources().getString(R.string.incorrectpasswordmessage));
						}
						else
						{
							alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
						}
						alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
							}
						});
						alertDialogBuilder.create().show();
						_progressDialog.dismiss();
					}
				}

				// The reply is compared as a status string: "401" means unregistered and "204"
				// means the email was sent. Any other value shows no message, and only the
				// progress dialog closes; the recovery popup stays open in every case.
				if (action.equals("forgot"))
				{
					dialogemail.setText("");
					if (internetConnectionCheker.isConnectingToInternet())
					{
						if ("401".equals(webAPIResponse))
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
							alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
							alertDialogBuilder.setMessage(getResources().getString(R.string.Thisemailaddresshasnotbeenregistered));
							alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
								}
							});
							alertDialogBuilder.create().show();
							_progressDialog.dismiss();
						}
						else if ("204".equals(webAPIResponse))
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
							alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
							alertDialogBuilder.setMessage(getResources().getString(R.string.Wehavesentemail));
							alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
								}
							});
							alertDialogBuilder.create().show();
							_progressDialog.dismiss();

						}
					}
					else
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginScreen.this);
						alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
						alertDialogBuilder.setMessage(getResources().getString(R.string.nointernetconnection));
						alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
							}
						});
						alertDialogBuilder.create().show();
						_progressDialog.dismiss();
					}
					_progressDialog.dismiss();
				}
				else if (action.equals("registerGCM"))
				{
					System.out.println(webAPIResponse);
					_progressDialog.dismiss();
					utils.storeServerResForGCM(webAPIResponse);

					preferences = PreferenceManager.getDefaultSharedPreferences(LoginScreen.this);
					SharedPreferences.Editor editor = preferences.edit();

					Intent intent = new Intent(LoginScreen.this, ChooseBloodGroup.class);
					String val = preferences.getString("wiling", "");
					System.out.println("val:.." + val);

					if (val.equals("false"))
					{
						System.out.println("val:..1");
						// Receivers are saved with isLogin false, while donors below get true.
						// Both roles use the "chooseblood" layout key.
						editor.putBoolean("isLogin", false);
						editor.putString("layout", "chooseblood");

						intent.putExtra("UserIdentification", "RECIVER");
						intent.putExtra("Registered", "receiverregistered");
						intent.putExtra("register", "receiverregistered");

						editor.putString("Registered", "receiverregistered");
						editor.putString("register", "receiverregistered");
						editor.commit();
					}
					else
					{
						System.out.println("val:..2");
						editor.putBoolean("isLogin", true);
						editor.putString("layout", "chooseblood");
						// Saves the slogan passed in the launch intent, which may be null.
						editor.putString("bloodGroupSlogan", bloodGroupSlogan);

						editor.putString("Registered", "registered");
						editor.putString("register", "registered");
						editor.commit();

						intent.putExtra("Registered", "registered");
						intent.putExtra("register", "registered");

						intent.putExtra("UserIdentification", "DONOR");
					}
					// REORDER_TO_FRONT brings an existing ChooseBloodGroup forward instead of
					// stacking a new one. finish then removes the login screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();

				}

			}
		}
	}
