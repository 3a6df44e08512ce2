/*
 * Lets a logged-in user send a subject and description as feedback. The click handler checks the
 * saved login token and both text fields, then starts FileAsync. FileAsync reads the shared sub,
 * des and userID fields on a background thread, calls HitServerMethods.sendFeedback and keeps the
 * reply in webAPIResponse. onPostExecute picks a dialog from that reply, and the dialog may move
 * on to HomePage or ContactUs. The progress dialog lives in an activity field, shown in
 * onPreExecute and dismissed in onPostExecute.
 */
package blood.donor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import blood.donor.activities.HomePage;
import blood.donor.util.AsyncTaskCompleteListener;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class Feedback extends Activity implements
		AsyncTaskCompleteListener {
	RelativeLayout send;
	ImageView back;
	EditText ed_sub,ed_des;
	String sub,des;
	private ProgressDialog _progressDialog;
	SharedPreferences preferences;
	String token,userID;
	Context mcon;
	InternetConnectionCheker internet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty token marks a user who is not logged in. It is read once here, so a login made
		// while this screen stays open is not seen by the click handler.
		token=preferences.getString("token", "");
		userID = preferences.getString("user_id", "");
		System.out.println("userID"+userID);
		mcon=Feedback.this;
		internet=new InternetConnectionCheker(mcon);
		send = (RelativeLayout) findViewById(R.id.submit);
		ed_sub = (EditText) findViewById(R.id.ed_sub);
		ed_des = (EditText) findViewById(R.id.ed_description);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login check comes first, so the text fields are only read and validated for
				// a logged-in user.
				if(token.equals("")){
					Toast.makeText(Feedback.this, getResources().getString(R.string.pleaseloginfirst), Toast.LENGTH_LONG).show();
				}else{
				sub=ed_sub.getText().toString();
				des=ed_des.getText().toString();
				if(sub.equals("")){
					Toast.makeText(Feedback.this, getResources().getString(R.string.Pleaseentersubject), Toast.LENGTH_LONG).show();
				}else if(des.equals("")){
					Toast.makeText(Feedback.this, getResources().getString(R.string.PleaseenterDescription), Toast.LENGTH_LONG).show();
				}else{
					// "feedback" is the only action doInBackground acts on; any other string would
					// send nothing and leave webAPIResponse null.
					new FileAsync().execute("feedback");
				}
				}
			}
		});
	}/************* End onCreate() *************/
	
	class FileAsync extends AsyncTask<String, String, String> {
		/**
		 * Set only by the background call. It stays null when that call throws, and onPostExecute
		 * treats null as the server not responding.
		 */
		private String webAPIResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_progressDialog = ProgressDialog.show(Feedback.this, "",getResources().getString(R.string.Loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// The token sent is read again from preferences at run time, not taken from the token
			// field checked in the click handler.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(Feedback.this);
			HitServerMethods methods = new HitServerMethods(Feedback.this);
			
			if (params[0].equals("feedback")) {
				try {
					
					webAPIResponse = methods.sendFeedback(sub,des,userID,
							preferences.getString("token", ""));
					System.out.println("feedback Response:.." + webAPIResponse);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			
			// The returned action name is not used by onPostExecute, which reads webAPIResponse
			// instead.
			return params[0];
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

			
			// The response is compared with the literals "Server not responding" and "200"; no
			// response at all counts as the former. Anything else counts as failure, and the user
			// stays on this screen.
			if (webAPIResponse == null || webAPIResponse.equals("Server not responding")) {
				// Only this dialog is not cancelable, so the user must press OK, which leaves for
				// HomePage and finishes this activity.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Feedback.this);
				// set title
				alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
				// set dialog message
				alertDialogBuilder
						.setMessage(getResources().getString(R.string.servernotresponding))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent in = new Intent(Feedback.this,HomePage.class);
										startActivity(in);
										finish();
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}
			else if(webAPIResponse.equals("200")){
				// On success, OK opens ContactUs and finishes this activity, while cancelling the
				// dialog keeps the user here.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Feedback.this);
				// set title
				alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
				// set dialog message
				alertDialogBuilder
						.setMessage(getResources().getString(R.string.Feedbacksharedsuccessfully))
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent in = new Intent(Feedback.this,ContactUs.class);
										startActivity(in);
										finish();
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
				_progressDialog.dismiss();
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Feedback.this);
				// set title
				alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
				// set dialog message
				alertDialogBuilder
						.setMessage(getResources().getString(R.string.Notabletosharefeedback))
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									// After a failure, OK only closes the dialog, leaving the
									// entered subject and description in place for another try.
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
				_progressDialog.dismiss();
			}
			
			
				// Runs for every branch. The null or not-responding branch relies on this call
				// alone to close the progress dialog.
				_progressDialog.dismiss();
			
		}
		
	}
	/**
	 * The listener callbacks are empty because this screen gets its result from FileAsync, not
	 * from a listener.
	 */
	@Override
	public void onTaskComplete(List<HashMap<String, String>> result, String from) {
		
		
	}

	@Override
	public void onTaskComplete(String result) {
		
		
	}

	@Override
	public void onTaskComplete(String result, String from) {
		
		
	}

	/************* Start onBackPressed() Method *************/
	@Override
	public void onBackPressed() {
 		// Back always opens ContactUs and finishes this activity, rather than returning to
 		// whatever screen opened it.
 		super.onBackPressed();
 		Intent intent = new Intent(Feedback.this, ContactUs.class);
		startActivity(intent);
		finish();
	}
}
