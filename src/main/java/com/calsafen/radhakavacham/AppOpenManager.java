/*
 * Shows a full-screen app-open ad each time the whole app comes back to the foreground, as long as
 * an ad is loaded and not too old. The constructor registers the manager twice: for per-activity
 * callbacks, which keep `currentActivity` pointing at the started or resumed screen, and for
 * process lifecycle events, whose ON_START calls `showAdIfAvailable`. That method either shows the
 * held ad on `currentActivity` or starts a new load. The load callback stores the ad and its load
 * time. The dismiss callback clears the ad and the showing flag and loads the next one, so ads
 * cycle load → show → reload. On the first start no ad is held yet, so that start only begins a
 * load, and a later start can show it.
 */
package com.calsafen.radhakavacham;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static, so the flag is shared by every instance. It is set when the ad appears and cleared
     * on dismissal, which blocks a second show while one is on screen.
     */
    private static boolean isShowingAd = false;
    private final MyApplication application;
    private AppOpenAd appOpenAd = null;
    /**
     * The screen the ad is shown over, updated by the activity callbacks below.
     */
    private Activity currentActivity;
    /**
     * Wall-clock milliseconds when the held ad finished loading. It is compared against the age
     * limit in `wasLoadedWithinHours`.
     */
    private long loadTime = 0;

    public AppOpenManager(MyApplication myApplication) {
        application = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Drops the reference whichever activity is destroyed, so a destroyed screen is not kept for
     * showing ads.
     */
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle bundle) {

    }

    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Multiplies hours into milliseconds as a long, so there is no int overflow. For example, 4
     * hours is 14,400,000 ms, and an ad loaded 5 hours ago fails the test.
     */
    private boolean wasLoadedWithinHours(long numHours) {
        return new Date().getTime() - loadTime < numHours * 60 * 60 * 1000;
    }

    public void loadAd() {
        // Skips the request when a fresh ad is already held, so repeated starts do not pile up
        // loads.
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            public void onAdLoaded(AppOpenAd appOpenAd) {
                // Qualified with the outer class because the callback parameter shadows the field
                // of the same name.
                AppOpenManager.this.appOpenAd = appOpenAd;
                loadTime = new Date().getTime();
            }
        };

        // Requests a portrait app-open ad; the result arrives later through `loadCallback`, not as
        // a return value.
        AppOpenAd.load(application, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", createAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        // An ad counts as available only when one is held and it is under 4 hours old. A stale ad
        // returns false, so `showAdIfAvailable` and `loadAd` fetch a replacement.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }


    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Clearing the used ad before `loadAd` makes `isAdAvailable` false, so the reload is
            // not skipped.
            appOpenAd = null;
            isShowingAd = false;
            loadAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {

        }

        @Override
        public void onAdShowedFullScreenContent() {
            isShowingAd = true;
        }
    };

    public void showAdIfAvailable() {
        // When an ad is already on screen, or none is usable, the method loads instead of showing.
        // `loadAd` itself returns early if a fresh ad is already held.
        if (isShowingAd || !isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        } else {
            Log.d("AppOpenManager", "Will show ad.");

            // The callback is attached before `show`, so the showing flag and the
            // reload-on-dismiss are wired up for this display.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        }
    }
}
