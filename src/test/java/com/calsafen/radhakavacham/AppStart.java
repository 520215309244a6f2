package com.calsafen.radhakavacham;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, its host here, as a device would: run it with
 * mvn -q test -Dtest=AppStart. It writes target/screen.png and prints the action bar's title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The device's part: the manifest's provider and, as Robolectric decodes no audio, the length
     * of each raw file. Then the manifest's LAUNCHER activity starts through its intent.
     */
    static ActivityController<? extends Activity> launch(int trackMs) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs the provider the manifest would start on a device; ProcessLifecycleOwner is not set
        // up without it.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Each sound gets a length: the track trackMs, bell and conch 3000 ms. The tests pass
        // 65000, which shows as 1:05.
        for (int raw : new int[]{R.raw.radha, R.raw.bell, R.raw.conch}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://" + context.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(raw == R.raw.radha ? trackMs : 3000, 0));
        }
        // Follows the manifest's LAUNCHER entry, so this needs no change if the main activity
        // does.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Runs the ad load answers posted during setup, so tests start with their ads loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = (MainActivity) launch(65000).get();
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode makes draw() paint real pixels; the size is the decor view's after
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
    }
}
