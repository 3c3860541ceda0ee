/*
 * Exercises the float ball and its menu through the overlay windows that the Robolectric window
 * manager records. Every test starts with reset singletons and the ball shown. It then triggers
 * actions through Runnables, touches or clicks, and advances the main looper with Host.idle to run
 * posted and delayed work. Results are read back from the window list, the "config" preferences,
 * the broadcasts sent and the activities started.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences the app reads and writes, so tests can set options before
     * acting and check what was stored.
     */
    private final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
    private ViewManager viewManager;

    @Before
    public void setUp() {
        AppState.reset();
        viewManager = ViewManager.getInstance(app);
        // Shows the ball before each test, so the ball's window is attached and its layout params
        // exist.
        viewManager.showFloatBall(false);
    }

    private FloatMenu openMenu() {
        Runnables.get(Runnables.KEY_MENU).run();
        // Lets posted work run so that the menu window is attached; Host.attached returns null if
        // it is not.
        Host.idle(10);
        return Host.attached(FloatMenu.class);
    }

    @Test
    public void dragMovesTheBallAndReleaseDocksItToTheNearerEdge() {
        View ball = viewManager.floatBall;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        int startY = params.y;

        Host.touch(ball, MotionEvent.ACTION_DOWN, 40, 600);
        Host.touch(ball, MotionEvent.ACTION_MOVE, 70, 650);
        // The params start at x 0 here, so the 30-pixel move from 40 to 70 gives x 30 and the
        // 50-pixel move down gives y + 50.
        assertEquals(30, params.x);
        assertEquals(startY + 50, params.y);
        // Releasing right of the middle docks the ball against the right edge, at screenWidth
        // minus its width.
        Host.touch(ball, MotionEvent.ACTION_UP, screenWidth / 2 + 20, 650);
        assertEquals(screenWidth - FloatBall.width, params.x);

        Host.touch(ball, MotionEvent.ACTION_DOWN, screenWidth / 2 + 20, 650);
        Host.touch(ball, MotionEvent.ACTION_MOVE, screenWidth / 2 - 20, 700);
        // This drag moves 40 pixels left and 50 down, and the release falls left of the middle, so
        // the ball docks at x 0. Both drags together add 100 to y.
        Host.touch(ball, MotionEvent.ACTION_UP, screenWidth / 2 - 20, 700);
        assertEquals(0, params.x);
        assertEquals(startY + 100, params.y);
    }

    @Test
    public void menuShowsAllowedButtonsSetsVolumeAndClosesOnBlankTouch() {
        // The refresh button is turned off before the menu is built, so it must be GONE.
        config.edit().putBoolean(MainActivity.KEY_REFRESH, false).apply();
        FloatMenu menu = openMenu();
        // Opening the menu removes the ball's window.
        assertFalse(Host.shown(viewManager.floatBall));
        assertEquals(View.GONE, menu.findViewById(R.id.refresh).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.capture).getVisibility());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar volume = menu.findViewById(R.id.volume);
        Host.touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, volume.getHeight() / 2f);
        Host.touch(volume, MotionEvent.ACTION_MOVE, volume.getWidth() - 1, volume.getHeight() / 2f);
        // Moving the thumb alone does not change the volume.
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Host.touch(volume, MotionEvent.ACTION_UP, volume.getWidth() - 1, volume.getHeight() / 2f);
        // The volume is applied only on release, and the right end of the bar gives the stream's
        // maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A touch near the bottom-left corner counts as blank space: it closes the menu and brings
        // the ball back.
        Host.touch(menu, MotionEvent.ACTION_DOWN, 10, menu.getHeight() - 10);
        assertFalse(Host.shown(menu));
        assertTrue(Host.shown(viewManager.floatBall));
    }

    @Test
    public void actionsSendTheirIntentsAndBroadcasts() {
        // The disable entry has no runnable.
        assertNull(Runnables.get(MainActivity.mItems[MainActivity.ACTION_INDEX_DISABLE]));

        Runnables.get(Runnables.KEY_HOME).run();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        Runnables.get(Runnables.KEY_SETTING).run();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Runnables.get(Runnables.KEY_CLEAR).run();
        assertEquals(TranActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Runnables.get(Runnables.KEY_LOCK).run();
        assertEquals(TimeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Runnables.get(Runnables.KEY_BACK).run();
        // Broadcasts pile up across the whole test, so this list holds every broadcast the actions
        // above sent, in call order.
        assertEquals(List.of("com.mogu.clear_mem", "android.eink.force.refresh", "com.mogu.back_key"), Host.broadcasts());
    }

    @Test
    public void antiTouchToggleStoresLabelsAndAddsTheStrips() {
        FloatMenu menu = openMenu();
        TextView toggle = menu.findViewById(R.id.antiTouch);
        // After AppState.reset and with nothing stored, the toggle reads off.
        assertEquals("边缘误触(off)", toggle.getText().toString());

        toggle.performClick();
        assertTrue(config.getBoolean("antiTouch", false));
        assertEquals("边缘误触(on)", toggle.getText().toString());
        // Host.attached returns the first of the two strips. Only that one holds a child, and the
        // child is gone after three seconds.
        AntiTouchView strip = Host.attached(AntiTouchView.class);
        assertEquals(2, Host.count(AntiTouchView.class));
        assertEquals(1, strip.getChildCount());
        Host.idle(3000);
        assertEquals(0, strip.getChildCount());

        // Reopens the menu, then clicks the toggle found the first time.
        openMenu();
        toggle.performClick();
        assertFalse(config.getBoolean("antiTouch", true));
        assertEquals("边缘误触(off)", toggle.getText().toString());
        // Turning the option off removes both strips.
        assertEquals(0, Host.count(AntiTouchView.class));
    }

    @Test
    public void bootBroadcastBringsTheBallBackAndHidesTheMenu() {
        FloatMenu menu = openMenu();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the receiver's posted work run before checking the windows.
        Host.idle(10);
        assertTrue(Host.shown(viewManager.floatBall));
        assertFalse(Host.shown(menu));
    }

    private ActivityController<TimeActivity> lock() {
        // The lock action starts TimeActivity; the controller is brought up to resumed.
        Runnables.get(Runnables.KEY_LOCK).run();
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TimeActivity.class, started).setup();
    }

    @Test
    public void lockScreenShowsTheClockHidesTheBallAndExitsOnLongPress() {
        // The clock reads the real wall time, which may pass a minute while the screen starts.
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        String before = clock.format(new Date());
        ActivityController<TimeActivity> controller = lock();
        TimeActivity activity = controller.get();
        TextView time = activity.findViewById(R.id.time);
        // The screen may cross a minute boundary while starting, so either reading is accepted.
        assertTrue(List.of(before, clock.format(new Date())).contains(time.getText().toString()));
        // Checks the clock's font by the asset file name the Typeface was created from.
        assertEquals("Digital-7.ttf", ((ShadowTypeface) shadowOf(time.getTypeface())).getFontDescription().getFamilyName());
        assertEquals("长按中间退出", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.shown(viewManager.floatBall));

        // Blanking the text shows that the next value comes from the per-minute update, not from
        // the first one.
        time.setText("");
        before = clock.format(new Date());
        Host.idle(60_000);
        assertTrue(List.of(before, clock.format(new Date())).contains(time.getText().toString()));
        activity.findViewById(R.id.close).performLongClick();
        assertTrue(activity.isFinishing());
        // The ball comes back only once the activity is destroyed.
        controller.pause().stop().destroy();
        assertTrue(Host.shown(viewManager.floatBall));
        // A closed clock no longer updates.
        time.setText("");
        Host.idle(60_000);
        assertEquals("", time.getText().toString());

        lock();
        // The second lock screen shows no new hint toast, so the count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void donateScreenIgnoresBackClosesOnTapAndBringsTheBallBack() {
        // Hides the ball first, so the assertion at the end shows that the donate screen brings it
        // back.
        viewManager.hideFloatBall();
        ActivityController<MoneyActivity> controller = Robolectric.buildActivity(MoneyActivity.class).setup();
        MoneyActivity activity = controller.get();
        // Back is swallowed: the activity does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.root).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(Host.shown(viewManager.floatBall));
    }
}
