package blood.donor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid of six weeks for DonationDate. Cell n shows the day of dayString.get(n)
 * ("yyyy-MM-dd"); days outside the shown month are grey, dates in the items list bold, and the
 * tapped date is highlighted.
 */
public class CalendarAdapter extends BaseAdapter {
    public static List<String> dayString = new ArrayList<String>();
    private final Context mContext;
    private final GregorianCalendar month;
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private List<String> items = new ArrayList<String>();
    private String selectedDate;

    public CalendarAdapter(Context context, GregorianCalendar monthCalendar) {
        mContext = context;
        month = monthCalendar;
        // The shown month is kept at its first day, so moving it a month back or forth never rolls
        // over (31 March minus a month would be 3 March).
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        refreshDays();
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    /**
     * Fills dayString with the 42 days from the week day of the shown month's first day on.
     */
    public void refreshDays() {
        dayString.clear();
        GregorianCalendar day = (GregorianCalendar) month.clone();
        day.set(GregorianCalendar.DAY_OF_MONTH, 1);
        day.add(GregorianCalendar.DATE, -((day.get(GregorianCalendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (int i = 0; i < 42; i++) {
            dayString.add(df.format(day.getTime()));
            day.add(GregorianCalendar.DATE, 1);
        }
    }

    /** Highlights the tapped cell's date, also after the grid moves to another month. */
    public View setSelected(View view) {
        selectedDate = (String) view.getTag();
        notifyDataSetChanged();
        return view;
    }

    public int getCount() {
        return dayString.size();
    }

    public Object getItem(int position) {
        return dayString.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView dayView = convertView == null ? new TextView(mContext) : (TextView) convertView;
        String date = dayString.get(position);
        dayView.setText(String.valueOf(Integer.parseInt(date.substring(8))));
        dayView.setGravity(Gravity.CENTER);
        dayView.setPadding(0, 12, 0, 12);
        boolean shownMonth = date.startsWith(df.format(month.getTime()).substring(0, 8));
        dayView.setTextColor(shownMonth ? Color.BLACK : Color.GRAY);
        dayView.setTypeface(null, items.contains(date) ? Typeface.BOLD : Typeface.NORMAL);
        dayView.setTag(date);
        dayView.setBackgroundColor(date.equals(selectedDate) ? Color.LTGRAY : Color.TRANSPARENT);
        return dayView;
    }
}
