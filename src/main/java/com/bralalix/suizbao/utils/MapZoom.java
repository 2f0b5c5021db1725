/*
 * Counts how many times one scale doubles another, as a fractional level.
 */
package com.bralalix.suizbao.utils;

public class MapZoom {

    /**
     * 可根据百度地图的经纬度放大率的计算方法。
     * SacleRation 2 ^ n
     * @return 返回经纬度比例因子
     * */
    public static double getZoomValue(double Sacleration,double substract) {

        double Default = 0;
        // Halves at most ten times. With 10 and 2, 10 becomes 5, then 2.5, and then (2.5−2)/2 is
        // added, giving 2.25.
        for (int i = 0; i < 10; i++) {
            if (Sacleration >= (substract * 2))
            {
                Sacleration = (Sacleration / 2);
                Default = Default + 1;
            }
            else
            {
                Default = Default + ((Sacleration - substract) / substract);
                break;
            }
        }
        return Default;
    }
}
