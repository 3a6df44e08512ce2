/*
 * Robolectric tests of what a user does on RequestNearDonor once a search has loaded: opening a
 * list row or map marker, using the detail panel's call, SMS and request buttons, sharing, and
 * moving to other screens. Each test signs people up, fixes the device location with locateAt,
 * logs in, picks a blood group, taps the donate module and waits for the first page with
 * SearchJobsTest.rows. Results are checked through started intents, the shadow SMS manager, toasts
 * and the backend's notification list. detail and requestSent turn screen and backend state into
 * single strings for assertEquals.
 */
package blood.donor.activities;

import static blood.donor.AppTestSupport.introOk;
import static blood.donor.AppTestSupport.locateAt;
import static blood.donor.AppTestSupport.logIn;
import static blood.donor.AppTestSupport.next;
import static blood.donor.AppTestSupport.pickGroup;
import static blood.donor.AppTestSupport.signUp;
import static blood.donor.AppTestSupport.tap;
import static blood.donor.AppTestSupport.waitFor;
import static blood.donor.activities.SearchJobsTest.request;
import static blood.donor.activities.SearchJobsTest.rows;
import static blood.donor.activities.SearchJobsTest.searchNagpur;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import blood.donor.AppTestSupport;
import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.util.SendindAndDeletingSms;

