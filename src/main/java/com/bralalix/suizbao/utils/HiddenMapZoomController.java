/*
 * Scans the MapView's direct children for the first ZoomControls and sets it to GONE.
 */
package com.bralalix.suizbao.utils;

import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;

/**
 * 隐藏百度地图自带的缩放控件
 */
public class HiddenMapZoomController {

	/**
	 * 找到 MapView 里的第一个 ZoomControls 并隐藏
	 */
	public void hiddenZoomController(MapView mMapView) {
		int count = mMapView.getChildCount();
		View zoom = null;
		// Only direct children are searched; nested views are not.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}
}
