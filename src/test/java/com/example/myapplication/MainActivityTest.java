package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.permission.FloatWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        AppState.reset();
    }

    private MainActivity launch() {
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void firstLaunchShowsAndStoresDefaultsThenAsksForOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("App版本:2204231814", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        int[] boxes = {R.id.cb_home, R.id.cb_back, R.id.cb_setting, R.id.cb_refresh, R.id.cb_clear, R.id.cb_touch, R.id.cb_capture};
        boolean[] checked = {true, true, true, true, false, false, true};
        String[] keys = {MainActivity.KEY_HOME, MainActivity.KEY_BACK, MainActivity.KEY_SETTING, MainActivity.KEY_REFRESH,
                MainActivity.KEY_CLEAR, MainActivity.KEY_TOUCH, MainActivity.KEY_CAPTURE};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(checked[i], ((CheckBox) activity.findViewById(boxes[i])).isChecked());
            assertEquals(checked[i], config.getBoolean(keys[i], !checked[i]));
        }
        assertEquals("菜单", ((Spinner) activity.findViewById(R.id.clickSpinner)).getSelectedItem());
        assertEquals("截屏", ((Spinner) activity.findViewById(R.id.longClickSpinner)).getSelectedItem());
        assertEquals("一键清理", ((Spinner) activity.findViewById(R.id.doubleClickSpinner)).getSelectedItem());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertFalse(ViewManager.getInstance(app).floatBall.isAttachedToWindow());
    }
}