/** Acting on a search: the detail panel and its contacts, the map, sharing, and moving between screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.PlaceGeocoder.class)
public class SearchDetailJobsTest {

	/**
	 * Running SearchJobsTest.setUp on a throwaway instance starts the backend and fills that
	 * class's static app and server fields, which request, rows and requestSent here read. Without
	 * it those statics would be unset, or left over from an earlier test's backend.
	 */
	@Before
	public void setUp() {
		new SearchJobsTest().setUp();
	}

	@Test
	public void donorOpensARequestAndContactsIt() throws Exception {
		signUp("search.detail.d@test.in", "Dina", true, 4, "9600000041", "Ushuaia", "", "-54.8000", "-68.3000", false);
		signUp("search.detail.r1@test.in", "Asha", false, 4, "9600000042", "Ushuaia", "", "", "", false);
		// Hari is the only one signed up with the last flag true. His detail later shows the phone
		// as "Not available" with no call or SMS button. The returned value is kept as the id for
		// looking up his notifications.
		String hari = signUp("search.detail.r2@test.in", "Hari", false, 64, "9600000043", "Ushuaia", "", "", "", true);
		// Asha is 0.001° of latitude south of Dina, about 0.11 km, and Hari is 0.01° south, about
		// 1.11 km. request puts "Ward <units>" and "Hospital <name>" into the two address lines,
		// which detail reads back.
		request("search.detail.r1@test.in", 4, 3, "Asha", "9700000042", "-54.8010", "-68.3000", "Ushuaia");
		request("search.detail.r2@test.in", 64, 1, "Hari", "9700000043", "-54.8100", "-68.3000", "Ushuaia");
		locateAt(-54.8000, -68.3000, "Ushuaia");
		SearchActivity search = pickGroup(logIn("search.detail.d@test.in", "secret1"), "A+");
		tap(search, R.id.donatemodule);
		RequestNearDonor near = next(search, RequestNearDonor.class);
		introOk();
		// Only the first two rows are checked, so rows placed elsewhere by other tests cannot
		// break the order.
		assertEquals("[Asha 0.11km, Hari 1.11km]", rows(near).subList(0, 2).toString());

		openRow(near, 0);
		assertFalse(near.findViewById(R.id.listmapview).isShown());
		// The phone shown is the one given with the request (970…), not the signup phone (960…).
		// The units line comes from number_of_units_required, and address_2 is shown before
		// address_1.
		assertEquals("Asha|search.detail.r1@test.in|9700000042|Required 3 Units|Hospital Asha|Ward 3", detail(near));
		tap(near, R.id.dail);
		Intent call = shadowOf(near).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:9700000042", call.getAction() + " " + call.getData());
		// The SMS button only opens a confirmation dialog; nothing is sent until its button1 is
		// clicked.
		tap(near, R.id.sendingsms);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(near.getString(R.string.sms_send), ((TextView) ask.findViewById(R.id.textView1)).getText());
		ask.findViewById(R.id.button1).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9700000042: Hi, if you still need A+ blood, please contact me. I can donate.",
				sms.getDestinationAddress() + ": " + sms.getText());
		// Called directly with an empty number string, the SMS helper returns the string "false"
		// instead of throwing.
		assertEquals("false", new SendindAndDeletingSms().SendingSms(near, "", "A+", "DONOR"));
		// The arrow closes the detail panel, so the list has to be visible again before the second
		// row can be opened.
		tap(near, R.id.arrow);
		assertTrue(near.findViewById(R.id.requestnearme).isShown());

		openRow(near, 1);
		assertEquals("Hari|search.detail.r2@test.in|Not available|Required 1 Units|Hospital Hari|Ward 1", detail(near));
		assertFalse(near.findViewById(R.id.dail).isShown() || near.findViewById(R.id.sendingsms).isShown());
		// The request notification is built from the signed-in donor's name and the group picked
		// on the search screen.
		tap(near, R.id.sendingrequest);
		assertEquals("Dina asks you for A+ blood", requestSent(near, "search.detail.r2@test.in", hari));
	}

	/**
	 * Receiver side, on the map. Three donors stand 0.001°, 0.002° and 0.003° north of Rupa, so
	 * their markers come in that order.
	 */
	@Test
	public void receiverFindsDonorsOnTheMap() throws Exception {
		signUp("search.map.r@test.in", "Rupa", false, 1, "9600000051", "Honolulu", "", "21.3000", "-157.8500", false);
		signUp("search.map.d1@test.in", "Mala", true, 1, "9600000052", "Honolulu", "", "21.3010", "-157.8500", false);
		signUp("search.map.d2@test.in", "Moti", true, 2, "9600000053", "Honolulu", "", "21.3020", "-157.8500", false);
		String mira = signUp("search.map.d3@test.in", "Mira", true, 2, "9600000054", "Honolulu", "", "21.3030",
				"-157.8500", true);
		locateAt(21.3000, -157.8500, "Honolulu");
		SearchActivity search = pickGroup(logIn("search.map.r@test.in", "secret1"), "O+");
		tap(search, R.id.donatemodule);
		RequestNearDonor near = next(search, RequestNearDonor.class);
		introOk();
		// The row texts are ignored; the call only waits until the first page has loaded.
		rows(near);

		tap(near, R.id.loadmapview);
		assertTrue(near.findViewById(R.id.viewcontainingmap).isShown());
		// The one-element array lets the lambda hand the map out. The next line needs the callback
		// to have run before getMapAsync returns.
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) near.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		List<Marker> markers = map[0].getMarkers();
		assertEquals("Mala Moti Mira", markers.get(0).getTitle() + " " + markers.get(1).getTitle() + " " + markers.get(2).getTitle());
		assertEquals(21.3020, markers.get(1).getPosition().latitude, 1e-6);

		// An info-window click opens the donor variant of the panel. Its units and hospital views
		// are hidden, so detail yields four fields, and the phone is the signup phone.
		map[0].performInfoWindowClick(markers.get(1));
		assertEquals("Moti|search.map.d2@test.in|9600000053|1 Moti Road", detail(near));
		tap(near, R.id.dail);
		assertEquals("tel:9600000053", shadowOf(near).getNextStartedActivity().getData().toString());
		tap(near, R.id.arrow);
		map[0].performInfoWindowClick(markers.get(2));
		assertEquals("Mira|search.map.d3@test.in|Not available|1 Mira Road", detail(near));
		tap(near, R.id.sendingrequest);
		assertEquals("Rupa asks you for O+ blood", requestSent(near, "search.map.d3@test.in", mira));
		// After a request is sent, the arrow closes the panel and loadlistview swaps the map
		// container for the list.
		tap(near, R.id.arrow);
		tap(near, R.id.loadlistview);
		assertTrue(near.findViewById(R.id.requestnearme).isShown());
		assertFalse(near.findViewById(R.id.viewcontainingmap).isShown());

		// Showing the map again must not add markers a second time: there are still three, and the
		// third still opens Mira.
		tap(near, R.id.loadmapview);
		assertEquals(3, map[0].getMarkers().size());
		map[0].performInfoWindowClick(map[0].getMarkers().get(2));
		assertEquals("Mira|search.map.d3@test.in|Not available|1 Mira Road", detail(near));
	}

	@Test
	public void receiverSharesAndLooksForBloodBanks() throws Exception {
		signUp("search.share.r@test.in", "Lata", false, 4, "9600000061", "Lima", "", "-12.0500", "-77.0400", false);
		locateAt(-12.0500, -77.0400, "Lima");
		SearchActivity search = pickGroup(logIn("search.share.r@test.in", "secret1"), "A+");
		tap(search, R.id.donatemodule);
		RequestNearDonor near = next(search, RequestNearDonor.class);
		assertEquals("You need A+ blood. You can receive from A+, A-, O+ and O-. You are in Lima.", introOk());
		rows(near);

		// While nothing answers ACTION_SEND with text/plain for the Twitter package, tapping the
		// button only shows a toast.
		tap(near, R.id.postontwitterinpopup);
		assertEquals(near.getString(R.string.Twitterappisfound), ShadowToast.getTextOfLatestToast());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.PostActivity";
		// The resolver entry is registered for ACTION_SEND with type text/plain. The second tap
		// then starts that exact component, with the share text starting with the
		// facebooksharepost string.
		shadowOf(near.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		tap(near, R.id.postontwitterinpopup);
		Intent tweet = shadowOf(near).getNextStartedActivity();
		assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(near.getString(R.string.facebooksharepost)));

		// Only checked not to throw; nothing is asserted after the Facebook tap.
		tap(near, R.id.postonfacebookinpopup);

		tap(near, R.id.postongoogleinpopup);
		assertEquals(near.getString(R.string.googleappnotfound), ShadowToast.getTextOfLatestToast());
		PackageInfo plus = new PackageInfo();
		plus.packageName = "com.google.android.apps.plus";
		plus.applicationInfo = new ApplicationInfo();
		plus.applicationInfo.packageName = plus.packageName;
		// Installing a package under the Google+ name turns the second tap from a toast into an
		// ACTION_SEND aimed at that package.
		shadowOf(near.getPackageManager()).installPackage(plus);
		tap(near, R.id.postongoogleinpopup);
		Intent share = shadowOf(near).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " com.google.android.apps.plus", share.getAction() + " " + share.getPackage());

		// The web search query is built from the city set by locateAt: "blood bank in Lima".
		tap(near, R.id.findbrowserrequest);
		Intent banks = shadowOf(near).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH + " blood bank in Lima",
				banks.getAction() + " " + banks.getStringExtra(SearchManager.QUERY));

		View popup = near.findViewById(R.id.thankspopup);
		// Each tap toggles the popup: WRAP_CONTENT, then its minimum height, then WRAP_CONTENT
		// again. The two-second idle lets the delayed change run before the height is read, and
		// the popup stays shown in every state.
		for (int height : new int[] {ViewGroup.LayoutParams.WRAP_CONTENT, popup.getMinimumHeight(), ViewGroup.LayoutParams.WRAP_CONTENT}) {
			tap(near, R.id.thankspopup);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(height, popup.getLayoutParams().height);
			assertTrue(popup.isShown());
		}

		tap(near, R.id.addrequest);
		Intent add = shadowOf(near).getNextStartedActivity();
		assertEquals(AddNewRequest.class.getName() + " New", add.getComponent().getClassName() + " " + add.getStringExtra("From"));
	}

	@Test
	public void donorMovesBetweenTheScreens() throws Exception {
		signUp("search.move.d@test.in", "Mohan", true, 4, "9600000071", "Oslo", "", "59.9100", "10.7500", false);
		locateAt(59.9100, 10.7500, "Oslo");
		SearchActivity search = pickGroup(logIn("search.move.d@test.in", "secret1"), "A+");
		tap(search, R.id.donatemodule);
		RequestNearDonor near = next(search, RequestNearDonor.class);
		introOk();
		rows(near);

		// assertStarted takes the next intent off the started-activity queue, so each tap must be
		// checked in the order it was made.
		tap(near, R.id.slideup);
		assertStarted(near, ProfilePage.class);
		tap(near, R.id.loadnotification);
		assertStarted(near, NotificationList.class);
		tap(near, R.id.arrow);
		search = next(near, SearchActivity.class);
		// For a donor, the empty Nagpur search shows the norequests text. A receiver sees nouser
		// instead.
		near = searchNagpur(search);
		assertEquals(near.getString(R.string.norequests), ((TextView) near.findViewById(R.id.norequests)).getText());
		// Back from the list goes to ChooseBloodGroup, and so does back from SearchActivity after
		// picking a group again.
		near.onBackPressed();
		ChooseBloodGroup choose = next(near, ChooseBloodGroup.class);
		search = pickGroup(choose, "A+");
		search.onBackPressed();
		next(search, ChooseBloodGroup.class);
	}

	/**
	 * getChildAt counts visible children, so row is a position on screen, not in the adapter.
	 * Idling the main looper runs what the click posts before the caller asserts.
	 */
	private static void openRow(RequestNearDonor near, int row) {
		((ListView) near.findViewById(R.id.requestnearme)).getChildAt(row).findViewById(R.id.clickview).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The detail panel's shown texts, joined by "|". */
	private static String detail(Activity screen) {
		// Hidden views are skipped, so a request panel yields six fields and a donor panel four.
		// The separator goes only between entries.
		StringBuilder out = new StringBuilder();
		for (int id : new int[] {R.id.nameDetail, R.id.emailDetail, R.id.phoneDetail, R.id.pendingunitsDetail,
				R.id.lookingaroundDetail, R.id.addressDetail}) {
			TextView text = (TextView) screen.findViewById(id);
			if (text.isShown()) {
				out.append(out.length() == 0 ? "" : "|").append(text.getText());
			}
		}
		return out.toString();
	}

	/** Waits for the "request sent" dialog; returns the newest notification the backend holds for that user. */
	private static String requestSent(Activity screen, String email, String id) throws Exception {
		// The lambda runs until the dialog carrying textView1 exists. The notification lookup then
		// logs in as the recipient with the shared test password and takes the first item the
		// server returns for that user id.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView1) != null);
		assertEquals(screen.getString(R.string.request_send),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText());
		String token = new JSONObject(SearchJobsTest.server.loginUser(email, "secret1", SearchJobsTest.app))
				.getString("token");
		return SearchJobsTest.server.gettingNotificationList("10", "1", id, token, 1).get(0).getMessage();
	}

	/**
	 * Consumes one started intent, so calling it twice checks two starts in order.
	 */
	private static void assertStarted(Activity from, Class<?> expected) {
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
