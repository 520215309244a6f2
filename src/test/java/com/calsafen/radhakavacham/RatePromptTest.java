/*
 * Relaunches the app five times each for two install ages, backdating the install date in the
 * rating library's prefs after every launch. The prompt is expected only on the fifth launch at
 * four days.
 */
package com.calsafen.radhakavacham;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppRate keeps its state for the whole process: this class runs in a process of its own. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    @Test
    public void ratePromptShowsOnTheFifthLaunchOnceThreeDaysInstalled() throws Exception {
        long day = 24 * 60 * 60 * 1000L;
        // Prefs are written after each launch, so launch 1 of the 4-day pass still sees 2 days.
        // Resetting the launch count at launch 5 starts the second pass from zero.
        for (int days : new int[]{2, 4}) {
            for (int launches = 1; launches <= 5; launches++) {
                MainActivity activity = (MainActivity) AppStart.launch(65000).get();
                assertEquals(days == 4 && launches == 5, MainActivityTest.shownDialog() != null);
                SharedPreferences.Editor prefs = activity.getSharedPreferences("androidrate_pref_file", 0).edit();
                prefs.putLong("androidrate_install_date", System.currentTimeMillis() - days * day);
                if (launches == 5) {
                    prefs.putInt("androidrate_launch_times", 0);
                }
                prefs.commit();
            }
        }
    }
}
