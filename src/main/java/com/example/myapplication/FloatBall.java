/*
 * Image view that shows the float ball drawable. The ball's size lives in static fields that every
 * instance and any caller share, and setSize rewrites them from a percentage.
 */
package com.example.myapplication;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

// 自定义 View  --- FloatBall ；显示浮球图标
@SuppressWarnings("AppCompatCustomView")
public class FloatBall extends ImageView {

    private boolean isDrag;
    private Paint ballPaint;
    private Paint textPaint;

    /**
     * Only this constructor sets the ball image; the XML constructors leave the drawable to the
     * layout.
     */
    public FloatBall(Context context) {
        super(context);
        setImageResource(R.drawable.circle);
    }

    public FloatBall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These fields are static, so changing the size of one ball changes the value every other
     * reader sees.
     */
    public static int height = 90;
    public static int width = 90;
    public static int max = 300;
    public static int min = 10;
    // size 为 0~100 的百分比，映射到 10~300 的尺寸
    public void setSize(int size) {
        // Maps the percentage linearly onto min..max. For size 50: 0.5*(300-10)+10 = 155. Values
        // outside 0..100 go past those bounds.
        width = (int) (size * 1.0f / 100 * (max - min) + min);
        height = width;
    }
}
