/*
 * Shows a day calendar above a scrolling list of the stored entries for the chosen day. Picking a
 * day converts it to a count of days since the epoch. The Room query then runs on a worker thread,
 * filtered by the logged-in driver's database and id. The rows are handed back to the UI thread,
 * where show rebuilds the list. Today is loaded once when the screen opens.
 */
package com.altavo;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.MutableDateTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The calendar of the shift history: a day picked in the calendar lists the entries (shifts,
 * pauses, trips) that GoogleCalendar stored for the logged-in driver on that day.
 */
public class CalendarDay extends AppCompatActivity implements CalendarListener {

    LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout all = new LinearLayout(this);
        all.setOrientation(LinearLayout.VERTICAL);
        all.setBackgroundColor(Color.WHITE);
        CalendarView calendar = new CalendarView(this);
        all.addView(calendar);
        entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(this);
        sv.addView(entries);
        all.addView(sv);
        setContentView(all);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                // Noon places the instant well inside the chosen day, so the whole-day count in
                // dayEpoch falls on that date.
                c.set(year, month, day, 12, 0, 0);
                onDateSelected(c.getTime());
            }
        });
        onDateSelected(new Date());
    }

    /** Days since the epoch, as GoogleCalendar stores them. */
    static String dayEpoch(Date date) {
        // The epoch is local midnight on 1 January 1970, and daysBetween counts whole days from
        // it. For example, 2 January 1970 at noon is 1.5 days later and gives "1".
        MutableDateTime epoch = new MutableDateTime();
        epoch.setDate(0);
        epoch.setTime(0);
        return "" + Days.daysBetween(epoch, new DateTime(date.getTime())).getDays();
    }

    @Override
    public void onDateSelected(Date date) {
        final String day = dayEpoch(date);
        // Room queries are run off the main thread here. Only the UI thread may touch the views,
        // so the result is posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                List<Entries4Calendar> list = new ArrayList<Entries4Calendar>();
                try {
                    // An empty or non-numeric login database or user id makes parseInt throw. The
                    // error is logged and the empty list stays, so the screen shows the no-records
                    // text.
                    list = AppDatabase.getAppDatabase(CalendarDay.this).Entries4CalendarDao().loadAllCalendarEntries(day,
                            Integer.parseInt(Constants.logedinDatabase()), Integer.parseInt(Constants.loggedinId()));
                } catch (Exception e) {
                    Breadcrumb.leaveBreadcrumb("I=CalendarDay->" + e.getMessage());
                }
                // Copied into a final local so that the inner Runnable can capture it.
                final List<Entries4Calendar> found = list;
                runOnUiThread(new Runnable() {
                    public void run() {
                        show(found);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onMonthChanged(Date date) {
    }

    void show(List<Entries4Calendar> list) {
        // Clears the old rows first, so picking another day replaces the list instead of appending
        // to it.
        entries.removeAllViews();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        if (list.isEmpty()) {
            TextView tv = new TextView(this);
            tv.setText(getString(R.string.norecordsshift));
            tv.setTextColor(Color.BLACK);
            entries.addView(tv);
        }
        for (Entries4Calendar e : list) {
            TextView tv = new TextView(this);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(df.format(new Date(e.getCalStart())) + " - " + df.format(new Date(e.getCalEnd())) + "\n" + e.getCalDesc());
            entries.addView(tv);
        }
    }
}
