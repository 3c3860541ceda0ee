/*
 * Stand-in for the device's image buffers under Robolectric; not Android's own code. Robolectric's
 * ImageReader images carry no pixel planes: this one gives an image its reader's mirrored frame
 * (ShadowMediaProjection) as plane 0.
 */
package com.example.stubs;

import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowMirroredImage extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject
    private Image image;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws ClassNotFoundException {
        ImageReader reader = ReflectionHelpers.callInstanceMethod(image, "getReader");
        ShadowMediaProjection.Frame frame = ShadowMediaProjection.frames.get(reader.getSurface());
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", false, image.getClass().getClassLoader());
        Object plane = ReflectionHelpers.callConstructor(planeClass,
                ClassParameter.from(image.getClass(), image),
                ClassParameter.from(int.class, frame.rowStride),
                ClassParameter.from(int.class, ShadowMediaProjection.PIXEL_STRIDE),
                ClassParameter.from(ByteBuffer.class, frame.pixels.duplicate()));
        // Always one plane, whatever numPlanes and hardwareBufferFormat request, where Android's
        // native code builds planes from the image's own buffer.
        Object planes = Array.newInstance(planeClass, 1);
        Array.set(planes, 0, plane);
        return planes;
    }
}
