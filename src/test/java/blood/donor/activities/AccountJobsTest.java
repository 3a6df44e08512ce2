/*
 * Exercises login, password recovery, donor and receiver registration, blood-group picking and
 * turning a receiver into a donor, all through the real activities. The backend replacement is
 * started before each test. Users are seeded with AppTestSupport.signUp and screens are reached
 * with tap, next and open. Results are read from intents, SharedPreferences or the backend itself,
 * by logging in through HitServerMethods. Sub-screens such as ChooseBloodGroup and DonationDate
 * are opened from a form, used and destroyed, and the form is paused and resumed so it shows the
 * choice. Background outcomes are awaited with waitFor on an alert message or a field error.
 */
package blood.donor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import blood.donor.AppTestSupport;
import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.adapters.CalendarAdapter;
import blood.donor.util.HitServerMethods;

/**
 * The account jobs, run through the real screens against the backend replacement: log in,
 * recover a password, register as donor or receiver, pick a blood group, become a donor.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Expected error texts shared by the donor, receiver and update forms.
	 */
	private static final String TEN_DIGITS = "Please enter a ten digit number.";
	private static final String NO_GROUP = "Please choose the blood group.";

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@Test
	public void logInAsDonor() throws Exception {
		AppTestSupport.signUp("account-login@test.in", "Ravi", true, 16, "9100000001", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		ChooseBloodGroup choose = AppTestSupport.logIn("account-login@test.in", "secret1");
		// A donor login lands on ChooseBloodGroup with role and registration extras; a receiver
		// gets RECIVER and receiverregistered instead.
		assertEquals("DONOR", choose.getIntent().getStringExtra("UserIdentification"));
		assertEquals("registered", choose.getIntent().getStringExtra("Registered"));
		// Login copies profile fields into default preferences, including the address the sign-up
		// helper stored.
		assertEquals("Ravi", prefs().getString("name", ""));
		assertEquals("Pune", prefs().getString("city", ""));
		assertEquals("1 Ravi Road", prefs().getString("UserAddress", ""));
		assertFalse(prefs().getString("token", "").isEmpty());
		// the push id went to notifications/push/add-token, which answered 200
		assertEquals("200", RuntimeEnvironment.getApplication()
				.getSharedPreferences(DonorRegistration.class.getSimpleName(), Context.MODE_PRIVATE).getString("serverStatus", ""));
	}

	@Test
	public void loginTokenIsWrittenToNoLog() throws Exception {
		AppTestSupport.signUp("account-log@test.in", "Ravi", true, 16, "9100000004", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		// Standard output is sent to a buffer during login and the next two screens. The finally
		// block restores it, so a failure does not leave later tests printing into the buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ChooseBloodGroup choose = AppTestSupport.logIn("account-log@test.in", "secret1");
			AppTestSupport.tap(choose, R.id.arrow);
			AppTestSupport.tap(AppTestSupport.next(choose, HomePage.class), R.id.info);
		} finally {
			System.setOut(console);
		}
		String token = prefs().getString("token", "");
		assertFalse(token.isEmpty());
		// The token must appear neither in what was printed nor in any log message Robolectric
		// captured.
		assertFalse(printed.toString().contains(token));
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg.contains(token));
	}

	@Test
	public void logInRefusesMistakes() throws Exception {
		AppTestSupport.signUp("account-login-x@test.in", "Ravi", true, 16, "9100000002", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		LoginScreen login = openLogin();
		EditText email = (EditText) login.findViewById(R.id.useremail);
		EditText password = (EditText) login.findViewById(R.id.userPassword);
		AppTestSupport.tap(login, R.id.submitdonordetail);
		// The email error is only checked by its start, since it may carry more text after the
		// first sentence.
		assertTrue(email.getError().toString().startsWith("Please enter an email address."));
		assertEquals("Please enter the password.", password.getError().toString());
		// A malformed address gets its own message, separate from the empty one.
		email.setText("account-login-x.test.in");
		password.setText("secret1");
		AppTestSupport.tap(login, R.id.submitdonordetail);
		assertEquals("Please enter a valid email address.", email.getError().toString());
		email.setText("account-login-x@test.in");
		password.setText("wrong");
		AppTestSupport.tap(login, R.id.submitdonordetail);
		// The wrong password is reported in an alert after the background login. The email field
		// is then cleared, and no screen is started.
		AppTestSupport.waitFor(() -> "The email address or password is incorrect.".equals(latestAlert()));
		assertEquals("", email.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void recoverPasswordThenLogIn() throws Exception {
		AppTestSupport.signUp("account-forgot@test.in", "Ravi", false, 0, "9100000003", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		LoginScreen login = openLogin();
		AppTestSupport.tap(login, R.id.RecoverPassword);
		// The recovery popup is the latest dialog and has its own email field and submit button,
		// separate from the login form's.
		Dialog popup = ShadowDialog.getLatestDialog();
		EditText email = (EditText) popup.findViewById(R.id.useremailll);
		popup.findViewById(R.id.submitdonordialogbox).performClick();
		assertTrue(email.getError().toString().startsWith("Please enter an email address."));
		email.setText("account-forgot");
		popup.findViewById(R.id.submitdonordialogbox).performClick();
		assertEquals("Please enter a valid email address.", email.getError().toString());
		// A well-formed but unknown address gets past the format checks and is refused with its
		// own alert.
		email.setText("nobody@test.in");
		popup.findViewById(R.id.submitdonordialogbox).performClick();
		AppTestSupport.waitFor(() -> "This email address has not been registered.".equals(latestAlert()));
		email.setText("account-forgot@test.in");
		popup.findViewById(R.id.submitdonordialogbox).performClick();
		AppTestSupport.waitFor(() -> "We have sent you an email with your new password.".equals(latestAlert()));

		// The newest outbox mail carries the new password. The greedy ".*: " removes everything up
		// to the last ": " of the line, leaving only the password.
		JSONObject mail = AppTestSupport.backend().outbox().get(AppTestSupport.backend().outbox().size() - 1);
		assertEquals("account-forgot@test.in", mail.getString("to"));
		((EditText) login.findViewById(R.id.useremail)).setText("account-forgot@test.in");
		((EditText) login.findViewById(R.id.userPassword)).setText(mail.getString("body").replaceAll(".*: ", ""));
		AppTestSupport.tap(login, R.id.submitdonordetail);
		ChooseBloodGroup choose = AppTestSupport.next(login, ChooseBloodGroup.class);
		// The user was signed up with the donor flag false, so the login routes as receiver.
		assertEquals("RECIVER", choose.getIntent().getStringExtra("UserIdentification"));
		assertEquals("receiverregistered", choose.getIntent().getStringExtra("Registered"));
	}

	@Test
	public void registerAsDonor() throws Exception {
		// The location set here is what the registration stores as latitude, as checked below.
		AppTestSupport.locateAt(19.07, 72.87, "Mysuru");
		ActivityController<DonorRegistration> form = openForm(R.id.donatemodule, DonorRegistration.class);
		DonorRegistration screen = form.get();
		pickPlace(screen, "INDIA", "Karnataka", "Mysuru");
		fill(screen, "Maya", "account-donor@test.in", "9100000010");
		((EditText) screen.findViewById(R.id.useraddress)).setText("5 Hill Road");
		pickBloodGroup(form, "AB-");
		// The row label ends with the picked group.
		assertTrue(text(screen, R.id.bloodgroup).endsWith(" AB-"));
		String date = pickDonationDate(form);
		// The form shows the picked date as covertdate renders the MM-dd-yyyy value.
		assertEquals(new HitServerMethods(screen).covertdate(date), text(screen, R.id.lastblooddonated));
		AppTestSupport.tap(screen, R.id.tbusernumber);
		AppTestSupport.tap(screen, R.id.submitdonordetail);

		ChooseBloodGroup choose = AppTestSupport.next(screen, ChooseBloodGroup.class);
		assertEquals("DONOR", choose.getIntent().getStringExtra("UserIdentification"));
		assertEquals("registered", choose.getIntent().getStringExtra("Registered"));
		// registeredUser reads the record back through the backend, because the test does not know
		// the password the form registered.
		JSONObject user = registeredUser("account-donor@test.in");
		assertEquals(128, user.getInt("blood_group"));
		assertEquals("Mysuru", user.getString("city"));
		assertEquals("5 Hill Road", user.getString("address_1"));
		assertEquals("19.07", user.getString("latitude"));
		assertEquals(date, user.getString("last_donated"));
		assertFalse(user.getBoolean("showhide"));
		assertTrue(user.getBoolean("willing_to_donate"));
	}

	@Test
	public void donorRegistrationRefusesMistakes() throws Exception {
		AppTestSupport.signUp("account-taken@test.in", "Ravi", true, 16, "9100000020", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		ActivityController<DonorRegistration> form = openForm(R.id.donatemodule, DonorRegistration.class);
		DonorRegistration screen = form.get();
		// An empty submit flags every required field at once, not just the first.
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		assertEquals("Please enter the name.", error(screen, R.id.username));
		assertTrue(error(screen, R.id.useremail).startsWith("Please enter an email address."));
		assertEquals(TEN_DIGITS, error(screen, R.id.usernumber));
		assertEquals(NO_GROUP, error(screen, R.id.bloodgroup));
		assertEquals("Please enter the city.", error(screen, R.id.tv_cityaddress));

		pickPlace(screen, "INDIA", "Delhi", "New Delhi");
		// Five digits fail the length check even with every other field valid.
		fill(screen, "Asha", "account-taken@test.in", "91000");
		pickBloodGroup(form, "O+");
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		assertEquals(TEN_DIGITS, error(screen, R.id.usernumber));
		// Then the backend's duplicate checks: a taken email with a free phone, and then a taken
		// phone.
		assertRefusedAsTaken(screen, "9100000021", "account-taken@test.in", "9100000020");
	}

	@Test
	public void registerAsReceiver() throws Exception {
		ActivityController<ReceiverRegistration> form = openForm(R.id.recivermodule, ReceiverRegistration.class);
		// The receiver form submits with only name, email and a ten-digit phone.
		fill(form.get(), "Kiran", "account-receiver@test.in", "9100000040");
		AppTestSupport.tap(form.get(), R.id.submitdonordetail);

		ChooseBloodGroup choose = AppTestSupport.next(form.get(), ChooseBloodGroup.class);
		assertEquals("RECIVER", choose.getIntent().getStringExtra("UserIdentification"));
		assertEquals("receiverregistered", choose.getIntent().getStringExtra("Registered"));
		// The role is also saved in preferences, where HomePage's routes read it.
		assertEquals("receiverregistered", prefs().getString("register", ""));
		JSONObject user = registeredUser("account-receiver@test.in");
		assertEquals("Kiran", user.getString("name"));
		// A receiver is stored as not willing to donate.
		assertFalse(user.getBoolean("willing_to_donate"));
	}

	@Test
	public void receiverRegistrationRefusesMistakes() throws Exception {
		AppTestSupport.signUp("account-taken-r@test.in", "Ravi", false, 0, "9100000050", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		ActivityController<ReceiverRegistration> form = openForm(R.id.recivermodule, ReceiverRegistration.class);
		ReceiverRegistration screen = form.get();
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		assertEquals("Please enter the name.", error(screen, R.id.username));
		assertTrue(error(screen, R.id.useremail).startsWith("Please enter an email address."));
		assertEquals(TEN_DIGITS, error(screen, R.id.usernumber));
		fill(screen, "Kiran", "account-taken-r@test.in", "910000");
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		// Six digits fail as well.
		assertEquals(TEN_DIGITS, error(screen, R.id.usernumber));
		assertRefusedAsTaken(screen, "9100000051", "account-taken-r@test.in", "9100000050");
	}

	@Test
	public void pickBloodGroupRoutesByRoleAndRegistration() throws Exception {
		AppTestSupport.signUp("account-pick@test.in", "Ravi", false, 0, "9100000060", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		ChooseBloodGroup choose = AppTestSupport.logIn("account-pick@test.in", "secret1");
		// For a receiver coming from login, the tap starts SearchActivity with the group, a slogan
		// and the role.
		AppTestSupport.tapGroup(choose, "AB+");
		Intent search = shadowOf(choose).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("AB+", search.getStringExtra("BloodGroupChoosen"));
		assertEquals("You can receive from everyone.", search.getStringExtra("BloodGrouSlogan"));
		assertEquals("RECIVER", search.getStringExtra("UserIdentification"));

		// a row that the grid hands back for another group, as when it scrolls, shows and routes that group
		GridView grid = (GridView) choose.findViewById(R.id.choosebloodgroup);
		// Passing the view made for position 0 as convertView for position 7 imitates recycling.
		// The returned button must be relabelled for position 7, and its click must route that
		// group rather than the one it was made for.
		Button row = (Button) grid.getAdapter().getView(7, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("O-", row.getText().toString());
		row.performClick();
		assertEquals("O-", shadowOf(choose).getNextStartedActivity().getStringExtra("BloodGroupChoosen"));
	}

	@Test
	public void becomeDonor() throws Exception {
		// The first user becomes a donor; the second is a donor whose email and phone serve as
		// taken values.
		AppTestSupport.signUp("account-become@test.in", "Ravi", false, 0, "9100000070", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		AppTestSupport.signUp("account-become-x@test.in", "Ravi", true, 16, "9100000071", "Pune", "Maharashtra",
				"18.52", "73.85", true);
		AppTestSupport.locateAt(7.21, 79.84, "Madurai");
		ChooseBloodGroup choose = AppTestSupport.logIn("account-become@test.in", "secret1");
		AppTestSupport.tap(choose, R.id.arrow);
		HomePage home = AppTestSupport.next(choose, HomePage.class);
		AppTestSupport.tap(home, R.id.donatemodule);
		ActivityController<UpdateRegistration> form = AppTestSupport.open(home, UpdateRegistration.class);
		UpdateRegistration screen = form.get();
		// The form opens prefilled with the logged-in receiver's data.
		assertEquals("9100000070", ((EditText) screen.findViewById(R.id.usernumber)).getText().toString());
		((EditText) screen.findViewById(R.id.username)).setText("");
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		assertEquals("Please enter the name.", error(screen, R.id.username));
		assertEquals(NO_GROUP, error(screen, R.id.bloodgroup));
		assertEquals("Please enter the city.", error(screen, R.id.tv_cityaddress));

		pickPlace(screen, "INDIA", "Tamil Nadu", "Madurai");
		// The three-digit phone is refused first; assertRefusedAsTaken then swaps in the taken
		// email and phone.
		fill(screen, "Ravi", "account-become@test.in", "123");
		pickBloodGroup(form, "O-");
		String date = pickDonationDate(form);
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		assertEquals(TEN_DIGITS, error(screen, R.id.usernumber));
		assertRefusedAsTaken(screen, "9100000072", "account-become-x@test.in", "9100000071");
		((EditText) screen.findViewById(R.id.useremail)).setText("account-become@test.in");
		((EditText) screen.findViewById(R.id.useraddress)).setText("12 G\u0101ndhi Road");
		AppTestSupport.tap(screen, R.id.submitdonordetail);

		choose = AppTestSupport.next(screen, ChooseBloodGroup.class);
		assertEquals("DONOR", choose.getIntent().getStringExtra("UserIdentification"));
		assertEquals("registered", choose.getIntent().getStringExtra("Registered"));
		assertEquals("registered", prefs().getString("register", ""));
		// The sign-up password still works, so the record can be read back directly.
		JSONObject user = storedUser("account-become@test.in", "secret1");
		assertTrue(user.getBoolean("willing_to_donate"));
		assertEquals(2, user.getInt("blood_group"));
		assertEquals("Madurai", user.getString("city"));
		assertEquals("7.21", user.getString("latitude"));
		// The free phone that assertRefusedAsTaken left in the field is the one saved.
		assertEquals("9100000072", user.getString("phone"));
		assertEquals(date, user.getString("last_donated"));
		assertEquals("12 G\u0101ndhi Road", user.getString("address_1"));
	}

	/**
	 * On a form whose other fields pass: a taken email, then a taken phone, each shows its
	 * "already registered" error; the phone field is left holding the taken phone.
	 */
	private static void assertRefusedAsTaken(Activity screen, String freePhone, String takenEmail, String takenPhone) {
		((EditText) screen.findViewById(R.id.usernumber)).setText(freePhone);
		((EditText) screen.findViewById(R.id.useremail)).setText(takenEmail);
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		// waitFor polls because the duplicate answer comes from a background call.
		AppTestSupport.waitFor(() -> "This email address is already registered.".equals(error(screen, R.id.useremail)));
		((EditText) screen.findViewById(R.id.useremail)).setText("account-free@test.in");
		((EditText) screen.findViewById(R.id.usernumber)).setText(takenPhone);
		AppTestSupport.tap(screen, R.id.submitdonordetail);
		// After this error shows, the next line sets the phone back to freePhone, so a caller's
		// later submit carries a free number.
		AppTestSupport.waitFor(() -> "This phone number is already registered.".equals(error(screen, R.id.usernumber)));
		((EditText) screen.findViewById(R.id.usernumber)).setText(freePhone);
	}

	/**
	 * The app starts with no token, so HomePage shows its login control.
	 */
	private static LoginScreen openLogin() {
		HomePage home = AppTestSupport.startApp(HomePage.class);
		AppTestSupport.tap(home, R.id.login);
		return AppTestSupport.next(home, LoginScreen.class);
	}

	/** From the start without a token: HomePage's Donate or Receive button opens the registration form. */
	private static <T extends Activity> ActivityController<T> openForm(int button, Class<T> form) {
		HomePage home = AppTestSupport.startApp(HomePage.class);
		AppTestSupport.tap(home, button);
		return AppTestSupport.open(home, form);
	}

	private static void fill(Activity screen, String name, String email, String phone) {
		((EditText) screen.findViewById(R.id.username)).setText(name);
		((EditText) screen.findViewById(R.id.useremail)).setText(email);
		((EditText) screen.findViewById(R.id.usernumber)).setText(phone);
	}

	private static void pickPlace(Activity screen, String country, String state, String city) {
		AppTestSupport.select((Spinner) screen.findViewById(R.id.countryaddress), country);
		AppTestSupport.select((Spinner) screen.findViewById(R.id.stateaddress), state);
		AppTestSupport.select((Spinner) screen.findViewById(R.id.cityaddress), city);
	}

	/** Opens ChooseBloodGroup from the form's blood group row, taps the group and returns to the form. */
	private static void pickBloodGroup(ActivityController<? extends Activity> form, String group) {
		AppTestSupport.tap(form.get(), R.id.relativeLayout7);
		ActivityController<ChooseBloodGroup> choose = AppTestSupport.open(form.get(), ChooseBloodGroup.class);
		AppTestSupport.tapGroup(choose.get(), group);
		// Opened from a form, the group tap finishes ChooseBloodGroup rather than routing on.
		assertTrue(choose.get().isFinishing());
		// The picker is torn down by hand and the form paused and resumed, as when returning to
		// it, so it shows the choice.
		choose.pause().stop().destroy();
		form.pause().resume();
	}

	/** Opens DonationDate from the form's date row, taps the 11th day cell and Set; returns that date (MM-dd-yyyy). */
	private static String pickDonationDate(ActivityController<? extends Activity> form) {
		AppTestSupport.tap(form.get(), R.id.relativeLayout5);
		ActivityController<DonationDate> picker = AppTestSupport.open(form.get(), DonationDate.class);
		GridView grid = (GridView) picker.get().findViewById(R.id.gridview);
		// Index 10 is the 11th cell; its yyyy-MM-dd value is read before the click.
		String day = CalendarAdapter.dayString.get(10);
		grid.performItemClick(grid.getChildAt(10), 10, 10);
		AppTestSupport.tap(picker.get(), R.id.set);
		// Set with a day chosen finishes the picker, handing back to the form.
		assertTrue(picker.get().isFinishing());
		picker.pause().stop().destroy();
		form.pause().resume();
		// Reorders yyyy-MM-dd into MM-dd-yyyy: characters 5-6 are the month, 8 onward the day, 0-3
		// the year.
		return day.substring(5, 7) + "-" + day.substring(8) + "-" + day.substring(0, 4);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String error(Activity screen, int id) {
		CharSequence error = ((TextView) screen.findViewById(id)).getError();
		// Null when the field has no error, which keeps waitFor's equals checks null-safe.
		return error == null ? null : error.toString();
	}

	private static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null before any alert exists; the message is converted with String.valueOf for
		// comparison.
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * The user as a registration stored it: the password in the app's resources opens no account,
	 * so the user asks for a new one by mail, as on LoginScreen, and logs in with it.
	 */
	private static JSONObject registeredUser(String email) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String refused = new HitServerMethods(app).loginUser(email, app.getString(R.string.enterpassword), app);
		assertFalse(refused.contains("token"));
		// The reset request must answer 204, after which the newest outbox mail carries the new
		// password.
		assertEquals("204", new HitServerMethods(app).forgotUser(email, ""));
		List<JSONObject> outbox = AppTestSupport.backend().outbox();
		// The password is parsed from the mail as in the recovery test: everything after the last
		// ": ".
		return storedUser(email, outbox.get(outbox.size() - 1).getString("body").replaceAll(".*: ", ""));
	}

	/** The user as the backend stored it, read back through the app's own login call. */
	private static JSONObject storedUser(String email, String password) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The login answer's JSON holds the stored record under "user".
		return new JSONObject(new HitServerMethods(app).loginUser(email, password, app)).getJSONObject("user");
	}
}
