/*
 * Shows one of three static information pages, chosen by the "PageHEading" intent extra. Two of
 * them load bundled HTML assets into the WebView, and the third hides the WebView and shows the
 * donor chart image. Back always leads to HomePage.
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

import blood.donor.R;
import blood.donor.util.AppFonts;

public class StaticPages extends Activity implements View.OnClickListener{

	private ImageView imgBloodChart;
	private WebView webView;
	private Typeface typeFaceFlamaBook;
	private String pageHeading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.android_static_pages);
		typeFaceFlamaBook=AppFonts.getFont(getApplicationContext(), "flama-book.ttf");
		pageHeading=getIntent().getStringExtra("PageHEading");
		imgBloodChart =(ImageView)findViewById(R.id.imageBloodGroup);
		webView =(WebView) findViewById(R.id.webView1);
		// Matching with endsWith against the string resources lets the heading carry any prefix.
		// The extra must be present, and a heading that matches none of the three leaves both
		// views as the layout set them.
		if(pageHeading.endsWith(getResources().getString(R.string.aboutus))){
			
			webView.setVisibility(View.VISIBLE);
			imgBloodChart.setVisibility(View.GONE);
			try {
				webView.loadUrl("file:///android_asset/about.html");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(pageHeading.endsWith(getResources().getString(R.string.whydonate))){
			
			webView.setVisibility(View.VISIBLE);
			imgBloodChart.setVisibility(View.GONE);
			try {
				webView.loadUrl("file:///android_asset/why_donate.html");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(pageHeading.endsWith(getString(R.string.whocandonatewho))){
			
			webView.setVisibility(View.GONE);
			imgBloodChart.setVisibility(View.VISIBLE);
			imgBloodChart.setBackgroundResource(R.drawable.donor_chart);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		
	}
	@Override
	public void onBackPressed() {
		
		// super.onBackPressed already finishes this activity; a new HomePage is then started in
		// its place.
		super.onBackPressed();
		Intent intentObj = new Intent(this,HomePage.class);
		startActivity(intentObj);
		finish();
	}

	
}
