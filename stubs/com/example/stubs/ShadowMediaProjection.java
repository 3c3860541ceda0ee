/*
 * Stand-in for the device's screen under Robolectric; not Android's own code. A projection's
 * virtual display mirrors the screen into the surface it is given: the frame is a plain one that
 * this stand-in fills (see screenPixel), laid out as RGBA_8888 with each row padded by eight
 * pixels, as real devices pad them; a screen that is off sends none. ShadowMirroredImage hands
 * it to the ImageReader's images.
 */
package com.example.stubs;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {

    static final int PIXEL_STRIDE = 4;
    static final int ROW_PADDING_PIXELS = 8;

    /** The frame each mirrored surface last received. */
    static final Map<Surface, Frame> frames = Collections.synchronizedMap(new WeakHashMap<Surface, Frame>());

    static final class Frame {
        final int rowStride;
        final ByteBuffer pixels;

        Frame(int width, int height) {
            rowStride = (width + ROW_PADDING_PIXELS) * PIXEL_STRIDE;
            pixels = ByteBuffer.allocateDirect(rowStride * height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width + ROW_PADDING_PIXELS; x++) {
                    // The padding is white, so a copy that keeps it shows a stripe.
                    int color = x < width ? screenPixel(x, y) : 0xFFFFFFFF;
                    pixels.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
                }
            }
            pixels.rewind();
        }
    }

    /**
     * The screen's colour at (x, y), opaque: red and blue follow x, green follows y. Red equals
     * blue because Robolectric's legacy Bitmap reads buffers in another channel order than devices.
     */
    public static int screenPixel(int x, int y) {
        return 0xFF000000 | (x % 256) << 16 | (y % 256) << 8 | x % 256;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        DisplayManager displayManager = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        // Unlike Android, where the display tied to a projection keeps sending frames as the
        // screen changes, this stub makes a plain DisplayManager display and sends at most one
        // fixed frame, at creation.
        VirtualDisplay display = displayManager.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        frames.put(surface, new Frame(width, height));
        // While the screen is on, queues one buffer on the surface: the reader then has an image to
        // acquire. A screen that is off sends none.
        if (displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_ON) {
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
        return display;
    }

    /** The stand-in holds no system session, so stopping has nothing more to end. */
    @Implementation
    protected void stop() {
    }
}
