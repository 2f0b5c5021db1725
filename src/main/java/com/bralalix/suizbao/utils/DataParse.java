/*
 * Turns JSON responses from the server into plain lists of strings for the screens. Every parser
 * follows the same path: a null or empty message yields the default, otherwise the object is
 * parsed, its "return" field is checked for success, and the records under an array are copied out
 * in a fixed order. Callers must know that order, since results are positional lists rather than
 * typed objects. A JSONException is printed and swallowed, so the caller gets whatever was
 * collected before the failure and cannot tell it from a complete result.
 */
package com.bralalix.suizbao.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**封装Json解析的工具类*/
@Deprecated
public class DataParse {

    /**
     *登入返回信息的判断
     */
    public  String login(String msg){
        String code;
        // The empty-string test comes first and "".equals(null) is false, so a null message is not
        // dereferenced and falls into the else branch with code "1".
        if(!"".equals(msg) && msg!=null) {
            try {
                JSONObject events = new JSONObject(msg);
                // Returns whatever string the server put under "return"; a missing key throws and
                // is mapped to "1" below.
                code = events.getString("return");
            } catch (JSONException e) {
                e.printStackTrace();
                //解析异常
                code="1";
            }
        }else{
            //网络请求异常
            code="1";
        }
        return code;
    }

