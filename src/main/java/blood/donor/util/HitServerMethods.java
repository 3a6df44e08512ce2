/*
 * Wraps the blood donor backend's JSON-over-HTTPS calls: each public method builds a JSON body or
 * query string, opens a fresh Apache HttpClient, and returns one of three things: the response
 * body, the HTTP status code as text, or parsed model lists. Every request goes through
 * createSslContext, which loads a BKS trust store from the app's files directory and a PKCS12
 * client key store from raw resources, and then through createHttpClient, which wires the
 * resulting socket factory into a new connection manager. The trust store file is copied from
 * resources by copyTrustStore, which the constructor starts on a background thread, so the file
 * must exist before the first request can succeed. Failures are mostly folded into the text
 * "Server not responding", either as the returned string or as a marker entry appended to a
 * returned list.
 */
package blood.donor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import blood.donor.R;
import blood.donor.activities.HomePage;
import blood.donor.model.NotificationModel;
import blood.donor.model.RequestDetailModel;
import blood.donor.secure.MySSLSocketFactory;
import blood.donor.secure.MyTrustManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance needs a non-null Context. The Context supplies the files directory for the trust
 * store, the raw key store resource, and the string resources that the list methods compare blood
 * groups against. Instances share only the static useClientAuth flag; the key store cache and the
 * trust store path belong to each instance.
 */
public class HitServerMethods {
	/**
	 * Holds the latest covertdate result. covertdate writes it on every call, sets it to null
	 * after a parse failure, and returns it, so a later call overwrites the previous value.
	 */
	String converted;
	public Context mContext;
	/**
	 * Upper bound on pooled connections in total, handed to each connection manager that
	 * createHttpClient builds.
	 */
	private static final int	MAX_CONNECTIONS	= 20;
		/**
		 * Base URL that every endpoint path is appended to directly, as in awsurl +
		 * "users/current"; no separator is inserted between the two.
		 */
		String awsurl = Constants.aws_url;

	SharedPreferences preferences;
	/**
	 * Points at mytruststore.bks in the files directory. copyTrustStore fills this file, and
	 * loadTrustStore reads it each time an SSL context is created.
	 */
	private File localTrustStoreFile;
	/**
	 * Static and public, so a change affects every instance. Each request method passes it to
	 * createSslContext, and while it is true the client key store is handed to a
	 * KeyManagerFactory.
	 */
	public static Boolean useClientAuth = true;
	/**
	 * Connections allowed per route: 10, half the total allowed by MAX_CONNECTIONS.
	 */
	private static final int	MAX_CONN_PER_ROUTE	= 10;
	/**
	 * Connect timeout in milliseconds (10 seconds), set by createHttpClient. It bounds connection
	 * setup, not the wait for response data.
	 */
	private static final int	TIMEOUT				= 10000;
	/**
	 * Unlocks the BKS trust store in loadTrustStore.
	 */
	private static final String	TRUSTSTORE_PASSWORD	= "<truststore-password>";
	/**
	 * Used twice: to load the PKCS12 key store and to initialise the KeyManagerFactory from it, so
	 * both steps depend on this one value.
	 */
	private static final String	KEYSTORE_PASSWORD	= "<keystore-password>";
	/**
	 * Caches the loaded client key store; loadKeyStore returns it on later calls instead of
	 * reading the resource again.
	 */
	private KeyStore			keyStore;
	/**
	 * Builds the instance and starts the background trust store copy. The constructor returns
	 * before that copy ends, so a request made straight away can find the file absent and fail as
	 * "Server not responding".
	 */
	public HitServerMethods(Context con){
		mContext=con;
		preferences = PreferenceManager.getDefaultSharedPreferences(con);
		localTrustStoreFile = new File( con.getFilesDir(), "mytruststore.bks");
		copyTrustStore(mContext);
	}
	/**
	 * Copies the raw mytruststore resource into localTrustStoreFile on an AsyncTask worker, but
	 * only when the file does not exist yet, so calls after a completed copy do nothing. The
	 * mContext parameter shadows the field. The localTrustStoreFile field is read when the task
	 * runs, not when it is started.
	 */
	public void copyTrustStore(final Context mContext){
		new AsyncTask<Void, Void, Void>() {
		      @Override
		      protected Void doInBackground(Void... params) {
		        	if (!localTrustStoreFile.exists()) {
		            try {
		              // openRawResource reads the copy packaged with the app; loadTrustStore later
		              // reads only the copy in the files directory.
		              InputStream in = mContext.getResources().openRawResource(R.raw.mytruststore);
		              FileOutputStream out = new FileOutputStream(localTrustStoreFile);
		              byte[] buff = new byte[1024];
		              int read = 0;
		              try {
		                // Copies up to 1024 bytes per pass and writes only the count actually
		                // read, until read() reports end of stream.
		                while ((read = in.read(buff)) > 0) {
		                  out.write(buff, 0, read);
		                }
		              } finally {
		                // Both streams are closed even when a write fails, and the output is
		                // flushed before it is closed.
		                in.close();
		                out.flush();
		                out.close();
		              }
		            } catch (IOException e) {
		              // The IOException is rethrown unchecked on the worker thread, so it never
		              // reaches the code that called copyTrustStore.
		              throw new RuntimeException(e);
		            }
		          }
		          return null;
		      }
		    }.execute();
	}
	

	/**
	 * Parses "MM-dd-yyyy" and formats the result as "MMMM dd ,yyyy". Month "04" becomes a full
	 * name such as "April", the day keeps two digits, and a space comes before the comma. Month
	 * names follow the default locale. If parsing fails, null is returned. A null date throws
	 * NullPointerException.
	 */
	public String covertdate(String date) 
	{
		System.out.println("date for converting..." +date);

		// The parser is lenient by default, so out-of-range parts roll over instead of failing:
		// "13-05-2020" parses as January 5, 2021 and formats as "January 05 ,2021". Text after a
		// complete date is ignored by parse.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		 try {
			 Date testDate = sdf.parse(date);
			  System.out.println("testDate:.." +testDate);
			 SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd ,yyyy");
			 converted = formatter.format(testDate);
			 System.out.println(".....Date..." +converted);
		} catch (ParseException e) {
			e.printStackTrace();
			converted = null;
		}

