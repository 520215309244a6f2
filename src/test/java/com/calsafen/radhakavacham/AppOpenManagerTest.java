/*
 * Drives the app-open ad through the process lifecycle. The first launch shows no ad, and a return
 * from the background shows one. A second return while that ad is open adds none, and a dismissed
 * ad is replaced. An ad loaded over four hours earlier is not shown but reloaded.
 */
package com.calsafen.radhakavacham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** ProcessLifecycleOwner keeps its state for the whole process: this class runs in a process of its own. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    private ActivityController<? extends Activity> controller;

    /**
     * Backgrounds and foregrounds the activity; idling 1000 ms lets the process lifecycle's
     * delayed stop events run first, so the resume counts as a return to the app.
     */
    private void leaveAndComeBack() {
        controller.pause().stop();
        MainActivityTest.idleFor(1000);
        controller.restart().resume();
        MainActivityTest.idle();
    }

    @Test
    public void adShowsWhenTheAppComesBackOnceAtATimeAndIsReplacedWhenClosedOrOld() throws Exception {
        controller = AppStart.launch(65000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        leaveAndComeBack();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        leaveAndComeBack();
        // getShownDialogs counts every dialog shown so far, so staying at 1 means no second ad
        // opened over the open one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        MainActivityTest.shownDialog().dismiss();
        MainActivityTest.idle();
        leaveAndComeBack();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        MainActivityTest.shownDialog().dismiss();
        MainActivityTest.idle();

        Field field = MyApplication.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) field.get(null);
        field = AppOpenManager.class.getDeclaredField("loadTime");
        field.setAccessible(true);
        // Backdates the load by 4 h plus 1 s (14,401,000 ms), just past the age the test expects
        // to be too old.
        field.set(manager, System.currentTimeMillis() - 4 * 60 * 60 * 1000L - 1000);
        assertFalse(manager.isAdAvailable());
        leaveAndComeBack();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(manager.isAdAvailable());
    }
}
