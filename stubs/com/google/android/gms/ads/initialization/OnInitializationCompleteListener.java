// Stand-in for the Google Mobile Ads SDK, which is not served here: it works offline and shows no real ad.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
