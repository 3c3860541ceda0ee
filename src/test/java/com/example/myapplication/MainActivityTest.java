/*
 * Tests the settings screen: the defaults on first launch, the overlay permission dialog, and how
 * the checkboxes, spinners and help entries store and apply the user's choices. Most tests launch
 * with the overlay permission already granted, so the ball is shown. They then change a widget and
 * check the stored preference and the behaviour of the ball or menu that depends on it, reading
 * windows and broadcasts through Host.
 */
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
        // Grants the permission before building the activity, so the ball is shown at once and no
        // dialog opens.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void firstLaunchShowsAndStoresDefaultsThenAsksForOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        // The activity is not made visible here; the permission dialog still shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("App版本:2204231814", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        int[] boxes = {R.id.cb_home, R.id.cb_back, R.id.cb_setting, R.id.cb_refresh, R.id.cb_clear, R.id.cb_touch, R.id.cb_capture};
        boolean[] checked = {true, true, true, true, false, false, true};
        String[] keys = {MainActivity.KEY_HOME, MainActivity.KEY_BACK, MainActivity.KEY_SETTING, MainActivity.KEY_REFRESH,
                MainActivity.KEY_CLEAR, MainActivity.KEY_TOUCH, MainActivity.KEY_CAPTURE};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(checked[i], ((CheckBox) activity.findViewById(boxes[i])).isChecked());
            // Reading each key with the opposite default proves that the defaults were actually
            // written, not just shown.
            assertEquals(checked[i], config.getBoolean(keys[i], !checked[i]));
        }
        assertEquals("菜单", ((Spinner) activity.findViewById(R.id.clickSpinner)).getSelectedItem());
        assertEquals("截屏", ((Spinner) activity.findViewById(R.id.longClickSpinner)).getSelectedItem());
        assertEquals("一键清理", ((Spinner) activity.findViewById(R.id.doubleClickSpinner)).getSelectedItem());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so that the settings activity is started.
        Host.idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        // Going to settings does not show the ball.
        assertFalse(Host.shown(ViewManager.getInstance(app).floatBall));
    }

    @Test
    public void withOverlayPermissionTheBallShows() {
        launch();
        assertTrue(Host.shown(ViewManager.getInstance(app).floatBall));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkboxChoiceHidesTheMenuButton() {
        // Unchecking a box stores false at once through its listener.
        MainActivity activity = launch();
        ((CheckBox) activity.findViewById(R.id.cb_back)).setChecked(false);
        assertFalse(config.getBoolean(MainActivity.KEY_BACK, true));

        // The menu is built from the stored options, so the back button is hidden.
        Runnables.get(Runnables.KEY_MENU).run();
        FloatMenu menu = Host.attached(FloatMenu.class);
        assertEquals(View.GONE, menu.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.home).getVisibility());
    }

    @Test
    public void spinnerChoicesDriveTheBallsGestures() {
        MainActivity activity = launch();
        ((Spinner) activity.findViewById(R.id.clickSpinner)).setSelection(MainActivity.ACTION_INDEX_BACK);
        ((Spinner) activity.findViewById(R.id.longClickSpinner)).setSelection(MainActivity.ACTION_INDEX_REFRESH);
        ((Spinner) activity.findViewById(R.id.doubleClickSpinner)).setSelection(MainActivity.ACTION_INDEX_DISABLE);
        // Spinner selection callbacks are posted, so the loop runs them before the stored values
        // are read.
        Host.idle(0);
        assertEquals(MainActivity.ACTION_INDEX_BACK, config.getInt(MainActivity.KEY_BALL_CLICK, -1));
        assertEquals(MainActivity.ACTION_INDEX_REFRESH, config.getInt(MainActivity.KEY_BALL_LONG_CLICK, -1));
        assertEquals(MainActivity.ACTION_INDEX_DISABLE, config.getInt(MainActivity.KEY_BALL_DOUBLE_CLICK, -1));
        View ball = ViewManager.getInstance(app).floatBall;

        Host.tap(ball);
        Host.idle(100);
        // Two taps 100 ms apart make a double click, which is set to disable, so nothing is sent.
        Host.tap(ball);
        assertEquals(List.of(), Host.broadcasts());
        Host.idle(1000);
        Host.tap(ball);
        // A single tap sends back_key by the time 1000 ms have passed.
        Host.idle(1000);
        assertEquals(List.of("com.mogu.back_key"), Host.broadcasts());
        Host.touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // A touch held down for 1000 ms counts as a long press and sends the refresh broadcast.
        Host.idle(1000);
        assertEquals(List.of("com.mogu.back_key", "android.eink.force.refresh"), Host.broadcasts());
    }

    @Test
    public void wallpaperHelpSaysWhetherTheFileExists() throws Exception {
        MainActivity activity = launch();
        Host.withText(activity, "锁屏壁纸").performClick();
        assertTrue(Host.dialogMessage().endsWith("目前壁纸是否存在：否"));

        // A relative path, so the file is created under the test's working directory and deleted
        // in the finally block.
        File wallpaper = new File("sdcard/float_eink_wall_paper.png");
        wallpaper.getParentFile().mkdirs();
        try {
            wallpaper.createNewFile();
            Host.withText(activity, "锁屏壁纸").performClick();
            assertTrue(Host.dialogMessage().endsWith("目前壁纸是否存在：是"));
        } finally {
            wallpaper.delete();
            wallpaper.getParentFile().delete();
        }
    }

    @Test
    public void appGridShowsTheDonateTileAndLauncherAppsAndStartsThem() {
        String[] packages = {"com.reader.one", "com.reader.two"};
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // The label is the name after "com.reader.": "com.reader.one".substring(11) is "one".
            info.applicationInfo.nonLocalizedLabel = name.substring(11);
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(name, name + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        launch();
        // One blank donate entry plus the two installed launcher apps.
        assertEquals(3, FloatWindowManager.getInstance().allowPackages.size());
        Runnables.get(Runnables.KEY_MENU).run();
        FloatMenu menu = Host.attached(FloatMenu.class);
        // The grid is the first child of the first child of app_container.
        ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.app_container)).getChildAt(0)).getChildAt(0);
        // The grid has six children although only three entries are listed; only the first three
        // are checked.
        assertEquals(6, grid.getChildCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        assertEquals(List.of("点击打赏", "one", "two"), names);

        grid.getChildAt(2).performClick();
        assertEquals(new ComponentName("com.reader.two", "com.reader.two.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        // Starting an app closes the menu.
        assertFalse(Host.shown(menu));
        grid.getChildAt(0).performClick();
        assertEquals(MoneyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ballStyleScreenSetsSizeAndTransparency() {
        MainActivity activity = launch();
        Host.withText(activity, "悬浮球样式").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        SetBallStyleActivity style = Robolectric.buildActivity(SetBallStyleActivity.class, started).setup().get();
        View ball = ViewManager.getInstance(app).floatBall;

        ((SeekBar) style.findViewById(R.id.size)).setProgress(100);
        // A size of 100 gives the ball 300 by 300 pixels.
        assertEquals(300, ball.getLayoutParams().width);
        assertEquals(300, ball.getLayoutParams().height);
        ((SeekBar) style.findViewById(R.id.transparency)).setProgress(50);
        // A transparency of 50 gives alpha 0.5.
        assertEquals(0.5f, ball.getAlpha(), 0.001f);
    }
}
