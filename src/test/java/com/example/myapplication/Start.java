/*
 * Starts the app's launcher activity under Robolectric as a user would, with the overlay
 * permission granted. It prints the version, the checkbox states, the gesture choices and whether
 * the ball's window is attached. It then draws the settings window into a bitmap and saves it as a
 * PNG.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part, not a test: opens the launcher activity as a user would, with the overlay
 * permission granted in system settings, prints the settings screen and saves its picture under
 * target/. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Granted before launch, so the ball is shown and no permission dialog opens.
        ShadowSettings.setCanDrawOverlays(true);
        // Finds the activity from the manifest's launcher entry instead of naming the class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches and lays out the window, so the decor view has a size to draw at.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        System.out.println(((TextView) activity.findViewById(R.id.version)).getText());
        int[] boxes = {R.id.cb_home, R.id.cb_back, R.id.cb_setting, R.id.cb_refresh, R.id.cb_clear, R.id.cb_touch, R.id.cb_capture};
        for (int id : boxes) {
            CheckBox box = activity.findViewById(id);
            System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
        }
        String[] labels = {"单击", "长按", "双击"};
        int[] spinners = {R.id.clickSpinner, R.id.longClickSpinner, R.id.doubleClickSpinner};
        for (int i = 0; i < spinners.length; i++) {
            System.out.println(labels[i] + ": " + ((Spinner) activity.findViewById(spinners[i])).getSelectedItem());
        }
        // isAttachedToWindow is true once the ball's overlay window has been added.
        System.out.println("悬浮球已显示: " + ViewManager.getInstance(context).floatBall.isAttachedToWindow());

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, which a window
        // that was never laid out would have.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels only because the class runs in native graphics mode.
        screen.draw(new Canvas(picture));
        // A relative path, so the file lands in target/ under the working directory.
        // FileOutputStream throws if that folder does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("画面: " + file.getAbsolutePath());
    }
}
