// Stand-in for the Google Mobile Ads SDK, which is not served here: it works offline and shows no real ad.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // Ignores its arguments and always loads.
        answer(loadCallback, new InterstitialAd());
    }
}
