/*
 * Static helpers through which the tests act on Robolectric: synthetic touches, advancing the
 * paused main looper, and queries over the overlay windows, broadcasts and dialogs recorded by
 * Robolectric's shadows. Window queries read the shadow window manager's list of added views each
 * time, so they always reflect the current state.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the host does for the tests: touches, time, and what the windows and broadcasts show. */
final class Host {

    static void touch(View view, int action, float x, float y) {
        // A one-pointer event at (x, y) with meta state 0, stamped with the current uptime. The
        // event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        // Down and up with no time between them, so any click or double-click timing counts from
        // this moment.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then. A
        // value of 0 runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every view added through the window manager, in the order the shadow lists them.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    /** The first attached overlay window of that class. */
    static <T extends View> T attached(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        // Returns null when no window of that class is attached.
        return null;
    }

    /** Whether the view's window is added, as the window manager lists it. */
    static boolean shown(View view) {
        return windows().contains(view);
    }

    static int count(Class<? extends View> type) {
        int count = 0;
        for (View view : windows()) {
            count += type.isInstance(view) ? 1 : 0;
        }
        return count;
    }

    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * The first view whose text matches. It throws IndexOutOfBoundsException when none does.
     */
    static View withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    static String dialogMessage() {
        // Casts the latest dialog to the AppCompat AlertDialog, so it fails on a framework dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
