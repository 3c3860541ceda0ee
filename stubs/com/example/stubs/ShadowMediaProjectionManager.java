/*
 * Stand-in for the system's screen capture service under Robolectric; not Android's own code.
 * When the user granted capture (RESULT_OK) it hands out a projection, handled by
 * ShadowMediaProjection; otherwise none.
 */
package com.example.stubs;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        // Android needs a projection token inside the intent; this stub ignores the intent's
        // contents.
        return Shadow.newInstanceOf(MediaProjection.class);
    }
}
