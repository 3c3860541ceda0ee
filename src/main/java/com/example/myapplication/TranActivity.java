/*
 * Activity that closes itself as soon as it resumes, removing its task as well on API 21 and
 * later.
 */
package com.example.myapplication;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

public class TranActivity extends Activity {

    @Override
    public void onCreate(Bundle save, PersistableBundle persistableBundle) {
        super.onCreate(save, persistableBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finishAndRemoveTask exists only from API 21, so older versions fall back to finish().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
