/*
 * Drives the Feedback screen through its real path, HomePage then menu then ContactUs then
 * Feedback, against the backend replacement. The success test signs up and logs in a user and
 * submits. It confirms the dialog and then checks that the newest stored feedback holds the
 * subject, the description and the user_id the login saved in default preferences. The mistakes
 * test checks what is refused in turn: no token, an empty subject, an empty description, and a
 * stopped backend. The stopped backend's error dialog leads back to HomePage.
 */
package blood.donor;

import static blood.donor.AppTestSupport.next;
import static blood.donor.AppTestSupport.startApp;
import static blood.donor.AppTestSupport.tap;
import static blood.donor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import blood.donor.activities.ChooseBloodGroup;
import blood.donor.activities.HomePage;

/** Feedback from the menu's Contact Us: sent and stored, and the mistakes the screen checks. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		// Started first, so the sign-up and login calls below have a backend to reach.
		AppTestSupport.backend();
		AppTestSupport.signUp("feedback.send@test.in", "Info Asha", true, 4, "9100000511", "Pune", "Maharashtra",
				"18.52", "73.85", false);
		ChooseBloodGroup choose = AppTestSupport.logIn("feedback.send@test.in", "secret1");
		// The arrow on ChooseBloodGroup leads on to HomePage, where the menu path starts.
		tap(choose, R.id.arrow);
		Feedback feedback = send(openFeedback(next(choose, HomePage.class)), "Map", "Show the nearest bank.");
		AlertDialog done = dialogSaying("Feedback shared successfully.");
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(feedback, ContactUs.class);

		// The newest record is the one just sent; older entries left by other tests do not affect
		// the check.
		JSONObject stored = AppTestSupport.backend().feedback().get(AppTestSupport.backend().feedback().size() - 1);
		assertEquals("Map", stored.getString("subject"));
		assertEquals("Show the nearest bank.", stored.getString("description"));
		// The '-' default makes a missing user_id fail the comparison rather than match an empty
		// stored value.
		assertEquals(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("user_id", "-"), stored.getString("userId"));
	}

	@Test
	public void feedbackMistakes() throws Exception {
		AppTestSupport.backend();
		// Preferences hold no token here, so the filled form is refused with a toast.
		send(openFeedback(startApp(HomePage.class)), "Map", "Nearest bank");
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

		// as a login leaves it
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token", "t").putString("user_id", "7").putString("settag", "neverask").commit();
		// The subject is reported empty even though the description is filled.
		Feedback feedback = send(openFeedback(startApp(HomePage.class)), "", "Nearest bank");
		assertEquals("Please enter the subject.", ShadowToast.getTextOfLatestToast());
		send(feedback, "Map", "");
		assertEquals("Please enter the description.", ShadowToast.getTextOfLatestToast());

		// With valid fields and the backend stopped, the send reaches the network and fails.
		AppTestSupport.stopBackend();
		send(feedback, "Map", "Nearest bank");
		dialogSaying("The server is not responding. Please try again later.")
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the error dialog the screen reached is HomePage, whereas after success it is
		// ContactUs.
		next(feedback, HomePage.class);
	}

	/** HomePage's info icon, the menu's Contact Us, then its feedback button. */
	private static Feedback openFeedback(HomePage home) {
		tap(home, R.id.info);
		MenuLayoutActivity menu = next(home, MenuLayoutActivity.class);
		tap(menu, R.id.contactus);
		ContactUs contact = next(menu, ContactUs.class);
		tap(contact, R.id.feedback);
		return next(contact, Feedback.class);
	}

	private static Feedback send(Feedback feedback, String subject, String description) {
		((EditText) feedback.findViewById(R.id.ed_sub)).setText(subject);
		((EditText) feedback.findViewById(R.id.ed_description)).setText(description);
		// Returns the same screen so a caller can send again with other values.
		tap(feedback, R.id.submit);
		return feedback;
	}

	private static AlertDialog dialogSaying(final String message) {
		// Polls because the answer of the background send arrives later. An older alert with
		// different text does not satisfy the check.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
