/*
 * Shows a month calendar grid for picking a date and records the choice in the default shared
 * preferences. onCreate builds the grid around the shared `month` calendar, wires the previous and
 * next controls and the three buttons, and reads a "layout" intent extra that makes the screen act
 * either as a step of the "selectblood" flow or as a standalone prompt. Tapping a cell stores that
 * date in `selecteddate` as MM-dd-yyyy. The Set button then either saves it locally and finishes,
 * or sends it to the server in FileAsync and opens HomePage on a "200" reply. The "settag"
 * preference records whether the user chose set, ask later or never ask.
 */
package blood.donor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import blood.donor.R;
import blood.donor.adapters.CalendarAdapter;
import blood.donor.util.AppFonts;
import blood.donor.util.HitServerMethods;
import blood.donor.util.InternetConnectionCheker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DonationDate extends Activity implements View.OnClickListener {

    /**
     * Shown in FileAsync.onPreExecute and dismissed at the end of onPostExecute.
     */
    private ProgressDialog _progressDialog;
    InternetConnectionCheker internetConnectionCheker;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute. If the server call throws, it keeps its earlier value, which is null on the
     * first attempt and so counts as a failure.
     */
    private String webAPIResponse;
    /**
     * `month` is the month on screen and is changed in place by setNextMonth and setPreviousMonth;
     * the same instance is handed to CalendarAdapter. `itemmonth` is a clone, so advancing it in
     * calendarUpdater does not move the displayed month.
     */
    public GregorianCalendar month, itemmonth;
    public CalendarAdapter adapter;
    public Handler handler;
    public ArrayList<String> items;
    /**
     * Stays empty until a grid cell is tapped; the Set button refuses to go on while it is empty.
     */
    String selecteddate = "";
    /**
     * Comes from the "layout" extra; "selectblood" hides never-ask, turns ask-later into a back
     * button and blocks the system back key.
     */
    String setLayout = "";
    Button set, asklater, neverask;
    TextView lstdonation;
    private Typeface typeFaceFlamaBook;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_donation_date);
        // Sets the process-wide default locale, so the SimpleDateFormat objects built later
        // without a locale use US conventions.
        Locale.setDefault(Locale.US);
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        itemmonth = (GregorianCalendar) month.clone();
        items = new ArrayList<String>();
        adapter = new CalendarAdapter(this, month);

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        handler = new Handler();
        // Posted rather than called, so the first item fill runs on the main thread after onCreate
        // returns.
        handler.post(calendarUpdater);
        set = (Button) findViewById(R.id.set);
        asklater = (Button) findViewById(R.id.asklater);
        neverask = (Button) findViewById(R.id.neverask);

        TextView title = (TextView) findViewById(R.id.title);

        title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

        RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setPreviousMonth();
                                            refreshCalendar();
                                        }
                                    }
        );
        RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setNextMonth();
                                        refreshCalendar();
                                    }
                                }
        );
        // CalendarAdapter.dayString holds each cell's date as yyyy-MM-dd. The first row can show
        // trailing days of the previous month and the last rows leading days of the next one. For
        // example, a cell at position 2 showing day 29 has 29 > 10 and 2 < 8, so the calendar
        // steps back a month; a cell at position 35 showing day 3 steps forward.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
                String selectedGridDate = CalendarAdapter.dayString.get(position);
                // Takes the day field and strips leading zeros, so "07" becomes "7" before
                // parsing.
                String gridvalueString = selectedGridDate.split("-")[2].replaceFirst("^0*", "");
                int gridvalue = Integer.parseInt(gridvalueString);
                if ((gridvalue > 10) && (position < 8)) {
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridvalue < 7) && (position > 28)) {
                    setNextMonth();
                    refreshCalendar();
                }
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
                setSelectedDate(selectedGridDate);
            }
        });
        lstdonation = (TextView) findViewById(R.id.lstdonation);
        typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(), "flama-book.ttf");
        lstdonation.setTypeface(typeFaceFlamaBook);
        // getExtras returns null when the intent has no extras, and the NullPointerException lands
        // in the catch, which tags ask-later as "ask". If extras exist but hold no "layout", no
        // tag is set and the button still takes the ask-later path.
        try {
            Bundle IntentData = getIntent().getExtras();
            setLayout = IntentData.getString("layout", "");
            System.out.println("setlayout:..." + setLayout);
            if (setLayout.equals("selectblood")) {
                neverask.setVisibility(View.INVISIBLE);
                asklater.setBackgroundResource(R.drawable.date_back);
                neverask.setClickable(false);
                // onClick checks this "back" tag to make ask-later just close the screen.
                asklater.setTag("back");
            }
        } catch (Exception ex) {
            System.out.println("Error:..." + ex.getMessage());
            asklater.setTag("ask");
            System.out.println("Tag:..." + asklater.getTag().toString());
        }
        set.setOnClickListener(this);
        asklater.setOnClickListener(this);
        neverask.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set) {
            Log.e("selecteddate", selecteddate);
            // An empty string means no cell has been tapped yet.
            if (selecteddate.equals("")) {
                Toast.makeText(getApplicationContext(), R.string.checkdate, Toast.LENGTH_SHORT).show();
            } else {
                setAlarm();
                System.out.println("selecteddate:...." + selecteddate);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DonationDate.this);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // The stored date is in MM-dd-yyyy form, as produced by setSelectedDate.
                prefsEditor.putString("selected_date", selecteddate).commit();
                // Within the "selectblood" flow the date is only saved locally as "layout_date"
                // with settag "set", and the screen finishes without calling the server.
                if (setLayout.equals("selectblood")) {
                    System.out.println("underregistered");
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DonationDate.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("layout_date", selecteddate);
                    editor.putString("settag", "set");
                    editor.commit();
                    finish();
                    System.out.println("finish else cond..");
                } else {
                    try {
                        // Otherwise the date is uploaded, and the screen moves on only when
                        // FileAsync gets a reply.
                        new FileAsync().execute("");
                    } catch (Exception e) {
                        Log.d("Error:...", e.getMessage());
                    }
                }
            }
        }
        if (v.getId() == R.id.asklater) {
            // A null tag compares false here and falls through to the ask-later branch.
            if ("back".equals(asklater.getTag())) {
                finish();
            } else {
                // Stores today's date as "askmedate" in MM-dd-yyyy, the same form as
                // "selected_date", and resets "setdate" to 0.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "MM-dd-yyyy");
                String askdate = dateFormat.format(new Date());
                System.out.println("askdate" + askdate);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DonationDate.this);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("settag", "asklater");
                prefsEditor.putLong("setdate", 0);
                prefsEditor.putString("askmedate", askdate);
                prefsEditor.commit();
                Intent intent = new Intent(DonationDate.this, HomePage.class);
                startActivity(intent);
                finish();
            }
        }
        if (v.getId() == R.id.neverask) {
            setAlarm();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DonationDate.this);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("settag", "neverask");
            prefsEditor.commit();
            Intent intent = new Intent(DonationDate.this, HomePage.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Splits the current time into fields and copies them onto a local Calendar; it runs before a
     * chosen date is stored and when never-ask is pressed.
     */
    public void setAlarm() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy:MM:dd:hh:mm:ss");
        System.out.println("Current Date: " + ft.format(dNow));
        String sysDate = ft.format(dNow);
        // Index 0 is the year, 1 the month, 2 the day, then hour, minute and second, following the
        // colon-separated pattern above.
        String[] currentdt = sysDate.split(":");
        System.out.println("System: " + System.currentTimeMillis());
        System.out.println(currentdt[3] + currentdt[4] + currentdt[5]);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, Integer.parseInt(currentdt[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(currentdt[1]));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(currentdt[2]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(currentdt[3]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(currentdt[4]));

    }

    @Override
    public void onBackPressed() {
        // Within the "selectblood" flow the back key is swallowed, so the user has to leave
        // through the on-screen buttons.
        if (setLayout.equals("selectblood")) {
            System.out.println("setLayout back:.." + setLayout);
        } else {
            super.onBackPressed();
        }
    }

    protected void setNextMonth() {
        // getActualMaximum(MONTH) is December (11), so from December of year Y this jumps to
        // January (0) of Y+1, day 1.
        if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) + 1);
        }

    }

    protected void setPreviousMonth() {
        // From January (0) of year Y this jumps to December of Y-1, day 1; otherwise only the
        // month field drops by one.
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
        }
    }


    /**
     * The input comes from CalendarAdapter.dayString and must split into exactly three
     * dash-separated parts. onClick and FileAsync read the result.
     */
    protected void setSelectedDate(String gridDate) {
        // Turn yyyy-MM-dd into MM-dd-yyyy
        String[] dateParts = gridDate.split("-");
        selecteddate = dateParts[1] + "-" + dateParts[2] + "-" + dateParts[0];

    }

    public void refreshCalendar() {
        TextView title = (TextView) findViewById(R.id.title);
        // The adapter rebuilds its days from the already-moved `month` before it is told to
        // redraw, and only then are the items refilled and the title updated.
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        handler.post(calendarUpdater); // generate some calendardates

        title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
    }

    /**
     * Each of the 7 passes appends the same six string resources, so `items` ends with 42 entries,
     * and moves `itemmonth` on by one day. `itemmonth` is never reset, so each run continues from
     * where the previous one stopped.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            items.clear();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String itemvalue;
            for (int i = 0; i < 7; i++) {
                itemvalue = df.format(itemmonth.getTime());
                itemmonth.add(GregorianCalendar.DATE, 1);
                items.add(getResources().getString(R.string.adddate1));
                items.add(getResources().getString(R.string.adddate2));
                items.add(getResources().getString(R.string.adddate3));
                items.add(getResources().getString(R.string.adddate4));
                items.add(getResources().getString(R.string.adddate5));
                items.add(getResources().getString(R.string.adddate6));
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Started from the Set button outside the "selectblood" flow to send `selecteddate` with the
     * stored "token".
     */
    class FileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            _progressDialog = ProgressDialog.show(DonationDate.this, "", getResources().getString(R.string.Loading));

        }

        @Override
        protected String doInBackground(String... aurl) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DonationDate.this);
            String token = preferences.getString("token", "");
            HitServerMethods hitserver = new HitServerMethods(DonationDate.this);

            try {

                webAPIResponse = String.valueOf(hitserver.updateUserlastDonation(token, selecteddate));
                Log.e("webAPIResponse", "" + webAPIResponse);

            } catch (Exception e) {
                Log.d("Error while send date: ", e.getMessage());

            }

            // Returns the "" passed to execute, and onPostExecute ignores it.
            return aurl[0];
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String unused) {
            // Only the exact string "200" counts as success; it sets settag "set" and replaces
            // this screen with HomePage.
            if ("200".equals(webAPIResponse)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DonationDate.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("settag", "set");
                editor.commit();

                Intent intent = new Intent(DonationDate.this, HomePage.class);
                startActivity(intent);
                finish();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DonationDate.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.attention));
                alertDialogBuilder.setMessage(getResources().getString(R.string.servernotresponding));
                alertDialogBuilder.setCancelable(false);
                // The OK handler does nothing, so the dialog just closes and the screen stays open
                // for another try.
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }


            // Runs on both branches, after finish or after the alert is shown.
            _progressDialog.dismiss();
        }
    }
}
