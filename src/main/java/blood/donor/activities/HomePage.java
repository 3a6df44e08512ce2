/*
 * Landing screen that sends the user to donor or receiver registration, blood-group selection,
 * info pages or login, depending on the stored "token" and "register" preferences. onCreate reads
 * the device location into static fields and shows the login link only when there is no token.
 * Before starting the next activity and finishing itself, each click writes the "layout"
 * preference, and for some routes "layout_date" too. Pressing back also deletes the app's cache
 * directory.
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
import android.widget.ImageView;
import android.widget.TextView;

import blood.donor.MenuLayoutActivity;
import blood.donor.R;
import blood.donor.util.AppFonts;
import blood.donor.util.GettingUserCurrentLocation;

import java.io.File;

public class HomePage extends Activity implements View.OnClickListener{

    private Button btnDonate, btnRecive;
    private Typeface typeFaceFlamaBook;
    private TextView login;
    private ImageView imgAboutUs;
    private TextView txtWhyDonate,txtWhoCanDonateWho;
    /**
     * Static, so these are shared across the process and outlive this activity instance; they are
     * overwritten each time onCreate runs.
     */
    public static Double currentLattitude, currentLongitude;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home_page);

        typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(),"flama-book.ttf");
        btnDonate = (Button) findViewById(R.id.donatemodule);
        btnRecive = (Button) findViewById(R.id.recivermodule);
        login = (TextView) findViewById(R.id.login);
        imgAboutUs = (ImageView) findViewById(R.id.info);
        txtWhyDonate = (TextView) findViewById(R.id.whydonate);
        txtWhyDonate.setTypeface(typeFaceFlamaBook);
        txtWhoCanDonateWho = (TextView) findViewById(R.id.whocandonatewho);
        txtWhoCanDonateWho.setTypeface(typeFaceFlamaBook);

        GettingUserCurrentLocation gps = new GettingUserCurrentLocation(this);
        currentLattitude = gps.getLatitude();
        currentLongitude = gps.getLongitude();

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomePage.this);
      String  token= preferences.getString("token", "");

        // An empty token is treated as not logged in, and only then is the login link visible.
        if (token.equals("")) {
            login.setVisibility(View.VISIBLE);
        }
        else{
            login.setVisibility(View.GONE);

        }
        btnDonate.setOnClickListener(this);
        btnRecive.setOnClickListener(this);
        imgAboutUs.setOnClickListener(this);
        txtWhyDonate.setOnClickListener(this);
        txtWhoCanDonateWho.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Preferences are read again on every click, so a token or registration saved by another
        // screen is picked up without recreating this one.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomePage.this);
        String token= preferences.getString("token", "");
        String registered= preferences.getString("register", "");
        SharedPreferences.Editor editor = preferences.edit();
        System.out.println("register home:,,,"+registered);
        System.out.println("register token:,,,"+!token.equals(""));

        if (v.getId() == R.id.donatemodule) {
            // Disabling the button stops repeated taps from starting several activities before
            // finish takes effect.
            btnDonate.setClickable(false);
            btnDonate.setEnabled(false);

            if (!token.equals(""))
            {
                // A logged-in user stored as "receiverregistered" is routed to UpdateRegistration
                // with the "selectblood" layout values.
                if(registered.equals("receiverregistered")) {
                    editor.putString("layout", "selectblood");
                    editor.putString("layout_date", "selectblood");
                    editor.commit();

                    Intent intent=new Intent(HomePage.this,UpdateRegistration.class);
                    intent.putExtra("UserIdentification", "DONOR");
                    intent.putExtra("Registered", "receiverregistered");
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }else{
                    // Any other logged-in user goes straight to ChooseBloodGroup with
                    // "chooseblood".
                    editor.putString("layout", "chooseblood");
                    editor.commit();
                    Intent intent = new Intent(HomePage.this, ChooseBloodGroup.class);
                    intent.putExtra("UserIdentification", "DONOR");
                    intent.putExtra("Registered", "registered");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();}
            }
            else{
                // Without a token the donor goes to DonorRegistration, and both layout values are
                // set to "selectblood" first.
                editor.putString("layout", "selectblood");
                editor.putString("layout_date", "selectblood");
                editor.commit();


                Intent intent = new Intent(HomePage.this, DonorRegistration.class);
                intent.putExtra("UserIdentification", "DONOR");
                intent.putExtra("Registered", "unregistered");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
        else if (v.getId() == R.id.recivermodule) {
            btnRecive.setClickable(false);
            btnRecive.setEnabled(false);

            if (!token.equals("")) {
                editor.putString("layout", "chooseblood");
                editor.commit();
                Intent intent=new Intent(HomePage.this,ChooseBloodGroup.class);
                intent.putExtra("UserIdentification", "RECIVER");
                // Passes the stored "register" value through unchanged; it is "" when nothing was
                // saved.
                intent.putExtra("Registered", registered);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            else
            {
                editor.putString("layout", "chooseblood");
                editor.commit();
                Intent intent=new Intent(HomePage.this,ReceiverRegistration.class);
                intent.putExtra("UserIdentification", "RECIVER");
                intent.putExtra("Registered", "unregistered");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }
        else if (v.getId() == R.id.info) {
            Intent intent=new Intent(HomePage.this,MenuLayoutActivity.class);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.whydonate) {
            Intent intent=new Intent(HomePage.this,StaticPages.class);
            // Sends the heading text itself, not the resource id, to StaticPages under
            // "PageHEading".
            intent.putExtra("PageHEading",getResources().getString(R.string.whydonate));
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.whocandonatewho) {
            Intent intent=new Intent(HomePage.this,StaticPages.class);
            intent.putExtra("PageHEading",getString(R.string.whocandonatewho));
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.login) {
            Intent intent=new Intent(HomePage.this,LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the cache cleanup below still runs
        // afterward, and any exception from it is printed and ignored.
        super.onBackPressed();
        System.gc();
        try{
            File dir = getCacheDir();
            if (dir!= null && dir.isDirectory()) {
                deleteDir(dir);
            }
        }catch (Exception ex){
            System.out.println("Error:.."+ex.getMessage());
        }
        HomePage.this.finish();
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete only removes empty
     * directories. For a directory holding files a and b it deletes a, then b, then the directory.
     * It returns true only if everything was removed and stops at the first failure, leaving the
     * rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // A null path, or one that is neither a directory nor a file (for example missing),
            // returns false.
            return false;
        }
    }
}
