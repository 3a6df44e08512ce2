/*
 * Checks, from the app's own entry points, how the start routes a logged-in user by the stored
 * 'settag' and its date, and how DonationDate writes those values back. It also walks HomePage's
 * Donate and Receive routes by login and registration state, plus the static info pages. It covers
 * the menu pages with their back buttons and the profile screen for a logged-in donor, for no
 * login and for a receiver. Tests read and write the default SharedPreferences held in prefs,
 * fetched after the backend replacement is started. Stored dates use MM-dd-yyyy, the format
 * daysAgo produces.
 */
package blood.donor;

import static blood.donor.AppTestSupport.logIn;
import static blood.donor.AppTestSupport.next;
import static blood.donor.AppTestSupport.signUp;
import static blood.donor.AppTestSupport.startApp;
import static blood.donor.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import blood.donor.activities.About;
import blood.donor.activities.ChooseBloodGroup;
import blood.donor.activities.DonationDate;
import blood.donor.activities.DonorRegistration;
import blood.donor.activities.HomePage;
import blood.donor.activities.ReceiverRegistration;
import blood.donor.activities.StaticPages;
import blood.donor.activities.UpdateRegistration;
import blood.donor.adapters.CalendarAdapter;
import blood.donor.util.HitServerMethods;

/**
 * The start's routing by the stored donation-date tags, recording the last donation, HomePage's
 * routes and info pages, the menu and the profile view, run from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndInfoJobsTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		AppTestSupport.backend();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startRoutesByTokenAndDonationTags() {
		// tag, the stored date (selected_date for "set", askmedate otherwise), the screen reached
		prefs.edit().putString("token", "t").commit();
		// Each row holds a tag, a date and the screen expected. A set date 91 days back prompts
		// again but one 30 days back does not. An asklater date 8 days back prompts but one 3 days
		// back does not. An empty date prompts for both tags, while an empty tag or neverask goes
		// straight to HomePage.
		Object[][] cases = {{"set", "", DonationDate.class}, {"set", daysAgo(91), DonationDate.class},
				{"set", daysAgo(30), HomePage.class}, {"asklater", "", DonationDate.class},
				{"asklater", daysAgo(8), DonationDate.class}, {"asklater", daysAgo(3), HomePage.class},
				{"", daysAgo(2), HomePage.class}, {"neverask", "", HomePage.class}};
		for (Object[] c : cases) {
			// Both date keys get the same value, so one column serves whichever key the row's tag
			// is read with.
			prefs.edit().putString("settag", (String) c[0]).putString("selected_date", (String) c[1])
					.putString("askmedate", (String) c[1]).commit();
			// No assertion follows, so the check that the start lands on the row's screen rests on
			// startApp; the cast only fits its generic parameter.
			startApp((Class<Activity>) c[2]);
		}
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		// setup runs create, start and resume, so back is pressed while the splash is showing.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Advances the main looper two seconds, long enough for any delayed start the splash
		// posted to run; none may have been issued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void recordLastDonationFromTheStart() throws Exception {
		signUp("start.set@test.in", "Info Asha", true, 4, "9100000501", "Pune", "Maharashtra", "18.52", "73.85", false);
		logIn("start.set@test.in", "secret1");
		DonationDate date = startApp(DonationDate.class);
		tap(date, R.id.set);
		// Set with no day picked shows a toast and the screen stays.
		assertEquals("Please select a date.", ShadowToast.getTextOfLatestToast());

		// Mirrors the month the calendar should show after one Previous. Starting from day 1 keeps
		// the later day-15 pick inside that one known month.
		GregorianCalendar shown = new GregorianCalendar();
		shown.set(Calendar.DAY_OF_MONTH, 1);
		shown.add(Calendar.MONTH, -1);
		tap(date, R.id.previous);
		assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(shown.getTime()),
				((TextView) date.findViewById(R.id.title)).getText().toString());
		shown.set(Calendar.DAY_OF_MONTH, 15);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(shown.getTime());
		GridView grid = (GridView) date.findViewById(R.id.gridview);
		// dayString holds the visible cells as yyyy-MM-dd strings, so the index of the day is also
		// its grid position.
		int position = CalendarAdapter.dayString.indexOf(day);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Moving to the next month and back checks that the highlight follows the date, not the
		// cell. The same position is transparent in the other month and light grey again on
		// return.
		tap(date, R.id.next);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getChildAt(position).getBackground()).getColor());
		tap(date, R.id.previous);
		assertEquals(Color.LTGRAY, ((ColorDrawable) grid.getChildAt(position).getBackground()).getColor());
		tap(date, R.id.set);
		next(date, HomePage.class);

		// The stored date and the server profile use MM-dd-yyyy, unlike dayString's yyyy-MM-dd.
		String picked = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(shown.getTime());
		assertEquals(picked, prefs.getString("selected_date", ""));
		assertEquals("set", prefs.getString("settag", ""));
		// The profile fetched from the backend with the stored token must carry the same date as
		// preferences.
		assertEquals(picked, new HitServerMethods(RuntimeEnvironment.getApplication())
				.gettingCurrentUserProfile(prefs.getString("token", "")).get(16));
		// With the tag "set" and a fresh date, a new start skips DonationDate.
		startApp(HomePage.class);
	}

	@Test
	public void askLaterAndNeverAsk() {
		prefs.edit().putString("token", "t").commit();
		DonationDate date = startApp(DonationDate.class);
		// Ask later stores today's date in askmedate and moves on to HomePage.
		tap(date, R.id.asklater);
		next(date, HomePage.class);
		assertEquals(daysAgo(0), prefs.getString("askmedate", ""));
		startApp(HomePage.class);

		// An askmedate 8 days old makes the start prompt again; never ask then lets the next start
		// go straight to HomePage.
		prefs.edit().putString("askmedate", daysAgo(8)).commit();
		date = startApp(DonationDate.class);
		tap(date, R.id.neverask);
		next(date, HomePage.class);
		startApp(HomePage.class);
	}

	@Test
	public void donationDateOpenedWithOtherExtras() {
		Intent other = new Intent(RuntimeEnvironment.getApplication(), DonationDate.class).putExtra("Registered", "registered");
		DonationDate date = Robolectric.buildActivity(DonationDate.class, other).setup().get();
		date.onBackPressed(); // no layout extra
		assertTrue(date.isFinishing());

		// With the "profile" layout extra added, ask later goes on to HomePage instead of
		// finishing.
		date = Robolectric.buildActivity(DonationDate.class, other.putExtra("layout", "profile")).setup().get();
		tap(date, R.id.asklater);
		next(date, HomePage.class);
	}

	@Test
	public void homeRoutesAndInfoLinks() {
		// Without a token each button opens its registration form, and the extra carries the role.
		assertRoute(R.id.donatemodule, DonorRegistration.class, "DONOR");
		assertRoute(R.id.recivermodule, ReceiverRegistration.class, "RECIVER");
		// Logged in and registered as donor, both buttons go to ChooseBloodGroup. Registered only
		// as receiver, Donate opens UpdateRegistration instead.
		prefs.edit().putString("token", "t").putString("settag", "neverask").putString("register", "registered")
				.commit();
		assertRoute(R.id.donatemodule, ChooseBloodGroup.class, "DONOR");
		assertRoute(R.id.recivermodule, ChooseBloodGroup.class, "RECIVER");
		prefs.edit().putString("register", "receiverregistered").commit();
		assertRoute(R.id.donatemodule, UpdateRegistration.class, "DONOR");

		HomePage home = startApp(HomePage.class);
		tap(home, R.id.whydonate);
		StaticPages page = next(home, StaticPages.class);
		// Back from the page starts HomePage again, which next() then picks up.
		assertPage(page, "file:///android_asset/why_donate.html");
		page.onBackPressed();
		home = next(page, HomePage.class);
		tap(home, R.id.whocandonatewho);
		// The who-can-donate entry shows the chart image rather than a web page.
		assertPage(next(home, StaticPages.class), null);
	}

	@Test
	public void menuPagesAndBack() {
		HomePage home = startApp(HomePage.class);
		tap(home, R.id.info);
		MenuLayoutActivity menu = next(home, MenuLayoutActivity.class);
		// Every item opens About; null marks the item that should show the chart image.
		String[] urls = {"file:///android_asset/about.html", "file:///android_asset/why_donate.html", null};
		int[] items = {R.id.aboutus, R.id.whydonate, R.id.whocandonatewho};
		// Each pass picks the menu up again from About's back, because back starts a new
		// MenuLayoutActivity rather than only finishing.
		for (int i = 0; i < items.length; i++) {
			tap(menu, items[i]);
			About about = next(menu, About.class);
			assertPage(about, urls[i]);
			about.onBackPressed();
			menu = next(about, MenuLayoutActivity.class);
		}
		tap(menu, R.id.viewprofile);
		ViewProfile profile = next(menu, ViewProfile.class);
		profile.onBackPressed();
		menu = next(profile, MenuLayoutActivity.class);
		tap(menu, R.id.contactus);
		ContactUs contact = next(menu, ContactUs.class);
		contact.onBackPressed();
		menu = next(contact, MenuLayoutActivity.class);
		// Back from the menu itself starts HomePage.
		menu.onBackPressed();
		next(menu, HomePage.class);
	}

	@Test
	public void viewProfileOfTheLoggedInUser() throws Exception {
		signUp("start.profile@test.in", "Info Asha", true, 4, "9100000502", "Pune", "Maharashtra", "18.52",
				"73.85", false);
		ChooseBloodGroup choose = logIn("start.profile@test.in", "secret1");
		tap(choose, R.id.arrow);
		HomePage home = next(choose, HomePage.class);
		tap(home, R.id.info);
		MenuLayoutActivity menu = next(home, MenuLayoutActivity.class);
		tap(menu, R.id.viewprofile);
		ViewProfile profile = next(menu, ViewProfile.class);
		// The address and country are not signUp arguments; they come from what the sign-up helper
		// stores for this name.
		String[] shown = {"Info Asha", "start.profile@test.in", "9100000502", "1 Info Asha Road", "INDIA", "Maharashtra",
				"Pune", "A+"};
		int[] ids = {R.id.username, R.id.useremail, R.id.usernumber, R.id.useraddress, R.id.tv_countryaddress,
				R.id.tv_stateaddress, R.id.tv_cityaddress, R.id.bloodgroup};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) profile.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void viewProfileWithoutLoginAndAsReceiver() {
		HomePage home = startApp(HomePage.class);
		tap(home, R.id.info);
		MenuLayoutActivity menu = next(home, MenuLayoutActivity.class);
		tap(menu, R.id.viewprofile);
		ViewProfile profile = next(menu, ViewProfile.class);
		// Without a token the screen still opens, but it shows a toast and leaves the fields
		// empty.
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) profile.findViewById(R.id.username)).getText().toString());

		// as ReceiverRegistration leaves it, the date reminder turned off
		prefs.edit().putString("token", "t").putString("settag", "neverask").putString("name", "Ravi")
				.putString("email", "start.receiver@test.in").putString("phone", "9100000503")
				.putString("UserIdentification", "RECEIVER").commit();
		// With only preferences set, name and phone show from them and the donor section stays
		// hidden.
		home = startApp(HomePage.class);
		tap(home, R.id.info);
		menu = next(home, MenuLayoutActivity.class);
		tap(menu, R.id.viewprofile);
		profile = next(menu, ViewProfile.class);
		assertEquals("Ravi", ((TextView) profile.findViewById(R.id.username)).getText().toString());
		assertEquals("9100000503", ((TextView) profile.findViewById(R.id.usernumber)).getText().toString());
		assertFalse(profile.findViewById(R.id.donor).isShown());
	}

	private static String daysAgo(int days) {
		// Subtracting with Calendar.DATE crosses month and year ends; 0 gives today, the value ask
		// later stores.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(day.getTime());
	}

	private void assertRoute(int button, Class<? extends Activity> expected, String who) {
		HomePage home = startApp(HomePage.class);
		tap(home, button);
		// Only the started intent is checked; the target screen is not built.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		assertEquals(who, started.getStringExtra("UserIdentification"));
	}

	/** A web page in the WebView, or (url null) the chart image. */
	private static void assertPage(Activity page, String url) {
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// Exactly one of the WebView and the chart image is visible, chosen by whether a url is
		// expected.
		assertEquals(url != null, web.isShown());
		assertEquals(url != null, !page.findViewById(R.id.imageBloodGroup).isShown());
		if (url != null) {
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
		} else {
			// getCreatedFromResId gives the drawable resource the image's background was loaded
			// from.
			assertEquals(R.drawable.donor_chart,
					shadowOf(page.findViewById(R.id.imageBloodGroup).getBackground()).getCreatedFromResId());
		}
	}
}
