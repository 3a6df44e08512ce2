/*
 * Posts a notification to one receiver, carrying the requested group encoded as a number, and
 * passes the server's reply text to a listener. onPreExecute shows a full-screen progress dialog.
 * doInBackground builds a JSON body with receiver_id, notification_type "1" and blood_requested,
 * then sends it with a bearer token as an HTTPS POST to aws_url + "notifications/add" and reads
 * the reply. onPostExecute dismisses the dialog and calls the one-argument onTaskComplete. A
 * failure returns fixed fallback text instead of null.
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

import java.io.InputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PostSpecificNotification extends AsyncTask<String, Void, String> {

    String receiverid;
    String group;
    ProgressDialog mProgressDialog;
    String webserviceresponse;
    String awsurl = Constants.aws_url;

    Context context;
    AsyncTaskCompleteListener callback;
    String tokan;

    /**
     * group comes before receiverid here, the reverse of the field order. Both are plain strings,
     * so swapping them compiles but sends the wrong values.
     */
    public PostSpecificNotification(Context context, AsyncTaskCompleteListener callback, String group, String receiverid, String tokan) {
        this.context = context;
        this.callback = callback;
        this.receiverid = receiverid;
        this.group = group;
        this.tokan = tokan;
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

        String returnString;
        // An exception returns this non-null text, so onPostExecute hands it to the callback as if
        // it were a reply; the toast branch needs a null result.
        returnString = "Server not responding";
        try {


            JSONObject json = new JSONObject();
            json.put("receiver_id", receiverid);
            json.put("notification_type", "1");
            // The requested blood group is sent as a single bit flag
            String bggroup = "";
            // group is compared, exactly and case-sensitively, against eight string resources in
            // turn, and the first match sets the value. Matching R.string.a sends "4", and
            // matching R.string.aabb sends "128". A null group throws here, which returns the
            // fallback text.
            if (group.equals(context.getResources().getString(R.string.ao))) {
                bggroup = "1";
            } else if (group.equals(context.getResources().getString(R.string.aoo))) {
                bggroup = "2";

            } else if (group.equals(context.getResources().getString(R.string.a))) {
                bggroup = "4";

            } else if (group.equals(context.getResources().getString(R.string.aa))) {
                bggroup = "8";

            } else if (group.equals(context.getResources().getString(R.string.ab))) {
                bggroup = "16";

            } else if (group.equals(context.getResources().getString(R.string.abb))) {
                bggroup = "32";

            } else if (group.equals(context.getResources().getString(R.string.aab))) {
                bggroup = "64";

            } else if (group.equals(context.getResources().getString(R.string.aabb))) {
                bggroup = "128";

            }
            // If nothing matched, blood_requested is sent as an empty string.
            json.put("blood_requested", bggroup);

            Log.e("Json:..", json.toString());
            Log.e("send notificaiton:..", awsurl + "notifications/add");


             // Declared as HttpUriRequest, so the cast to HttpPost below is needed before an
             // entity can be attached.
             HttpUriRequest httpRequest = new HttpPost(awsurl + "notifications/add");

            HitServerMethods hitServerMethods = new HitServerMethods(context);
            HitServerMethods serverMethods = new HitServerMethods(context);
            SSLContext sslContext = hitServerMethods.createSslContext(serverMethods.useClientAuth);
            MySSLSocketFactory clientSSLFactory = new MySSLSocketFactory(sslContext, new BrowserCompatHostnameVerifier());
            HitServerMethods hitServerMethods2 = new HitServerMethods(context);
            HttpClient httpClient = hitServerMethods2.createHttpClient(clientSSLFactory);


            // The body is the JSON text, and its Content-Type is set by the header a few lines
            // below.
            StringEntity stringEntity = new StringEntity(json.toString());
            ((HttpPost) httpRequest).setEntity(stringEntity);
            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Authorization", "Bearer " + tokan);
            httpRequest.setHeader("Content-Type", "application/json");


            HttpResponse response = httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();


            // The reply stream is read through HitServerMethods. The status code is not checked,
            // so an error body is returned like a success.
            webserviceresponse = HitServerMethods.convertStreamToString(is);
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
        if (result != null) {
            mProgressDialog.dismiss();
            // No tag is passed here; this calls the single-argument form of the listener method.
            callback.onTaskComplete(result);

        } else {
            mProgressDialog.dismiss();
            // The toast shows only for a null result, which the fallback text above keeps from
            // coming from an exception.
            Toast.makeText(context, context.getResources().getString(R.string.Pleaseconnecttoworkinginternet), 2000).show();
        }

    }


}
