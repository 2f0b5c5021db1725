/*
 * Checks, parses and converts Baidu map coordinates.
 */
package com.bralalix.suizbao.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class LocationUtils {
    /**
     * 判断经纬度是否符合要求
     */
    public static boolean latLngValidity(LatLng latLng) {
        boolean validity = false;
        if (latLng!=null){
            double latitude = latLng.latitude;
            double longtitude = latLng.longitude;
            // Accepts latitude of at least 20 and longitude of at least 80, so (39.9, 116.4)
            // passes and (0, 0) fails. Because the test is a negated less-than, a NaN component
            // also passes.
            if (!(latitude < 20.0) && !(longtitude < 80.0)){
                validity = true;
            }
        }
        return validity;
    }

    /**
     * 把经纬度的字符串转为LatLng类型
     * latitude 纬度   longitude 经度
     */
    public static LatLng stringToLatlng(String latitude,String longitude){
        LatLng latLng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
        return latLng;
    }

    /**
     * 将GPS设备采集的原始GPS坐标转换成百度坐标
     * @param sourceLatLng 原始GPS经纬度
     */
    public static LatLng gpsToBD(LatLng sourceLatLng){
        CoordinateConverter converter  = new CoordinateConverter();
        // Declares the input as raw GPS coordinates so the Baidu SDK's converter returns the point
        // in Baidu map coordinates.
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标
        converter.coord(sourceLatLng);
        LatLng desLatLng =  converter.convert();
        return desLatLng;
    }
}
