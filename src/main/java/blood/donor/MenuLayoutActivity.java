/*
 * Routes taps on the menu's five entries to their screens. Profile and contact each open their own
 * activity, while the three information entries share About and differ only in the "PageHEading"
 * extra, taken from a string resource. Every path starts the next screen and then finishes this
 * one, so the menu never stays under the screen it opened.
 */
package blood.donor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import blood.donor.activities.About;
import blood.donor.activities.HomePage;

/**
 * Menu opened from HomePage's info icon: the three information pages, the profile view and
 * contact. Each entry replaces this screen; back returns to HomePage.
 */
public class MenuLayoutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_layout);
		findViewById(R.id.aboutus).setOnClickListener(this);
		findViewById(R.id.whydonate).setOnClickListener(this);
		findViewById(R.id.whocandonatewho).setOnClickListener(this);
		findViewById(R.id.viewprofile).setOnClickListener(this);
		findViewById(R.id.contactus).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.viewprofile) {
			intent = new Intent(this, ViewProfile.class);
		} else if (v.getId() == R.id.contactus) {
			intent = new Intent(this, ContactUs.class);
		} else {
			// Reached by every id other than viewprofile and contactus; of the five registered
			// views, that leaves aboutus, whydonate and whocandonatewho.
			intent = new Intent(this, About.class);
			if (v.getId() == R.id.aboutus) {
				intent.putExtra("PageHEading", getString(R.string.aboutus));
			} else if (v.getId() == R.id.whydonate) {
				intent.putExtra("PageHEading", getString(R.string.whydonate));
			} else {
				intent.putExtra("PageHEading", getString(R.string.whocandonatewho));
			}
		}
		startActivity(intent);
		// Runs after startActivity, so the menu is gone from the stack; where back leads from the
		// new screen is up to that screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity, so HomePage is started explicitly
		// rather than relied on being underneath.
		super.onBackPressed();
		startActivity(new Intent(this, HomePage.class));
		finish();
	}
}
