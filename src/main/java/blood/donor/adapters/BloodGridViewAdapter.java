/*
 * Fills a grid with one button per blood group name and turns a tap into navigation. Two
 * constructor strings decide the navigation: the user identification and the registration state.
 * getView binds the name, a font and a background colour, then attaches a click listener that
 * captures the row position. The listener either opens a registration, update or search activity
 * with the chosen group and its slogan as extras, or writes the group into the default shared
 * preferences; every branch that acts then finishes the hosting activity. The static
 * selectedBloodGroup is shared by all instances and is set only when a search screen is opened.
 */
package blood.donor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.activities.DonorRegistration;
import blood.donor.activities.ReceiverRegistration;
import blood.donor.activities.UpdateRegistration;
import blood.donor.util.AppFonts;

import java.util.ArrayList;

public class BloodGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private String userIdentification;
    private String Registered;
    private Typeface typeFaceFlamaBook;
    ArrayList<String> bloodGroupNames;
    ArrayList<String> bloodGroupSlogans;
    /**
     * Static, so the last group sent to a search screen stays readable from other classes after
     * this adapter and its activity are gone; it starts empty and nothing here clears it.
     */
    public static String selectedBloodGroup="";
    LocationManager lm=null;
    int gpsstatus=0;
    @SuppressWarnings("deprecation")
    public BloodGridViewAdapter(Context c, ArrayList<String> bloodGroup, String UserIdentification,String Registered,ArrayList<String> bloodGroupSlogans,String layout) {
        mContext = c;
        bloodGroupNames = bloodGroup;
        this.userIdentification = UserIdentification;
        this.Registered=Registered;
        this.bloodGroupSlogans = bloodGroupSlogans;
        typeFaceFlamaBook = AppFonts.getFont(mContext, "flama-book.ttf");
        lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        this.layout=layout;
    }
    String layout;

    /**
     * The grid shows exactly one cell per entry in bloodGroupNames.
     */
    public int getCount() {
        return bloodGroupNames.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new button for each item referenced by the Adapter

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView = convertView;
        // A recycled view is bound again below, since the grid may hand back another position's.
        if (convertView == null) {

            rowView= new View(mContext);
            rowView = inflater.inflate(R.layout.custom_grid_view, null);
        }
            Button bloodButton = (Button) rowView.findViewById(R.id.bloodbuton);
            bloodButton.setTypeface(typeFaceFlamaBook);
            bloodButton.setText(bloodGroupNames.get(position).toString());
            // The background is set only for "DONOR" and "RECIVER"; any other identification
            // leaves whatever background the inflated or recycled view already had.
            if (userIdentification.equals("DONOR")) {
                bloodButton.setBackgroundResource(R.drawable.hover_red);
            } else if (userIdentification.equals("RECIVER")) {
                bloodButton.setBackgroundResource(R.drawable.hover_green);

            }

/*****************************************				On click for donor registration				*************************/
            bloodButton.setOnClickListener(new View.OnClickListener() {

                // The two userIdentification blocks are separate ifs, but the value can equal only
                // one of them, so a tap runs at most one branch. For "DONOR" each of the four
                // Registered values picks a target; for "RECIVER" the value "underregistered"
                // matches nothing and the tap does nothing.
                public void onClick(View v) {
                    if (userIdentification.equals("DONOR")) {
                        System.out.println("register grid:,,,"+Registered);
                        // A donor whose state is "receiverregistered" is sent to
                        // UpdateRegistration. "selectblood" is committed under the "layout" key
                        // first, and commit writes synchronously, so the value is stored before
                        // the next activity is launched.
                        if(Registered.equals("receiverregistered")){

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("layout","selectblood");
                            editor.commit();
                            Intent UpdateRegistration_activity = new Intent(mContext, UpdateRegistration.class);
                            UpdateRegistration_activity.putExtra("UserIdentification", userIdentification);
                            UpdateRegistration_activity.putExtra("BloodGroupChoosen", bloodGroupNames.get(position));
                            UpdateRegistration_activity.putExtra("BloodGrouSlogan", bloodGroupSlogans.get(position));
                            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the
                            // target activity forward instead of stacking a new one, and the
                            // finish that follows removes the grid screen from the back stack.
                            UpdateRegistration_activity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mContext.startActivity(UpdateRegistration_activity);
                            ((Activity) mContext).finish();


                        }
                        // This is a separate if rather than an else, yet it cannot match after the
                        // branch above because the strings differ. Registered donors go to
                        // SearchActivity, which receives the group under "layout" as well as the
                        // Registered value itself.
                        if(Registered.equals("registered")){
                            System.out.println("registered");
                            Intent search_activity = new Intent(mContext, SearchActivity.class);
                            search_activity.putExtra("layout",bloodGroupNames.get(position));
                            search_activity.putExtra("UserIdentification", userIdentification);
                            search_activity.putExtra("BloodGroupChoosen", bloodGroupNames.get(position));
                            search_activity.putExtra("BloodGrouSlogan", bloodGroupSlogans.get(position));
                            search_activity.putExtra("Registered", Registered);
                            // Recorded just before launching, so the choice is held in the static
                            // field as well as in the extras.
                            selectedBloodGroup =bloodGroupNames.get(position);
                            search_activity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mContext.startActivity(search_activity);
                            ((Activity) mContext).finish();

                        }
                        else if(Registered.equals("unregistered")){
                            // Unregistered donors go to DonorRegistration, with the same
                            // "selectblood" marker committed as in the update branch.
                            System.out.println("unregistered");
                            Intent RegistrationsActivity = new Intent(mContext, DonorRegistration.class);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("layout","selectblood");
                            editor.commit();
                            RegistrationsActivity.putExtra("UserIdentification", userIdentification);
                            RegistrationsActivity.putExtra("BloodGroupChoosen", bloodGroupNames.get(position));
                            RegistrationsActivity.putExtra("BloodGrouSlogan", bloodGroupSlogans.get(position));
                            RegistrationsActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mContext.startActivity(RegistrationsActivity);
                            ((Activity) mContext).finish();
                        }

                        else if(Registered.equals("underregistered")){
                            // No activity is started here. The chosen group name itself is
                            // committed under "layout" instead of the "selectblood" marker, and
                            // the host is finished, so control returns to whatever activity lies
                            // beneath it in the back stack.
                            System.out.println("underregistered");
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("layout", bloodGroupNames.get(position));
                            editor.commit();
                            ((Activity) mContext).finish();
                        }
                    }

                    /*************************************      On click for receiver registration  ***********************/
                    if (userIdentification.equals("RECIVER")) {
                        System.out.println("userIdentification:.."+userIdentification);

                        // Receivers in either registered state share one search path; unlike the
                        // donor search, no "layout" extra is sent.
                        if (Registered.equals("registered") || Registered.equals("receiverregistered") ) {
                            System.out.println("Registered:..."+Registered);
                            Intent search_activity_Request = new Intent(mContext, SearchActivity.class);
                            search_activity_Request.putExtra("UserIdentification", userIdentification);
                            search_activity_Request.putExtra("BloodGroupChoosen", bloodGroupNames.get(position));
                            search_activity_Request.putExtra("BloodGrouSlogan", bloodGroupSlogans.get(position));
                            selectedBloodGroup =bloodGroupNames.get(position);
                            search_activity_Request.putExtra("Registered", Registered);
                            search_activity_Request.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mContext.startActivity(search_activity_Request);
                            ((Activity) mContext).finish();
                        } else if(Registered.equals("unregistered")) {
                            // Unregistered receivers go to ReceiverRegistration, and no preference
                            // is written on this path.
                            Intent RegistrationsActivity_Recipient = new Intent(mContext, ReceiverRegistration.class);
                            RegistrationsActivity_Recipient.putExtra("UserIdentification", userIdentification);
                            RegistrationsActivity_Recipient.putExtra("BloodGroupChoosen", bloodGroupNames.get(position));
                            RegistrationsActivity_Recipient.putExtra("BloodGrouSlogan", bloodGroupSlogans.get(position));
                            RegistrationsActivity_Recipient.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            mContext.startActivity(RegistrationsActivity_Recipient);
                            ((Activity) mContext).finish();
                        }
                    }

                }
            });

        return rowView;
    }





}
