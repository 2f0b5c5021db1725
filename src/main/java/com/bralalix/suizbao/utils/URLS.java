package com.bralalix.suizbao.utils;

/**
 * 网络请求地址的静态变量
 */
public class URLS {

    //跟登录相关的请求地址
    public static String URL_LOGIN = "http://vms.example:7766/vms/sys_user!execute.action";

    //获取车辆设备列表
    public static String URL_DEVICE_LIST = "http://vms.example:7766/vms/sys_car!carBasicLocateList.action";

    //获取车辆设备实时定位信息
    public static String URL_LOCATION = "http://vms.example:7766/vms/get_last_gps!mapType.action";

    //获取历史轨迹
    public static String URL_HISTORY = "http://vms.example:7766/vms/get_gpsInfos!execute.action";

    //获取附近服务站点
    public static String URL_NEAR_POINTS = "http://vms.example:7766/vms/repairPoint!execute.action";

}
