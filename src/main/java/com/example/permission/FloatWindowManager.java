/*
 * Keeps one lazily created instance that holds the app list for the menu's grid and gates showing
 * the float ball on the draw-over-other-apps permission. When the permission is missing,
 * applyOrShowFloatWindow only opens a dialog and does not show the ball. The caller has to run it
 * again, for example on a later launch, after the user has granted the permission in settings.
 */
package com.example.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.example.myapplication.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the float ball once the app may draw over other apps, and holds the apps of the menu's grid.
 */
public class FloatWindowManager {

    /**
     * The tests clear this field by reflection using the name "instance" (AppState.reset), so
     * renaming it breaks them.
     */
    private static FloatWindowManager instance;

    /**
     * The menu's grid; MainActivity fills it with the launcher apps, a blank donate entry first.
     */
    public List<ResolveInfo> allowPackages = new ArrayList<>();

    /**
     * Synchronized, so callers on different threads still get a single instance.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Shows the ball when the overlay permission is granted; otherwise asks for it and, on
     * confirm, opens the system's overlay setting for this package.
     */
    public void applyOrShowFloatWindow(final Context context) {
        // canDrawOverlays exists only from API 23 (M). Below that level the check is skipped and
        // the ball is shown straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            // Passes the application context to ViewManager, not the caller's context, which may
            // be an activity.
            ViewManager.getInstance(context.getApplicationContext()).showFloatBall(false);
            return;
        }
        // Nothing is shown after the user returns from settings. The negative button has no
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage("悬浮球需要“显示在其他应用的上层”权限，请在设置中开启")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI opens the overlay setting for this app only, not the
                        // list of all apps.
                        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
