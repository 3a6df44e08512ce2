/*
 * Runs one HTTP POST off the UI thread. The URL is the first execute argument and the form-encoded
 * body is the name-value list given to the constructor. The response body text goes to the
 * listener once the request ends.
 */
package blood.donor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import blood.donor.util.AsyncTaskCompleteListener;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CallMobileAPI extends AsyncTask<String, Void, String> {

	AsyncTaskCompleteListener callback;
	Context context;
	ProgressDialog mProgressDialog;
	List<NameValuePair> param;

	/**
	 * The param list is kept and only encoded when doInBackground runs, so changes made to it
	 * before execute still reach the request.
	 */
	public CallMobileAPI(Context context, AsyncTaskCompleteListener cb, List<NameValuePair> param) {
		this.context = context;
		this.callback = cb;
		this.param = param;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays empty when encoding or the request throws, so the listener then receives an empty
		// string rather than null.
		String result = "";
		System.out.println("param:.."+param);
		HttpClient httpclient = new DefaultHttpClient();
		System.out.println("params[0]:.."+params[0]);
		HttpPost httppost = new HttpPost(params[0]);
		httppost.addHeader("Accept", "application/json");
		try {
			httppost.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("result1:.."+result);
			 result = EntityUtils.toString(response.getEntity());
			 System.out.println("result2:.."+result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("Response", result);
		// onPostExecute runs on the UI thread, so the listener is called there too.
		callback.onTaskComplete(result);
	}
	
}
