/*
 * Robolectric tests drive the app from login through a donor's notification list and the profile
 * page, against the backend that setUp starts before each test. A HitServerMethods client seeds
 * each case through the same calls the app makes: sign-ups, receivers' requests with their pushes,
 * and direct notifications. It then reads the stored results back, so screen checks can be
 * compared with what the backend holds. The helpers chain together: openNotifications logs in,
 * picks A+, passes the near-me intro and taps the notifications button, and listFrom then waits
 * out the first page load. Some tests swap the AsyncTask executor for a paused one to order
 * background work against main-thread steps. Some stop the backend midway to reach the error
 * paths.
 */
package blood.donor.activities;

import static blood.donor.AppTestSupport.backend;
import static blood.donor.AppTestSupport.introOk;
import static blood.donor.AppTestSupport.locateAt;
import static blood.donor.AppTestSupport.logIn;
import static blood.donor.AppTestSupport.next;
import static blood.donor.AppTestSupport.pickGroup;
import static blood.donor.AppTestSupport.signUp;
import static blood.donor.AppTestSupport.stopBackend;
import static blood.donor.AppTestSupport.tap;
import static blood.donor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.SearchStateActivity;
import blood.donor.model.NotificationModel;
import blood.donor.util.HitServerMethods;

/**
 * Notification and profile jobs, from the app's start against the backend replacement: a donor
 * reads the notifications addressed to them (pushed for receivers' requests, or sent to them),
 * opens one and calls the sender; the profile page, its ways back, location, push switch and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndProfileJobsTest {
	private Context app;
	private HitServerMethods server;

	@Before
	public void setUp() {
		backend();
		app = RuntimeEnvironment.getApplication();
		server = new HitServerMethods(app);
		// The fix set here matches the 19.07/72.87 Mumbai coordinates that every signUp in this
		// class passes, so all accounts and the device share one place.
		locateAt(19.07, 72.87, "Mumbai");
	}

	private String token(String email) throws Exception {
		// Every account here logs in with "secret1"; the token is read from the JSON the login
		// call returns.
		return new JSONObject(server.loginUser(email, "secret1", app)).getString("token");
	}

	/** A receiver's A+ request, pushed to the compatible donors as the app does after adding it. */
	private void requestPushed(String token, int units) throws Exception {
		// blood_group 4 is the group the rows later show as "A+", and the city matches the donors'
		// city Mumbai.
		JSONObject request = new JSONObject().put("blood_group", 4).put("number_of_units_required", units)
				.put("name", "Ravi").put("phone", "9808000099").put("email", "notif-ravi@test.in")
				.put("address_1", "City Hospital").put("address_2", "Ward 4").put("city", "Mumbai");
		// The id from the add response is what sendPush takes; the helper fails unless the push
		// call answers with the string "200".
		String id = new JSONObject(server.sendingAddBloodRequest("blood-donation-requests", request.toString(), token))
				.getString("id");
		assertEquals("200", server.sendPush(token, id));
	}

	/** Search near me, past the intro pop-up. */
	private static RequestNearDonor nearMe(SearchActivity search) {
		tap(search, R.id.donatemodule);
		RequestNearDonor near = next(search, RequestNearDonor.class);
		// The intro pop-up belongs to the near-me screen, so it is dismissed only after that
		// screen has been reached.
		introOk();
		return near;
	}

	/** A donor from the start to the notifications screen. */
	private static NotificationList openNotifications(String email) {
		// The donor always searches for A+ here, the same group the pushed requests ask for.
		RequestNearDonor near = nearMe(pickGroup(logIn(email, "secret1"), "A+"));
		tap(near, R.id.loadnotification);
		return listFrom(near);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The notifications screen that the activity opened, once its first load is over. */
	private static NotificationList listFrom(Activity from) {
		// Dialogs recorded before this point are skipped: with three already in the list, only
		// index 3 onward is checked, so a progress dialog left from an earlier screen cannot stall
		// the wait.
		int before = ShadowDialog.getShownDialogs().size();
		NotificationList list = next(from, NotificationList.class);
		// Done when no newly shown ProgressDialog is still showing; if the screen showed none at
		// all, the condition holds at once.
		waitFor(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (Dialog dialog : shown.subList(before, shown.size()))
				if (dialog instanceof ProgressDialog && dialog.isShowing())
					return false;
			return true;
		});
		return list;
	}

	/** The row at that position, scrolled into view. */
	private static View row(NotificationList list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.requestnearme);
		// setSelection scrolls, and idling the main looper lets the layout run so the child
		// exists. The child index is relative to the first visible row: position 10 with row 3
		// first visible is child 7.
		rows.setSelection(position);
		ShadowLooper.idleMainLooper();
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static int background(View row) {
		// Read and unread rows are told apart only by which drawable resource built the background
		// of their clickable area.
		return shadowOf(row.findViewById(R.id.clickview).getBackground()).getCreatedFromResId();
	}

	@Test
	public void readMyNotificationsTenAPage() throws Exception {
		signUp("notif-r1@test.in", "Ravi", false, 4, "9808000011", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		signUp("notif-d1@test.in", "Dev", true, 4, "9808000001", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		String receiver = token("notif-r1@test.in");
		// Eleven requests with 1 to 11 units are pushed; row 0 shows 11 units, so the newest comes
		// first. The first 10-row page therefore holds 11 down to 2 units, and the 1-unit request
		// arrives with page two.
		for (int units = 1; units <= 11; units++)
			requestPushed(receiver, units);

		NotificationList list = openNotifications("notif-d1@test.in");
		ListView rows = (ListView) list.findViewById(R.id.requestnearme);
		assertEquals("My Notifications", text(list, R.id.displaycurrentbloodgroup));
		assertEquals(10, rows.getCount());
		assertEquals("Ravi needs A+ blood, 11 unit(s), in Mumbai", text(row(list, 0), R.id.distance));
		assertEquals(R.drawable.notify_unselected, background(row(list, 0)));

		PausedExecutorService pages = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(pages);
		// Scrolling to row 9, the last of the first page, starts the load of the next page, held
		// by the paused executor.
		row(list, 9);
		// runAll finishes only the background half of the page load.
		pages.runAll();
		assertEquals(10, rows.getAdapter().getCount()); // the page is added on the main thread
		// The main thread then applies the page, bringing 10 rows to 11.
		waitFor(() -> rows.getCount() == 11);
		assertEquals("Ravi needs A+ blood, 1 unit(s), in Mumbai", text(row(list, 10), R.id.distance));
	}

	@Test
	public void openNotificationCallSenderAndBack() throws Exception {
		// signUp returns the account id, used below as the receiver_id of a direct notification.
		String donorId = signUp("notif-d2@test.in", "Dia", true, 4, "9808000002", "Mumbai", "Maharashtra",
				"19.07", "72.87", false);
		signUp("notif-r2@test.in", "Ravi", false, 4, "9808000012", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		signUp("notif-s2@test.in", "Nina", false, 64, null, "Mumbai", "Maharashtra", "19.07", "72.87", false);
		String receiver = token("notif-r2@test.in");
		requestPushed(receiver, 2);
		requestPushed(receiver, 3);
		// This direct notification from Nina is sent after both pushes. Row 0 then shows Nina, row
		// 1 the 3-unit request and row 2 the 2-unit one.
		server.sendingAddBloodRequest("notifications/add", new JSONObject().put("receiver_id", donorId)
				.put("notification_type", "1").put("blood_requested", "4").toString(), token("notif-s2@test.in"));

		NotificationList list = openNotifications("notif-d2@test.in");
		assertEquals("Nina asks you for A+ blood", text(row(list, 0), R.id.distance));
		// The click goes to the row's clickview. The detail panel opens on the same activity, and
		// the sender's details arrive later, hence the wait on the name.
		row(list, 1).findViewById(R.id.clickview).performClick();
		waitFor(() -> text(list, R.id.nameDetail).equals("Ravi"));
		assertTrue(list.findViewById(R.id.requestdetailview).isShown());
		assertFalse(list.findViewById(R.id.listmapview).isShown());
		assertEquals("notif-ravi@test.in", text(list, R.id.emailDetail));
		assertEquals("9808000099", text(list, R.id.phoneDetail));
		assertEquals("Required 3 Units", text(list, R.id.pendingunitsDetail));
		assertEquals("City Hospital", text(list, R.id.lookingaroundDetail));
		assertEquals("Ward 4", text(list, R.id.addressDetail));
		assertEquals("A+", text(list, R.id.displaycurrentbloodgroup));
		assertFalse(list.findViewById(R.id.sendingrequest).isShown());

		// Permission is granted before the dial tap, so the path checked is the one that starts
		// ACTION_CALL with the request's phone.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		tap(list, R.id.dail);
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9808000099", call.getDataString());

		// The arrow closes the detail panel and shows the list again.
		tap(list, R.id.arrow);
		assertFalse(list.findViewById(R.id.requestdetailview).isShown());
		row(list, 0).findViewById(R.id.clickview).performClick();
		waitFor(() -> text(list, R.id.nameDetail).equals("Nina"));
		// Nina was signed up without a phone and her notification carries no units, so both fields
		// fall back to "Not available" and the dial button is hidden.
		assertEquals("Not available", text(list, R.id.phoneDetail));
		assertEquals("Not available", text(list, R.id.pendingunitsDetail));
		assertFalse(list.findViewById(R.id.dail).isShown());
		assertTrue(list.findViewById(R.id.sendingrequest).isShown());
		tap(list, R.id.arrow);

		// Marked read on the backend: the list shown again through the profile page tells them apart.
		String token = PreferenceManager.getDefaultSharedPreferences(app).getString("token", "");
		// Page size "10", page "1". Row 0 (Nina, opened last) is read; row 2 (the 2-unit request,
		// never opened) is not.
		List<NotificationModel> stored = server.gettingNotificationList("10", "1", donorId, token, 1);
		assertEquals("true", stored.get(0).getReadStatus());
		assertEquals("false", stored.get(2).getReadStatus());
		// Going to the profile and closing it opens the notifications screen again, and listFrom
		// waits for its reload.
		tap(list, R.id.slideup);
		ProfilePage profile = next(list, ProfilePage.class);
		tap(profile, R.id.closeprofile);
		NotificationList again = listFrom(profile);
		// Row 1, the 3-unit request opened earlier, now uses the read drawable, while the unopened
		// row 2 does not.
		assertEquals(R.drawable.notify_selected, background(row(again, 1)));
		assertEquals(R.drawable.notify_unselected, background(row(again, 2)));

		// The server gone between marking a notification read and reading its sender: the connection toast.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		row(again, 0).findViewById(R.id.clickview).performClick();
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		stopBackend();
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.Pleaseconnecttoworkinginternet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNotificationsThenServerDown() throws Exception {
		signUp("notif-d3@test.in", "Dan", true, 4, "9808000003", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		NotificationList list = openNotifications("notif-d3@test.in");
		// With no notifications, the empty label is shown in place of the list.
		assertTrue(list.findViewById(R.id.norequests).isShown());
		assertEquals("No requests found.", text(list, R.id.norequests));
		assertFalse(list.findViewById(R.id.requestnearme).isShown());

		tap(list, R.id.slideup);
		ProfilePage profile = next(list, ProfilePage.class);
		// The backend is stopped while the profile is open, so the reload that closing it triggers
		// fails.
		stopBackend();
		tap(profile, R.id.closeprofile);
		NotificationList again = listFrom(profile);
		assertEquals("The server is not responding. Please try again later.", dialogMessage());
		// Confirming the server-down alert leaves the notifications screen for HomePage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(again, HomePage.class);
	}

	@Test
	public void profilePageAndItsWaysBack() throws Exception {
		// This account signs up with false and a group that the profile shows as "B+", not the A+
		// picked on search. Its profile shows the my-requests entry, which updateMyLocation's true
		// account does not.
		signUp("notif-r4@test.in", "Rita", false, 16, "9808000014", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		SearchActivity search = pickGroup(logIn("notif-r4@test.in", "secret1"), "A+");
		tap(search, R.id.recivermodule);
		SearchStateActivity byState = next(search, SearchStateActivity.class);
		tap(byState, R.id.slideup);
		ProfilePage profile = next(byState, ProfilePage.class);
		assertEquals("Rita", text(profile, R.id.username));
		assertEquals("notif-r4@test.in", text(profile, R.id.email));
		assertEquals("9808000014", text(profile, R.id.phone));
		assertEquals("B+", text(profile, R.id.displaycurrentbloodgroup));
		assertTrue(profile.findViewById(R.id.myRequestLayout).isShown());

		// The arrow on my requests leads back to the profile. The profile's arrow and the back key
		// both return to SearchStateActivity, the screen that opened it.
		tap(profile, R.id.myRequestLayout);
		CurrentUserRequests mine = next(profile, CurrentUserRequests.class);
		tap(mine, R.id.arrow);
		profile = next(mine, ProfilePage.class);
		tap(profile, R.id.arrow);
		byState = next(profile, SearchStateActivity.class);
		tap(byState, R.id.slideup);
		profile = next(byState, ProfilePage.class);
		profile.onBackPressed();
		next(profile, SearchStateActivity.class);
	}

	@Test
	public void updateMyLocation() throws Exception {
		signUp("notif-d5@test.in", "Dina", true, 4, "9808000005", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		RequestNearDonor near = nearMe(pickGroup(logIn("notif-d5@test.in", "secret1"), "A+"));
		tap(near, R.id.slideup);
		ProfilePage profile = next(near, ProfilePage.class);
		assertEquals("Dina", text(profile, R.id.username));
		assertEquals("A+", text(profile, R.id.displaycurrentbloodgroup));
		assertFalse(profile.findViewById(R.id.myRequestLayout).isShown());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the update shows the location-services dialog instead of waiting for a
		// fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(profile, R.id.gpsupdate);
		assertEquals("Location services are off. Please turn them on in Settings.", dialogMessage());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(profile, R.id.gpsupdate);
		// The fix is sent through the network provider once GPS is on. Its 18.52/73.85 replaces
		// the Mumbai coordinates stored at sign-up.
		Location pune = new Location(LocationManager.NETWORK_PROVIDER);
		pune.setLatitude(18.52);
		pune.setLongitude(73.85);
		shadowOf(lm).simulateLocation(pune);
		waitFor(() -> dialogMessage().equals("Your location has been updated."));
		// The profile list holds latitude at index 12 and longitude at index 13, both as strings.
		List<String> stored = server.gettingCurrentUserProfile(token("notif-d5@test.in"));
		assertEquals("18.52", stored.get(12));
		assertEquals("73.85", stored.get(13));
		// Confirming the update dialog goes back to the near-me screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(profile, RequestNearDonor.class);
	}

	@Test
	public void turnNotificationsOffAndOn() throws Exception {
		signUp("notif-d6@test.in", "Dora", true, 4, "9808000006", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		RequestNearDonor near = nearMe(pickGroup(logIn("notif-d6@test.in", "secret1"), "A+"));
		tap(near, R.id.slideup);
		ProfilePage profile = next(near, ProfilePage.class);
		ToggleButton push = (ToggleButton) profile.findViewById(R.id.notificationSwitch);
		assertEquals("On", push.getText().toString());

		tap(profile, R.id.notificationSwitch);
		// The tap shows a progress dialog while the choice is sent, and the test waits until it
		// closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Off", push.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// The choice is kept: the profile opened again shows it.
		tap(profile, R.id.closeprofile);
		// Closing a profile opened from the near-me screen returns to that screen.
		near = next(profile, RequestNearDonor.class);
		tap(near, R.id.slideup);
		profile = next(near, ProfilePage.class);
		push = (ToggleButton) profile.findViewById(R.id.notificationSwitch);
		assertTrue(push.isChecked());

		// With the backend stopped, the next toggle ends in the server-down alert.
		stopBackend();
		tap(profile, R.id.notificationSwitch);
		waitFor(() -> dialogMessage().equals("The server is not responding. Please try again later."));
	}

	@Test
	public void shareFromTheProfile() throws Exception {
		signUp("notif-r7@test.in", "Rosa", false, 4, "9808000017", "Mumbai", "Maharashtra", "19.07", "72.87", false);
		RequestNearDonor near = nearMe(pickGroup(logIn("notif-r7@test.in", "secret1"), "A+"));
		// The profile can also be opened from the add-request form; back at the end returns to
		// that form.
		tap(near, R.id.addrequest);
		AddNewRequest add = next(near, AddNewRequest.class);
		tap(add, R.id.slideup);
		ProfilePage profile = next(add, ProfilePage.class);

		tap(profile, R.id.postontwitter);
		// Nothing is installed yet, so the Twitter and Google+ taps each end in their not-found
		// toast.
		assertEquals("Twitter app not found.", ShadowToast.getTextOfLatestToast());
		tap(profile, R.id.postongoogle);
		assertEquals("Google+ app not found.", ShadowToast.getTextOfLatestToast());
		tap(profile, R.id.postonfacebook);

		// Registering a text/plain ACTION_SEND resolver under the Twitter package and installing
		// the Google+ package makes both taps start a share instead of a toast.
		ShadowPackageManager apps = shadowOf(app.getPackageManager());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.Composer";
		apps.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		PackageInfo plus = new PackageInfo();
		plus.packageName = "com.google.android.apps.plus";
		plus.applicationInfo = new ApplicationInfo();
		plus.applicationInfo.packageName = plus.packageName;
		apps.installPackage(plus);
		tap(profile, R.id.postontwitter);
		Intent tweet = shadowOf(profile).getNextStartedActivity();
		// The Twitter share is started on the resolved composer activity, and its text begins with
		// the registration message.
		assertEquals("com.twitter.android.Composer", tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have registered"));
		tap(profile, R.id.postongoogle);
		Intent share = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.google.android.apps.plus", share.getPackage());
		// after the Facebook tap too, the intent a share hands back is not started
		shadowOf(profile).receiveResult(share, Activity.RESULT_OK, new Intent());
		assertNull(shadowOf(profile).getNextStartedActivity());

		profile.onBackPressed();
		next(profile, AddNewRequest.class);
	}
}
