/*
 * Settings screen that loads and edits preferences in the private "config" SharedPreferences file
 * and hands a list of launcher apps to FloatWindowManager. onCreate opens config first, inflates
 * the layout, then runs setupSetCircleAction, setupFunction and getAppInfo, so the two setup
 * methods can rely on both the file and the views. Spinners store an int action index per gesture
 * key, and checkboxes store a boolean per item key; each change is written back at once with
 * apply(). Two public methods that take a View open a help dialog about the wallpaper file and the
 * ball style screen.
 */
package com.example.myapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.permission.FloatWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Boolean preference keys, one per checkbox in setupFunction; the stored value is that
     * checkbox's state.
     */
    public static final String KEY_CAPTURE = "show_capture";
    public static final String KEY_SETTING = "show_setting";
    public static final String KEY_TOUCH = "show_touch";
    public static final String KEY_BACK = "show_back";
    public static final String KEY_HOME = "show_home";
    public static final String KEY_CLEAR = "show_clear";
    public static final String KEY_REFRESH = "show_refresh";


    /**
     * Int preference keys for the ball's three gestures; each holds a spinner position, which is
     * one of the ACTION_INDEX values.
     */
    public static final String KEY_BALL_CLICK = "click_action";
    public static final String KEY_BALL_LONG_CLICK = "long_click_action";
    public static final String KEY_BALL_DOUBLE_CLICK = "double_click_action";

    /**
     * These values must follow the order of mItems, because the spinner position is what gets
     * stored: ACTION_INDEX_CLEAR is 5 and mItems[5] is the clear label.
     */
    public static final int ACTION_INDEX_DISABLE = 0;
    public static final int ACTION_INDEX_HOME = 1;
    public static final int ACTION_INDEX_BACK = 2;
    public static final int ACTION_INDEX_SETTING = 3;
    public static final int ACTION_INDEX_MENU = 4;
    public static final int ACTION_INDEX_CLEAR = 5;
    public static final int ACTION_INDEX_REFRESH = 6;
    public static final int ACTION_INDEX_LOCK = 7;
    public static final int ACTION_INDEX_CAPTURE = 8;

    private SharedPreferences config;
    /**
     * Spinner labels indexed by ACTION_INDEX; entries 1 to 8 are the same strings as the Runnables
     * key constants, so mItems[index] can be passed to Runnables.get, while entry 0 matches no
     * key.
     */
    public static String[] mItems = {"禁用", "首页", "返回", "设置", "菜单", "一键清理", "刷新", "锁屏", "截屏"};
    private ArrayAdapter<Object> stringArrayAdapter;
    private Object[] objects;

    /**
     * Saves a spinner's selected position under the preference key given to the constructor;
     * onNothingSelected leaves the last stored value in place.
     */
    class OnCircleActionChangeListener implements AdapterView.OnItemSelectedListener {
        String name;

        public OnCircleActionChangeListener(String name) {
            this.name = name;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            config.edit().putInt(name, position).apply();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TimeActivity opens the same "config" file.
        config = getSharedPreferences("config", MODE_PRIVATE);
        // The setup methods below look up views by id, so the layout must be set before they run.
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.version)).setText("App版本:2204231814");
        long installedTime = System.currentTimeMillis() - 1626486340509L;
        long day = installedTime / 1000 / 60 / 60 / 24;

        setupSetCircleAction();
        setupFunction();
        getAppInfo();
    }

    /**
     * Reads each switch with its default (clear and touch off, the rest on), writes all seven back
     * so the keys exist in the file afterwards even on first launch, then mirrors them on the
     * checkboxes.
     */
    private void setupFunction() {
        boolean home = config.getBoolean(KEY_HOME, true);
        boolean back = config.getBoolean(KEY_BACK, true);
        boolean setting = config.getBoolean(KEY_SETTING, true);
        boolean refresh = config.getBoolean(KEY_REFRESH, true);
        boolean clear = config.getBoolean(KEY_CLEAR, false);
        boolean capture = config.getBoolean(KEY_CAPTURE, true);
        boolean touch = config.getBoolean(KEY_TOUCH, false);

        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean(KEY_HOME, home);
        editor.putBoolean(KEY_BACK, back);
        editor.putBoolean(KEY_SETTING, setting);
        editor.putBoolean(KEY_REFRESH, refresh);
        editor.putBoolean(KEY_CLEAR, clear);
        editor.putBoolean(KEY_CAPTURE, capture);
        editor.putBoolean(KEY_TOUCH, touch);
        editor.apply();
        CheckBox cbHome = findViewById(R.id.cb_home);
        CheckBox cbBack = findViewById(R.id.cb_back);
        CheckBox cbSetting = findViewById(R.id.cb_setting);
        CheckBox cbRefresh = findViewById(R.id.cb_refresh);
        CheckBox cbClear = findViewById(R.id.cb_clear);
        CheckBox cbTouch = findViewById(R.id.cb_touch);
        CheckBox cbCapture = findViewById(R.id.cb_capture);
        // Initial states are set before the listeners are attached, so loading them does not
        // trigger preference writes.
        cbHome.setChecked(home);
        cbBack.setChecked(back);
        cbSetting.setChecked(setting);
        cbRefresh.setChecked(refresh);
        cbClear.setChecked(clear);
        cbCapture.setChecked(capture);
        cbTouch.setChecked(touch);


        // Each listener writes only its own key; no other switch is read or changed.
        cbHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.edit().putBoolean(KEY_HOME, isChecked).apply();
            }
        });
        cbBack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.edit().putBoolean(KEY_BACK, isChecked).apply();
            }
        });
        cbSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.edit().putBoolean(KEY_SETTING, isChecked).apply();
            }
        });
        cbRefresh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.edit().putBoolean(KEY_REFRESH, isChecked).apply();
            }
        });

        cbClear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.edit().putBoolean(KEY_CLEAR, isChecked).apply();
            }
        });
        cbCapture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.edit().putBoolean(KEY_CAPTURE, isChecked).apply();
            }
        });
        cbTouch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.edit().putBoolean(KEY_TOUCH, isChecked).apply();
            }
        });


    }

    /**
     * Restores the three gesture spinners from config and saves later selections. Unset keys
     * default to menu for click (4), capture for long click (8) and clear for double click (5).
     */
    private void setupSetCircleAction() {
        int clickAction = config.getInt(KEY_BALL_CLICK, ACTION_INDEX_MENU);
        int longClickAction = config.getInt(KEY_BALL_LONG_CLICK, ACTION_INDEX_CAPTURE);
        int doubleClickAction = config.getInt(KEY_BALL_DOUBLE_CLICK, ACTION_INDEX_CLEAR);

        Spinner clickSpinner = findViewById(R.id.clickSpinner);
        Spinner longClickSpinner = findViewById(R.id.longClickSpinner);
        Spinner doubleClickSpinner = findViewById(R.id.doubleClickSpinner);


        // A single adapter over mItems serves all three spinners, so a position means the same
        // action in each.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clickSpinner.setAdapter(spinnerAdapter);
        longClickSpinner.setAdapter(spinnerAdapter);
        doubleClickSpinner.setAdapter(spinnerAdapter);
        // Selections are restored before the listeners are attached.
        clickSpinner.setSelection(clickAction);
        longClickSpinner.setSelection(longClickAction);
        doubleClickSpinner.setSelection(doubleClickAction);
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
        // Each listener carries its own key, so a change on one spinner updates only that gesture.
        clickSpinner.setOnItemSelectedListener(new OnCircleActionChangeListener(KEY_BALL_CLICK));
        longClickSpinner.setOnItemSelectedListener(new OnCircleActionChangeListener(KEY_BALL_LONG_CLICK));
        doubleClickSpinner.setOnItemSelectedListener(new OnCircleActionChangeListener(KEY_BALL_DOUBLE_CLICK));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 管理阅读类app
    private void getAppInfo() {
        // Rebuilds FloatWindowManager.allowPackages from every activity that answers a
        // MAIN/LAUNCHER intent, skipping the system settings package and this app's own package.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
        // A fresh list replaces the old one, so repeated calls do not pile up entries.
        FloatWindowManager.getInstance().allowPackages = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.equals("com.android.settings") || resolveInfo.activityInfo.packageName.equals(getPackageName())) {
                continue;
            }
            CharSequence label = getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
            String appName = label.toString();
            if (appName.equals("多看桌面")) {

            } else if (appName.equals("静读天下专业版")) {

            } else if (appName.equals("异次元")) {

            } else if (appName.equals("阅读")) {

            }
            FloatWindowManager.getInstance().allowPackages.add(resolveInfo);
        }
        // An empty ResolveInfo is inserted at index 0 after the loop, shifting the real entries up
        // by one: with two apps kept, the list ends as [empty, app1, app2].
        FloatWindowManager.getInstance().allowPackages.add(0, new ResolveInfo());

    }


    /**
     * Shows a one-button dialog describing the wallpaper file; the existence check runs while the
     * dialog is built, so its answer reflects the moment the dialog opens.
     */
    public void selectWallpaper(View view) {
        new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage(
                "1.sd卡根目录存放一张图片，命名为float_eink_wall_paper.png，自动成为锁屏壁纸，如果图片不存在，则默认展示时钟。\n" +
                        "2.展示壁纸时，长按屏幕中间退出壁纸\n" +
                        "3.由于时钟每分钟刷新一次屏幕，所以更费电。静态壁纸可能会因为wifi、屏幕亮度原因有一定的电量损耗\n" +
                        "4.目前壁纸是否存在：" + (new File("sdcard/float_eink_wall_paper.png").exists() ? "是" : "否")
        ).show();
    }

    /**
     * Opens SetBallStyleActivity; the View parameter gives it the shape of a layout click handler.
     */
    public void setBallStyle(View view) {
        startActivity(new Intent(this, SetBallStyleActivity.class));
    }


}
