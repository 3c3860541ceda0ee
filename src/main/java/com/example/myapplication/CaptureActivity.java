/*
 * Takes a single screenshot. onCreate records the screen size and density, makes an ImageReader of
 * that size and asks for screen-capture permission. When permission is granted, the result mirrors
 * the display onto a virtual display that feeds the reader. startCapture then waits, turns one
 * frame into a Bitmap and writes it as a timestamp-named PNG, and the projection and reader are
 * released after that. The activity removes its task as soon as any result comes back.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

// 截图 Activity：申请录屏权限后截取当前屏幕并保存为 PNG
public class CaptureActivity extends Activity {

    // 系统的媒体管理
    private MediaProjectionManager mediaProjectionManager;

    // 截屏用的虚拟显示屏
    private VirtualDisplay mVirtualDisplay;
    /**
     * The width and height are read once in onCreate. Both the reader and the virtual display use
     * them, so each frame matches the reader's buffer size.
     */
    private int mScreenDensity;  // 密度
    private int mWindowWidth;    // 手机屏幕宽度
    private int mWindowHeight;   // 手机屏幕高度

    // 获取系统媒体的请求码
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    // 接收虚拟显示屏输出的图像
    private ImageReader mImageReader;

    private File mImagePath;  // 截图地址
    private Bitmap mBitmap;    // 创建的 bitmap

    private String mImageName;   // 截图名字

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
         // 获取截图目标的地址对象
        mImagePath = new File(Environment.getExternalStorageDirectory().getPath()+"/电纸书悬浮球截图/");
        // 获取屏幕的宽高
        mWindowWidth = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        mWindowHeight = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        // 设置高宽和像素格式
        mImageReader = ImageReader.newInstance(mWindowWidth, mWindowHeight, PixelFormat.RGBA_8888, 2);

        // 获取密度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        mScreenDensity = displayMetrics.densityDpi;

        // 请求录屏权限
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        // The outcome arrives in onActivityResult under the same request code; nothing is captured
        // before then.
        startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // finishAndRemoveTask runs before any check, so the activity closes even if the request
        // was denied. Any result code other than RESULT_OK stops here.
        super.onActivityResult(requestCode, resultCode, data);
        // 关闭当前Activity的任务栈
        finishAndRemoveTask();

        // 判断请求码
        if (requestCode != REQUEST_MEDIA_PROJECTION) return;
        // 判断结果码
        if (resultCode != RESULT_OK) return;
        // 判断获取的意图
        if (data == null) return;

        // The granted result and intent are turned into the projection token; a null token ends
        // the capture quietly.
        MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) return;
        // Auto-mirror copies the main display's content, and every frame is drawn into the
        // reader's surface.
        mVirtualDisplay = mediaProjection.createVirtualDisplay(
                "ScreenCapture",
                mWindowWidth,
                mWindowHeight,
                mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,  // 镜像主屏内容到这个虚拟的display
                mImageReader.getSurface(), null, null);

            // Capture runs synchronously on the main thread, including its half-second sleep. The
            // projection is stopped and the reader closed only after the frame has been read and
            // saved, so each launch yields at most one shot.
            startCapture();
            mediaProjection.stop();
            mImageReader.close();
    }

    // 开始截图
    private void startCapture() {
        // 获取当前时间戳
        long currentTimeMillis = System.currentTimeMillis();
        // 填充图片名
        mImageName = currentTimeMillis + ".png";

        // 等待半秒，再读取画面
        SystemClock.sleep(500);
        // 获取图片
        Image image = mImageReader.acquireLatestImage();
        // 判断获取的image 是否是 null
        if (image == null) {
             // A null image means no frame reached the reader during the wait; only the virtual
             // display is released here, not the file path.
             Log.e("TAG", "image is null.");
             MobclickAgent.onEvent(getApplicationContext(),"captureFailedForImage=null");
             Toast.makeText(getApplicationContext(), "截图失败，image==null",Toast.LENGTH_SHORT).show();
             stopScreenCapture();
            return;
        }
        // 拿到图片的宽高
        int width = image.getWidth();
        int height = image.getHeight();
        // 图片信息的提取
        final Image.Plane[] planes =  image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows can hold padding bytes past the visible pixels. For example, width 1080,
        // pixelStride 4 and rowStride 4352 give 4352 - 4320 = 32 padding bytes.
        int rowPadding = rowStride - pixelStride * width;

        // 根据图片的 宽高创建bitmap
        mBitmap = Bitmap.createBitmap(width+rowPadding/pixelStride, height, Bitmap.Config.ARGB_8888);
        mBitmap.copyPixelsFromBuffer(buffer);
        // Crops away the padding columns, leaving the true 1080-wide image.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height);
        // Closing the image gives its buffer back to the reader; the pixels now live in mBitmap.
        image.close();

        // 释放虚拟显示屏
        stopScreenCapture();
        // 保存到指定目录
        saveToFile();
    }

    // 如果虚拟显示屏不为空；释放并置空
    private void stopScreenCapture() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }

    // 开始对其进行保存
    private void saveToFile() {
        try {
            // 判断 图片路径是否存在
            if (!mImagePath.exists()) mImagePath.mkdirs();

            File imageFile = new File(mImagePath, mImageName);
            // Names come from the current millisecond, so the file is normally new.
            if (!imageFile.exists()) {
                Log.d("TAG", "file create success ");
                imageFile.createNewFile();
            }
            // 保存到地址
            FileOutputStream out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.d("TAG", "file save success ");

            Toast.makeText(getApplicationContext(),"截图成功",Toast.LENGTH_SHORT).show();
             MobclickAgent.onEvent(getApplicationContext(),"captureSuccess");

        } catch (IOException e) {
            // Only IOException is caught here; the failure is logged, counted and shown to the
            // user as a toast.
            Log.e("TAG", e.toString());
            MobclickAgent.onEvent(getApplicationContext(),"captureFailed");
            Toast.makeText(getApplicationContext(),"截图失败",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
