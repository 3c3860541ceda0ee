/*
 * Static registry that maps action labels to CustomRunnable objects, filled once in a static
 * initializer and read through get. Every entry uses the shared static context, so it must be
 * assigned before any action runs. Actions that start an activity add FLAG_ACTIVITY_NEW_TASK
 * because that context need not be an Activity, and several then hide the float ball and menu
 * through ViewManager.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Runnables {

    /**
     * Key strings match the labels in MainActivity.mItems, so a stored action index turns into a
     * key via mItems[index].
     */
    static final String KEY_CLEAR = "一键清理";
    static final String KEY_BACK = "返回";
    static final String KEY_REFRESH = "刷新";
    static final String KEY_CAPTURE = "截屏";
    static final String KEY_HOME = "首页";
    static final String KEY_SETTING = "设置";
    static final String KEY_MENU = "菜单";
    static final String KEY_LOCK = "锁屏";

    /**
     * Must be set before the first run call; each action dereferences it.
     */
    static Context context;


    static HashMap<String, CustomRunnable> runnable = new HashMap<>();

    static {
        runnable.put(KEY_CLEAR, new CustomRunnable() {
            @Override
            public void run(Object... param) {
                // TranActivity finishes itself on resume, so it appears only briefly before the
                // clear broadcast goes out.
                Intent intent = new Intent(context, TranActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                context.sendBroadcast(new Intent("com.mogu.clear_mem"));
            }
        });

        runnable.put(KEY_BACK, new CustomRunnable() {
            @Override
            public void run(Object... param) {
                context.sendBroadcast(new Intent("com.mogu.back_key"));
            }
        });
        runnable.put(KEY_REFRESH, new CustomRunnable() {
            @Override
            public void run(Object... param) {
                context.sendBroadcast(new Intent("android.eink.force.refresh"));
            }
        });
        runnable.put(KEY_CAPTURE, new CustomRunnable() {
            @Override
            public void run(Object... param) {

                // Capture is refused below API 21 with a toast, and nothing else happens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(context,"系统版本太低，不支持截屏",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ViewManager.getInstance(context).showFloatBall(false);
                ViewManager.getInstance(context).hideFloatMenu();
            }
        });
        runnable.put(KEY_HOME, new CustomRunnable() {
            @Override
            public void run(Object... param) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                ViewManager.getInstance(context).showFloatBall(false);
                ViewManager.getInstance(context).hideFloatMenu();
            }
        });
        runnable.put(KEY_SETTING, new CustomRunnable() {
            @Override
            public void run(Object... param) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ViewManager.getInstance(context).showFloatBall(false);
                ViewManager.getInstance(context).hideFloatMenu();
            }
        });
        runnable.put(KEY_LOCK, new CustomRunnable() {
            @Override
            public void run(Object... param) {
                // lock screen
                get(KEY_REFRESH).run();
                // Runs after the refresh action above has sent its broadcast, then opens the clock
                // screen and logs a showTime event through MobclickAgent.
                Intent intent = new Intent(context, TimeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                MobclickAgent.onEvent(context.getApplicationContext(),"showTime");
            }
        });

    }


    /**
     * Returns null for any key not put in the map, such as KEY_MENU or the label at mItems[0];
     * callers must check before calling run.
     */
    public static CustomRunnable get(String key) {
        return runnable.get(key);
    }
}
