package blood.donor.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import blood.donor.activities.DonorRegistration;

/**
 * Registers the device with the push service and keeps the registration id and the server's
 * answer to it in the "DonorRegistration" preferences, which SplashActivity reads too.
 */
public class Utils {
	static final String SENDER_ID = "blood-donor";
	private static final String REG_ID = "regId";
	private static final String SERVER_STATUS = "serverStatus";

	private final Context context;
	private String regId = "";
	private String serverstatus = "";

	public Utils(Context context) {
		this.context = context;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(DonorRegistration.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored id, or registers and stores a new one; "" when registration fails.
	 */
	public String registerGCM() {
		regId = preferences().getString(REG_ID, "");
		if (regId.isEmpty()) {
			try {
				regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
				preferences().edit().putString(REG_ID, regId).commit();
			} catch (Exception ex) {
				System.out.println("Error:.." + ex.getMessage());
			}
		}
		return regId;
	}

	/**
	 * Reloads the id and the last server answer from the preferences.
	 */
	public void getRegIdAndServerStatus() {
		regId = preferences().getString(REG_ID, "");
		serverstatus = preferences().getString(SERVER_STATUS, "");
	}

	public String getRegId() {
		return regId;
	}

	public String getServerstatus() {
		return serverstatus;
	}

	public void storeServerResForGCM(String response) {
		serverstatus = response;
		preferences().edit().putString(SERVER_STATUS, response).commit();
	}
}
