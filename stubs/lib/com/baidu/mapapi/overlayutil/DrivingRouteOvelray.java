/*
 * Stand-in for the Baidu map SDK's overlayutil DrivingRouteOvelray (spelled as the app spells it):
 * draws a driving route as its line with a start and an end marker.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOvelray extends OverlayManager {
    private DrivingRouteLine route;

    public DrivingRouteOvelray(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (route == null) {
            return options;
        }
        options.add(new PolylineOptions().points(route.getPoints()).color(0xAA3A5FCD).width(10));
        options.add(new MarkerOptions().position(route.getStartLocation()).icon(getStartMarker()));
        options.add(new MarkerOptions().position(route.getTerminalLocation()).icon(getTerminalMarker()));
        return options;
    }

    /** The start icon; null leaves the marker without one. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** The end icon; null leaves the marker without one. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** A tap on one of this route's markers is taken as handled. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }
}
