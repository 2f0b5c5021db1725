/*
 * Sizes views as a fraction of the screen, in pixels. The constructor reads the default display's
 * width and height once, and each adapter method sets one dimension of a view to that size divided
 * by i and reapplies the layout params.
 */
package com.bralalix.suizbao.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 屏幕适配器
 */

public class ScreenAdapter {
    private int screenWidth;
    private int screenHeight;
    public ScreenAdapter(Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Stored at construction; a later rotation or display change is not reflected until a new
        // instance is made.
        screenHeight = dm.heightPixels;
    }

    // 适配RelativeLayout的子布局的高度
    public void adapterHForRelativeLayout(View view, int i) {
        // The view's layout params must be RelativeLayout.LayoutParams, meaning its parent is a
        // RelativeLayout, or the cast throws ClassCastException. The integer division truncates,
        // so 1920 with i = 7 gives 274, and i = 0 throws ArithmeticException.
        RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        // 设置组件的高度
        v_layoutParams.height = screenHeight / i;
        view.setLayoutParams(v_layoutParams);
    }

    // 适配RelativeLayout的子布局的宽度
    public void adapterWForRelativeLayout(View view, int i) {
        RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        // 设置组件的宽度
        v_layoutParams.width = screenWidth / i;
        view.setLayoutParams(v_layoutParams);
    }

    // 适配LinearLayout的子布局的高度
    public void adapterHForLinearLayout(View view, int i) {

        // Same rules, but with LinearLayout.LayoutParams for views inside a LinearLayout.
        LinearLayout.LayoutParams v_layoutParams = (LinearLayout.LayoutParams) view
                .getLayoutParams();
        // 设置组件的高度
        v_layoutParams.height = screenHeight / i;
        view.setLayoutParams(v_layoutParams);
    }

    // 适配LinearLayout的子布局的宽度
    public void adapterWForLinearLayout(View view, int i) {
        LinearLayout.LayoutParams v_layoutParams = (LinearLayout.LayoutParams) view
                .getLayoutParams();
        // 设置组件的宽度
        v_layoutParams.width = screenWidth / i;
        view.setLayoutParams(v_layoutParams);
    }
}
