/*
 * A single-screen player for one bundled audio track, with two short sound effects (bell and
 * conch) toggled by their own images. It has a seek bar, time labels, and back/forward skip
 * buttons. `onCreate` sets up the action bar and rating prompt, loads a banner, an interstitial
 * and an exit ad, then binds views, creates the players and attaches listeners. A handler-posted
 * runnable refreshes the seek bar and current-time label every 100 ms while the track plays. The
 * interstitial is shown on every fifth skip tap and whenever the track completes, and the exit ad
 * is shown on back.
 */
package com.calsafen.radhakavacham;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.vorlonsoft.android.rate.AppRate;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Each run calls `updateProgress`, which posts this same runnable again while playing, forming
     * a 100 ms polling loop.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * `radhaPlayer` holds the main track; `bellPlayer` and `conchPlayer` are the effect sounds.
     */
    private MediaPlayer radhaPlayer, bellPlayer, conchPlayer;
    private ImageView conchImage, bellImage, playImage, backImage, forwardImage;
    private SeekBar seekBar;
    private TextView totalTimeView, currentTimeView;
    private Handler handler = new Handler();
    /**
     * Both are in milliseconds, in the same units as the seek bar's progress and max.
     */
    private int currentPosition = 0, totalDuration = 0;
    /**
     * Skip distances in milliseconds: 12 seconds back and 10 seconds forward.
     */
    private int forwardSkipMs = 10000,
            backSkipMs = 12000;
    /**
     * Shared by both skip listeners, so taps on either button count together toward the fifth-tap
     * interstitial.
     */
    private int tapCount = 0;
    private AdView bannerAdView;
    private FrameLayout adContainer;
    private InterstitialAd interstitialAd;
    private AdRequest interstitialRequest;
    private ExitAd exitAd;

    /**
     * A null view or player from a failed bind or create would throw here; the catch prints the
     * stack trace instead of crashing `onCreate`.
     */
    private void setupListeners() {
        try {
            playImage.setOnClickListener(new PlayClickListener());
            bellImage.setOnClickListener(new BellClickListener());
            conchImage.setOnClickListener(new ConchClickListener());
            backImage.setOnClickListener(new BackSkipClickListener());
            forwardImage.setOnClickListener(new ForwardSkipClickListener());

            radhaPlayer.setOnCompletionListener(new CompletionListener());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        float widthPx = dm.widthPixels;
        float density = dm.density;
        // Converts the screen width from pixels to dp for the adaptive banner. For example, 1080
        // px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPx / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void bindViews() {
        try {
            conchImage = findViewById(R.id.ivConch);
            bellImage = findViewById(R.id.ivBell);
            playImage = findViewById(R.id.ivPlay);
            backImage = findViewById(R.id.ivBack);
            forwardImage = findViewById(R.id.ivForw);
            seekBar = findViewById(R.id.seekProgress);
            currentTimeView = findViewById(R.id.tvCurrentTime);
            totalTimeView = findViewById(R.id.tvTotalTime);
            seekBar.setOnSeekBarChangeListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects `bannerAdView` to already have its ad unit set, which `onCreate` does just before
     * calling this.
     */
    private void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = buildAdSize();

        // Set the adaptive ad size to the ad view.
        bannerAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        bannerAdView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        interstitialRequest = new AdRequest.Builder().build();
        // The ad arrives asynchronously. Until it does, `interstitialAd` stays null and the show
        // sites skip it.
        InterstitialAd.load(this, getString(R.string.interstitial_full_screen), interstitialRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MainActivity.this.interstitialAd = interstitialAd;
                MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Each dismissal starts the next load, so a new interstitial is fetched
                        // after every display.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Clears the reference so the null checks at the show sites skip it.
                        MainActivity.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
            }
        });
    }

    /**
     * Reads the playback position, updates the label and the bar, and posts the next tick.
     * `onCreate` calls it once before playback, when only the else branch runs.
     */
    private void updateProgress() {
        if (radhaPlayer.isPlaying()) {

            currentPosition = radhaPlayer.getCurrentPosition();

            currentTimeView.setText("" + formatTime(currentPosition));
            // This is a programmatic progress change, so `onProgressChanged` sees `fromUser` false
            // and does not seek back.
            seekBar.setProgress(radhaPlayer.getCurrentPosition());
            handler.postDelayed(progressUpdater, 100);
        } else {
            currentTimeView.removeCallbacks(progressUpdater);
        }
    }

    private void initMediaPlayers() {
        try {
            radhaPlayer = MediaPlayer.create(this, R.raw.radha);
            bellPlayer = MediaPlayer.create(this, R.raw.bell);
            conchPlayer = MediaPlayer.create(this, R.raw.conch);
            radhaPlayer.setLooping(false);
            bellPlayer.setLooping(false);
            conchPlayer.setLooping(false);
            // The bar's max is the track length in ms, so bar progress can go straight into
            // `seekTo`.
            seekBar.setMax(radhaPlayer.getDuration());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds `[h:]m:ss` from milliseconds. For example, 3,725,000 ms gives hours 1, minutes 2,
     * seconds 5, so "1:2:05"; 65,000 ms gives "1:05".
     */
    public String formatTime(long durationMs) {

        int hours = (int) (durationMs / (1000 * 60 * 60));
        // Takes the remainder after whole hours, then divides it into whole minutes.
        int minutes = (int) (durationMs % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((durationMs % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String time;

        if (hours > 0) {
            time = hours + ":";
        } else {
            time = "";
        }

        time = time + minutes + ":";

        // Only seconds get a leading zero; minutes are written as they are.
        if (seconds < 10) {
            time = time + "0" + seconds;
        } else {
            time = time + seconds;
        }

        return time;
    }

    /**
     * Stops the progress loop and releases the main player before showing the exit ad.
     * `super.onBackPressed()` is not called, so the default finish does not happen here.
     */
    @Override
    public void onBackPressed() {
        try {
            handler.removeCallbacks(progressUpdater);
            radhaPlayer.release();
            exitAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getString(R.string.app_name) + "</font>"));
        // Sets the rating prompt thresholds: 3 install days, 5 launches, a remind interval of 3
        // and 5 remind launches. It also records this launch, and the next line shows the dialog
        // only once those conditions are met.
        AppRate.with(this).setInstallDays((byte) 3).setLaunchTimes((byte) 5).setRemindInterval((byte) 3).setRemindLaunchTimes((byte) 5).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        // Tints the back arrow with the accent colour using SRC_ATOP, so the arrow keeps its shape
        // and takes the colour.
        upArrow.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(this, R.color.colorAccent), BlendModeCompat.SRC_ATOP));
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        adContainer = findViewById(R.id.adView_container);
        // The banner view is created in code and added to the container. Its ad unit must be set
        // before `loadBannerAd` requests an ad.
        bannerAdView = new AdView(this);
        adContainer.addView(bannerAdView);

        bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit));

        loadBannerAd();
        loadInterstitialAd();
        exitAd = new ExitAd(this);

        // The order matters: views are bound before the players because `initMediaPlayers` sets
        // the seek bar's max, and the players exist before `setupListeners` attaches the
        // completion listener to `radhaPlayer`.
        bindViews();
        initMediaPlayers();
        updateProgress();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (radhaPlayer != null)
            radhaPlayer.release();
        if (bellPlayer != null)
            bellPlayer.release();
        if (conchPlayer != null)
            conchPlayer.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key itself and returns true to consume it, so this does the same
        // cleanup and exit-ad show as `onBackPressed`.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(progressUpdater);
            radhaPlayer.release();
            exitAd.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar home arrow follows the same path as the back button.
                onBackPressed();
                return true;
            case R.id.shareapp:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    String shareBody = "Hey, Download this awesome app of " + getString(
                            R.string.app_name) + " from Play Store \n";
                    // Appends the store link built from this app's own package name.
                    shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.rateus:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the value is already in ms because the bar's max is the track
        // duration.
        if (fromUser) {
            radhaPlayer.seekTo(progress);
        } else if (radhaPlayer == null) {
            Toast.makeText(getApplicationContext(), "Media is not running",
                    Toast.LENGTH_SHORT).show();
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int iconRes;
            // Toggles playback. The icon is set to the next action: play after pausing, pause
            // after starting.
            if (radhaPlayer != null && radhaPlayer.isPlaying()) {
                radhaPlayer.pause();
                iconRes = R.mipmap.play;

            } else {
                radhaPlayer.start();
                currentPosition = radhaPlayer.getCurrentPosition();
                totalDuration = radhaPlayer.getDuration();

                totalTimeView.setText("" + formatTime(totalDuration));
                currentTimeView.setText("" + formatTime(currentPosition));

                seekBar.setProgress(currentPosition);
                // Restarts the 100 ms progress loop. After a pause, the next tick finds the player
                // stopped and does not post again.
                handler.postDelayed(progressUpdater, 100);
                iconRes = R.mipmap.pause;
            }
            playImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), iconRes));
        }
    }

    class BellClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Toggles the bell: pausing keeps its position, so the next tap resumes it.
            if (bellPlayer != null && bellPlayer.isPlaying()) {
                bellPlayer.pause();
            } else {
                bellPlayer.start();
            }
        }
    }

    class ConchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (conchPlayer != null && conchPlayer.isPlaying()) {
                conchPlayer.pause();
            } else {
                conchPlayer.start();
            }
        }
    }

    class BackSkipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            tapCount++;

            // Resets the count on the fifth tap whether or not an ad is loaded, so every fifth tap
            // tries to show one.
            if (tapCount == 5) {
                tapCount = 0;
                if (interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                }
            }
            int currentPosition = radhaPlayer.getCurrentPosition();

            // Clamps the back skip at the start. For example, from 8,000 ms a 12,000 ms skip would
            // reach -4,000, so it seeks to 0.
            if ((currentPosition - backSkipMs) >= 0) {
                radhaPlayer.seekTo(currentPosition - backSkipMs);
            } else {
                radhaPlayer.seekTo(0);
            }
        }
    }

    class ForwardSkipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            tapCount++;

            if (tapCount == 5) {
                tapCount = 0;
                if (interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                }
            }
            int currentPosition = radhaPlayer.getCurrentPosition();

            // Clamps the forward skip at the end. For example, 5,000 ms before the end, a 10,000
            // ms skip would go past the duration, so it seeks to the duration.
            if ((currentPosition + forwardSkipMs) <= radhaPlayer.getDuration()) {
                radhaPlayer.seekTo(currentPosition + forwardSkipMs);
            } else {
                radhaPlayer.seekTo(radhaPlayer.getDuration());
            }
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (radhaPlayer != null && radhaPlayer.isPlaying()) {
                radhaPlayer.pause();
            }
            // After completion the player is not playing, so `start()` replays the track from the
            // beginning, which keeps the track looping by hand.
            if (radhaPlayer != null && !radhaPlayer.isPlaying()) {
                radhaPlayer.start();
                // A progress tick between the end and this call may have stopped the loop: restart it, once.
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 100);
            }
            // Each completion also shows the interstitial, if one is loaded.
            if (interstitialAd != null) {
                interstitialAd.show(MainActivity.this);
            }
            playImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.pause));
        }
    }
}
