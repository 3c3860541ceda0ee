/*
 * Full-screen activity that closes when its root view is tapped, ignores the back key, and calls
 * ViewManager.showFloatBall(false) when destroyed.
 */
package com.example.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoneyActivity extends Activity {
    private TextView time;
    private Handler handler;
    private SimpleDateFormat simpleDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        // A tap on the root view is the way out, since onBackPressed is overridden to do nothing.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether it comes from the tap or from the system.
        ViewManager.getInstance(this).showFloatBall(false);
    }

    @Override
    public void onBackPressed() {

    }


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
