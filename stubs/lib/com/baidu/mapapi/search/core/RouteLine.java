/* Stand-in for the Baidu map SDK's RouteLine: a route as a line of points from start to end. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {
    private final List<LatLng> points;

    protected RouteLine(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public LatLng getStartLocation() {
        return points.get(0);
    }

    public LatLng getTerminalLocation() {
        return points.get(points.size() - 1);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** Length in metres. */
    public int getDistance() {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            sum += DistanceUtil.getDistance(points.get(i - 1), points.get(i));
        }
        return (int) Math.round(sum);
    }
}
