/*
 * Stand-in for the Baidu map SDK's MapView: a plain ViewGroup with no rendering. Its children are,
 * in order, the map surface, the logo and the ZoomControls (plus the shown InfoWindow's view). A
 * long press hands the LatLng under the finger to the map's long-click listener, a tap on a marker
 * hands the marker to its marker-click listener, and the first layout calls the map-loaded
 * callback.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector gestures;
    private boolean loaded;
    private InfoWindow infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        addView(new ZoomControls(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return map.onTap(e.getX(), e.getY());
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This is empty here and so is onPause, whereas the SDK's MapView pauses and resumes its map
     * rendering in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            // the window stands above its point, centred on it
            View v = infoWindow.getView();
            Point p = map.getProjection().toScreenLocation(infoWindow.getPosition());
            int x = p.x - v.getMeasuredWidth() / 2;
            int y = p.y - v.getMeasuredHeight();
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
        if (!loaded) {
            loaded = true;
            map.onLoaded();
        }
    }

    void showInfoWindow(final InfoWindow window) {
        infoWindow = window;
        if (window.getListener() != null) {
            window.getView().setOnClickListener(v -> window.getListener().onInfoWindowClick());
        }
        addView(window.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeInfoWindow(InfoWindow window) {
        removeView(window.getView());
        infoWindow = null;
    }
}
