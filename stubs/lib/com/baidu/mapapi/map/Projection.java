/*
 * Stand-in for the Baidu map SDK's Projection: screen pixels to and from LatLng by Web Mercator
 * with 256-px tiles, the view's centre showing the map's target at its zoom level.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    static final double TILE = 256;

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus s = map.getMapStatus();
        double size = worldSize(s.zoom);
        double x = (mercX(latLng.longitude) - mercX(s.target.longitude)) * size + map.viewWidth() / 2.0;
        double y = (mercY(latLng.latitude) - mercY(s.target.latitude)) * size + map.viewHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    LatLng at(double x, double y) {
        MapStatus s = map.getMapStatus();
        double size = worldSize(s.zoom);
        double wx = mercX(s.target.longitude) + (x - map.viewWidth() / 2.0) / size;
        double wy = mercY(s.target.latitude) + (y - map.viewHeight() / 2.0) / size;
        double lon = wx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lon);
    }

    private static double worldSize(float zoom) {
        return TILE * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double mercX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
