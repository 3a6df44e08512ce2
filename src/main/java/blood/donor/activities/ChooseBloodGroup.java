/*
 * Lets the user pick one of eight blood groups from a grid that is styled and captioned for either
 * a donor or a receiver. On creation it samples the device location into two static fields and
 * sets the heading from the "layout" preference. It then colours the header and bottom bar by the
 * UserIdentification extra and passes the group labels and the matching slogan list to
 * BloodGridViewAdapter. The back arrow and the back-to-main area open HomePage; the system back
 * key does so only when the heading shows the choose-blood-group text.
 */
package blood.donor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.adapters.BloodGridViewAdapter;
import blood.donor.util.AppFonts;
import blood.donor.util.GettingUserCurrentLocation;

import java.util.ArrayList;

public class ChooseBloodGroup extends Activity implements View.OnClickListener {

	private Button btnBack;
	private GridView gridChooseBloodGroup;
	private RelativeLayout backToMainPage;
	private String userIdentification;
	private RelativeLayout relativeLayoutBottom;
	private RelativeLayout headerBar;
	private TextView txtHeading;
	/**
	 * These are static and are refreshed from GettingUserCurrentLocation on every onCreate, so
	 * they keep the last sample after this activity ends and can be read without a reference to
	 * it.
	 */
	public static Double currentLattitude;
	public static Double currentLongitude;
	private Typeface typeFaceFlamaBook;
	private String Registered;

