/*
 * Sends an HTTPS PUT with no body to aws_url + "notifications/read/" + notification_id, using a
 * bearer token, then passes the "notification" field of the JSON reply, along with a tag, to a
 * listener. A full-screen, non-cancelable progress dialog is shown in onPreExecute and dismissed
 * in onPostExecute. Any exception returns fixed fallback text rather than null, so the callback
 * receives that text instead of the toast appearing.
 */
package blood.donor.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import blood.donor.R;
import blood.donor.secure.MySSLSocketFactory;
import blood.donor.util.AsyncTaskCompleteListener;
import blood.donor.util.HitServerMethods;
import blood.donor.util.Constants;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateNotificationStatus extends AsyncTask<String, Void, String> {
    ProgressDialog mProgressDialog;
    String webserviceresponse;
    String awsurl = Constants.aws_url;
    Context context;
    AsyncTaskCompleteListener callback;
    String tokan, notification_id, tag;

    /**
     * notification_id comes before tokan and tag; all are strings, so the order is not checked by
     * the compiler.
     */
    public UpdateNotificationStatus(Context context, AsyncTaskCompleteListener callback, String notification_id, String tokan, String tag) {
        this.context = context;
        this.callback = callback;
        this.notification_id = notification_id;
        this.tokan = tokan;
        this.tag = tag;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(context.getResources().getString(R.string.Loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    @Override
    protected String doInBackground(String... place) {
        String returnString = null;
        // This fallback replaces the null just assigned, so an exception below returns this text,
        // not null.
        returnString = "Server not responding";
        try {


            Log.e("url:.", awsurl + "notifications/read/" + notification_id);

            // With notification_id "7", the path ends in "notifications/read/7". No entity is
            // attached, so the PUT carries no body.
            HttpUriRequest httpPut = new HttpPut(awsurl + "notifications/read/" + notification_id);


            HitServerMethods hitServerMethods = new HitServerMethods(context);
            HitServerMethods serverMethods = new HitServerMethods(context);
            SSLContext sslContext = hitServerMethods.createSslContext(serverMethods.useClientAuth);
            MySSLSocketFactory clientSSLFactory = new MySSLSocketFactory(sslContext, new BrowserCompatHostnameVerifier());
            HitServerMethods hitServerMethods2 = new HitServerMethods(context);
            HttpClient httpClient = hitServerMethods2.createHttpClient(clientSSLFactory);


            // Content-Type is declared even though the request has no body.
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("Authorization", "Bearer " + tokan);
            httpPut.setHeader("Content-Type", "application/json");


            HttpResponse response = httpClient.execute(httpPut);
            response.getEntity();

            // The body must be a JSON object with a "notification" key, or a JSONException sends
            // the task to the fallback text.
            String userAuth = EntityUtils.toString(response.getEntity());
            JSONObject jobjbg = new JSONObject(userAuth);
            // getString returns a nested object as its JSON text, so the listener gets the
            // notification serialized as a string.
            webserviceresponse = jobjbg.getString("notification");
            System.out.println("check it plz....." + webserviceresponse);
            returnString = webserviceresponse;


        } catch (Exception e) {
            return returnString;
        }
        return returnString;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The result here is the notification text or the fallback text; the toast runs only if
        // the result is null.
        if (result != null) {
            mProgressDialog.dismiss();
            callback.onTaskComplete(result, tag);

        } else {
            mProgressDialog.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.Pleaseconnecttoworkinginternet), 2000).show();
        }

    }


}
