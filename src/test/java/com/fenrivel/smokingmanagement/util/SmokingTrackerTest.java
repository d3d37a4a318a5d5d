/*
 * Checks, under Robolectric and against the app's default shared preferences, how
 * SmokingTracker.recordSmoking updates the daily smoke count, cycle violations, cycle length and
 * next cycle time. It also checks how formatDurationWithDays renders a number of seconds. Each
 * test seeds the preference keys it needs, calls the tracker, and reads the keys back.
 */
package com.fenrivel.smokingmanagement.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SmokingTrackerTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void aSmokeOutsideTheCycleCountsAViolationAndCarriesTheRemainder() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        long before = System.currentTimeMillis();
        // The next cycle time is set 600 s ahead, so a smoke now falls before the cycle ends. With
        // pref_cycle 3600 and pref_addTime 60, the cycle is expected to grow to 3660 s.
        prefs.edit().putInt("pref_day_of_year", today).putInt("pref_smoking_count", 4).putInt("pref_cycle_violation", 1)
                .putInt("pref_cycle", 3600).putInt("pref_addTime", 60)
                .putLong("pref_next_cycle_time", before + 600000).commit();

        SmokingTracker.recordSmoking(app, false);
        assertEquals(5, prefs.getInt("pref_smoking_count", 0));
        assertEquals(2, prefs.getInt("pref_cycle_violation", 0));
        assertEquals(3660, prefs.getInt("pref_cycle", 0));
        // The 600 s left of the old cycle are added to the lengthened cycle.
        assertEquals(before + 600000 + 3660000, prefs.getLong("pref_next_cycle_time", 0));

        // Without carrying the remainder, the next cycle is the lengthened cycle from now.
        before = System.currentTimeMillis();
        prefs.edit().putBoolean("pref_addRemainderOfCycle", false).commit();
        SmokingTracker.recordSmoking(app, false);
        long next = prefs.getLong("pref_next_cycle_time", 0);
        // The second smoke lengthens the cycle again by 60 s, to 3720 s. The new time must
        // therefore fall 3,720,000 ms after some instant taken around the call.
        assertTrue(next >= before + 3720000 && next <= System.currentTimeMillis() + 3720000);
        assertEquals(3, prefs.getInt("pref_cycle_violation", 0));
    }

    @Test
    public void theFirstSmokeOfADayResetsTheCounts() {
        // Calendar.DAY_OF_YEAR starts at 1, so a stored day of 0 never matches today and the
        // tracker treats this smoke as a new day's first.
        prefs.edit().putInt("pref_day_of_year", 0).putInt("pref_smoking_count", 9).putInt("pref_cycle_violation", 3).commit();
        SmokingTracker.recordSmoking(app, true);
        assertEquals(1, prefs.getInt("pref_smoking_count", 0));
        assertEquals(0, prefs.getInt("pref_cycle_violation", -1));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), prefs.getInt("pref_day_of_year", 0));
    }

    @Test
    public void durationsShowDaysOnlyPastADay() {
        // The sign of a negative duration is dropped: 3725 s = 1 h + 2 min + 5 s, shown as
        // 01:02:05.
        assertEquals("01:02:05", SmokingTracker.formatDurationWithDays(app, -3725, false));
        // 90061 s = 86400 s (one day) + 3661 s, shown as 01:01:01. The boolean argument chooses a
        // newline instead of a comma after the days.
        assertEquals("1 days, 01:01:01", SmokingTracker.formatDurationWithDays(app, 90061, false));
        assertEquals("1 days\n01:01:01", SmokingTracker.formatDurationWithDays(app, 90061, true));
    }
}