	String blood_group,setLayout;

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_blood_group);

		typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(),
				"flama-book.ttf");
		gridChooseBloodGroup = (GridView) findViewById(R.id.choosebloodgroup);
		relativeLayoutBottom = (RelativeLayout) findViewById(R.id.bottom);
		headerBar = (RelativeLayout) findViewById(R.id.header);
		btnBack = (Button) findViewById(R.id.arrow);
		txtHeading = (TextView) findViewById(R.id.choosebloodtype);
		txtHeading.setTypeface(typeFaceFlamaBook);

		// whenever new choose layout initiated update location of the
		// device...

		GettingUserCurrentLocation gps = new GettingUserCurrentLocation(
				this);
		currentLattitude = gps.getLatitude();
		currentLongitude = gps.getLongitude();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The "layout" preference decides the heading and the arrow. "chooseblood" shows the plain
		// heading and keeps the arrow. "selectblood", any other value and a missing key show the
		// your-blood-group heading and hide the arrow.
		blood_group=preferences.getString("layout", "");
		System.out.println("blood_group:...."+blood_group);

		if(blood_group.equals("selectblood"))
		{
			txtHeading.setText(getString(R.string.chooseyourbloodgroup));
			btnBack.setVisibility(View.GONE);
		}
		else if(blood_group.equals("chooseblood"))
		{
			txtHeading.setText(getString(R.string.choosebloodgroup));	
		}
		else
		{
			txtHeading.setText(getString(R.string.chooseyourbloodgroup));
			btnBack.setVisibility(View.GONE);
		}

		backToMainPage = (RelativeLayout) findViewById(R.id.backtogamemain);
		userIdentification = getIntent().getStringExtra("UserIdentification");
		Registered = getIntent().getStringExtra("Registered");
		System.out.println("register choose blood:,,,"+Registered);

		// Resets RequestNearDonor's static popup flag each time this screen is created.
		RequestNearDonor.POPUP_STATUS = false;

		// The extra must be present, since equals is called on it directly. "DONOR" gives red
		// styling and "RECIVER" gives green, each matched exactly; any other value keeps the
		// layout's colours.
		if (userIdentification.equals("DONOR")) {
			relativeLayoutBottom.setBackgroundColor(getResources().getColor(
					R.color.red));
			headerBar.setBackgroundResource(R.drawable.head_bg);
		} else if (userIdentification.equals("RECIVER")) {
			relativeLayoutBottom.setBackgroundColor(getResources().getColor(
					R.color.green));
			headerBar.setBackgroundResource(R.drawable.head_green_bg);
		}

		// Eight labels in a fixed order. Each slogan list below also has eight entries, and the
		// adapter receives the label list together with one of them.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(getResources().getString(R.string.a));
		arrayList.add(getResources().getString(R.string.aa));
		arrayList.add(getResources().getString(R.string.ab));
		arrayList.add(getResources().getString(R.string.abb));
		arrayList.add(getResources().getString(R.string.aab));
		arrayList.add(getResources().getString(R.string.aabb));
		arrayList.add(getResources().getString(R.string.ao));
		arrayList.add(getResources().getString(R.string.aoo));

		ArrayList<String> arrayListSlogansDonor = new ArrayList<String>();
		arrayListSlogansDonor.add(getResources().getString(R.string.candonateto1));
		arrayListSlogansDonor.add(getResources().getString(R.string.candonateto2));
		arrayListSlogansDonor.add(getResources().getString(R.string.candonateto3));
		arrayListSlogansDonor.add(getResources().getString(R.string.candonateto4));
		arrayListSlogansDonor.add(getResources().getString(R.string.candonateto5));
		arrayListSlogansDonor.add(getResources().getString(R.string.candonateto6));
		arrayListSlogansDonor.add(getResources().getString(R.string.candonatet7));
		arrayListSlogansDonor.add(getResources().getString(R.string.candonatetoeveryone));

		ArrayList<String> arrayListSlogansReciver = new ArrayList<String>();
		arrayListSlogansReciver.add(getResources().getString(R.string.canreceivefrom1));
		arrayListSlogansReciver.add(getResources().getString(R.string.canreceivefrom2));
		arrayListSlogansReciver.add(getResources().getString(R.string.canreceivefrom3));
		arrayListSlogansReciver.add(getResources().getString(R.string.canreceivefrom4));
		arrayListSlogansReciver.add(getResources().getString(R.string.can_receive_from));
		arrayListSlogansReciver.add(getResources().getString(R.string.canreceivefrom5));
		arrayListSlogansReciver.add(getResources().getString(R.string.canreceivefrom6));
		arrayListSlogansReciver.add(getResources().getString(R.string.canreceivefrom7));

		System.out.println("userIdentification:.."+userIdentification);

		// The receiver path overwrites the heading chosen from the "layout" preference with the
		// receiver text. A role other than these two leaves the grid with no adapter, so it shows
		// no groups.
		if (userIdentification.equals("DONOR")) 
		{			
			gridChooseBloodGroup.setAdapter(new BloodGridViewAdapter(
					ChooseBloodGroup.this, arrayList, userIdentification,Registered,
					arrayListSlogansDonor,setLayout));
		}
		else if (userIdentification.equals("RECIVER"))
		{
			txtHeading.setText(getString(R.string.choosebloodgrouprecive));
			gridChooseBloodGroup
			.setAdapter(new BloodGridViewAdapter(
					ChooseBloodGroup.this, arrayList, userIdentification,Registered,
					arrayListSlogansReciver,setLayout));
		}

		btnBack.setOnClickListener(this);
		backToMainPage.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		System.out.println("setLayout back:.."+blood_group);

		// The back key acts only when the heading text equals the choose-blood-group string, which
		// is set only on the donor path with the "chooseblood" layout. In every other case the key
		// is consumed and the user stays on this screen.
		if(txtHeading.getText().toString().equals(getString(R.string.choosebloodgroup)))
		{
			super.onBackPressed();
			Intent intent = new Intent(ChooseBloodGroup.this, HomePage.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		// The arrow and the back-to-main area both open HomePage and close this screen.
		if (v.getId() == R.id.arrow) {
			Intent intent = new Intent(ChooseBloodGroup.this, HomePage.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.backtogamemain) {
			Intent intent = new Intent(ChooseBloodGroup.this, HomePage.class);
			startActivity(intent);
			finish();
		}

	}

}
