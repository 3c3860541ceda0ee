/*
 * Starts a background thread that checks every five seconds for a device id. Once the id is not
 * empty, it signs the analytics profile in with that id and the thread ends.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

// 等到设备 ID 可用后，用它登录友盟统计账号
public class LogUtils {

    static boolean isLogin;
    /**
     * isRun is set inside the thread and cleared when the thread ends; while it is set, login does
     * not start another thread.
     */
    static boolean isRun;
    public static void login(Context context) {
        if (!isRun) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isRun = true;
                    while (true) {
                        // Sleeps before each check, so the first attempt happens five seconds
                        // after login is called.
                        SystemClock.sleep(5 * 1000);
                        String deviceId = DeviceConfig.getDeviceId(context);
                        if (!TextUtils.isEmpty(deviceId)) {
                            // isLogin stays set for the whole process, so a later login call never
                            // signs in a second time.
                            if (!isLogin) {
                                MobclickAgent.onProfileSignIn(deviceId);
                                isLogin = true;
                            }
                            break;
                        }
                    }
                    isRun = false;
                }
            }).start();
        }
    }
}
