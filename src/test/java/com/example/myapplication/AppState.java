/*
 * Clears the app's static singletons and static ball and menu settings between Robolectric tests,
 * so that no test sees state left by an earlier one.
 */
package com.example.myapplication;

import com.example.permission.FloatWindowManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new application, but the app's singletons are static: this puts
 * them back as a fresh start of the app finds them.
 */
final class AppState {

    static void reset() {
        // The fields are found by their string names, so renaming them in ViewManager or
        // FloatWindowManager breaks this reset at run time.
        ReflectionHelpers.setStaticField(ViewManager.class, "manager", null);
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "instance", null);
        FloatBall.width = 90;
        FloatBall.height = 90;
        FloatMenu.showAntiTouch = false;
    }
}
