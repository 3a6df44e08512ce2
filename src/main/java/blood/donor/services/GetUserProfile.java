/*
 * Reads one notification from the server using a bearer token and passes a piece of it to a
 * listener: the sender when one is present, otherwise the whole notification. onPreExecute shows a
 * full-screen, non-cancelable progress dialog. doInBackground sends an HTTPS GET to aws_url +
 * "notifications/read/" + id, parses the body as JSON and extracts the text. onPostExecute
 * dismisses the dialog and either passes the text with the tag to the callback or shows a toast
 * when the text is null.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetUserProfile extends AsyncTask<String, Void, String> {
    ProgressDialog mProgressDialog;
    /**
     * id is the last segment of the URL, tokan goes into the Authorization header, and
     * webserviceresponse holds the extracted JSON text.
     */
    String type, id, tokan, webserviceresponse;
    String awsurl = Constants.aws_url;
    Context context;
    AsyncTaskCompleteListener callback;
    String tag;

    /**
     * All arguments are plain strings passed by position: id, then type, then tokan. Swapping them
     * still compiles but requests the wrong id or sends the wrong token.
     */
    public GetUserProfile(Context context, AsyncTaskCompleteListener callback, String id, String type, String tokan, String tag) {
        this.context = context;
        this.callback = callback;
        this.id = id;
        this.tokan = tokan;
        this.type = type;
        this.tag = tag;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Same full-screen, non-cancelable dialog setup as the other tasks; it is dismissed in
        // both branches of onPostExecute.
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
        // Starts as null, so a failure at any step before the assignment below makes the task
        // return null.
        String returnString = null;
        System.out.println("id in ststus:.." + id);
        // Any exception below returns null, which onPostExecute shows as the connection toast.
        try {


            Log.e("url:.", awsurl + "notifications/read/" + id);

            // With id "42", the request path ends in "notifications/read/42".
            HttpGet httpGet = new HttpGet(awsurl + "notifications/read/" + id);
             /*
         * Setting HTTP Connection Parameters
		 */


            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 60000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HitServerMethods hitServerMethods = new HitServerMethods(context);
            HitServerMethods serverMethods = new HitServerMethods(context);
            SSLContext sslContext = hitServerMethods.createSslContext(serverMethods.useClientAuth);
            MySSLSocketFactory clientSSLFactory = new MySSLSocketFactory(sslContext, new BrowserCompatHostnameVerifier());
            HitServerMethods hitServerMethods2 = new HitServerMethods(context);
            HttpClient httpClient = hitServerMethods2.createHttpClient(clientSSLFactory);
            // This socket read timeout of 60000 ms (60 s) is set on the client's own params, so it
            // applies to this request.
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

            httpGet.addHeader("Accept", "application/json");
            // The header is built as "Bearer " + token, so a null token is sent as the text
            // "Bearer null".
            httpGet.addHeader("Authorization", "Bearer " + tokan);
            httpGet.addHeader("Content-Type", "application/json");

            HttpResponse response = httpClient.execute(httpGet);

            String userAuth = EntityUtils.toString(response.getEntity());
            // The body must be a JSON object with a "notification" key. That value is read as a
            // string and parsed again, so it may be a nested object or a string holding JSON.
            // Anything else throws, and the task returns null.
            JSONObject jobjbg = new JSONObject(userAuth);
            String notify = jobjbg.getString("notification");
            JSONObject objnotify = new JSONObject(notify);
            // The sender object when the notification has one, else the whole notification.
            if (objnotify.has("sender")) {
                webserviceresponse = objnotify.getString("sender");
            } else {
                webserviceresponse = objnotify.toString();
            }
            System.out.println("check it webserviceresponse....." + webserviceresponse);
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
            // The tag is passed back so the listener can tell which request finished.
            callback.onTaskComplete(result, tag);

        } else {
            mProgressDialog.dismiss();
            // Also reached when the server answers with unexpected JSON, not only when the
            // connection fails.
            Toast.makeText(context, context.getResources().getString(R.string.Pleaseconnecttoworkinginternet), 2000).show();
        }

    }


}
