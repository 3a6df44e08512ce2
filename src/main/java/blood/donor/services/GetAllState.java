/*
 * Fetches data for one id from the server's "states/" path in the background and hands the raw
 * response text to a listener, with a full-screen progress dialog shown meanwhile. onPreExecute
 * shows the dialog on the UI thread. doInBackground builds an HTTPS client through
 * HitServerMethods and MySSLSocketFactory and sends a GET to aws_url + "states/" + id.
 * onPostExecute dismisses the dialog and either calls the callback or, when the result is null,
 * shows an alert whose button restarts HomePage. Because that button finishes the context cast to
 * Activity, the context must be an Activity.
 */
package blood.donor.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import blood.donor.R;
import blood.donor.activities.HomePage;
import blood.donor.secure.MySSLSocketFactory;
import blood.donor.util.AsyncTaskCompleteListener;
import blood.donor.util.Constants;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetAllState extends AsyncTask<String, Void, String> {


    /**
     * The path is joined to this base with no separator added, so the base must end in a slash.
     */
    String awsurl = Constants.aws_url;
    String path = "states/";
    /**
     * Stays null unless the body is read in full, and a null here is what sends onPostExecute into
     * the alert branch.
     */
    String webserviceresponse;
    Context context;
    AsyncTaskCompleteListener callback;
    ProgressDialog mProgressDialog;
    /**
     * tag is passed back unchanged with the result; id is the last segment of the request path.
     */
    String tag,id;

    /**
     * Only stores the arguments; nothing is requested until execute() is called.
     */
    public GetAllState(Context context, AsyncTaskCompleteListener callback, String tag, String id) {
        this.context = context;
        this.callback = callback;
        this.tag = tag;
        this.id = id;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built here because onPreExecute runs on the UI thread, before
        // doInBackground starts.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A match-parent layout with a transparent background makes the dialog cover the whole
        // screen, so only the spinner and message show.
        mProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(context.getResources().getString(R.string.Loading));
        // The user cannot dismiss the dialog, so it stays until onPostExecute dismisses it in
        // either branch.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    @Override
    protected String doInBackground(String... place) {

        // With id "5", the request path ends in "states/5".
        HttpGet httpGet = new HttpGet(awsurl + path + id);
         /*
         * Setting HTTP Connection Parameters
		 */
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


        try {

            HitServerMethods hitServerMethods = new HitServerMethods(context);
            HitServerMethods serverMethods = new HitServerMethods(context);
            // The SSL context comes from HitServerMethods using its useClientAuth setting. It is
            // wrapped in a socket factory that does browser-compatible hostname checks, and that
            // factory is what createHttpClient receives.
            SSLContext sslContext = hitServerMethods.createSslContext(serverMethods.useClientAuth);
            MySSLSocketFactory clientSSLFactory = new MySSLSocketFactory(sslContext, new BrowserCompatHostnameVerifier());
            long stTime = System.currentTimeMillis();
            HitServerMethods hitServerMethods2 = new HitServerMethods(context);
            HttpClient httpClient = hitServerMethods2.createHttpClient(clientSSLFactory);
            // setupTime covers only SSL and client setup. totalTime below is measured from the same
            // start, so it also includes the request and reading the body.
            long setupTime = System.currentTimeMillis() - stTime;
            System.out.println("latency s timecount" + setupTime);
            HttpResponse response = httpClient.execute(httpGet);
            // The status code is not checked, so whatever body the server sends back becomes the
            // result.
            webserviceresponse = EntityUtils.toString(response.getEntity());
            long totalTime = System.currentTimeMillis() - stTime;
            System.out.println("response s timecount" + totalTime);
            Log.e("webserviceresponse", webserviceresponse);
        } catch (Exception ex) {
            System.out.println("" + ex.getMessage());

        }
        return webserviceresponse;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A non-null result goes to the listener together with the tag it was created with.
        if (result != null) {
            mProgressDialog.dismiss();
            callback.onTaskComplete(result, tag);

        } else {
            mProgressDialog.dismiss();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.attention));

            // A connectivity check chooses the message: "server not responding" when a connection
            // exists, "no internet" otherwise.
            InternetConnectionCheker cd = new InternetConnectionCheker(context);
            Boolean isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                alertDialogBuilder.setMessage(context.getResources().getString(R.string.servernotresponding));
            } else {
                alertDialogBuilder.setMessage(context.getResources().getString(R.string.nointernetconnection));
            }
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens HomePage and then finishes the current screen. The cast fails
                            // if the context is not an Activity.
                            Intent reshow = new Intent(context, HomePage.class);
                            context.startActivity(reshow);
                            (
                                    (Activity) context).finish();
                        }
                    });

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }

    }
}
