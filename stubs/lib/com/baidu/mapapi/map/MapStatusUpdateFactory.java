/* Stand-in for the Baidu map SDK's MapStatusUpdateFactory. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate(map -> status);
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(map -> new MapStatus(null, map.getMapStatus().zoom + 1, Float.NaN));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(map -> new MapStatus(null, map.getMapStatus().zoom - 1, Float.NaN));
    }

    /** Centres the map on the bounds with the highest zoom that shows them in the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate(map -> {
            double dx = Math.abs(Projection.mercX(bounds.northeast.longitude)
                    - Projection.mercX(bounds.southwest.longitude)) * Projection.TILE;
            double dy = Math.abs(Projection.mercY(bounds.northeast.latitude)
                    - Projection.mercY(bounds.southwest.latitude)) * Projection.TILE;
            double scale = Math.min(map.viewWidth() / dx, map.viewHeight() / dy);
            float zoom = (float) (Math.log(scale) / Math.log(2));
            return new MapStatus(bounds.getCenter(), zoom, Float.NaN);
        });
    }
}
