package blood.donor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import blood.donor.activities.ChooseBloodGroup;
import blood.donor.activities.HomePage;
import blood.donor.activities.LoginScreen;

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
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from, Class<T> expected) {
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
		return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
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
}
