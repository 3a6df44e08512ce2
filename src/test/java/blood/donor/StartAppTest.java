/*
 * Launches the app the way the launcher does. The package's launch intent is built into
 * SplashActivity and the main looper is advanced two seconds so the splash can start its next
 * screen. The intent it started is then built into HomePage. printTexts walks the visible view
 * tree depth first and prints each TextView's class and text, so a run shows the screen reached.
 * The assertions check the target class, the two button labels and the visible login control.
 */
package blood.donor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blood.donor.activities.HomePage;

/**
 * The start: the manifest's launcher activity, with no stored token, moves past the splash to
 * HomePage with its two buttons. Run alone (see README) it prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherWithoutTokenReachesHomePage() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("blood.donor");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Confirms that the manifest's launcher entry is the splash itself.
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// The intent the splash issued is rebuilt into a real HomePage, since Robolectric only
		// records started activities.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(HomePage.class, next).setup().get();
		System.out.println("Screen reached: " + home.getClass().getSimpleName());
		printTexts(home.getWindow().getDecorView());

		assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
		assertEquals("Donate", ((Button) home.findViewById(R.id.donatemodule)).getText().toString());
		assertEquals("Receive", ((Button) home.findViewById(R.id.recivermodule)).getText().toString());
		assertTrue(home.findViewById(R.id.login).isShown());
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			// Button extends TextView, so button labels print as well.
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
