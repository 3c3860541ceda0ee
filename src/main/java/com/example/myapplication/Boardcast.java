/*
 * Receives any broadcast it is registered for and, whatever the intent says, restores the float
 * ball and hides the menu through the shared ViewManager.
 */
package com.example.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 广播：收到后重置浮球并隐藏菜单
public class Boardcast  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ViewManager viewManager = ViewManager.getInstance(context);
        viewManager.showFloatBall(false);
        viewManager.hideFloatMenu();  // 隐藏 浮动菜单
    }
}
