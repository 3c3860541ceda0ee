/*
 * Drives the screen capture flow from the capture action to the saved file. Each test starts
 * CaptureActivity through the capture runnable and catches the consent request it sends, then
 * answers that request with a chosen result. The screen's pixels come from ShadowMediaProjection,
 * so the test can rebuild the expected image.
 */
package com.example.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.view.Display;

import com.example.stubs.ShadowMediaProjection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "电纸书悬浮球截图");
    private Intent request;

    @Before
    public void setUp() {
        AppState.reset();
    }

    /** The capture action starts CaptureActivity, which asks the system for screen capture. */
    private CaptureActivity startCapture() {
        Application app = RuntimeEnvironment.getApplication();
        ViewManager.getInstance(app);
        // Runs the capture action directly, bypassing the ball gestures, and expects it to start
        // CaptureActivity.
        Runnables.get(Runnables.KEY_CAPTURE).run();
        Intent started = shadowOf(app).getNextStartedActivity();
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // Keeps the consent request so that each test can answer it. It goes to the system UI
        // package, as the screen-capture consent intent does.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.systemui", request.getComponent().getPackageName());
        return activity;
    }

    @Test
    public void grantedCaptureSavesTheScreenAsPng() throws Exception {
        CaptureActivity activity = startCapture();
        // A granted result makes the stub's virtual display queue one frame for the activity to
        // save.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d+\\.png"));
        BufferedImage png = ImageIO.read(files[0]);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(width, png.getWidth());
        assertEquals(height, png.getHeight());
        // Row-major order: index i is pixel (i % width, i / width). With a width of 480, index 481
        // is (1, 1).
        int[] expected = new int[width * height];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = ShadowMediaProjection.screenPixel(i % width, i / width);
        }
        // Comparing every pixel catches a copy that ignores the row stride: the stub pads each row
        // with eight white pixels, so such a copy would shift the rows and show a stripe.
        assertArrayEquals(expected, png.getRGB(0, 0, width, height, null, 0, width));
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureWithNoFrameFailsWritesNothingAndReleasesTheDisplay() {
        CaptureActivity activity = startCapture();
        // With the default display off, the stub queues no buffer, so the reader has no image to
        // acquire.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setState(Display.STATE_OFF);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());

        assertEquals("截图失败，image==null", ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists() && folder.list().length > 0);
        // Only the default display remains, which shows that the virtual display was released
        // after the failure.
        assertEquals(1, activity.getSystemService(DisplayManager.class).getDisplays().length);
    }

    @Test
    public void refusedCaptureClosesAndWritesNothing() {
        CaptureActivity activity = startCapture();
        // A refused capture returns no data intent at all.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertFalse(folder.exists() && folder.list().length > 0);
    }
}
