/*
 * Sets up the app process: installs multidex, starts the Mobile Ads SDK with an empty completion
 * listener, and creates the app-open ad manager. The manager is kept in a static field for the
 * life of the process.
 */
package com.calsafen.radhakavacham;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
  private static AppOpenManager appOpenManager;

  @Override
  public void onCreate() {
    super.onCreate();

    MultiDex.install(this);
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
    });
    // The manager registers its activity and process callbacks in its constructor. Creating it
    // here, in the application's `onCreate`, lets it see the first activity start and the first
    // foreground event.
    appOpenManager = new AppOpenManager(this);
  }
}
