/*
 * Builds a grid of app tiles from a list of ResolveInfo entries, six per row and at most five
 * rows. An entry with a null activityInfo becomes a tile that opens MoneyActivity; any other entry
 * launches its activity through an explicit ComponentName. A tap on a tile or on the blank area
 * hides the float menu and restores the float ball through the shared ViewManager instance, so
 * every path ends with the same pair of calls.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AppIconView extends LinearLayout {
    public AppIconView(Context context, List<ResolveInfo> allowPackages) {
        super(context);
        init(allowPackages);
    }

    /**
     * Runs only from the list constructor; the XML constructors never call it, so a view built
     * from layout attributes has no tiles.
     */
    private void init(List<ResolveInfo> allowPackages) {
        // 作用：空白处点击，隐藏点击菜单
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                  ViewManager.getInstance(getContext()).hideFloatMenu();  // 隐藏浮窗菜单
                  ViewManager.getInstance(getContext()).showFloatBall(false);
            }
        });

        PackageManager packageManager = getContext().getPackageManager();
        setOrientation(VERTICAL);

        // 获取 APP图标 添加的行数（每行 6 个）
        int size = allowPackages.size();
        // Rounds up to whole rows of six. For size 13: (12)/6+1 = 3 rows. For size 0, Java
        // division truncates -1/6 to 0, so one row of six blank placeholders is still built.
        int line = (size - 1) / 6 +1;

        // 设置弹性盒子属性
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 splits each row into six equal cells; the same params object is
        // passed for every cell.
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        // 行数
        if (line > 5) {
            // 最多展示 5行App
            Toast.makeText(
                    getContext(),
                    "最多展示5行App",
                    Toast.LENGTH_SHORT
            ).show();
        }
        // After the cap, entries from index 30 onward are never shown; the toast only warns about
        // it.
        line = Math.min(5, line);


        // The index runs across all rows and also counts placeholders, so it always equals
        // row*6+column.
        int index = 0;
        for (int i = 0;  i < line; i++) {
            // 每一行App图标，用 LinearLayout包裹 --- 实现弹性盒子效果
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(HORIZONTAL);
            for (int j = 0; j < 6; j++) {
                // 当前截至位置 < 图标总量，则展示图标
                    if (index < allowPackages.size()) {
                        // 使用 Layout装填实体化 app_icon的xml文件 --- 生成某个APP 的图标View
                        View app_icon = inflate(getContext(), R.layout.app_icon, null);

                          if (allowPackages.get(index).activityInfo == null) {
                              // 若无 activityInfo属性证明为打赏图标  --- 设置打赏请求，点击事件
                              ((TextView)app_icon.findViewById(R.id.app_name)).setText("点击打赏");
                              ((ImageView)app_icon.findViewById(R.id.app_icon)).setImageResource(R.drawable.memeda);
                          } else {
                              ((TextView)app_icon.findViewById(R.id.app_name)).setText(packageManager.getApplicationLabel(allowPackages.get(index).activityInfo.applicationInfo)); //设置APP图标的名称
                              ((ImageView)app_icon.findViewById(R.id.app_icon)).setImageDrawable(allowPackages.get(index).activityInfo.applicationInfo.loadIcon(packageManager));  //设置APP图标的图片
                          }
                          rowLayout.addView(app_icon,layoutParams);  //  在当前行添加 当前生成的APP 图标

                            // The listener needs an effectively final copy, because index keeps
                            // changing after the listener is created.
                            int finalIndex = index;
                            // 实现点击某个APP图标，跳转APP页面
                            app_icon.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 拿到APP图标数组中对应 索引下 app的信息
                                    ResolveInfo resolveInfo = allowPackages.get(finalIndex);
                                    if (resolveInfo.activityInfo == null) {
                                        // 打赏
                                        Intent intent = new Intent(getContext(), MoneyActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // The event is logged before the launch. A failed start is
                                        // reported rather than thrown, and the menu is still
                                        // hidden below.
                                        try {
                                            MobclickAgent.onEvent(getContext(),"goMoney");
                                            getContext().startActivity(intent);
                                        } catch (Exception e) {
                                            MobclickAgent.reportError(getContext(), e);
                                        }

                                        ViewManager.getInstance(getContext()).hideFloatMenu(); // 隐藏浮窗菜单
                                        ViewManager.getInstance(getContext()).showFloatBall(false);

                                        // Returning here skips the launch code, which reads
                                        // activityInfo and would fail on a null value.
                                        return;
                                    }
                                    String packageName = resolveInfo.activityInfo.packageName;  // 获取对应 目标APP 的 包名
                                    String name = resolveInfo.activityInfo.name;  // 获取对应 目标Activity 的 类名

                                    // An explicit component starts exactly the activity that was
                                    // resolved, rather than letting the system pick a match.
                                    ComponentName componentName = new ComponentName(packageName, name);

                                    Intent intent = new Intent();
                                    intent.setComponent(componentName);
                                    // As for the donate tile: the context need not be an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // 跳转目标APP页面 前，若当前上下文为 Activity 则先结束它
                                    Context context = getContext();
                                    // When the host is an Activity it is finished first, so the
                                    // launched app is not stacked on top of it.
                                    if (context instanceof Activity) ((Activity) context).finish();
                                    // A missing or non-exported activity makes the launch throw;
                                    // the error is reported and the menu is still hidden.
                                    try {
                                        getContext().startActivity(intent);
                                    } catch (Exception e) {
                                        MobclickAgent.reportError(getContext(), e);
                                    }

                                    ViewManager.getInstance(getContext()).hideFloatMenu();  // 隐藏浮窗菜单
                                    ViewManager.getInstance(getContext()).showFloatBall(false);
                                }
                            });
                    } else  {
                        // 空位用空白的 app_icon 占位
                        View view = inflate(getContext(), R.layout.app_icon, null);
                        rowLayout.addView(view, layoutParams);
                    }
                index++;
            }
            // Each row spans the full width, which gives the weighted cells their space.
            addView(rowLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Inflation from XML skips init, so no tiles or click handling are set up.
     */
    public AppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
