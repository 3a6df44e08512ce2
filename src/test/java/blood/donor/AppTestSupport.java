package blood.donor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import blood.donor.activities.ChooseBloodGroup;
import blood.donor.activities.HomePage;
import blood.donor.activities.LoginScreen;
import blood.donor.util.HitServerMethods;

/**
 * Test support: the backend replacement, started once on the port of the blood.donor.backend
 * setting (see pom.xml), and ways to follow the app from screen to screen.
 */
public final class AppTestSupport {
	private static BackendServer backend;

	private AppTestSupport() {
	}

	/**
	 * The running backend replacement. Call it from a test or @Before, never @BeforeClass: only
	 * inside a test is Robolectric's TLS provider (Conscrypt) installed, which the server needs.
	 */
	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				backend = BackendServer.start(URI.create(System.getProperty("blood.donor.backend")).getPort());
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
		return backend;
	}

	/** Stops the backend replacement (the server is down); the next backend() starts an empty one. */
	public static synchronized void stopBackend() {
		backend().stop();
		backend = null;
	}

	/** Runs the main looper until the condition holds, for at most 15 s of real background work. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		fail("condition not reached in time");
	}

	/** Waits for the activity to start another one, then creates, starts and resumes that one. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** Like next, but keeps the controller so the screen can be paused and resumed. */
	public static <T extends Activity> ActivityController<T> open(final Activity from, Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0].getComponent().getClassName() + ", expected " + expected.getName());
		}
		return Robolectric.buildActivity(expected, started[0]).setup();
	}

	/** Launches the app (SplashActivity) and returns the screen that the splash moves to. */
	public static <T extends Activity> T startApp(Class<T> expected) {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(splash, expected);
	}

	/**
	 * Logs in as the user does from the start: HomePage's login link, then email and password
	 * on LoginScreen; returns the screen the login leads to (ChooseBloodGroup).
	 */
	public static ChooseBloodGroup logIn(String email, String password) {
		backend();
		HomePage home = startApp(HomePage.class);
		tap(home, R.id.login);
		LoginScreen login = next(home, LoginScreen.class);
		((EditText) login.findViewById(R.id.useremail)).setText(email);
		((EditText) login.findViewById(R.id.userPassword)).setText(password);
		tap(login, R.id.submitdonordetail);
		return next(login, ChooseBloodGroup.class);
	}

	/** Taps the view with that id. */
	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Signs a user up on the backend replacement with the app's own call, once the app's trust store
	 * is in place; the password is "secret1", the address "1 {name} Road", "Near {name}". Returns the id.
	 */
	public static String signUp(String email, String name, boolean willing, int group, String phone, String city,
			String state, String lat, String lon, boolean showhide) throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		HitServerMethods server = new HitServerMethods(app);
		waitFor(() -> new File(app.getFilesDir(), "mytruststore.bks").exists());
		String user = server.registerNewUser(email, "secret1", name, willing, group, phone, "1 " + name + " Road",
				"Near " + name, city, state, "INDIA", "", lat, lon, "", "", showhide);
		return new JSONObject(user).getString("id");
	}

	/** A GPS fix at that point, with GPS on, whose locality PlaceGeocoder gives as city. */
	public static void locateAt(double lat, double lon, String city) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		PlaceGeocoder.locality = city;
	}

	/**
	 * Every Geocoder the app makes places any point on Main Road in one locality (Robolectric's keeps
	 * one per instance).
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		static String locality;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.ENGLISH);
			address.setLocality(locality);
			address.setAddressLine(0, "Main Road, " + locality);
			return Collections.singletonList(address);
		}
	}

	/** Waits for the spinner's list from the backend to be shown, then picks the row with that name. */
	public static void select(Spinner spinner, String name) {
		waitFor(() -> spinner.getSelectedView() != null && position(spinner, name) >= 0);
		ShadowLooper.idleMainLooper();
		spinner.setSelection(position(spinner, name));
		ShadowLooper.idleMainLooper();
	}

	private static int position(Spinner spinner, String name) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			View row = spinner.getAdapter().getView(i, null, spinner);
			if (name.equals(((TextView) row.findViewById(R.id.city)).getText().toString()))
				return i;
		}
		return -1;
	}

	/** Taps the blood group's button on ChooseBloodGroup. */
	public static void tapGroup(ChooseBloodGroup choose, String group) {
		GridView grid = (GridView) choose.findViewById(R.id.choosebloodgroup);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((Button) grid.getChildAt(i)).getText().toString().equals(group))
				grid.getChildAt(i).performClick();
	}

	/** Taps the blood group's button on ChooseBloodGroup, which opens SearchActivity. */
	public static SearchActivity pickGroup(ChooseBloodGroup choose, String group) {
		tapGroup(choose, group);
		return next(choose, SearchActivity.class);
	}

	/** Reads RequestNearDonor's intro dialog and presses its button, which loads the first page. */
	public static String introOk() {
		Dialog intro = ShadowDialog.getLatestDialog();
		String text = ((TextView) intro.findViewById(R.id.textView1)).getText().toString();
		intro.findViewById(R.id.button1).performClick();
		return text;
	}
}