		 return converted;

	}

	/**
	 * Sends a sign-up POST to awsurl + "users/signup" with the profile as JSON. It returns the raw
	 * response body whatever the status, or "Server not responding" when settingPostRequest fails.
	 * Boolean and int arguments become JSON booleans and numbers, and a null String value leaves
	 * its key out of the object.
	 */
	@SuppressWarnings({ "resource", "unused" })
	public String registerNewUser(String email, String password,
			String fullName, Boolean willingToDonate, int bloodGroup,
			String phone, String address1, String address2, String city,
			String State, String country, String zipcode, String latitude,
			String longitude, String lastDonatedDate, String lastdonatedComment, Boolean showhide)
					throws JSONException, ClientProtocolException, IOException {

		System.out.println("Service called..");

		System.out.println("data:.." +email + ":" +fullName + ":" +willingToDonate + ":" +bloodGroup + ":" +phone
				+ ":" +address1 + ":" +address2+ ":" +city + ":" +State + ":" +country + ":" +zipcode + ":" +latitude + ":" +longitude + ":" +lastDonatedDate + ":" +lastdonatedComment + ":" +showhide);

		String objReturened;
		JSONObject json = new JSONObject();
		json.put("name", fullName);
		json.put("email",email);
		json.put("password",password);
		json.put("willing_to_donate",willingToDonate);
		json.put("blood_group",bloodGroup);
		json.put("phone",phone);
		json.put("address_1",address1);
		json.put("address_2",address2);
		json.put("city",city);
		json.put("state",State);
		json.put("country",country);
		json.put("zip",zipcode);
		json.put("latitude",latitude);
		json.put("longitude",longitude);
		json.put("last_donated",lastDonatedDate);
		json.put("last_donated_comments",lastdonatedComment);
		json.put("showhide", showhide);
		// settingPostRequest adds the "users/" prefix, so the full path becomes users/signup.
		objReturened = settingPostRequest("signup", json.toString());
		return objReturened;
	}
	/**
	 * Updates the signed-in user with a PUT of the full profile to awsurl + "users/current",
	 * authorised by a bearer token. Unlike the other update methods it returns the response body,
	 * and only for status 200; any other status or any exception yields "Server not responding". A
	 * null lastDonatedDate throws NullPointerException at the sentinel check, before the try
	 * block.
	 */
	public String UpdateNewUser(String accessToken,String email, String password,
			String fullName, Boolean willingToDonate, int bloodGroup,
			String phone, String address1, String address2, String city,
			String State, String country, String zipcode, String latitude,
			String longitude, String lastDonatedDate, String lastdonatedComment, Boolean showhide)
					throws JSONException, ClientProtocolException, IOException {

		System.out.println("Service called..");

		// "selectblood" is treated as no date and sent as an empty string, so a caller passing it
		// produces "last_donated": "".
		if(lastDonatedDate.equals("selectblood")){
			lastDonatedDate="";
		}
		
		System.out.println("data:.." + email + ":" +fullName + ":" +willingToDonate + ":" +bloodGroup + ":" +phone
				+ ":" +address1 + ":" +address2+ ":" +city + ":" +State + ":" +country + ":" +zipcode + ":" +longitude + ":" +longitude + ":" +lastDonatedDate + ":" +lastdonatedComment + ":" +showhide);

		// This default is also the result for every reply other than 200, so the body of a 400
		// reply, for example, is not returned.
		String objReturened ="Server not responding";
		JSONObject json ;
		try {
			json = new JSONObject();

			json.put("name", fullName);
			json.put("email",email);
			json.put("password",password);
			json.put("willing_to_donate",willingToDonate);
			json.put("blood_group",bloodGroup);
			json.put("phone",phone);
			json.put("address_1",address1);
			json.put("address_2",address2);
			json.put("city",city);
			json.put("state",State);
			json.put("country",country);
			json.put("zip",zipcode);
			json.put("latitude",latitude);
			json.put("longitude",longitude);
			json.put("last_donated",lastDonatedDate);
			json.put("last_donated_comments",lastdonatedComment);
			json.put("showhide", showhide);


			HttpUriRequest request = new HttpPut(awsurl + "users/current");
			// A new SSL context, socket factory and client are built for this single call; nothing
			// is shared with other calls.
			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			// Encodes the JSON as UTF-8 bytes. The methods that use the one-argument StringEntity
			// constructor encode as ISO-8859-1 instead.
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			((HttpPut) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer " + accessToken);
			request.setHeader("Content-Type", "application/json");


			HttpResponse response = client.execute(request);
			if(response.getStatusLine().getStatusCode()==200){
				// The body is decoded as UTF-8 when the response names no charset of its own.
				objReturened = EntityUtils.toString(response.getEntity(), "UTF-8");
				System.out.println(objReturened);
			}

			System.out.println("response:..." +objReturened);
		}catch (Exception e) {
			objReturened ="Server not responding";
		}		
		return objReturened;
	}

	/**
	 * Posts email and password to awsurl + "users/login" and returns what settingPostRequest
	 * gives: the body, or "Server not responding". It first starts another trust store copy, which
	 * does nothing once the file exists. It then repoints localTrustStoreFile at mytruststore.bks
	 * under con's files directory, which loadTrustStore reads during the request.
	 */
	public String loginUser(String email, String password,Context con) throws JSONException,
	ClientProtocolException, IOException {
		String objReturened;
		JSONObject json = new JSONObject();
		json.put("email", email);
		json.put("password",password);
		copyTrustStore(mContext);
		localTrustStoreFile = new File( con.getFilesDir(), "mytruststore.bks");
		objReturened = settingPostRequest("login", json.toString());
		return objReturened;

	}

	/**
	 * Requests a password reset with a PUT of {"email": ...} to awsurl + "users/forgot-password".
	 * It returns the status code as text, such as "200" or "404", whatever the body says, and
	 * returns "Server not responding" only when building or sending the request throws.
	 */
	public String forgotUser(String email,String accessToken) throws JSONException,
	ClientProtocolException, IOException {
		String objReturened;
		try{
			JSONObject json = new JSONObject();
			json.put("email", email);

			System.out.println("json:..." +json);

			HttpUriRequest request = new HttpPut(awsurl+"users/forgot-password");
			System.out.println("Url:..." +awsurl+"users/forgot-password");
			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			// The one-argument StringEntity encodes the text as ISO-8859-1, unlike the UTF-8
			// bodies built elsewhere in this class.
			StringEntity entity = new StringEntity(json.toString());
			((HttpPut) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");
			HttpResponse response = client.execute(request);

			System.out.println("response:..." +response.toString());

			objReturened = String.valueOf(response.getStatusLine().getStatusCode());
		}catch (Exception e) {
			e.printStackTrace();
			objReturened ="Server not responding";
		}
		return objReturened;

	}
	/**
	 * Sends only last_donated in a PUT to users/current and returns the HTTP status code as text.
	 * When building or sending throws, the early return gives "Server not responding". The status
	 * is read after the try, where response is always assigned because every failing path has
	 * already returned.
	 */
	public String updateUserlastDonation(String accessToken, String last_donated)throws JSONException,
	ClientProtocolException, IOException {
		System.out.println("name: " +"mn");
		String objReturened ="Server not responding";
		HttpResponse response;
		try{
			JSONObject json = new JSONObject();
			json.put("last_donated", last_donated);

			System.out.println("json:..." +json);

			HttpUriRequest request = new HttpPut(awsurl+"users/current");
			SSLContext sslContext = createSslContext(useClientAuth);
			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			StringEntity entity = new StringEntity(json.toString());
			((HttpPut) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer " + accessToken);
			request.setHeader("Content-Type", "application/json");
			response = client.execute(request);
			System.out.println("response:..." +response);
		}catch (Exception e) {
			return objReturened;
		}
		objReturened = String.valueOf(response.getStatusLine().getStatusCode());

		return objReturened;		
	}

	/**
	 * Same pattern as updateUserlastDonation, sending push_notifications_disabled. The value goes
	 * out as a JSON string, so passing "true" produces "push_notifications_disabled": "true"
	 * rather than a boolean.
	 */
	public String updateUserpushnotification(String accessToken, String notification)throws JSONException,
	ClientProtocolException, IOException {
		String objReturened ="Server not responding";
		HttpResponse response;
		try{
			JSONObject json = new JSONObject();
			json.put("push_notifications_disabled", notification);

			System.out.println("json:..." +json);

			HttpUriRequest request = new HttpPut(awsurl+"users/current");
			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			StringEntity entity = new StringEntity(json.toString());
			((HttpPut) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer " + accessToken);
			request.setHeader("Content-Type", "application/json");
			response = client.execute(request);
			System.out.println("response:..." +response);
		}catch (Exception e) {
			return objReturened;
		}
		objReturened = String.valueOf(response.getStatusLine().getStatusCode());

		return objReturened;		
	}

	/**
	 * Same pattern as updateUserlastDonation, sending latitude and longitude as JSON strings:
	 * "12.5" stays the string "12.5" in the body rather than a number.
	 */
	public String updateUserLatLong(String accessToken, String latitude,String longitude)throws JSONException,
	ClientProtocolException, IOException {
		System.out.println("name: " + "mn");
		String objReturened = "Server not responding";
		HttpResponse response;
		try {
			JSONObject json = new JSONObject();
			json.put("latitude", latitude);
			json.put("longitude", longitude);

			System.out.println("json:..." + json);

			HttpUriRequest request = new HttpPut(awsurl + "users/current");

			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);
			StringEntity entity = new StringEntity(json.toString());
			((HttpPut) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer " + accessToken);
			request.setHeader("Content-Type", "application/json");
			response = client.execute(request);
			System.out.println("response:..." + response);
		} catch (Exception e) {
			return objReturened;
		}
		objReturened = String.valueOf(response.getStatusLine().getStatusCode());

		return objReturened;		
	}



	/**
	 * Shared POST helper for signup and login. It targets awsurl + "users/" + methodName, sends
	 * parameter as UTF-8 JSON without authorization, and returns the body read by
	 * convertStreamToString, which ends every line with "\n". Any exception, including a missing
	 * trust store file, turns into "Server not responding".
	 */
	private String settingPostRequest(String methodName, String parameter)
			throws ClientProtocolException, IOException {
		String objReturened;
		System.out.println("settingPostRequest.." +methodName);
		try {
			String url = awsurl + "users/" + methodName;
			System.out.println("url:" +url);
			HttpUriRequest request = new HttpPost(url);

			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			// Times only the construction of the client, not the request itself.
			long stTime = System.currentTimeMillis();
			HttpClient client = createHttpClient(socketFactory);
			long r_time = System.currentTimeMillis() - stTime;
			System.out.println("latency timecount" + r_time);

			StringEntity entity = new StringEntity(parameter, "UTF-8");
			((HttpPost) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");
			HttpResponse response = client.execute(request);

			HttpEntity responseEntity = response.getEntity();
			objReturened = convertStreamToString(responseEntity.getContent());
			// the status alone: a login's body holds the user's token
			System.out.println("status:....." +response.getStatusLine().getStatusCode());

		} catch (Exception e) {
			System.out.println("Error:..." +e.getMessage());
			objReturened = "Server not responding";
		}
		return objReturened;
	}

	/**
	 * Fetches one page of blood requests and keeps those whose blood_group code passes the filter
	 * for the caller's group. With an empty state it queries the distance endpoint using
	 * HomePage's current coordinates and sendcity; otherwise it queries the city endpoint. A null
	 * bloodGroup throws NullPointerException before the try block.
	 */
	public ArrayList<RequestDetailModel> gettingNRequestList(
			String requestLimit, String pageRequested, String tokan,String bloodGroup,String state,String city, int pagecounter, String sendcity)
					throws ClientProtocolException, IOException {
		// Maps the caller's group string to a single-bit code: the eight resource strings give 1,
		// 2, 4, 8, 16, 32, 64 and 128 in the order checked. Any other string leaves 0, which is
		// still sent as bloodGroup=0.
		int bloogGroupValue = 0;
		if(bloodGroup.equals(mContext.getResources().getString(R.string.ao)))
			bloogGroupValue = 1;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aoo)))
			bloogGroupValue = 2;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.a)))
			bloogGroupValue = 4;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aa)))
			bloogGroupValue = 8;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.ab)))
			bloogGroupValue = 16;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.abb)))
			bloogGroupValue = 32;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aab)))
			bloogGroupValue = 64;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aabb)))
			bloogGroupValue = 128;
		Log.e("String.valueOf(bloogGroupValue)", String.valueOf(bloogGroupValue));

		ArrayList<RequestDetailModel> objectFromServer = new ArrayList<RequestDetailModel>();
		RequestDetailModel requestDetailModel = null;
		HttpGet httpGet; 

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		try {

			// An empty state selects the distance search. The same check later decides whether
			// each entry gets its distance field.
			if (state.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("bloodGroup", String.valueOf(bloogGroupValue)));
				// Coordinates come from static fields on HomePage, so they hold whatever was last
				// stored there. URLEncodedUtils escapes every value; for example, a space in
				// sendcity becomes "+".
				nameValuePairs.add(new BasicNameValuePair("latitude", ""+HomePage.currentLattitude));
				nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(HomePage.currentLongitude)));
				nameValuePairs.add(new BasicNameValuePair("city", sendcity));
				String paramsString = URLEncodedUtils.format(nameValuePairs,"UTF-8"); 


				Log.e("gettingrequestlist by me:.", awsurl + "users/receiver/distance/" +pagecounter + "?"+paramsString);

				// pagecounter becomes a path segment: page 2 with group code 4 gives
				// .../users/receiver/distance/2?bloodGroup=4&latitude=...
				httpGet = new HttpGet(awsurl + "users/receiver/distance/" +pagecounter + "?"+paramsString);
			}
			else {
				nameValuePairs.add(new BasicNameValuePair("bloodGroup", String.valueOf(bloogGroupValue)));
				String paramsString = URLEncodedUtils.format(nameValuePairs,"UTF-8"); 

				// Only spaces are escaped in this path segment: "San Jose" becomes "San%20Jose",
				// and every other character is inserted as typed.
				String encodedCity = city.replace(" ", "%20");

				Log.e("gettingrequestlist by me:.", awsurl + "users/receiver/city/" + encodedCity + "/" + pagecounter +"?"+paramsString );
				httpGet = new HttpGet(awsurl + "users/receiver/city/" + encodedCity + "/" + pagecounter +"?"+paramsString );
			}

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 60000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);
			// Raises the read timeout to 60 seconds on the client's own parameters; the 10-second
			// connect timeout from createHttpClient is left as it is.
			HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);

			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization", "Bearer " +tokan);
			httpGet.addHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(httpGet);

			// EntityUtils reads the whole body. When the response's Content-Type names no charset,
			// it decodes as ISO-8859-1.
			String userAuth = EntityUtils.toString(response.getEntity());

			// The body must be a JSON array. An object or plain error text throws JSONException,
			// which returns the still empty list without the marker entry.
			JSONArray jsonArray = new JSONArray(userAuth);
			for (int i = 0; i < jsonArray.length(); i++) {
				requestDetailModel = new RequestDetailModel();

				JSONObject middleObject;
				// An element that is not an object throws ClassCastException. The general catch
				// turns that into a marker entry appended after any entries already added.
				middleObject = (JSONObject) jsonArray.get(i);
				Log.d("middleObject :1: ", "" + middleObject);
				// Each get() throws JSONException when its key is missing, so one incomplete
				// record ends the loop. A JSON null comes through as the text "null".
				requestDetailModel.setRequestUserID(middleObject.get("user_id").toString());
				requestDetailModel.setRequestZip(middleObject.get("zip").toString());
				requestDetailModel.setRequestPhone(middleObject.get("phone")
						.toString());
				requestDetailModel.setRequestStatus(middleObject.get("status")
						.toString());
				requestDetailModel.setRequestState(middleObject.get("state")
						.toString());
				requestDetailModel.setRequestAddress1(middleObject.get("address_1")
						.toString());
				requestDetailModel.setRequestAddress2(middleObject.get("address_2")
						.toString());
				requestDetailModel.setRequestCountry(middleObject.get("country")
						.toString());
				requestDetailModel.setRequestCity(middleObject.get("city")
						.toString());
				requestDetailModel.setRequestID(middleObject.get("id")
						.toString());
				// showhide is optional; a missing key falls back to the text "false".
				try {
					requestDetailModel.setShowHide(middleObject.get("showhide").toString());
				}catch (Exception e){
					requestDetailModel.setShowHide("false");
				}
				// City results carry no distance, so that field is set to an empty string for
				// them.
				if (state.equals("")) {

					requestDetailModel.setRequestDistance(middleObject.get("distance")
							.toString());
				}else
				{
					requestDetailModel.setRequestDistance("");
				}
				requestDetailModel.setRequestBloodGroup(middleObject.get("blood_group")
						.toString());
				requestDetailModel.setRequestEmail(middleObject.get("email")
						.toString());
				requestDetailModel.setRequestUserName(middleObject.get("name")
						.toString());
				requestDetailModel.setRequestLongitude(middleObject.get("longitude")
						.toString());
				// user_id is stored twice: once as the request user ID and once as the ID of the
				// user who made the request.
				requestDetailModel
				.setUserWhoMadeRequestID(middleObject.get("user_id")
						.toString());
				requestDetailModel.setRequestLatitude(middleObject.get("latitude")
						.toString());
				requestDetailModel.setRequestComments(middleObject.get("comments")
						.toString());
				requestDetailModel.setRequestNumberOfUnitsRequired(middleObject
						.get("number_of_units_required").toString());
				Log.e("middleObject.get(blood_group) - All users",
						middleObject.get("blood_group").toString());

				// Filters each record by comparing its blood_group code as text; for the literal
				// "AB+", only code 64 passes. The literal checks come before the resource checks,
				// so a resource string equal to "AB+" or "AB-" takes these branches. A group
				// matching no branch adds nothing, and the aoo branch adds every record.
				if(bloodGroup.equals("AB+")){
					if(middleObject.get("blood_group").toString().equals("64"))
					{
						objectFromServer.add(requestDetailModel);
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
					}	
				}else if(bloodGroup.equals("AB-")){
					// For "AB-", codes 64 and 128 pass.
					if(middleObject.get("blood_group").toString().equals("64") || 
							middleObject.get("blood_group").toString().equals("128"))
					{
						objectFromServer.add(requestDetailModel);
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.a))){
					if(middleObject.get("blood_group").toString().equals("64") || 
							middleObject.get("blood_group").toString().equals("4"))
					{
						objectFromServer.add(requestDetailModel);
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.aa))){
					// The mix of || and | gives a plain logical OR here, so codes 64, 128, 4 and 8
					// all pass.
					if(middleObject.get("blood_group").toString().equals("64") || 
							middleObject.get("blood_group").toString().equals("128") |
							middleObject.get("blood_group").toString().equals("4") | 
							middleObject.get("blood_group").toString().equals("8"))
					{
						objectFromServer.add(requestDetailModel);
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.ab))){
					if(middleObject.get("blood_group").toString().equals("64") || 
							middleObject.get("blood_group").toString().equals("16"))
					{
						objectFromServer.add(requestDetailModel);
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.abb))){
					if(middleObject.get("blood_group").toString().equals("64") || 
							middleObject.get("blood_group").toString().equals("128") |
							middleObject.get("blood_group").toString().equals("16") | 
							middleObject.get("blood_group").toString().equals("32"))
					{
						objectFromServer.add(requestDetailModel);
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.ao))){
					// For the ao group, codes 64, 4, 16 and 1 pass; a record with blood_group 2,
					// for example, is dropped.
					if(middleObject.get("blood_group").toString().equals("64") || 
							middleObject.get("blood_group").toString().equals("4") |
							middleObject.get("blood_group").toString().equals("16") | 
							middleObject.get("blood_group").toString().equals("1"))
					{
						objectFromServer.add(requestDetailModel);
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.aoo))){
					objectFromServer.add(requestDetailModel);
					Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
				}
			}
			return objectFromServer;
		} catch (JSONException e) {
			// Malformed data ends the list with the entries parsed so far
			return objectFromServer;
		} catch (Exception e) {
			// Failures other than JSON errors, such as network or trust store errors, append a
			// marker model so callers can tell a failure from an empty page. Entries added before
			// the failure stay ahead of the marker.
			e.printStackTrace();
			requestDetailModel = new RequestDetailModel();
			requestDetailModel.setWebServiceStatus("Server not responding");
			objectFromServer.add(requestDetailModel);
			return objectFromServer;
		}
	}

	/**
	 * Donor counterpart of gettingNRequestList, with the same group code mapping, the same choice
	 * between the distance and city endpoints (under users/donor/), and the same error handling.
	 * Records are read differently, and they are filtered by a different table of accepted codes.
	 */
	public ArrayList<RequestDetailModel> gettingNdonorList(
			String requestLimit, String pageRequested, String tokan, String bloodGroup,String state,String city , int pageCounter, String sendcity)
					throws ClientProtocolException, IOException {
		// Same mapping as in gettingNRequestList; an unmatched string gives 0.
		int bloogGroupValue = 0;
		if(bloodGroup.equals(mContext.getResources().getString(R.string.ao)))
			bloogGroupValue = 1;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aoo)))
			bloogGroupValue = 2;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.a)))
			bloogGroupValue = 4;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aa)))
			bloogGroupValue = 8;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.ab)))
			bloogGroupValue = 16;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.abb)))
			bloogGroupValue = 32;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aab)))
			bloogGroupValue = 64;
		else if(bloodGroup.equals(mContext.getResources().getString(R.string.aabb)))
			bloogGroupValue = 128;

		ArrayList<RequestDetailModel> objectFromServer = new ArrayList<RequestDetailModel>();
		RequestDetailModel requestDetailModel = null;

		HttpGet httpGet; 

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		try {

			if (state.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("bloodGroup", String.valueOf(bloogGroupValue)));
				nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(HomePage.currentLattitude)));
				nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(HomePage.currentLongitude)));
				nameValuePairs.add(new BasicNameValuePair("city", sendcity));
				String paramsString = URLEncodedUtils.format(nameValuePairs,"UTF-8"); 

				Log.e("gettingdonorlist by me:.", awsurl + "users/donor/distance/"+pageCounter + "?" + paramsString);

				httpGet = new HttpGet(awsurl + "users/donor/distance/"+pageCounter + "?" + paramsString);
			}
			else {
				nameValuePairs.add(new BasicNameValuePair("bloodGroup", String.valueOf(bloogGroupValue)));

				String paramsString = URLEncodedUtils.format(nameValuePairs,"UTF-8"); 
				String encodedCity = city.replace(" ", "%20");

				Log.e("gettingdonorlist by me:.", awsurl + "users/donor/city/" + encodedCity + "/" + pageCounter + "?" + paramsString);
				httpGet = new HttpGet(awsurl + "users/donor/city/" + encodedCity + "/" + pageCounter +"?" + paramsString );
			}
			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization", "Bearer " +tokan);
			httpGet.addHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(httpGet);

			String userAuth = EntityUtils.toString(response.getEntity());

			Log.e("userAuth of getting donor request...", userAuth);

			JSONArray jsonArray = new JSONArray(userAuth);
			for (int i = 0; i < jsonArray.length(); i++) {
				requestDetailModel = new RequestDetailModel();

				JSONObject middleObject;
				middleObject = (JSONObject) jsonArray.get(i);
				Log.d("middleObject :2: ", "" + middleObject);
				// Unlike request records, the user ID here comes from "id", and "imported" is
				// required, so a donor record without it ends the list.
				requestDetailModel
				.setRequestUserID(middleObject.get("id").toString());
				requestDetailModel.setRequestUserName(middleObject.get("name")
						.toString());
				requestDetailModel
				.setRequestEmail(middleObject.get("email").toString());
				requestDetailModel
				.setRequestPhone(middleObject.get("phone").toString());
				requestDetailModel.setRequestAddress2(middleObject.get(
						"address_2").toString());
				requestDetailModel.setRequestAddress1(middleObject.get(
						"address_1").toString());
				requestDetailModel.setRequestLongitude(middleObject.get(
						"longitude").toString());
				requestDetailModel.setRequestLatitude(middleObject.get(
						"latitude").toString());
				requestDetailModel.setRequestBloodGroup(middleObject.get(
						"blood_group").toString());
				requestDetailModel.setwebServiceImported(middleObject.get("imported").toString());
				try {
					requestDetailModel.setShowHide(middleObject.get("showhide").toString());
				}catch (Exception e){
					requestDetailModel.setShowHide("false");
				}
				if (state.equals("")) {
					requestDetailModel.setRequestDistance(middleObject.get("distance").toString());
				}else
				{
					requestDetailModel.setRequestDistance("");
				}

				Log.e("bloodGroup", middleObject.get("blood_group").toString() );
				// The aab group accepts every record. The other groups accept only listed codes;
				// for aabb these are 2, 32, 8 and 128, where the mix of || and | still gives a
				// plain OR.
				if(bloodGroup.equals(mContext.getResources().getString(R.string.aab)))
				{
					objectFromServer.add(requestDetailModel);
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.aabb))){
					if(middleObject.get("blood_group").toString().equals("2") ||
							middleObject.get("blood_group").toString().equals("32") || 
							middleObject.get("blood_group").toString().equals("8") |
							middleObject.get("blood_group").toString().equals("128"))
					{
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
						objectFromServer.add(requestDetailModel);
					}	
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.a))){
					// For group a, codes 2, 1, 8 and 4 pass.
					if(middleObject.get("blood_group").toString().equals("2") ||
							middleObject.get("blood_group").toString().equals("1") || 
							middleObject.get("blood_group").toString().equals("8") |
							middleObject.get("blood_group").toString().equals("4"))
					{
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
						objectFromServer.add(requestDetailModel);

					}	
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.aa))){
					// For aa, codes 2 and 8 pass.
					if(middleObject.get("blood_group").toString().equals("2") ||
							middleObject.get("blood_group").toString().equals("8"))
					{
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
						objectFromServer.add(requestDetailModel);
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.ab))){
					if(middleObject.get("blood_group").toString().equals("2") ||
							middleObject.get("blood_group").toString().equals("1") || 
							middleObject.get("blood_group").toString().equals("32") |
							middleObject.get("blood_group").toString().equals("16"))
					{
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
						objectFromServer.add(requestDetailModel);
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.abb))){
					if(middleObject.get("blood_group").toString().equals("2") ||
							middleObject.get("blood_group").toString().equals("32"))
					{
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
						objectFromServer.add(requestDetailModel);
					}
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.ao))){
					// For ao, codes 1 and 2 pass.
					if(middleObject.get("blood_group").toString().equals("1") ||
							middleObject.get("blood_group").toString().equals("2"))
					{
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
						objectFromServer.add(requestDetailModel);
					}	
				}else if(bloodGroup.equals(mContext.getResources().getString(R.string.aoo))){
					// Code 2 is accepted by every branch of this filter, and here it is the only
					// code accepted.
					if(middleObject.get("blood_group").toString().equals("2"))
					{
						Log.e("middleObject.get(blood_group)", middleObject.get("blood_group").toString());
						objectFromServer.add(requestDetailModel);
					}	
				}
			}
			return objectFromServer;
		} catch (JSONException e) {
			// As in the request list, a JSON error returns what was parsed so far, with no marker.
			e.printStackTrace();
			return objectFromServer;
		}   catch (Exception e) {
			e.printStackTrace();
			requestDetailModel = new RequestDetailModel();
			requestDetailModel.setWebServiceStatus("Server not responding");
			objectFromServer.add(requestDetailModel);
			return objectFromServer;
		}
	}

	/**
	 * Reads the current user with a GET to users/current and returns 18 strings in a fixed order:
	 * id, name, email, role, enabled, phone, address_1, address_2, city, state, country, zip,
	 * latitude, longitude, willing_to_donate, blood_group, last_donated, last_donated_comments.
	 * Callers read by position, so this order must not change. A missing key stops the list short
	 * with no marker.
	 */
	public ArrayList<String> gettingCurrentUserProfile(String tokan)
			throws ClientProtocolException, IOException {

		ArrayList<String> objectFromServer = new ArrayList<String>();
		try {

			HttpGet httpGet = new HttpGet(awsurl + "users/current");

			SSLContext sslContext = createSslContext(useClientAuth);
			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization", "Bearer " + tokan);
			httpGet.addHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(httpGet);

			String userAuth = EntityUtils.toString(response.getEntity());
			Log.e("userAuth", userAuth);
			JSONObject middleObject;
			middleObject = new JSONObject(userAuth);
			// JSON nulls come through as the text "null"; a null last_donated, for example, gives
			// "null" at index 16.
			objectFromServer.add((middleObject.get("id").toString()));
			objectFromServer.add((middleObject.get("name").toString()));
			objectFromServer.add((middleObject.get("email").toString()));
			objectFromServer.add((middleObject.get("role").toString()));
			objectFromServer.add((middleObject.get("enabled").toString()));
			objectFromServer.add((middleObject.get("phone").toString()));
			objectFromServer.add((middleObject.get("address_1").toString()));
			objectFromServer.add((middleObject.get("address_2").toString()));
			objectFromServer.add((middleObject.get("city").toString()));
			objectFromServer.add((middleObject.get("state").toString()));
			objectFromServer.add((middleObject.get("country").toString()));
			objectFromServer.add((middleObject.get("zip").toString()));
			objectFromServer.add((middleObject.get("latitude").toString()));
			objectFromServer.add((middleObject.get("longitude").toString()));
			objectFromServer.add((middleObject.get("willing_to_donate").toString()));
			objectFromServer.add((middleObject.get("blood_group").toString()));
			objectFromServer.add((middleObject.get("last_donated").toString()));
			objectFromServer.add((middleObject.get("last_donated_comments").toString()));

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			// A network or SSL failure before parsing yields the one-element list ["Server not
			// responding"].
			objectFromServer.add("Server not responding");
		}
		return objectFromServer;
	}

	/**
	 * Fetches one page of notifications addressed to user_id from
	 * notifications/to/user/{user_id}/{pagecounter}. The reply is an object, and each element of
	 * its array becomes a NotificationModel for which every field read below is required.
	 */
	public ArrayList<NotificationModel> gettingNotificationList(
			String requestLimit, String pageRequested, String user_id,
			String tokan, int pagecounter) throws ClientProtocolException, IOException {

		ArrayList<NotificationModel> objectFromServer = new ArrayList<NotificationModel>();
		NotificationModel notificationModel = null;
		try {

			// user_id and pagecounter are inserted into the path without escaping.
			HttpGet httpGet = new HttpGet(awsurl+"notifications/to/user/"+user_id+"/"+pagecounter);

			Log.d("Testing...", awsurl+"notifications/to/user/"+user_id+"/"+pagecounter);
			// Times only the construction of the client.
			long stTime = System.currentTimeMillis();

			SSLContext sslContext = createSslContext(useClientAuth);
			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());

			HttpClient client = createHttpClient(socketFactory);
			long r_time = System.currentTimeMillis() - stTime;
			System.out.println("latency noti timecount" + r_time);

			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization", "Bearer " +tokan);
			httpGet.addHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(httpGet);

			String userAuth = EntityUtils.toString(response.getEntity());
			Log.e("userAuth", userAuth);


			JSONObject obj = new JSONObject(userAuth);
			// The array sits under the "notification" key; it is read as text and then parsed
			// again as a JSONArray.
			String notify=obj.getString("notification");

			JSONArray jsonArray = new JSONArray(notify);
			for (int i = 0; i < jsonArray.length(); i++) {
				notificationModel = new NotificationModel();

				JSONObject middleObject;
				middleObject = (JSONObject) jsonArray.get(i);
				Log.d("middleObject :1: ", "" + middleObject);
				notificationModel.setNId(middleObject.get("id")
						.toString());
				notificationModel.setSenderUserId(middleObject.get("sender_id")
						.toString());
				notificationModel.setReceiverId(middleObject.get("receiver_id")
						.toString());
				notificationModel.setMessage(middleObject.get("message")
						.toString());
				notificationModel.setReadStatus(middleObject.get("read")
						.toString());
				notificationModel.setNotifyType(middleObject.get("notification_type").toString());
				notificationModel.setCreatedOn(middleObject.get("created_on")
						.toString());
				notificationModel.setModifiedOn(middleObject.get("modified_on")
						.toString());
				objectFromServer.add(notificationModel);

			}

		} catch (JSONException e) {
			// A JSON error returns the notifications parsed so far, with no marker.
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
			notificationModel = new NotificationModel();
			notificationModel.setWebServiceStatus("Server not responding");
			objectFromServer.add(notificationModel);
		}
		return objectFromServer;
	}

	/**
	 * Posts parameter as UTF-8 JSON to awsurl + methodName with a bearer token. It returns the
	 * body, with each line ending in "\n", or "Server not responding" on any exception. Unlike
	 * settingPostRequest, no "users/" prefix is added, so methodName must be the full path after
	 * the base URL.
	 */
	public String sendingAddBloodRequest(String methodName, String parameter,
			String accessToken) throws ClientProtocolException, IOException {
		String objReturened;
		try {
			HttpUriRequest request = new HttpPost(awsurl + methodName);

			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());

			HttpClient client = createHttpClient(socketFactory);


			StringEntity entity = new StringEntity(parameter, "UTF-8");
			((HttpPost) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer "+ accessToken);
			request.setHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			InputStream inputStream = responseEntity.getContent();
			objReturened = convertStreamToString(inputStream);
			System.out.println("check it plz....."+objReturened);
		}catch (Exception e) {
			objReturened ="Server not responding";
		}
		return objReturened;
	}

	/**
	 * Lists the blood requests made by user id, passing the current coordinates, limit and page as
	 * query parameters. Only records whose status is "1" are kept: a page of three records with
	 * statuses 1, 0 and 1 returns two. Error handling matches gettingNRequestList, except that
	 * "distance" is required here as well.
	 */
	public ArrayList<RequestDetailModel> gettingNRequestByCurrentUser(
			String id, String requestLimit, String pageRequested, String tokan)
					throws ClientProtocolException, IOException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("current-latitude", String.valueOf(HomePage.currentLattitude)));
		nameValuePairs.add(new BasicNameValuePair("current-longitude", String.valueOf(HomePage.currentLongitude)));
		nameValuePairs.add(new BasicNameValuePair("limit", requestLimit));
		nameValuePairs.add(new BasicNameValuePair("page", pageRequested));
		// URLEncodedUtils joins the pairs with "&" in the order added and escapes each value.
		String paramsString = URLEncodedUtils.format(nameValuePairs,"UTF-8"); 
		Log.e("id", id);
		ArrayList<RequestDetailModel> objectFromServer = new ArrayList<RequestDetailModel>();


		try {

			// id goes into the path unescaped: id 42 gives
			// users/42/blood-donation-requests?current-latitude=...
			HttpGet httpGet = new HttpGet(awsurl + "users/"+id+"/blood-donation-requests?"+paramsString);



			Log.e("Current requests:..", awsurl + "users/"+id+"/blood-donation-requests?"+paramsString);
			SSLContext sslContext = createSslContext(useClientAuth);
			MySSLSocketFactory	socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());

			HttpClient client = createHttpClient(socketFactory);					



			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization", "Bearer " + tokan);
			httpGet.addHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(httpGet);

			String userAuth = EntityUtils.toString(response.getEntity());
			Log.e("userAuth - requests", userAuth);

			JSONArray jsonArray = new JSONArray(userAuth);
			for (int i = 0; i < jsonArray.length(); i++) {
				RequestDetailModel requestDetailModel = new RequestDetailModel();

				JSONObject middleObject;
				middleObject = (JSONObject) jsonArray.get(i);
				Log.d("middleObject :1: ", "" + middleObject);
				requestDetailModel.setRequestZip(middleObject.get("zip").toString());
				requestDetailModel.setRequestPhone(middleObject.get("phone")
						.toString());
				requestDetailModel.setRequestStatus(middleObject.get("status")
						.toString());
				requestDetailModel.setRequestState(middleObject.get("state")
						.toString());
				requestDetailModel.setRequestAddress1(middleObject.get("address_1")
						.toString());
				requestDetailModel.setRequestAddress2(middleObject.get("address_2")
						.toString());
				requestDetailModel.setRequestCountry(middleObject.get("country")
						.toString());
				requestDetailModel.setRequestCity(middleObject.get("city")
						.toString());
				requestDetailModel.setRequestID(middleObject.get("id")
						.toString());
				requestDetailModel.setRequestDistance(middleObject.get("distance")
						.toString());
				requestDetailModel.setRequestBloodGroup(middleObject.get("blood_group")
						.toString());
				requestDetailModel.setRequestEmail(middleObject.get("email")
						.toString());
				requestDetailModel.setRequestUserName(middleObject.get("name")
						.toString());
				requestDetailModel.setRequestLongitude(middleObject.get("longitude")
						.toString());
				requestDetailModel
				.setUserWhoMadeRequestID(middleObject.get("user_id")
						.toString());
				requestDetailModel.setRequestLatitude(middleObject.get("latitude")
						.toString());
				requestDetailModel.setRequestComments(middleObject.get("comments")
						.toString());
				requestDetailModel.setRequestNumberOfUnitsRequired(middleObject
						.get("number_of_units_required").toString());

				if(middleObject.get("status").toString().equals("1"))
				{
					objectFromServer.add(requestDetailModel);
				}	
			}
			return objectFromServer;
		} catch (JSONException e) {
			e.printStackTrace();
			return objectFromServer;
		}catch (Exception e) {
			e.printStackTrace();
			RequestDetailModel requestDetailModel = new RequestDetailModel();
			requestDetailModel.setWebServiceStatus("Server not responding");
			objectFromServer.add(requestDetailModel);
			return objectFromServer;
		}
	}

	/**
	 * Closes request id with a PUT to blood-donation-requests/{id}/close that carries no body,
	 * only the bearer token. It returns the status code as text, or "Server not responding" when
	 * the call throws.
	 */
	public String closeBloodRequest(String id, String accessToken)
			throws JSONException, ClientProtocolException, IOException {
		String objReturened="Server not responding";
		HttpResponse response;
		try{
			HttpUriRequest request = new HttpPut(awsurl
					+ "blood-donation-requests/" + id + "/close");

			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory =new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());

			HttpClient client = createHttpClient(socketFactory);

			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer " + accessToken);
			request.setHeader("Content-Type", "application/json");
			response = client.execute(request);
			
		}catch (Exception e) {
			return objReturened;
		}
		objReturened  = String.valueOf(response.getStatusLine().getStatusCode());

		return objReturened;
	}

	/**
	 * Updates request id with a PUT of group, units, address_2, phone, city, state and country,
	 * all sent as JSON strings in UTF-8. It returns the status code as text, or "Server not
	 * responding" when building or sending throws.
	 */
	public String updateBloodRequest(String bloodGroup, String unitRequired,
			String phone, String id, String accessToken, String address2, 
			String selectedcity ,String selectedstate ,String selectedcountry) throws JSONException,
	ClientProtocolException, IOException {
		String objReturened="Server not responding";
		HttpResponse response;
		try{
			JSONObject json = new JSONObject();
			json.put("blood_group", bloodGroup);
			json.put("number_of_units_required", unitRequired);
			json.put("address_2", address2);
			json.put("phone", phone);
			json.put("city", selectedcity);
			json.put("state", selectedstate);
			json.put("country", selectedcountry);

			System.out.println("json................." +json);

			HttpUriRequest request = new HttpPut(awsurl
					+ "blood-donation-requests/" + id);

			SSLContext sslContext = createSslContext(useClientAuth);
			MySSLSocketFactory socketFactory =
					new MySSLSocketFactory(sslContext,
							new BrowserCompatHostnameVerifier());

			HttpClient client = createHttpClient(socketFactory);

			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			((HttpPut) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer " + accessToken);
			request.setHeader("Content-Type", "application/json");
			response = client.execute(request);
		}catch (Exception e) {
			return objReturened;
		}
		objReturened  = String.valueOf(response.getStatusLine().getStatusCode());

		return objReturened;
	}


	/*
	 * to convert the InputStream to String we use the
	 * BufferedReader.readLine() method. We iterate until the BufferedReader
	 * return null which means there's no more data to read. Each line will
	 * appended to a StringBuilder and returned as String.
	 */
	public static String convertStreamToString(InputStream is) {

		// Decodes with the platform default charset and rebuilds the lines with "\n". As a result,
		// "\r\n" endings become "\n" and a body without a final newline gains one: "ok" returns
		// "ok\n". An empty stream returns "".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error is only printed; the text read before it is still returned.
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed here on every path, so it cannot be read again
				// afterwards.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a new DefaultHttpClient with its own thread-safe connection manager on each call, so
	 * no connections are reused between the request methods that each call this. Plain http uses
	 * port 80. https uses the given socket factory on port 443, or the library's default SSL
	 * factory when null is passed.
	 */
	public HttpClient createHttpClient(SocketFactory socketFactory) {

		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);

		// Set the maximum number of connections.
		ConnPerRoute connPerRoute = new ConnPerRouteBean(MAX_CONN_PER_ROUTE);

		// The limits of 10 per route and 20 in total apply per manager, and each manager here
		// serves a single request.
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		SocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		if (socketFactory != null) {
			sslSocketFactory = socketFactory;
		}

		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		return new DefaultHttpClient(cm, params);
	}
	/**
	 * Registers a push token for the session's user with a PUT to notifications/push/add-token,
	 * sending device as the number 1 and the token as a string. It returns the status code as
	 * text, or "Server not responding" when the call throws.
	 */
	public String addGCMIDToServer(String sessionToken, String token)
			throws JSONException, ClientProtocolException, IOException {
		String objReturened ="Server not responding";
		HttpResponse response;
		try{
			JSONObject json = new JSONObject();
			json.put("device", 1);
			json.put("token", token);

			HttpUriRequest request = new HttpPut(awsurl+"notifications/push/add-token");
			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			StringEntity entity = new StringEntity(json.toString());
			((HttpPut) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Authorization", "Bearer " + sessionToken);
			request.setHeader("Content-Type", "application/json");
			response = client.execute(request);
			System.out.println("response:..." +response);
		}catch (Exception e) {
			return objReturened;
		}
		objReturened  = String.valueOf(response.getStatusLine().getStatusCode());

		return objReturened;		
	}

	/**
	 * Builds the feedback JSON and hands it to settingPostFeedbackRequest for awsurl +
	 * "feedback/post", returning that helper's status code text.
	 */
	public String sendFeedback(String subject, String description,String userId, String sessionToken)
			throws JSONException, ClientProtocolException, IOException {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("subject", subject);
			json.put("description",description);
			json.put("userId",userId);
			System.out.println("json:..." +json);
		}catch (Exception e){
			System.out.println("Error :.." +e.getMessage());
		}
		return settingPostFeedbackRequest("feedback/post", json.toString());
	}

	/**
	 * POSTs parameter as UTF-8 JSON to awsurl + methodName with no Authorization header. It
	 * returns only the status code as text, such as "201", without reading the body. Any exception
	 * gives "Server not responding".
	 */
	private String settingPostFeedbackRequest(String methodName, String parameter)
			throws ClientProtocolException, IOException {
		String objReturened;
		System.out.println("settingPostRequest.." +methodName);
		try {
			String url = awsurl + methodName;
			System.out.println("url:" +url);
			HttpUriRequest request = new HttpPost(url);

			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());

			HttpClient client = createHttpClient(socketFactory);

			StringEntity entity = new StringEntity(parameter, "UTF-8");
			((HttpPost) request).setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");
			HttpResponse response = client.execute(request);

			objReturened = String.valueOf(response.getStatusLine().getStatusCode());

		} catch (Exception e) {
			System.out.println("Error:..." +e.getMessage());
			objReturened = "Server not responding";
		}
		return objReturened;
	}

	/**
	 * Asks the server to push a notification for request bloodDonationRequestId with a POST to
	 * notifications/push. The body is read only for logging, and the status code is returned as
	 * text. A failure while reading that body also yields "Server not responding".
	 */
	public String sendPush(String sessionToken, String bloodDonationRequestId)
			throws JSONException, ClientProtocolException, IOException {
		System.out.println("token: " + bloodDonationRequestId);
		String objReturened ="Server not responding";
		HttpResponse response;
		try{
			JSONObject json = new JSONObject();
			json.put("blood_donation_request_id", bloodDonationRequestId);
			System.out.println("json:..." +json);


			HttpPost request = new HttpPost(awsurl + "notifications/push");
			System.out.println("immm" + awsurl+"notifications/push");

			SSLContext sslContext = createSslContext(useClientAuth);

			MySSLSocketFactory socketFactory = new MySSLSocketFactory(sslContext,
					new BrowserCompatHostnameVerifier());
			HttpClient client = createHttpClient(socketFactory);

			StringEntity entity = new StringEntity(json.toString());
			request.setEntity(entity);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json");
			response = client.execute(request);
			String res = EntityUtils.toString(response.getEntity());
			System.out.println("RES - " + res);
			System.out.println("response:..." +response);
		}catch (Exception e) {
			return objReturened;
		}
		objReturened  = String.valueOf(response.getStatusLine().getStatusCode());

		return objReturened;		
	}

	/**
	 * Builds a TLS context from a freshly loaded trust store, wrapped in MyTrustManager, and from
	 * the cached client key store. Both stores are loaded first, so a missing trust store file
	 * fails here with RuntimeException even when clientAuth is false. With clientAuth true, the
	 * key store's keys become the key managers; otherwise null is passed for them. The null random
	 * source leaves that choice to the provider.
	 */
	public SSLContext createSslContext(boolean clientAuth)
			throws GeneralSecurityException {
		KeyStore trustStore = loadTrustStore();
		KeyStore keyStore = loadKeyStore(mContext);

		MyTrustManager myTrustManager = new MyTrustManager(trustStore);
		TrustManager[] tms = new TrustManager[] { myTrustManager };

		KeyManager[] kms = null;
		if (clientAuth) {
			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The same password that loaded the PKCS12 store unlocks its private keys here.
			kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
			kms = kmf.getKeyManagers();
		}

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kms, tms, null);

		return context;
	}

	/**
	 * Reads the BKS trust store from localTrustStoreFile on every call, with no caching. A missing
	 * file or a wrong password surfaces as RuntimeException, which the request methods catch as a
	 * general exception.
	 */
	private KeyStore loadTrustStore() {

		try {

			KeyStore localTrustStore = KeyStore.getInstance("BKS");

			InputStream in = new FileInputStream(
					localTrustStoreFile);
			try {
				localTrustStore.load(in, TRUSTSTORE_PASSWORD.toCharArray());
			} finally {
				// The file stream is closed whether or not loading succeeds.
				in.close();
			}

			return localTrustStore;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the cached key store when one is present. Otherwise it loads the PKCS12 blooddonor
	 * raw resource with KEYSTORE_PASSWORD and keeps it in the field for later calls on this
	 * instance.
	 */
	private KeyStore loadKeyStore(Context con) {

		if (keyStore!=null){
			return keyStore;
		}

		try {
			keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = con.getResources().openRawResource(R.raw.blooddonor);
			try {
				keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}

			return keyStore;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
