/*
 * Runs the main screen: a button records a smoke through SmokingTracker, a self-reposting runnable
 * redraws the cycle status and today's counts from the default shared preferences once a second,
 * and four buttons swap a list or graph fragment into one container. Three views hold dates as
 * yyyy-MM-dd text, written by setDate and by the date picker and parsed back by pickDate. The
 * settings are shown by the framework fragment manager and the lists and graphs by the support
 * one, so each path that fills the container first removes what the other manager holds there.
 * isInsideCycle and statusText are package-level so the widget dialog shares them.
 */
package com.fenrivel.smokingmanagement;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenrivel.smokingmanagement.model.SmokingEntry;
import com.fenrivel.smokingmanagement.util.SmokingTracker;

import java.util.Calendar;

/**
 * The app's start: records a smoke, shows the cycle state and today's counts, and hosts the daily
 * lists and graphs for the range and day it shows, and the settings.
 */
public class MainActivity extends FragmentActivity
        implements DailyCountListFragment.OnItemSelectedListener, View.OnClickListener {

    /**
     * Bound to the main looper, so statusUpdater runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();

    // Redraws the status every second while the screen is shown.
    private final Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            showStatus();
            // Reposting after drawing keeps a single pending callback; onPause removes it, so the
            // loop only runs while the screen is resumed.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * A smoke is inside the cycle once now has reached the next cycle time.
     */
    static boolean isInsideCycle(Context context) {
        // With no stored next cycle time the default 0 makes any current time count as inside.
        return System.currentTimeMillis() >= PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_next_cycle_time", 0);
    }

    /**
     * Time left to the next cycle while it runs, else time since the last smoke.
     */
    static String statusText(Context context, boolean newLine) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        // The strict less-than here is the exact complement of isInsideCycle's test for the same
        // instant, so the two never disagree at the boundary.
        long nextCycleTime = prefs.getLong("pref_next_cycle_time", 0);
        // Example: a cycle ending 600000 ms from now passes 600 seconds to the formatter.
        if (now < nextCycleTime)
            return context.getString(R.string.status_next_cycle) + "\n"
                    + SmokingTracker.formatDurationWithDays(context, (nextCycleTime - now) / 1000, newLine);
        // Defaulting the last smoking time to now yields 0 seconds when no smoke has been
        // recorded.
        return context.getString(R.string.status_since_last_smoking) + "\n"
                + SmokingTracker.formatDurationWithDays(context,
                (now - prefs.getLong("pref_last_smoking_time", now)) / 1000, newLine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With readAgain false the XML defaults are written only the first time, so values the
        // user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_setting, false);
        // Paired with setActive(false) in onDestroy, so the flag spans this screen's whole life.
        SmokingTracker.setActive(true);

        // The range is the last seven days up to today, and the day is today.
        Calendar today = Calendar.getInstance();
        Calendar rangeStart = Calendar.getInstance();
        // Going back six days gives a seven-day range counting both ends, e.g. day 10 back to day
        // 4.
        rangeStart.add(Calendar.DATE, -6);
        setDate(R.id.tvRangeStart, rangeStart);
        setDate(R.id.tvRangeEnd, today);
        setDate(R.id.btnDate, today);

        // The three date views have no case of their own in onClick, so they reach its default
        // branch and open the date picker.
        for (int id : new int[]{R.id.btnSmoking, R.id.tvRangeStart, R.id.tvRangeEnd, R.id.btnDate,
                R.id.btnDailyCountList, R.id.btnDailyCountGraph, R.id.btnDailyDetailList,
                R.id.btnDailyDetailGraph, R.id.btnSettings})
            findViewById(id).setOnClickListener(this);

        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null)
            show(new DailyCountListFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(statusUpdater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(statusUpdater);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmokingTracker.setActive(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSmoking:
                // isInsideCycle is read before recordSmoking runs, from the next cycle time left
                // by the previous smoke.
                SmokingTracker.recordSmoking(this, isInsideCycle(this));
                SmokingTracker.updateWidgets(this);
                showStatus();
                // Redraws the shown list or graph so the new record appears without switching
                // views.
                reload();
                break;
            case R.id.btnDailyCountList:
                show(new DailyCountListFragment());
                break;
            case R.id.btnDailyCountGraph:
                show(new DailyCountGraphFragment());
                break;
            case R.id.btnDailyDetailList:
                show(new DailyDetailListFragment());
                break;
            case R.id.btnDailyDetailGraph:
                show(new DailyDetailGraphFragment());
                break;
            case R.id.btnSettings:
                // The lists and graphs sit in the support manager and must be removed, or both
                // managers would hold a fragment in the same container.
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
                if (current != null)
                    getSupportFragmentManager().beginTransaction().remove(current).commit();
                getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
                break;
            default:
                // Only the range start, range end and day views reach here, each a TextView
                // holding a date.
                pickDate((TextView) view);
        }
    }

    /**
     * A tapped day in the counts list becomes the day whose records are shown.
     */
    @Override
    public void onItemSelected(SmokingEntry item) {
        ((TextView) findViewById(R.id.btnDate)).setText(item.getLabel());
        show(new DailyDetailListFragment());
    }

    private void show(Fragment fragment) {
        // The settings are a framework fragment, so they sit in the other fragment manager.
        android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.container);
        if (settings != null)
            getFragmentManager().beginTransaction().remove(settings).commit();
        // replace drops any list or graph already in the container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void reload() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Each fragment type has its own refresh method; when the settings are shown the support
        // manager holds nothing, and no branch runs.
        if (fragment instanceof DailyCountListFragment)
            ((DailyCountListFragment) fragment).refreshList();
        else if (fragment instanceof DailyCountGraphFragment)
            ((DailyCountGraphFragment) fragment).drawChart();
        else if (fragment instanceof DailyDetailListFragment)
            ((DailyDetailListFragment) fragment).loadList();
        else if (fragment instanceof DailyDetailGraphFragment)
            ((DailyDetailGraphFragment) fragment).loadChart();
    }

    private void showStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The counts belong to the day of year they were recorded on.
        boolean today = prefs.getInt("pref_day_of_year", 0) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        ((TextView) findViewById(R.id.tvStatus)).setText(statusText(this, false));
        ((TextView) findViewById(R.id.tvToday)).setText(getString(R.string.status_today,
                today ? prefs.getInt("pref_smoking_count", 0) : 0,
                today ? prefs.getInt("pref_cycle_violation", 0) : 0));
    }

    /**
     * Calendar.MONTH is zero-based, so a month index of 2 prints as 03.
     */
    private void setDate(int id, Calendar date) {
        ((TextView) findViewById(id)).setText(String.format("%04d-%02d-%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
    }

    private void pickDate(final TextView view) {
        // Fixed offsets assume setDate's form: characters 0 to 4 are the year, 5 to 7 the month, 8
        // onward the day.
        String date = view.getText().toString();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // The picker's month is zero-based as well, hence the +1 here and the -1 when
                // opening it.
                view.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
                // Reloading after the text changes lets the shown fragment pick up the new range
                // or day.
                reload();
            }
        }, Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                Integer.parseInt(date.substring(8))).show();
    }
}
