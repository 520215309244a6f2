// Stand-in for the Google Mobile Ads SDK, which is not served here: it works offline and shows no real ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/** What the app-open and interstitial stand-ins share: a load answered later, and a dialog as the ad. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    protected static <AdT> void answer(final AdLoadCallback<AdT> loadCallback, final AdT ad) {
        // Always succeeds one looper turn later; the SDK can call onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shown = callback;
        if (activity == null || activity.isFinishing()) {
            shown.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> shown.onAdDismissedFullScreenContent()).show();
        shown.onAdShowedFullScreenContent();
    }
}
