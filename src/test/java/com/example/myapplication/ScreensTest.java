package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ViewManager viewManager;

    @Before
    public void setUp() {
        AppState.reset();
        viewManager = ViewManager.getInstance(app);
        viewManager.showFloatBall(false);
    }

    private ActivityController<TimeActivity> lock() {
        Runnables.get(Runnables.KEY_LOCK).run();
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TimeActivity.class, started).setup();
    }

    @Test
    public void lockScreenShowsTheClockHidesTheBallAndExitsOnLongPress() {
        ActivityController<TimeActivity> controller = lock();
        TimeActivity activity = controller.get();
        TextView time = activity.findViewById(R.id.time);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        assertEquals(clock.format(new Date()), time.getText().toString());
        assertEquals("Digital-7.ttf", ((ShadowTypeface) shadowOf(time.getTypeface())).getFontDescription().getFamilyName());
        assertEquals("长按中间退出", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.shown(viewManager.floatBall));

        Host.idle(60_000);
        assertEquals(clock.format(new Date()), time.getText().toString());
        activity.findViewById(R.id.close).performLongClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(Host.shown(viewManager.floatBall));

        lock();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void donateScreenIgnoresBackClosesOnTapAndBringsTheBallBack() {
        viewManager.hideFloatBoll();
        ActivityController<MoneyActivity> controller = Robolectric.buildActivity(MoneyActivity.class).setup();
        MoneyActivity activity = controller.get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.root).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(Host.shown(viewManager.floatBall));
    }
}
