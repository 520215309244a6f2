package com.calsafen.radhakavacham;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The interstitial shown when the user leaves. It loads on creation; show() finishes the activity
 * once the ad is closed or fails to show, or at once when none has loaded.
 */
public class ExitAd {
    /**
     * Set only by a successful load; until the posted answer arrives, or if loading fails,
     * interstitialAd stays null and show() finishes at once.
     */
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public ExitAd(Activity activity) {
        this.activity = activity;
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_full_screen),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        ExitAd.this.interstitialAd = interstitialAd;
                    }
                });
    }

    public void show() {
        if (interstitialAd == null) {
            activity.finish();
            return;
        }
        // Set before show(): finishing depends on these callbacks, so without them a closed or
        // failed ad would leave the activity open.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                activity.finish();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                activity.finish();
            }
        });
        interstitialAd.show(activity);
    }
}
