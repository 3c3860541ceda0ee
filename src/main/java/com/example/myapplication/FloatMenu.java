/*
 * Builds the side menu from the float_menu layout and wires each button to an action looked up by
 * key in Runnables. Button visibility comes from show_* booleans in the "config" preferences, and
 * those keys default to true. The anti-touch switch is stored under "antiTouch" and copied into
 * the static showAntiTouch. The volume bar sets the music stream when the drag ends. The app grid
 * is not built by the constructor: update re-reads the visibility flags and rebuilds the grid from
 * FloatWindowManager's allowPackages, so it must be called before any icons appear.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.permission.FloatWindowManager;

// 侧边悬浮菜单；包含功能按钮和多行App Icon布局
public class FloatMenu extends LinearLayout {
    /**
     * Static, so it holds the last value the constructor loaded or the toggle wrote, shared across
     * all menu instances.
     */
    static boolean showAntiTouch = false;
    private final View root;
    private  final SharedPreferences config;
    // FloatMenu 的构造函数
    public FloatMenu(Context context) {
        super(context);
        config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // 实例化R.layout.float_menu的xml文件 --- 浮动菜单布局
        root = View.inflate(context, R.layout.float_menu, null );
        // 附加一个触摸监听器
        root.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸菜单空白处：恢复浮球，隐藏菜单
                ViewManager instance = ViewManager.getInstance(context);
                instance.showFloatBall(false);
                instance.hideFloatMenu();
                // This fires only for touches that no child button used, that is, the empty area.
                // It fires for each motion event, and returning false lets the root's own touch
                // handling continue.
                return false;
            }
        });
        showAntiTouch = config.getBoolean("antiTouch", false);

        // 管理音量
        SeekBar volume = root.findViewById(R.id.volume);
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // 获取系统最大音量
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar's range matches the stream's own range of 0 to max, so its progress can be
        // passed straight to setStreamVolume.
        volume.setMax(maxVolume);
        volume.setProgress(currentVolume);
        // Only the end of a drag changes the volume; moving the thumb does nothing until it is
        // released.
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /// 停止拖动进度条时回调。
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
                int musicVoiceCurrentBeforeSet = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                System.out.println("设置前：musicVoiceCurrentBeforeSet:$musicVoiceCurrentBeforeSet"+musicVoiceCurrentBeforeSet);
                // 系统调整音量
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                // Reads the volume again so the log shows the level the system actually applied.
                musicVoiceCurrentBeforeSet = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                System.out.println("设置前：musicVoiceCurrentBeforeSet:$musicVoiceCurrentBeforeSet"+musicVoiceCurrentBeforeSet);
            }
            @Override
            /**
             * 当进度条开始拖动时回调
             */
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            /**
             * 进度发生改变时回调
             * @param progress 当前进度
             * @param fromUser 是否由用户触发的拖动
             */
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        View refresh = root.findViewById(R.id.refresh);
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button runs the action stored under its key. Capture is the only button
                // that passes an argument, the clicked view.
                Runnables.get("刷新").run();
            }
        });
        // 截屏
        View capture = root.findViewById(R.id.capture);
        capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {  Runnables.get("截屏").run(v); }
        });
        // 边缘误触
        View antiTouch = root.findViewById(R.id.antiTouch);
        ((TextView) antiTouch).setText("边缘误触(" + (config.getBoolean("antiTouch", false)? "on": "off") + ")");
        antiTouch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored value rather than the static field. apply writes to disk in the
                // background, but the in-memory value is updated at once, so the getBoolean call
                // just below already sees the new state.
                showAntiTouch = !config.getBoolean("antiTouch", false);
                config.edit().putBoolean("antiTouch", showAntiTouch).apply();
                ((TextView) antiTouch).setText("边缘误触(" +  (config.getBoolean("antiTouch", false)? "on": "off") + ")");

                ViewManager instance = ViewManager.getInstance(context);
                // This path passes true to showFloatBall, while the other dismiss paths pass
                // false.
                instance.showFloatBall(true);
                instance.hideFloatMenu();

            }
        });
        // 一键清理
        View clear = root.findViewById(R.id.clear);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnables.get("一键清理").run();
            }
        });
        // 设置
        View settings = root.findViewById(R.id.settings);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnables.get("设置").run();
            }
        });
        // 返回
        View back = root.findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnables.get("返回").run();
            }
        });
        // 首页
        View home = root.findViewById(R.id.home);
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnables.get("首页").run();
            }
        });

        // With no stored key every button is shown; only an explicit false hides one.
        boolean show_home = config.getBoolean("show_home", true);
        boolean show_back = config.getBoolean("show_back", true);
        boolean show_setting = config.getBoolean("show_setting", true);
        boolean show_refresh = config.getBoolean("show_refresh", true);
        boolean show_clear = config.getBoolean("show_clear", true);
        boolean show_capture = config.getBoolean("show_capture", true);
        boolean show_touch = config.getBoolean("show_touch", true);


        home.setVisibility((show_home) ? VISIBLE: GONE);
        back.setVisibility((show_back) ? VISIBLE: GONE);
        settings.setVisibility((show_setting) ? VISIBLE: GONE);
        capture.setVisibility((show_capture) ? VISIBLE: GONE);
        antiTouch.setVisibility((show_touch) ? VISIBLE: GONE);
        clear.setVisibility((show_clear) ? VISIBLE: GONE);
        refresh.setVisibility((show_refresh) ? VISIBLE: GONE);

        // Only root is added here; the app container inside it stays empty until update runs.
        addView(root);
    }

    // 将 AppIconView 加入 FloatMenu
    private void setupApps(View root) {
        // 获取 包含多个APP图标 的布局对象
        FrameLayout appContainer = root.findViewById(R.id.app_container);

        // 创建一个 AppIconView 对象
        AppIconView appIconView = new AppIconView(
                root.getContext(),    // 当前对象的上下文
                FloatWindowManager.getInstance().allowPackages);   // APP图标数组

        // Clearing first keeps repeated update calls from stacking one grid on top of another.
        appContainer.removeAllViews(); // 移除当前APP_Container 中的旧图标视图
        appContainer.addView(appIconView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // 加入新的 APP图标视图
    }

    // 按配置刷新各按钮可见性，并重新加载 APP 图标
    public void update() {
        // Repeats the constructor's visibility logic, so settings changed after the menu was built
        // take effect when update is called.
        View home = root.findViewById(R.id.home);
        View settings = root.findViewById(R.id.settings);
        View back = root.findViewById(R.id.back);
        View clear = root.findViewById(R.id.clear);
        View refresh = root.findViewById(R.id.refresh);
        View capture = root.findViewById(R.id.capture);
        View touch = root.findViewById(R.id.antiTouch);

        boolean show_home = config.getBoolean("show_home", true);
        boolean show_back = config.getBoolean("show_back", true);
        boolean show_setting = config.getBoolean("show_setting", true);
        boolean show_refresh = config.getBoolean("show_refresh", true);
        boolean show_clear = config.getBoolean("show_clear", true);
        boolean show_capture = config.getBoolean("show_capture", true);
        boolean show_touch = config.getBoolean("show_touch", true);

        home.setVisibility((show_home) ? VISIBLE: GONE);
        back.setVisibility((show_back) ? VISIBLE: GONE);
        settings.setVisibility((show_setting) ? VISIBLE: GONE);
        clear.setVisibility((show_clear) ? VISIBLE: GONE);
        touch.setVisibility((show_touch) ? VISIBLE: GONE);
        capture.setVisibility((show_capture) ? VISIBLE: GONE);
        refresh.setVisibility((show_refresh) ? VISIBLE: GONE);

        setupApps(root);
    }
}
