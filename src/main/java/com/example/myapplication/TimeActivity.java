/*
 * Full-screen lock view that shows either the wallpaper image from the sdcard or, when that file
 * is missing, a large clock updated once a minute. It hides the float ball on create and shows it
 * again on destroy. Back is ignored, so the long press on the close view is how the screen is
 * dismissed.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeActivity extends Activity {
    private TextView time;
    private Handler handler;
    private SimpleDateFormat simpleDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        time = findViewById(R.id.time);

        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        boolean hasTips = config.getBoolean("hasTips", false);
        // The hint shows once: hasTips is saved to the shared config file right after the first
        // toast.
        if (!hasTips){
            Toast.makeText(this,"长按中间退出",Toast.LENGTH_SHORT).show();
            config.edit().putBoolean("hasTips",true).apply();
        }

        ViewManager.getInstance(this).hideFloatBall();

        findViewById(R.id.close).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                return false;
            }
        });

        File file = new File("/sdcard/float_eink_wall_paper.png");
        // With a wallpaper, onCreate returns here, so handler stays null and no clock updates are
        // scheduled; onDestroy checks for that.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/float_eink_wall_paper.png");
            ((ImageView) findViewById(R.id.bg)).setImageBitmap(bitmap);
            return;
        }

        time.setTypeface(Typeface.createFromAsset(getAssets(), "Digital-7.ttf"));

        handler = new Handler();
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        WindowManager windowManager = getWindow().getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        // Text size scales with display width, e.g. 720 px wide gives 120.
        time.setTextSize(width / 6);
        setTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewManager.getInstance(this).showFloatBall(false);
        if (handler != null) {
            // Drops the pending setTime post so the clock stops rescheduling after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {

    }


    /**
     * Updates the text and reposts itself to fire on the next whole minute: at second 45 the delay
     * is 15 s. A computed delay of 0 is turned into 60 so the post is never immediate.
     */
    public void setTime() {

        int second = new Date().getSeconds();
        int delay = 60 - second;
        delay = delay == 0 ? 60 : delay;
        time.setText(simpleDateFormat.format(new Date()));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTime();
            }
        }, delay * 1000);
    }
}
