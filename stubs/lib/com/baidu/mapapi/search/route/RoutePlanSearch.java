/*
 * Stand-in for the Baidu map SDK's RoutePlanSearch: a driving search answers on the main thread
 * with one route line straight from the start node to the end node, or RESULT_NOT_FOUND when a
 * node or its location is missing. After destroy() no answer reaches the listener.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = plan(option);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static DrivingRouteResult plan(DrivingRoutePlanOption option) {
        LatLng start = option == null || option.from == null ? null : option.from.getLocation();
        LatLng end = option == null || option.to == null ? null : option.to.getLocation();
        if (start == null || end == null) {
            return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        lines.add(new DrivingRouteLine(Arrays.asList(start, end)));
        return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
    }
}
