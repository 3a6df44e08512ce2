/*
 * Shows the user's saved profile, read only from the default shared preferences, in a set of edit
 * fields. A stored role of RECEIVER hides the donor section and fills only name, email and phone.
 * Any other role shows the donor section, and fills the address, country, state, city and
 * blood-group label only when a token is stored. Back reopens the menu activity and closes this
 * screen.
 */
package blood.donor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import blood.donor.util.GetBlood;

public class ViewProfile extends Activity {

	EditText u_name, u_email, u_phone, add, coutry, state, city, bdgroup;
	RelativeLayout donor;
	String address, email, phone, bloodGroup, name, slogan, cntry, stat, cty;
	SharedPreferences preferences;
	String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_prof_data);

		u_name = (EditText) findViewById(R.id.username);
		u_email = (EditText) findViewById(R.id.useremail);
		u_phone = (EditText) findViewById(R.id.usernumber);
		add = (EditText) findViewById(R.id.useraddress);
		coutry = (EditText) findViewById(R.id.tv_countryaddress);
		state = (EditText) findViewById(R.id.tv_stateaddress);
		city = (EditText) findViewById(R.id.tv_cityaddress);
		bdgroup = (EditText) findViewById(R.id.bloodgroup);
		donor = (RelativeLayout)findViewById(R.id.donor);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		userID = preferences.getString("UserID", "");

		name = preferences.getString("name", "");

		phone = preferences.getString("phone", "");
		address = preferences.getString("UserAddress", "");
		email = preferences.getString("email", "");
		bloodGroup = preferences.getString("bloodGroup", "");
		slogan = preferences.getString("bloodGroupSlogan", "");
		cntry = preferences.getString("country", "");
		stat = preferences.getString("state", "");
		cty = preferences.getString("city", "");

		String token = preferences.getString("token","");
		String id = preferences.getString("UserIdentification","");

		System.out.println("UserIdentification :" + id);

		// The match is exact and case-sensitive, and a missing key reads as the empty default, so
		// a user with no stored role takes the donor branch.
		if(id.equals("RECEIVER"))
		{
			donor.setVisibility(View.GONE);

			// Empty values are skipped, so the field keeps whatever text the layout gave it.
			if (!name.equals("")) {				
				u_name.setText(name);
			}
			if (!email.equals("")) {			
				u_email.setText(email);
			}
			if (!phone.equals("")) {
				u_phone.setText(phone);
			}
		}
		else
		{
			donor.setVisibility(View.VISIBLE);

			System.out.println("Tokan :"+!token.equals(""));

			// Without a token nothing is filled: the fields keep their layout text and only the
			// login prompt appears.
			if (token.equals("")) 
			{
				Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.pleaseloginfirst), Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				System.out.println("Profile "+address+" "+name+" "+phone);
				System.out.println("Profile "+email+", "+bloodGroup+", "+slogan);

				if (!name.equals("")) {				
					u_name.setText(name);
				}
				if (!email.equals("")) {			
					u_email.setText(email);
				}
				if (!phone.equals("")) {
					u_phone.setText(phone);
				}
				if (!address.equals("")) {			
					add.setText(address);
				}
				if (!cntry.equals("")) {			
					coutry.setText(cntry);
				}
				if (!stat.equals("")) {			
					state.setText(stat);
				}
				if (!cty.equals("")) {			
					city.setText(cty);
				}
				// A stored code that is empty or "0" clears the field; any other code is handed to
				// GetBlood for its display text.
				if (bloodGroup.equals("") || bloodGroup.equals("0"))
				{
					bdgroup.setText("");
				} 
				else 
				{
					GetBlood gt = new GetBlood();
					bdgroup.setText(gt.getBloodGroup(bloodGroup,ViewProfile.this));
				}				
			}
		}
	}

	public void onBackPressed()
	{
		// super.onBackPressed finishes this activity, and the menu is then started explicitly, so
		// back lands on the menu whatever sits below in the task.
		super.onBackPressed();

		Intent intent = new Intent(ViewProfile.this,MenuLayoutActivity.class);
		startActivity(intent);
		finish();
	}

}
