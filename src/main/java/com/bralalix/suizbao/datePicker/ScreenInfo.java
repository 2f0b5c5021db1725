/*
 * Reads the activity's default display metrics once, in the constructor, and keeps only the height
 * in pixels.
 */
package com.bralalix.suizbao.datePicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕的尺寸
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
	}

	/**
	 * @return 屏幕高度，单位 px
	 */
	public int getHeight() {
		return height;
	}
}
