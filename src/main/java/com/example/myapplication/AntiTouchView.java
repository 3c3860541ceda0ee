/*
 * Turns this layout into a clickable overlay that swallows taps. showTips paints it black, adds a
 * centered white label, and three seconds later makes the background transparent and removes every
 * child, so the view stays but shows nothing.
 */
package com.example.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 边缘防误触；拦截点击事件
 */
public class AntiTouchView extends LinearLayout {
    private TextView textView;

    /**
     * The label is built here but not attached; showTips attaches it and the delayed task detaches
     * it.
     */
    public AntiTouchView(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setText("提示：防误触区域，3s后隐藏");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // 消费点击事件，不向下层传递
        setClickable(true);
    }

    public AntiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AntiTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showTips() {
        setBackgroundColor(Color.BLACK);
        try {
            // If the label is still attached from an earlier call, addView throws because the
            // child already has a parent, and the empty catch ignores that.
            addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }catch (Exception exception) {
        }

        // The task is posted through the label, but it acts on this layout: it clears the
        // background and removes all children, the label included.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(Color.TRANSPARENT);
                try {
                    removeAllViews();
                } catch (Exception exception) {

                }
            }
        }, 3 * 1000);
    }
}