    /**
     * 获取用户名下的车辆设备号和对应的车牌号，主要用户查看历史轨迹报数那时。
     * @param msg 需要解析的字符串
     * @param data 需要解析对象的关键字
     * @param field 需要得到某个字段所对应的关键字
     * @return 存放设备id和名字的列表
     */
    public ArrayList<String> getUserCarInfos(String msg,String data,String field){

        ArrayList<String> ordersData = new ArrayList<String>();
        if(!"".equals(msg) && msg!=null) {
            try {
                JSONObject events = new JSONObject(msg);
                String code = events.getString("return");
                // Only a code of exactly "0" passes. "0".endsWith(code) also holds for "", but
                // "1".endsWith("") is true too, so the first clause rejects the empty code, and
                // "1" fails the second clause.
                if (!"1".endsWith(code) && "0".endsWith(code)){
                    // The array key and the id field are chosen by the caller; the plate always
                    // comes from "ciPlate".
                    JSONArray jsons = events.getJSONArray(data);
                    for (int x = 0; x < jsons.length(); x++) {
                        JSONObject jsonObject2 = jsons.getJSONObject(x);
                        String device_id = jsonObject2.getString(field);
                        String device_name = jsonObject2.getString("ciPlate");
                        // Each entry is one string "id,plate", so readers split on the comma; a
                        // comma inside either value would shift the split.
                        String data1 = device_id +","+device_name;
                        ordersData.add(data1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty when the message is empty, the code is not "0", or the first record fails to
        // parse.
        return ordersData;
    }

    /**
     * 返回最新的定位地点
     */
    public ArrayList<String> getNewestLocationInfos(String msg){
        ArrayList<String> ordersData = new ArrayList<String>();
        if(!"".equals(msg) && msg!=null) {
            try {
                JSONObject events = new JSONObject(msg);
                String code = events.getString("return");
                if (!"1".endsWith(code) && "0".endsWith(code)){
                    JSONArray jsons = events.getJSONArray("data");
                    for (int x = 0; x < jsons.length(); x++) {
                        JSONObject jsonObject2 = jsons.getJSONObject(x);
                        String latitude = jsonObject2.getString("latitude");
                        String longitude = jsonObject2.getString("longitude");
                        // Coordinates are flattened: record k puts its latitude at index 2k and
                        // its longitude at 2k+1. Both reads happen before either add, so the size
                        // is always even.
                        ordersData.add(latitude);
                        ordersData.add(longitude);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  ordersData ;
    }

    /**
     * 获取这段时间内的历史轨迹数据
     * @return 装有各个经纬度的集合。
     * 1.返回的地点参数
     * (1)经度   gpsLongitde
     * (2)纬度   gpsLatitude
     */
    public ArrayList<String[]> getHistoryTrajectoryData(String msg){
        ArrayList<String[]> ordersData = new ArrayList<String[]>();
        if(!"".equals(msg) && msg!=null) {
            try {
                JSONObject events = new JSONObject(msg);
                String code = events.getString("return");
                if (!"1".endsWith(code) && "0".endsWith(code)) {
                    JSONArray jsons = events.getJSONArray("data");
                    for (int x = 0; x < jsons.length(); x++) {
                        JSONObject jsonObject2 = jsons.getJSONObject(x);
                        String latitude = jsonObject2.getString("gpsLatitude");
                        // The longitude key is matched with the spelling "gpsLongitde".
                        String longitude = jsonObject2.getString("gpsLongitde");
                        //设备GPS有可能去除在0.0坐标上，就用来去除这些数据。
                        if (FormatTools.isEffective(latitude,longitude)){
                            // Each kept point is a two-element array, latitude first; points
                            // failing isEffective are skipped without ending the loop.
                            String[] data2 = {latitude,longitude};
                            ordersData.add(data2);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  ordersData ;
    }

    /**
     *从网络上返回电子围栏的数据
     */
    public ArrayList<ArrayList<String>> getFenceSettingFromNetwork(String msg){
        // The outer list holds one inner list per fence record, in array order.
        ArrayList<ArrayList<String>> ordersData = new ArrayList<ArrayList<String>>();
        if(!"".equals(msg) && msg!=null) {
            try {
                JSONObject events = new JSONObject(msg);
                String code = events.getString("return");
                if (!"1".endsWith(code) && "0".endsWith(code)){
                    JSONArray jsons = events.getJSONArray("data");
                    for (int x = 0; x < jsons.length(); x++) {
                        // A new list per record, so each fence's values stay separate in the outer
                        // list.
                        ArrayList<String> datas = new ArrayList<String>();
                        JSONObject jsonObject2 = jsons.getJSONObject(x);
                        String efType = jsonObject2.getString("efType");
                        String efEnable = jsonObject2.getString("efEnable");
                        String efOrder = jsonObject2.getString("efOrder");
                        String efStartime = jsonObject2.getString("efStartime");
                        String efDuration = jsonObject2.getString("efDuration");
                        String efRepeat = jsonObject2.getString("efRepeat");
                        String efPoLng = jsonObject2.getString("efPoLng");
                        String efPoLat = jsonObject2.getString("efPoLat");
                        String efPsLng = jsonObject2.getString("efPsLng");
                        String efPsLat = jsonObject2.getString("efPsLat");
                        String efRadius = jsonObject2.getString("efRadius");
                        String efDeviceId = jsonObject2.getString("efDeviceId");
                        // Positional layout of each inner list: 0 efType, 1 efEnable, 2 efOrder, 3
                        // efStartime, 4 efDuration, 5 efRepeat, 6 efPoLng, 7 efPoLat, 8 efPsLng, 9
                        // efPsLat, 10 efRadius, 11 efDeviceId.
                        datas.add(efType);
                        datas.add(efEnable);
                        datas.add(efOrder);
                        datas.add(efStartime);
                        datas.add(efDuration);
                        datas.add(efRepeat);
                        datas.add(efPoLng);
                        datas.add(efPoLat);
                        datas.add(efPsLng);
                        datas.add(efPsLat);
                        datas.add(efRadius);
                        datas.add(efDeviceId);
                        ordersData.add(datas);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  ordersData ;
    }

    public ArrayList<String> getDeviceInfos(String msg){
        ArrayList<String> ordersData = new ArrayList<String>();
        if(!"".equals(msg) && msg!=null) {
            try {
                JSONObject events = new JSONObject(msg);
                String code = events.getString("return");
                if (!"1".endsWith(code) && "0".endsWith(code)){
                    JSONArray jsons = events.getJSONArray("data");
                    for (int x = 0; x < jsons.length(); x++) {
                        JSONObject jsonObject2 = jsons.getJSONObject(x);
                        String marker = jsonObject2.getString("marker");
                        String gpsTime = jsonObject2.getString("gpsTime");
                        String latitude = jsonObject2.getString("latitude");
                        String longitude = jsonObject2.getString("longitude");
                        String speed = jsonObject2.getString("speed");
                        String direction = jsonObject2.getString("direction");
                        String status = jsonObject2.getString("status");
                        String devSignal = jsonObject2.getString("devSignal");
                        // Eight values per record are appended to one flat list, so record k
                        // occupies indices 8k to 8k+7 in the order marker, gpsTime, latitude,
                        // longitude, speed, direction, status, devSignal. A record that throws
                        // mid-read adds nothing, since all reads come before the adds.
                        ordersData.add(marker);
                        ordersData.add(gpsTime);
                        ordersData.add(latitude);
                        ordersData.add(longitude);
                        ordersData.add(speed);
                        ordersData.add(direction);
                        ordersData.add(status);
                        ordersData.add(devSignal);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  ordersData;
    }


}
