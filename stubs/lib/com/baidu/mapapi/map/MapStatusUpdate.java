/* Stand-in for the Baidu map SDK's MapStatusUpdate: a change worked out from the map's state. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    interface Change {
        /** The new status; parts left empty keep the map's current values. */
        MapStatus apply(BaiduMap map);
    }

    private final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }

    MapStatus apply(BaiduMap map) {
        return change.apply(map);
    }
}
