/*
 * Launches MainActivity through AppStart.launch with a chosen track length, reads its private
 * fields by reflection and steps the main looper so posted work runs. It then checks the toolbar,
 * the banner, playback and time text, seeking and skipping, interstitial pacing, the bell and
 * conch, the share and rate intents, and the exit path. Each full-screen ad shows as a dialog, so
 * ad checks look at dialogs.
 */
package com.calsafen.radhakavacham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.calsafen.radhakavacham";
    private MainActivity activity;

    private void launch(int trackMs) throws Exception {
        activity = (MainActivity) AppStart.launch(trackMs).get();
    }

    /**
     * Reads a private MainActivity field by name, so renaming such a field there breaks these
     * tests with NoSuchFieldException.
     */
    private Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private MediaPlayer track() throws Exception {
        return (MediaPlayer) field("radhaPlayer");
    }

    /**
     * Idles after the click so the ad loads, dialogs and progress updates it posts have run before
     * any assertion.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void seekTo(int ms) throws Exception {
        track().seekTo(ms);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, in steps of the progress updates. */
    static void idleFor(long ms) {
        // The step count rounds up: 1000 ms runs ten 100 ms steps, while 150 ms runs two steps,
        // 200 ms in all.
        for (long step = 0; step < ms; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Compares the resource id a drawable was built from, so assertions can name mipmap ids
        // such as play and pause.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * getLatestDialog can return a dialog that was already dismissed, so null is returned unless
     * it is still showing.
     */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void startsWithTitleTintedUpArrowMenuAndBanner() throws Exception {
        launch(65000);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        Toolbar bar = activity.findViewById(R.id.action_bar);
        // The Up arrow must carry a colorAccent tint applied with SRC_ATOP.
        assertEquals(new BlendModeColorFilter(activity.getColor(R.color.colorAccent), BlendMode.SRC_ATOP),
                bar.getNavigationIcon().getColorFilter());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.shareapp).isVisible());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.rateus).isVisible());
        assertTrue(((FrameLayout) activity.findViewById(R.id.adView_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void bannerTakesDisplayWidthInDpAndItsUnit() throws Exception {
        launch(65000);
        AdView banner = (AdView) ((FrameLayout) activity.findViewById(R.id.adView_container)).getChildAt(0);
        // The adaptive banner's width equals the screen width in dp.
        assertEquals(activity.getResources().getConfiguration().screenWidthDp, banner.getAdSize().getWidth());
        assertEquals(activity.getString(R.string.banner_ad_unit), banner.getAdUnitId());
    }

    @Test
    public void playShowsTimesAndProgressThenPauseStopsIt() throws Exception {
        launch(65000);
        tap(R.id.ivPlay);
        assertTrue(track().isPlaying());
        assertEquals(R.mipmap.pause, image(R.id.ivPlay));
        // 65000 ms has no hour part and formats as 1:05.
        assertEquals("1:05", text(R.id.tvTotalTime));
        idleFor(2000);
        SeekBar seekBar = activity.findViewById(R.id.seekProgress);
        assertTrue(seekBar.getProgress() >= 2000);
        assertEquals(activity.formatTime(seekBar.getProgress()), text(R.id.tvCurrentTime));

        tap(R.id.ivPlay);
        assertFalse(track().isPlaying());
        assertEquals(R.mipmap.play, image(R.id.ivPlay));
        // After pausing, two more seconds of idling must leave the progress unchanged, proving the
        // updates stopped.
        int progress = seekBar.getProgress();
        idleFor(2000);
        assertEquals(progress, seekBar.getProgress());
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenNotZeroAndPadsSeconds() throws Exception {
        launch(3725000);
        tap(R.id.ivPlay);
        // 3725000 ms is 1 h 2 min 5 s: hours appear, minutes stay unpadded and seconds are padded
        // to two digits.
        assertEquals("1:2:05", text(R.id.tvTotalTime));
        assertEquals("1:15", activity.formatTime(75000));
    }

    @Test
    public void onlyUserDragSeeks() throws Exception {
        launch(65000);
        SeekBar seekBar = activity.findViewById(R.id.seekProgress);
        activity.onProgressChanged(seekBar, 30000, true);
        idle();
        assertEquals(30000, track().getCurrentPosition());
        // setProgress reports fromUser false, so the track must stay at 30000.
        seekBar.setProgress(40000);
        idle();
        assertEquals(30000, track().getCurrentPosition());
    }

    @Test
    public void skipGoesBackTwelveAndForwardTenSecondsWithinTheTrack() throws Exception {
        launch(65000);
        seekTo(30000);
        tap(R.id.ivBack);
        // Back subtracts 12000 ms (30000 to 18000) and forward adds 10000 ms (18000 to 28000).
        assertEquals(18000, track().getCurrentPosition());
        tap(R.id.ivForw);
        assertEquals(28000, track().getCurrentPosition());
        seekTo(5000);
        tap(R.id.ivBack);
        // 5000 minus 12000 would be negative, so the position clamps to 0; 60000 plus 10000 clamps
        // to the 65000 ms length.
        assertEquals(0, track().getCurrentPosition());
        seekTo(60000);
        tap(R.id.ivForw);
        assertEquals(65000, track().getCurrentPosition());
    }

    @Test
    public void everyFifthSkipShowsTheInterstitialAndANewOneLoadsAfterIt() throws Exception {
        launch(65000);
        Object first = field("interstitialAd");
        // Four alternating skips must show no ad; the fifth opens the interstitial.
        for (int i = 0; i < 4; i++) {
            tap(i % 2 == 0 ? R.id.ivBack : R.id.ivForw);
        }
        assertNull(shownDialog());
        tap(R.id.ivForw);
        Dialog ad = shownDialog();
        ad.dismiss();
        idle();
        // Dismissing it must leave a different object in interstitialAd, the reload having been
        // answered during idle.
        assertNotSame(first, field("interstitialAd"));
    }

    @Test
    public void bellAndConchPlayThenPause() throws Exception {
        launch(65000);
        for (String sound : new String[]{"bell", "conch"}) {
            int id = sound.equals("bell") ? R.id.ivBell : R.id.ivConch;
            // The player field name is built from the sound, as bellPlayer and conchPlayer.
            MediaPlayer player = (MediaPlayer) field(sound + "Player");
            tap(id);
            assertTrue(player.isPlaying());
            tap(id);
            assertFalse(player.isPlaying());
        }
    }

    @Test
    public void trackEndReplaysFromStartWithInterstitialPauseImageAndProgress() throws Exception {
        launch(65000);
        tap(R.id.ivPlay);
        // Seeking 500 ms before the end and idling 1000 ms passes the end. The test expects
        // playback to restart near 0 with an ad, the pause image and progress still moving.
        seekTo(64500);
        idleFor(1000);
        assertTrue(track().isPlaying());
        assertTrue(track().getCurrentPosition() < 1000);
        assertTrue(shownDialog() != null);
        assertEquals(R.mipmap.pause, image(R.id.ivPlay));
        idleFor(2000);
        SeekBar seekBar = activity.findViewById(R.id.seekProgress);
        assertTrue(seekBar.getProgress() >= 2000);
        assertEquals(activity.formatTime(seekBar.getProgress()), text(R.id.tvCurrentTime));
    }

    @Test
    public void shareAppSendsNameAndStoreAddress() throws Exception {
        launch(65000);
        shadowOf(activity).clickMenuItem(R.id.shareapp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a text/plain intent whose text holds the app name and ends with the
        // store page address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        assertTrue(text.endsWith(STORE));
    }

    @Test
    public void rateUsOpensMarketOrElseTheStorePage() throws Exception {
        launch(65000);
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals(Uri.parse("market://details?id=com.calsafen.radhakavacham"),
                shadowOf(activity).getNextStartedActivity().getData());

        // With checkActivities on, starting an intent no activity resolves throws, so only the web
        // intent registered for a browser can start. The test expects the store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals(Uri.parse(STORE), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backKeyAndUpReleaseTheTrackAndFinishAfterTheExitAd() throws Exception {
        // Each pass launches afresh, first leaving by the back key, then by Up
        // (android.R.id.home).
        for (boolean up : new boolean[]{false, true}) {
            launch(65000);
            tap(R.id.ivPlay);
            if (up) {
                shadowOf(activity).clickMenuItem(android.R.id.home);
            } else {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            // Leaving must remove the progress updater, put the track in END, and finish only once
            // the exit ad is dismissed.
            assertFalse(((Handler) field("handler")).hasCallbacks(activity.progressUpdater));
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(track()).getState());
            assertFalse(activity.isFinishing());
            shownDialog().dismiss();
            idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void exitAdFinishesAtOnceWhenNoneHasLoaded() throws Exception {
        launch(65000);
        // The ad load is answered only by a posted callback that has not run yet, so show finds no
        // ad and finishes at once.
        new ExitAd(activity).show();
        assertTrue(activity.isFinishing());
    }
}
