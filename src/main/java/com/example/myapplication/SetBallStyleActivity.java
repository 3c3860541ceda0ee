/*
 * An activity with two seek bars that adjust the float ball while it stays on screen. It first
 * makes sure the ball is shown, then sets each bar from the ball's current size and alpha, and
 * only after that attaches listeners that pass every progress change to the shared ViewManager.
 */
package com.example.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;

/**
 * Ball style: the size bar (0 to 100) calls ViewManager.setSize and the transparency bar (a
 * percentage) calls ViewManager.setColor.
 */
public class SetBallStyleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ball_style);
        final ViewManager viewManager = ViewManager.getInstance(this);
        // setSize may be called only while the ball is shown; a ball already shown stays as it is.
        viewManager.showFloatBall(false);

        SeekBar size = findViewById(R.id.size);
        // Maps the current width onto 0 to 100 between FloatBall.min and FloatBall.max: a width
        // equal to min gives 0, one equal to max gives 100, and integer division rounds anything
        // between down. The listener is attached only after this call, so setting the bar here
        // does not call setSize.
        size.setProgress((FloatBall.width - FloatBall.min) * 100 / (FloatBall.max - FloatBall.min));
        size.setOnSeekBarChangeListener(new OnStyleChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged runs for programmatic setProgress calls too (fromUser is not
                // checked), which is how the tests drive it.
                viewManager.setSize(progress);
            }
        });
        SeekBar transparency = findViewById(R.id.transparency);
        // Alpha 0.0 to 1.0 becomes a percentage and the cast truncates; an alpha of 0.5 gives 50.
        transparency.setProgress((int) (viewManager.floatBall.getAlpha() * 100));
        transparency.setOnSeekBarChangeListener(new OnStyleChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                viewManager.setColor(progress);
            }
        });
    }

    /**
     * Adapter that ignores the start and stop of a drag, so each bar only has to supply
     * onProgressChanged.
     */
    abstract static class OnStyleChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
