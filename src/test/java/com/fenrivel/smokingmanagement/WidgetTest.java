/*
 * Checks the two widget providers and the widget dialog under Robolectric: preferences are written
 * directly, ShadowAppWidgetManager creates a widget and renders its views, clicks on those views
 * are read back as the next started activity, and ShadowAlarmManager exposes the refresh alarm a
 * provider schedules. sendUpdate replays the update broadcast into one provider so the widget
 * redraws after the preferences change. The dialog test builds DialogActivityForAppWidget from the
 * very intent the widget click started.
 */
package com.fenrivel.smokingmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private static String timeOfDay(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // Formats in the default time zone, as the widget text it is compared with.
        return String.format("%02d:%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** What a click on the widget's view opens. */
    private String opens(View widget, int id) {
        widget.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the click
        // just made.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The update broadcast that a recorded smoke sends, as the alarm sends it again. It is handed
     * to the provider itself: Robolectric would also hand it to the other provider, whose filter
     * matches too.
     */
    private void sendUpdate(AppWidgetProvider provider, int id) {
        provider.onReceive(app, new Intent(app, provider.getClass()).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    @Test
    public void widgetShowsTheCycleOpensTheDialogAndWakesAtTheCyclesEnd() {
        // A cycle that ends ten minutes from now.
        long next = System.currentTimeMillis() + 600000;
        prefs.edit().putLong("pref_next_cycle_time", next).putInt("pref_widget_refresh", 1)
                .putBoolean("pref_process_on_widget", true).commit();

        int id = widgets.createWidget(SmokingManagementAppWidget.class, R.layout.smoking_management_app_widget);
        View widget = widgets.getViewFor(id);
        // While the cycle runs the widget shows the time of day it ends.
        assertEquals(timeOfDay(next), text(widget, R.id.tvNextCycleTime));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.ibShowActivity).getVisibility());
        // With recording from the widget on, the widget body opens the dialog and the icon opens
        // the app.
        assertEquals(DialogActivityForAppWidget.class.getName(), opens(widget, R.id.relativeLayout));
        assertEquals(MainActivity.class.getName(), opens(widget, R.id.ibShowActivity));

        sendUpdate(new SmokingManagementAppWidget(), id);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm fires one second after the cycle ends.
        assertEquals(next + 1000, alarms.getNextScheduledAlarm().getTriggerAtMs());

        // Once the cycle has passed: the last smoke's time, a click opens the app, and no alarm.
        long last = System.currentTimeMillis() - 60000;
        prefs.edit().putLong("pref_next_cycle_time", last).putLong("pref_last_smoking_time", last)
                .putBoolean("pref_process_on_widget", false).commit();
        sendUpdate(new SmokingManagementAppWidget(), id);
        widget = widgets.getViewFor(id);
        assertEquals(timeOfDay(last), text(widget, R.id.tvNextCycleTime));
        // With recording from the widget off the icon is hidden and the body opens the app.
        assertEquals(View.GONE, widget.findViewById(R.id.ibShowActivity).getVisibility());
        assertEquals(MainActivity.class.getName(), opens(widget, R.id.relativeLayout));
        // The cycle end has passed, so no alarm is scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void widget2ShowsTodaysCountsAndStopsSmokingAfterADay() {
        // A cycle ending three days from now, with today's counts stored.
        long next = System.currentTimeMillis() + 3 * 86400000L;
        prefs.edit().putInt("pref_day_of_year", Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                .putInt("pref_smoking_count", 5).putInt("pref_cycle_violation", 2)
                .putLong("pref_next_cycle_time", next).putLong("pref_last_smoking_time", System.currentTimeMillis())
                .commit();

        int id = widgets.createWidget(SmokingManagementAppWidget2.class, R.layout.smoking_management_app_widget2);
        View widget = widgets.getViewFor(id);
        assertEquals("5", text(widget, R.id.tvSmokingCount));
        assertEquals("/2", text(widget, R.id.tvViolation));
        assertEquals(app.getResources().getColor(R.color.colorNoSmoking),
                ((TextView) widget.findViewById(R.id.tvNextCycleTime)).getCurrentTextColor());
        assertEquals(MainActivity.class.getName(), opens(widget, R.id.relativeLayout));

        // A cycle that ends after midnight: the refresh comes at midnight, when the counts reset.
        sendUpdate(new SmokingManagementAppWidget2(), id);
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 1);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());

        // Two days after the last smoke, on a new day, with refresh on: the stop-smoking look.
        long last = System.currentTimeMillis() - 2 * 86400000L - 3600000L;
        // DAY_OF_YEAR starts at 1, so 0 never matches today and the provider treats the counts as
        // a new day's, resetting the count to 0.
        prefs.edit().putInt("pref_day_of_year", 0).putLong("pref_last_smoking_time", last)
                .putLong("pref_next_cycle_time", last).putInt("pref_widget_refresh", 1).commit();
        sendUpdate(new SmokingManagementAppWidget2(), id);
        widget = widgets.getViewFor(id);
        assertEquals("2", text(widget, R.id.tvDays));
        assertEquals(timeOfDay(last), text(widget, R.id.tvNextCycleTime));
        assertEquals(0, prefs.getInt("pref_smoking_count", -1));
        assertEquals(MainActivity.class.getName(), opens(widget, R.id.relativeLayout));
    }

    @Test
    public void dialogFromTheWidgetRecordsASmokeOrClosesWithoutOne() {
        // A 3600 s cycle, so the smoke recorded below starts a cycle that is still running when
        // the dialog opens again.
        prefs.edit().putInt("pref_widget_refresh", 1).putBoolean("pref_process_on_widget", true)
                .putInt("pref_cycle", 3600).commit();
        int id = widgets.createWidget(SmokingManagementAppWidget2.class, R.layout.smoking_management_app_widget2);
        widgets.getViewFor(id).findViewById(R.id.relativeLayout).performClick();
        // The intent the body click started is kept to build the dialog both times.
        Intent opened = shadowOf(app).getNextStartedActivity();

        DialogActivityForAppWidget dialog = Robolectric.buildActivity(DialogActivityForAppWidget.class, opened).setup().get();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tvStatus)
                .startsWith(app.getString(R.string.status_since_last_smoking)));
        dialog.findViewById(R.id.btnSmoking).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());
        assertEquals(1, prefs.getInt("pref_smoking_count", 0));
        // The dialog updates the widgets, so the rendered count follows the stored one.
        assertEquals("1", text(widgets.getViewFor(id), R.id.tvSmokingCount));

        // Inside the new cycle, the dialog shows the time left; closing records nothing.
        dialog = Robolectric.buildActivity(DialogActivityForAppWidget.class, opened).setup().get();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tvStatus)
                .startsWith(app.getString(R.string.status_next_cycle)));
        // Closing still updates the widgets and finishes, but records no smoke.
        dialog.findViewById(R.id.btnClose).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(1, prefs.getInt("pref_smoking_count", 0));
    }
}
