/*
 * Shows one of three static information pages, chosen by how the "PageHEading" intent extra ends.
 * Two of them load bundled HTML assets into the WebView, and the third hides the WebView and shows
 * a chart image instead. Back returns to the menu activity.
 */
package blood.donor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import blood.donor.MenuLayoutActivity;
import blood.donor.R;
import blood.donor.util.AppFonts;

public class About extends Activity implements View.OnClickListener {

	private String pageHeading;
	private ImageView imgBloodChart;
	private WebView webView;
	private Typeface typeFaceFlamaBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.android_static_pages);

		typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(),
				"flama-book.ttf");

		// The extra must be present because endsWith is called on it directly. A heading that
		// matches none of the three suffixes leaves both views as the layout sets them.
		pageHeading = getIntent().getStringExtra("PageHEading");
		imgBloodChart = (ImageView) findViewById(R.id.imageBloodGroup);
		webView = (WebView) findViewById(R.id.webView1);

		// Matching uses endsWith, so any text before the suffix still selects the page.
		if (pageHeading.endsWith("About Us")) {
			webView.setVisibility(View.VISIBLE);
			imgBloodChart.setVisibility(View.GONE);
			try {
				webView.loadUrl("file:///android_asset/about.html");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		else if (pageHeading.endsWith("Why Donate?")) {
			webView.setVisibility(View.VISIBLE);
			imgBloodChart.setVisibility(View.GONE);
			try {
				webView.loadUrl("file:///android_asset/why_donate.html");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (pageHeading.endsWith("Who can donate to whom?")) {
			webView.setVisibility(View.GONE);
			imgBloodChart.setVisibility(View.VISIBLE);
			imgBloodChart.setBackgroundResource(R.drawable.donor_chart);
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed has already finished this screen; the menu is started so back always
		// reaches it.
		Intent intent = new Intent(About.this, MenuLayoutActivity.class);
		startActivity(intent);
		finish();
	};

}
