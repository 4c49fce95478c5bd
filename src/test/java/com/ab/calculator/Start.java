/*
 * Builds the app's entry screen the way a launcher would and records what it shows. launch
 * resolves the launcher activity from the manifest and sets it up, and StartTest reuses it. start
 * reads the two display lines and draws the decor view into a bitmap. NATIVE graphics mode is
 * needed so that drawing produces real pixels.
 */
package com.ab.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (the host's part, not a test): `mvn test -Dtest=Start` launches the manifest's
 * launcher activity under Robolectric, prints the display lines and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Resolves ACTION_MAIN / CATEGORY_LAUNCHER from the manifest and starts that activity. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when nothing matches, so a manifest without a launcher
        // entry fails here with a NullPointerException.
        ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("equation: " + ((TextView) activity.findViewById(R.id.textEquation)).getText());
        System.out.println("result:   " + ((TextView) activity.findViewById(R.id.textResult)).getText());
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:   target/start.png");
    }
}
