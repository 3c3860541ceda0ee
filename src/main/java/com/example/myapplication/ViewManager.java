/*
 * Manages a draggable floating ball, two side anti-touch overlays and a full-screen menu as system
 * overlay windows through WindowManager, with one instance built on the first getInstance call.
 * The constructor registers a menu action in Runnables and then calls init, which creates the
 * views and wires the ball's touch listener. That listener moves the ball on drag and snaps it to
 * the nearer side edge on release. It also passes events to a GestureDetector whose single tap,
 * double tap and long press run actions chosen from the "config" preferences. Each window's layout
 * params are built lazily on first show and reused afterwards.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class ViewManager {

    private Context context;
    private AntiTouchView antiTouchViewLeft, antiTouchViewRight;
    private WindowManager windowManager;
    public FloatBall floatBall;

    private WindowManager.LayoutParams antiTouchParamsLeft, antiTouchParamsRight;
    private WindowManager.LayoutParams floatBallParams;
    private WindowManager.LayoutParams floatMenuParams;
    private FloatMenu floatMenu;
    private GestureDetector gestureDetector;

    private final SharedPreferences config;

    /**
     * The single shared instance; the Context passed to the first getInstance call is kept for all
     * later work.
     */
    private static ViewManager manager;

    /**
     * Holds one gesture listener, used in init as actions[0]. Each callback reads an index from
     * preferences, maps it through MainActivity.mItems to a name, and runs the runnable registered
     * under that name, doing nothing when none is.
     */
    private Object[] actions = new Object[]{
            new GestureDetector.SimpleOnGestureListener() {

                /*
                 * functional configuration
                 * */
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double tap and long press default to index 0, single tap to index 1; an
                    // index outside mItems throws ArrayIndexOutOfBoundsException.
                    int i = config.getInt("double_click_action", 0);
                    CustomRunnable runnable = Runnables.get(MainActivity.mItems[i]);
                    if (runnable != null) {
                        runnable.run();
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The detector fires this only after ruling out a double tap, so the
                    // single-tap and double-tap actions do not both run for one double tap.
                    int i = config.getInt("click_action", 1);
                    CustomRunnable runnable = Runnables.get(MainActivity.mItems[i]);
                    if (runnable != null) {
                        runnable.run();
                    }
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    int i = config.getInt("long_click_action", 0);
                    CustomRunnable runnable = Runnables.get(MainActivity.mItems[i]);
                    if (runnable != null) {
                        runnable.run();
                    }
                    super.onLongPress(e);
                }
            }
    };

    private ViewManager(Context context) {
        config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        this.context = context;
        // Runnables keeps the application context rather than the one passed in.
        Runnables.context = context.getApplicationContext();
        // Registers, under the key in the escaped string, an action that hides the ball and side
        // overlays and then shows the menu, so any tap setting mapped to that key opens the menu.
        Runnables.runnable.put("\u83dc\u5355", new CustomRunnable() {
            @Override
            public void run(Object... args) {
                hideFloatBall();
                showFloatMenu();
            }
        });
        // init runs last because the views and gesture callbacks it wires use config and context.
        init();
    }

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * from both constructing it. Later calls ignore their context argument.
     */
    public static ViewManager getInstance(Context context) {
        if (manager == null) {
            synchronized (ViewManager.class) {
                if (manager == null) {
                    manager = new ViewManager(context);
                }
            }
        }

        return manager;
    }

    private void init() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatBall = new FloatBall(context);
        // showFloatBall later sizes its window from FloatBall.width and FloatBall.height.
        floatBall.setSize(30);

        antiTouchViewLeft = new AntiTouchView(context);
        antiTouchViewRight = new AntiTouchView(context);
        floatMenu = new FloatMenu(context);

        View.OnTouchListener listener = new View.OnTouchListener() {
            float oldX;
            float oldY;
            float downX;
            float downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // oldX/oldY follow the last event for drag deltas, while downX/downY keep
                        // the down point for the whole gesture.
                        oldX = event.getRawX();
                        oldY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas come from the previous event rather than the down point, so each
                        // move adds only new movement: raw x 100 then 112 shifts the window 12
                        // pixels right. The compound += truncates the float sum to int.
                        float x = event.getRawX() - oldX;
                        float y = event.getRawY() - oldY;
                        floatBallParams.x += x;
                        floatBallParams.y += y;

                        // floatBallParams is set here because the ball only gets touches after
                        // showFloatBall has added it with those params.
                        windowManager.updateViewLayout(floatBall, floatBallParams);
                        floatBall.invalidate();

                        oldX = event.getRawX();
                        oldY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getRawX();
                        float upY = event.getRawY();
                        float dockedX = 0;
                        // Only x is docked and y is kept. On a 1080-wide screen, release at x 500
                        // docks to 0, and release at x 700 docks to 1080 minus the ball width, so
                        // the ball stays fully on screen.
                        if (upX < getScreenWidth() / 2) {
                            dockedX = 0;
                        } else {
                            dockedX = getScreenWidth() - FloatBall.width;
                        }
                        floatBallParams.x = (int) dockedX;
                        windowManager.updateViewLayout(floatBall, floatBallParams);
                        floatBall.invalidate();
                        // When both differences exceed 6 pixels, the up event is reported as
                        // handled without reaching the gesture detector; otherwise it falls
                        // through to it.
                        if (Math.abs(dockedX - downX) > 6 && Math.abs(upY - downY) > 6) {
                            return true;
                        }
                        break;
                }
                // Down and move events also go to the detector, which needs the full sequence to
                // recognize taps and long presses.
                return gestureDetector.onTouchEvent(event);
            }
        };
        gestureDetector = new GestureDetector(floatBall.getContext(), (GestureDetector.OnGestureListener) actions[0]);

        floatBall.setOnTouchListener(listener);
    }

    /**
     * 展示悬浮圆球
     *
     * @param tip 是否显示提示
     */
    public void showFloatBall(boolean tip) {
        if (null == floatBallParams) {
            floatBallParams = new WindowManager.LayoutParams();
            floatBallParams.width = FloatBall.width;
            // The ball starts at x 0, five ball widths from the top; a width of 60 places it 300
            // pixels down.
            floatBallParams.y = FloatBall.width * 5;
            floatBallParams.height = FloatBall.height;
            floatBallParams.gravity = Gravity.TOP | Gravity.START;
            // NOT_FOCUSABLE leaves key input with the window beneath; NOT_TOUCH_MODAL lets touches
            // outside the ball reach other windows.
            floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            floatBallParams.format = PixelFormat.RGBA_8888;
            // Android O and later use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }


        try {
            // FloatMenu.showAntiTouch decides whether the side overlays are added together with
            // the ball.
            updateAntiTouchView(FloatMenu.showAntiTouch, tip);
            // addView throws if the ball is already attached; the empty catch swallows that and
            // any other failure, and the analytics event is then skipped.
            windowManager.addView(floatBall, floatBallParams);
            MobclickAgent.onEvent(context.getApplicationContext(), "showBall");
        } catch (Exception e) {
        }

    }

    public void updateAntiTouchView(boolean show, boolean tip) {
        if (null == antiTouchParamsLeft) {
            antiTouchParamsLeft = new WindowManager.LayoutParams();
            // Each side overlay is one third of the display width and two thirds of its height,
            // raised 180 pixels from the bottom. A 1080x1920 display gives 360x1280 overlays.
            antiTouchParamsLeft.width = (int) (windowManager.getDefaultDisplay().getWidth() / 3f);
            antiTouchParamsLeft.height = (int) (windowManager.getDefaultDisplay().getHeight() / 3f * 2f);
            antiTouchParamsLeft.format = PixelFormat.RGBA_8888;
            antiTouchParamsLeft.gravity = Gravity.LEFT | Gravity.BOTTOM;
            antiTouchParamsLeft.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            antiTouchParamsLeft.y = 180;

            antiTouchParamsRight = new WindowManager.LayoutParams();
            antiTouchParamsRight.width = (int) (windowManager.getDefaultDisplay().getWidth() / 3f);
            antiTouchParamsRight.height = (int) (windowManager.getDefaultDisplay().getHeight() / 3f * 2f);
            antiTouchParamsRight.format = PixelFormat.RGBA_8888;
            antiTouchParamsRight.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            antiTouchParamsRight.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            antiTouchParamsRight.y = 180;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                antiTouchParamsLeft.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                antiTouchParamsRight.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                antiTouchParamsLeft.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                antiTouchParamsRight.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }

        try {
            // true adds both overlays and false removes both. In the shared try, a failure on the
            // left view also skips the right view and the analytics event.
            if (show) {
                windowManager.addView(antiTouchViewLeft, antiTouchParamsLeft);
                windowManager.addView(antiTouchViewRight, antiTouchParamsRight);
                if (tip) {
                    antiTouchViewLeft.showTips();
                    antiTouchViewRight.showTips();
                }
                MobclickAgent.onEvent(context.getApplicationContext(), "showAnti");

            } else {
                windowManager.removeView(antiTouchViewLeft);
                windowManager.removeView(antiTouchViewRight);
                MobclickAgent.onEvent(context.getApplicationContext(), "hideAnti");
            }
        } catch (Exception e) {
        }
    }


    private void showFloatMenu() {
        if (null == floatMenuParams) {
            floatMenuParams = new WindowManager.LayoutParams();
            // The menu spans the full width, and its height leaves out the status bar; bottom
            // gravity places it just under the bar.
            floatMenuParams.width = getScreenWidth();
            floatMenuParams.height = getScreenHeight() - getStatusHeight();
            floatMenuParams.gravity = Gravity.BOTTOM;
            floatMenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            floatMenuParams.format = PixelFormat.RGBA_8888;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                floatMenuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                floatMenuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }

        try {
            windowManager.addView(floatMenu, floatMenuParams);
            MobclickAgent.onEvent(context.getApplicationContext(), "showMenu");
        } catch (Exception e) {
        }
        // update runs even when addView threw, for example when the menu was already shown.
        floatMenu.update();
    }

    public void hideFloatMenu() {
        // init always creates floatMenu, so this test only matters if that field is cleared
        // elsewhere.
        if (null != floatMenu) {
            try {
                windowManager.removeView(floatMenu);
                MobclickAgent.onEvent(context.getApplicationContext(), "hideMenu");
            } catch (Exception e) {
            }
        }
    }

    public void hideFloatBall() {
        // Hiding the ball also removes the side overlays. removeView throws for views that are not
        // attached, and those failures are ignored.
        updateAntiTouchView(false, false);
        if (null != floatBall) {
            try {
                windowManager.removeView(floatBall);
                MobclickAgent.onEvent(context.getApplicationContext(), "hideBall");
            } catch (Exception e) {
            }
        }
    }

    private int getScreenWidth() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    private int getScreenHeight() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.y;
    }

    private int getStatusHeight() {
        try {
            // Reads the status bar height resource id by reflection on the platform's internal
            // dimen class. Any failure returns 0, which makes the menu fill the full screen
            // height.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = (int) field.get(obj);
            return context.getResources().getDimensionPixelSize(id);
        } catch (Exception ignored) {
        }
        return 0;
    }


    /**
     * Expects the ball to be showing: its getLayoutParams is null before it is attached, and
     * floatBallParams is null before the first showFloatBall.
     */
    public void setSize(int size) {
        floatBall.setSize(size);
        floatBall.getLayoutParams().width = FloatBall.width;
        floatBall.getLayoutParams().height = FloatBall.height;
        System.out.println(FloatBall.width);

        windowManager.updateViewLayout(floatBall, floatBallParams);
    }

    /**
     * Changes only the ball's alpha; percent runs 0 to 100.
     */
    public void setColor(int percent) {
        // percent 50 gives alpha 0.5.
        floatBall.setAlpha(percent * 1F / 100F);
    }
}
