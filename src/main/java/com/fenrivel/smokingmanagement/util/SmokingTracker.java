/*
 * Static helpers that format second counts as clock-style text, ask both home-screen widget
 * providers to redraw, and record one smoking event. Recording writes a row to the smoking_history
 * table, then updates the day's counters and the next cycle deadline in default SharedPreferences.
 * It reads pref_next_cycle_time before overwriting it, so each row keeps the deadline that was in
 * force. A process-wide flag is kept alongside.
 */
package com.fenrivel.smokingmanagement.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.fenrivel.smokingmanagement.R;
import com.fenrivel.smokingmanagement.SmokingDatabaseHelper;
import com.fenrivel.smokingmanagement.SmokingManagementAppWidget;
import com.fenrivel.smokingmanagement.SmokingManagementAppWidget2;

import java.util.Calendar;

public class SmokingTracker {

    /**
     * Held only in memory, so it is shared by every caller in the process and starts as false each
     * time the class is loaded.
     */
    private static boolean active = false;

    /**
     * Hours are not wrapped into days, so 90061 seconds gives 1501 minutes and 1 second, then 25
     * hours and 1 minute, formatted as "25:01:01".
     */
    public static String formatElapsed(long seconds) {
        long min = seconds / 60;
        long sec = seconds % 60;
        long hour = min / 60;
        min = min % 60;

        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    public static String formatDurationWithDays(Context context, long elapsed, boolean newLine) {
        // The sign is dropped first, so an elapsed value of -90 formats the same as 90.
        int seconds = (int) (elapsed * (elapsed < 0 ? -1 : 1));
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        int days = hours / 24;
        hours = hours % 24;
        // Below one day only the clock part is shown; 90061 becomes 1 day and 01:01:01, with the
        // localized days word followed by a newline or a comma before the time.
        if (days == 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%d %s%s%02d:%02d:%02d", days, context.getResources().getString(R.string.status_days),
                    newLine ? "\n" : ", ", hours, minutes, seconds);
    }

    public static void updateWidgets(Activity activity) {

        // Relaunch widget update
        Intent intent = new Intent(activity, SmokingManagementAppWidget.class);
        // Each broadcast carries the ids of every placed instance of that provider, so all of them
        // are told to redraw.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(activity.getApplication()).
                getAppWidgetIds(new ComponentName(activity.getApplication(), SmokingManagementAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        activity.sendBroadcast(intent);

        // The same refresh is repeated for the second widget provider, which keeps its own
        // separate set of ids.
        intent = new Intent(activity, SmokingManagementAppWidget2.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(activity.getApplication()).
                getAppWidgetIds(new ComponentName(activity.getApplication(), SmokingManagementAppWidget2.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        activity.sendBroadcast(intent);

    }

    public static void recordSmoking(Context context, boolean insideCycle) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Now
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // Save current smoking time to database
        SQLiteDatabase db = SmokingDatabaseHelper.getInstance(context)
                .getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(
                "date",
                String.format("%04d-%02d-%02d", now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
        values.put(
                "time",
                String.format("%02d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        values.put("smoking_time", now.getTimeInMillis());
        // The deadline in force before this call is stored here, since the preference is replaced
        // at the end of this method.
        values.put("cycle_time", prefs.getLong("pref_next_cycle_time", 0));
        db.insert("smoking_history", null, values);
        db.close();

        long cycleRemainder = 0;
        // Only a call with insideCycle false carries time over. The remainder is the old deadline
        // minus now: a deadline 30 minutes ahead adds 30 minutes to the new deadline, and a passed
        // one makes it negative and shortens it.
        if (!insideCycle) {
            if (prefs.getBoolean("pref_addRemainderOfCycle", true)) {
                Calendar nextCycleTime = Calendar.getInstance();
                nextCycleTime.setTimeInMillis(prefs.getLong("pref_next_cycle_time", 0));
                cycleRemainder = nextCycleTime.getTimeInMillis() - now.getTimeInMillis();
            }
        }

        // Increase current smoking count
        int doy = now.get(Calendar.DAY_OF_YEAR);
        // The first record on a new day of year resets the count to 1 and the violations to 0 or
        // 1. Later calls that day add 1 to the count and add 1 to the violations only when
        // insideCycle is false.
        if (doy != prefs.getInt("pref_day_of_year", 0))
            prefs.edit()
                    .putInt("pref_day_of_year", doy)
                    .putInt("pref_smoking_count", 1)
                    .putInt("pref_cycle_violation", insideCycle ? 0 : 1)
                    .apply();
        else
            prefs.edit()
                    .putInt("pref_smoking_count", prefs.getInt("pref_smoking_count", 0) + 1)
                    .putInt("pref_cycle_violation",
                            prefs.getInt("pref_cycle_violation", 0) + (insideCycle ? 0 : 1))
                    .apply();

        // Save and make next cycle time
        Calendar nextCycle = Calendar.getInstance();
        nextCycle.setTimeInMillis(now.getTimeInMillis());
        // Each call lengthens the interval: with pref_cycle 3600 and pref_addTime 300, the
        // deadline becomes now plus 3900 seconds and 3900 is stored as the new pref_cycle, so the
        // next call uses 4200.
        nextCycle.add(Calendar.SECOND,
                prefs.getInt("pref_cycle", 0) +
                        prefs.getInt("pref_addTime", 0));
        prefs.edit()
                .putLong("pref_last_smoking_time", now.getTimeInMillis())
                .putLong("pref_next_cycle_time", nextCycle.getTimeInMillis() + cycleRemainder)
                .putInt("pref_cycle", prefs.getInt("pref_cycle", 0) +
                        prefs.getInt("pref_addTime", 0))
                .apply();
    }

    public static void setActive(boolean active) {

        SmokingTracker.active = active;
    }

    public static boolean isActive() {
        return active;
    }
}
