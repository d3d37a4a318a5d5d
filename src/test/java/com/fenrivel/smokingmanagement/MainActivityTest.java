/*
 * Exercises MainActivity under Robolectric: each test starts a fresh activity, empties the
 * smoking_history table, seeds rows with insert, drives the screen with clicks and date picks, and
 * reads back preferences, status texts, the rows of the shown list and the data of the shown
 * chart. click and pickDate idle the main looper after each action, so fragment commits and
 * reloads have run before the asserts. Row 0 of every list is a header, so data rows start at
 * index 1.
 */
package com.fenrivel.smokingmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        // setup runs create, start and resume, so the counts list is committed and the status
        // runnable posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The helper is a process-wide singleton, so its database outlives each test's app.
        SmokingDatabaseHelper.getInstance(activity).getWritableDatabase().delete("smoking_history", null, null);
    }

    /**
     * Rows go straight into the table without SmokingTracker, so the preferences stay untouched;
     * smoke and cycle times are epoch milliseconds.
     */
    static void insert(android.content.Context context, String date, String time, long smoking, long cycle) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", time);
        values.put("smoking_time", smoking);
        values.put("cycle_time", cycle);
        SmokingDatabaseHelper.getInstance(context).getWritableDatabase().insert("smoking_history", null, values);
    }

    private static long millis(String date, String time) throws Exception {
        // Parses in the default time zone, the same zone the Calendar-based screen code uses.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + time).getTime();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // performClick only queues fragment transactions; idling the looper runs them.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The rows of the list shown, header first, laid out as on a screen. */
    private RecyclerView shownList() {
        // The fragment's root view is the list itself; without a measure and layout pass it has no
        // child rows, and 2000 pixels of height lays out every row the tests read.
        RecyclerView list = (RecyclerView) shown().getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private static String cell(RecyclerView list, int row, int id) {
        // Child indexes match adapter positions only because the list is never scrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Picks a date in the date picker that a tap on the view opens. */
    private void pickDate(int id, int year, int month, int day) {
        click(id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is 1-based here and converted to the picker's zero-based month.
        dialog.updateDate(year, month - 1, day);
        // The positive button fires the activity's onDateSet, which sets the text and reloads.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordsSmokesInsideAndOutsideTheCycle() throws Exception {
        // Fresh preferences hold no next cycle time, so the status starts with the
        // since-last-smoking line.
        assertTrue(text(R.id.tvStatus).startsWith(activity.getString(R.string.status_since_last_smoking)));

        click(R.id.btnSmoking);
        // Sleeping just over a second puts the two smokes in different seconds.
        Thread.sleep(1001);
        click(R.id.btnSmoking);

        // The first smoke ends no cycle; the second comes within the 3600 s cycle it started, whose
        // remainder is carried into the next.
        assertEquals(2, prefs.getInt("pref_smoking_count", 0));
        assertEquals(1, prefs.getInt("pref_cycle_violation", 0));
        assertEquals(activity.getString(R.string.status_today, 2, 1), text(R.id.tvToday));
        assertTrue(text(R.id.tvStatus).startsWith(activity.getString(R.string.status_next_cycle)));
        // The 3600 s cycle of the second smoke plus almost 3599 s carried from the first leaves
        // just under two hours, shown as 01:59:5x.
        assertTrue(text(R.id.tvStatus).contains("\n01:59:5"));
        // The counts list shown reloads with today's row.
        RecyclerView list = shownList();
        // Row 1 is today, which onCreate set as the range end.
        assertEquals(text(R.id.tvRangeEnd), cell(list, 1, R.id.tvDate));
        assertEquals("2", cell(list, 1, R.id.tvSmoking));
        assertEquals("1", cell(list, 1, R.id.tvViolation));
    }

    @Test
    public void countsListFollowsTheRangeAndOpensADay() throws Exception {
        insert(activity, "2026-03-01", "08:00:00", millis("2026-03-01", "08:00:00"), 0);
        insert(activity, "2026-03-01", "08:30:00", millis("2026-03-01", "08:30:00"), millis("2026-03-01", "09:00:00"));
        insert(activity, "2026-03-03", "10:00:00", millis("2026-03-03", "10:00:00"), 0);
        // The record on the ninth lies outside the range picked below and must not be counted.
        insert(activity, "2026-03-09", "10:00:00", millis("2026-03-09", "10:00:00"), 0);

        pickDate(R.id.tvRangeStart, 2026, 3, 1);
        pickDate(R.id.tvRangeEnd, 2026, 3, 5);
        assertEquals("2026-03-01", text(R.id.tvRangeStart));

        RecyclerView list = shownList();
        // Three items: the header plus the third and the first; the second has no records and gets
        // no row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2026-03-03", cell(list, 1, R.id.tvDate));
        assertEquals("2026-03-01", cell(list, 2, R.id.tvDate));
        assertEquals("2", cell(list, 2, R.id.tvSmoking));
        // Of the first's two rows only the one with a cycle time set is counted as a violation.
        assertEquals("1", cell(list, 2, R.id.tvViolation));

        // Row 2 is the first of the month; the tap reaches MainActivity.onItemSelected.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2026-03-01", text(R.id.btnDate));
        assertTrue(shown() instanceof DailyDetailListFragment);
        // Header plus that day's two smokes.
        assertEquals(3, shownList().getAdapter().getItemCount());

        // A range with no records shows no list at all.
        pickDate(R.id.tvRangeStart, 2026, 4, 1);
        pickDate(R.id.tvRangeEnd, 2026, 4, 2);
        click(R.id.btnDailyCountList);
        // A null adapter, not an empty one.
        assertNull(shownList().getAdapter());
    }

    @Test
    public void countsGraphDrawsSmokesAndViolationsPerDay() throws Exception {
        insert(activity, "2026-03-01", "08:00:00", millis("2026-03-01", "08:00:00"), millis("2026-03-01", "09:00:00"));
        insert(activity, "2026-03-02", "08:00:00", millis("2026-03-02", "08:00:00"), 0);
        insert(activity, "2026-03-02", "09:00:00", millis("2026-03-02", "09:00:00"), 0);
        pickDate(R.id.tvRangeStart, 2026, 3, 1);
        pickDate(R.id.tvRangeEnd, 2026, 3, 2);

        click(R.id.btnDailyCountGraph);
        LineChart chart = (LineChart) shown().getView().findViewById(R.id.chart);
        DataSet<?> smoking = chart.getData().getDataSets().get(0);
        DataSet<?> violation = chart.getData().getDataSets().get(1);
        assertEquals(Color.BLUE, smoking.getColor());
        // First day: one smoke, whose row carries a cycle time, so one violation; second day: two
        // smokes, none with a cycle time.
        assertEquals(1f, smoking.getEntries().get(0).getY(), 0);
        assertEquals(2f, smoking.getEntries().get(1).getY(), 0);
        assertEquals(1f, violation.getEntries().get(0).getY(), 0);
        assertEquals(0f, violation.getEntries().get(1).getY(), 0);
        // The x axis labels a day as month.day with no zero padding.
        assertEquals("3.2", chart.getXAxis().getFormattedLabel(smoking.getEntries().get(1).getX()));

        // An empty range clears the chart; the no-data text stays.
        pickDate(R.id.tvRangeStart, 2026, 4, 1);
        pickDate(R.id.tvRangeEnd, 2026, 4, 1);
        // The same chart object is checked, because reload redraws the fragment already shown
        // instead of replacing it.
        assertNull(chart.getData());
        assertEquals(activity.getString(R.string.msg_no_chart_data_available), chart.getNoDataText());
    }

    @Test
    public void dayListAndGraphMeasureEachSmokeFromTheOneBefore() throws Exception {
        insert(activity, "2026-03-01", "23:00:00", millis("2026-03-01", "23:00:00"), 0);
        insert(activity, "2026-03-02", "01:00:00", millis("2026-03-02", "01:00:00"), millis("2026-03-02", "00:00:00"));
        insert(activity, "2026-03-02", "02:00:00", millis("2026-03-02", "02:00:00"), millis("2026-03-02", "02:30:00"));
        pickDate(R.id.btnDate, 2026, 3, 2);

        click(R.id.btnDailyDetailList);
        RecyclerView list = shownList();
        // Newest first: 1 h after the smoke before, inside a cycle of 1.5 h, so 30 min early in red.
        assertEquals("02:00:00", cell(list, 1, R.id.tvTime));
        // Interval 02:00 minus 01:00 is 1 h; cycle 02:30 minus 01:00 is 1.5 h; the smoke came 30
        // min before its cycle ended.
        assertEquals("01:00:00", cell(list, 1, R.id.tvInterval));
        assertEquals("01:30:00", cell(list, 1, R.id.tvCycle));
        assertEquals("00:30:00", cell(list, 1, R.id.tvDifference));
        assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.tvDifference)).getCurrentTextColor());
        // 2 h after the last smoke of the day before, whose cycle had ended 1 h before: blue.
        assertEquals("02:00:00", cell(list, 2, R.id.tvInterval));
        assertEquals("01:00:00", cell(list, 2, R.id.tvDifference));
        assertEquals(Color.BLUE, ((TextView) list.getChildAt(2).findViewById(R.id.tvDifference)).getCurrentTextColor());

        click(R.id.btnDailyDetailGraph);
        CombinedChart chart = (CombinedChart) shown().getView().findViewById(R.id.chart);
        DataSet<?> bars = chart.getData().getBarData().getDataSets().get(0);
        DataSet<?> line = chart.getData().getLineData().getDataSets().get(0);
        assertEquals(1f, bars.getEntries().get(0).getX(), 0);
        // The first bar is the 2 h interval, 7200 s, at x 1.
        assertEquals(7200f, bars.getEntries().get(0).getY(), 0);
        assertEquals(2f, bars.getEntries().get(1).getX(), 0);
        // Entry 1 of the line is the second smoke's 1.5 h cycle, 5400 s.
        assertEquals(5400f, line.getEntries().get(1).getY(), 0);
        // The bar formatter shows seconds as hh:mm:ss, 3600 giving 01:00:00.
        assertEquals("01:00:00", chart.getData().getBarData().getValueFormatter()
                .getFormattedValue(3600f, bars.getEntries().get(1), 0, null));
    }

    @Test
    public void dayWithNoSmokeBeforeStartsAtZeroAndCountsOnFromOne() throws Exception {
        insert(activity, "2026-03-02", "01:00:00", millis("2026-03-02", "01:00:00"), 0);
        insert(activity, "2026-03-02", "02:00:00", millis("2026-03-02", "02:00:00"), millis("2026-03-02", "03:00:00"));
        pickDate(R.id.btnDate, 2026, 3, 2);

        click(R.id.btnDailyDetailGraph);
        CombinedChart chart = (CombinedChart) shown().getView().findViewById(R.id.chart);
        java.util.List<? extends Entry> bars = chart.getData().getBarData().getDataSets().get(0).getEntries();
        assertEquals(1f, bars.get(0).getX(), 0);
        // No smoke before the first of the day, so its interval is 0.
        assertEquals(0f, bars.get(0).getY(), 0);
        assertEquals(2f, bars.get(1).getX(), 0);

        click(R.id.btnDailyDetailList);
        // Newest first, so row 2 is the day's first smoke.
        assertEquals("00:00:00", cell(shownList(), 2, R.id.tvInterval));

        // An empty day clears both.
        pickDate(R.id.btnDate, 2026, 4, 2);
        // Picking a day with the detail list shown reloads it to an empty state.
        assertNull(shownList().getAdapter());
        click(R.id.btnDailyDetailGraph);
        assertNull(((CombinedChart) shown().getView().findViewById(R.id.chart)).getData());
    }

    @Test
    public void settingsStoreWhatTheCodeReads() {
        click(R.id.btnSettings);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // The settings went into the framework manager and the support container was emptied.
        assertNull(shown());

        ((IntEditTextPreference) settings.findPreference("pref_cycle")).setText("120");
        ((IntEditTextPreference) settings.findPreference("pref_addTime")).setText("30");
        ((IntEditTextPreference) settings.findPreference("pref_widget_refresh")).setText("1");
        // The texts pass through IntEditTextPreference, so they are stored as ints and getInt
        // reads them.
        assertEquals(120, prefs.getInt("pref_cycle", 0));
        assertEquals(1, prefs.getInt("pref_widget_refresh", 0));
        // Never set by the test, so the value comes from the defaults written in onCreate.
        assertTrue(prefs.getBoolean("pref_addRemainderOfCycle", false));

        // The tracker is active while the main screen lives, so recording from the widget can be
        // turned on; its change updates the widgets.
        CheckBoxPreference onWidget = (CheckBoxPreference) settings.findPreference("pref_process_on_widget");
        assertTrue(onWidget.isEnabled());
        Preference.OnPreferenceChangeListener listener = onWidget.getOnPreferenceChangeListener();
        assertTrue(listener.onPreferenceChange(onWidget, true));
        assertEquals(2, shadowOf(activity.getApplication()).getBroadcastIntents().size());

        click(R.id.btnSmoking);
        // The 120 set above plus the 30 of pref_addTime, applied when the smoke is recorded.
        assertEquals(150, prefs.getInt("pref_cycle", 0));

        click(R.id.btnDailyCountList);
        // show removed the settings from the framework manager before filling the container.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.container));
        assertTrue(shown() instanceof DailyCountListFragment);
        assertFalse(activity.isFinishing());
    }
}
