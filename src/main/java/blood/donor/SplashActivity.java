/*
 * Shows a splash layout, copies the trust store through HitServerMethods and logs whether a
 * registration id is stored. After a two-second delay it picks the next screen from the default
 * preferences. Without a stored token HomePage opens. Otherwise the "settag" value chooses the
 * rule: "set" opens DonationDate once more than 90 days have passed since selected_date,
 * "asklater" or an empty tag does so after more than 7 days since askmedate, and "neverask" goes
 * to HomePage. onStart empties the cache directory, and onDestroy drops the pending runnable.
 */
package blood.donor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import blood.donor.activities.DonationDate;
import blood.donor.activities.DonorRegistration;
import blood.donor.activities.HomePage;
import blood.donor.util.HitServerMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SplashActivity extends Activity {
	/**
	 * Holds the delayed SplashHandler so that onDestroy can cancel it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		System.out.println("splash..");

		HitServerMethods hsm = new HitServerMethods(SplashActivity.this);
		hsm.copyTrustStore(SplashActivity.this);

		try { // get regd id
			getRegistrationId(SplashActivity.this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		handler = new Handler();
		// Runs SplashHandler on this thread's looper 2000 ms from now.
		handler.postDelayed(new SplashHandler(), 2000);

	}

	@Override
	protected void onDestroy() {
		// A splash left before its time (back pressed) must not open the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		System.gc();

		try {
			// The whole cache directory is removed, the directory itself included.
			File dir = getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);

			}

		} catch (Exception ex) {
			System.out.println("Error:.." + ex.getMessage());
		}
	}

	/**
	 * Deletes depth-first, removing children before their directory. The first failure stops the
	 * walk and returns false, leaving the remaining entries in place. A plain file is deleted
	 * directly, and null or a path that is neither file nor directory gives false.
	 */
	public static boolean deleteDir(File dir) {

		if (dir != null && dir.isDirectory()) {

			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			boolean isdelete = dir.delete();

			return isdelete;
		} else {
			return false;
		}
	}

	/**
	 * Override method of onBackPressed
	 */

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	/**
	 * Reads regId from the preferences file named after DonorRegistration's simple class name, not
	 * the default preferences used elsewhere here, and returns an empty string when none is
	 * stored. onCreate uses it only for the log line.
	 */
	private String getRegistrationId(Context context) {

		final SharedPreferences prefs = getSharedPreferences(
				DonorRegistration.class.getSimpleName(), Context.MODE_PRIVATE);
		String registrationId = prefs.getString("regId", "");
		// Only whether an id exists is logged, never its value.
		Log.d("GCM REGID", registrationId.isEmpty() ? "absent" : "present");
		if (registrationId.isEmpty()) {
			Log.i("TAG", "Registration not found.");
			return "";
		}

		return registrationId;

	}

	class SplashHandler implements Runnable {
		public void run() {

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(SplashActivity.this);

			String donationtag = preferences.getString("settag", "");
			Long datetag = preferences.getLong("setdate", 0);
			String token = preferences.getString("token", "");
			String selected_date = preferences.getString("selected_date", "");
			String askme_date = preferences.getString("askmedate", "");

			System.out.println("donationtag:.." + donationtag);
			System.out.println("datetag:.." + datetag);
			System.out.println("Selected date:.." + selected_date);
			System.out.println("askme date:.." + askme_date);

			System.out.println("hello...");

			// An empty token sends the user to HomePage whatever the donation tag says.
			if (token.equals("")) {
				Intent mainIntent = new Intent(SplashActivity.this,
						HomePage.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			} else {

				// The tag checks are separate ifs, but a tag can equal at most one of the strings,
				// so at most one branch starts a screen.
				if (donationtag.equals("set")) {
					System.out.println("sett"
							+ String.valueOf(DaysLater(selected_date)));
					// DaysLater returns 0 for an empty string, which would fail the 90-day test,
					// so the empty case is checked first and sent to DonationDate.
					if (selected_date.equals("")) {
						Intent mainIntent = new Intent(SplashActivity.this,
								DonationDate.class);
						SplashActivity.this.startActivity(mainIntent);
						SplashActivity.this.finish();
					} else {
						// Example: 91 days since selected_date gives 91 and opens DonationDate,
						// while exactly 90 stays on HomePage.
						if (DaysLater(selected_date) > 90) {
							Intent mainIntent = new Intent(SplashActivity.this,
									DonationDate.class);
							SplashActivity.this.startActivity(mainIntent);
							SplashActivity.this.finish();
						} else {

							Intent mainIntent = new Intent(SplashActivity.this,
									HomePage.class);
							SplashActivity.this.startActivity(mainIntent);
							SplashActivity.this.finish();
						}

					}

				}

				if (donationtag.equals("asklater") || donationtag.equals("")) {

					System.out.println("asklater:..");

					if (askme_date.equals("")) {

						Intent mainIntent = new Intent(SplashActivity.this,
								DonationDate.class);
						SplashActivity.this.startActivity(mainIntent);
						SplashActivity.this.finish();
					} else {

						// The same rule with a 7-day window: 8 days since askmedate reopens
						// DonationDate, but 7 does not.
						if (DaysLater(askme_date) > 7) {

							Intent mainIntent = new Intent(SplashActivity.this,
									DonationDate.class);
							SplashActivity.this.startActivity(mainIntent);
							SplashActivity.this.finish();

						} else {
							Intent mainIntent = new Intent(SplashActivity.this,
									HomePage.class);
							SplashActivity.this.startActivity(mainIntent);
							SplashActivity.this.finish();

						}

					}

				}

				if (donationtag.equals("neverask")) {

					Intent mainIntent = new Intent(SplashActivity.this,
							HomePage.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();

				}

			}

		}

	}

	/**
	 * Days passed since the given date, written as month-day-year
	 */
	private Long DaysLater(String selected) {
		Long days = 0L;

		// An empty string returns 0 without any parsing.
		if (!selected.equals("")) {

			String[] dateParts = selected.split("-");
			Calendar cal = Calendar.getInstance();

			ArrayList<String> arr = new ArrayList<String>();

			System.out.println("Arraysize" + dateParts.length);
			for (int i = 0; i < dateParts.length; i++) {
				arr.add(dateParts[i]);

			}

			// Part 1 is the day, part 0 the month and part 2 the year. The month is reduced by 1
			// because Calendar months count from 0, so a month part of 3 sets Calendar.MONTH to 2.
			// Fewer than three parts throws IndexOutOfBoundsException, and a non-numeric part
			// throws NumberFormatException.
			cal.set(Calendar.DATE, Integer.parseInt(arr.get(1)));
			cal.set(Calendar.MONTH, Integer.parseInt(arr.get(0)) - 1);
			cal.set(Calendar.YEAR, Integer.parseInt(arr.get(2)));

			Calendar now = Calendar.getInstance();

			System.out.println("jdfkjkj" + now);

			// cal keeps now's time of day, since only its date fields are set, so diff is close to
			// a whole number of days. Integer division by 86,400,000 ms per day truncates, and a
			// date in the future gives a negative count.
			long diff = now.getTimeInMillis() - cal.getTimeInMillis();

			days = diff / (24 * 60 * 60 * 1000);
			System.out.println("Days later" + days);

		} else {
			System.out.println("First Time");
		}

		return days;

	}
}
