/*
 * Validates raw coordinate strings and turns fence setting values from the server into Chinese
 * display text, or toggles one day in a seven-character repeat mask.
 */
package com.bralalix.suizbao.utils;

public class FormatTools {

    /**
     * 判断是否为有效的GPS信息
     * @param latitude 纬度
     * @param longitude 经度
     * @return 真为有效 反之则无效
     */
    public static boolean isEffective(String latitude,String longitude) {
        // Only the first character is tested, so "0.0" or "0.5" is rejected while "39.9" or "-0.5"
        // passes; both strings must be non-empty.
        if(!("0".equals(latitude.substring(0,1))) && !("0".equals(longitude.substring(0,1))) ){
            return true;
        }else{
            return false;
        }
    }

    /**
     *将1100、2140这样的时间值转换为11点00分、21点40分
     */
    public String FormatBegintime(String data){
        // Only four-character values are reformatted; anything else, and negative numbers, come
        // back unchanged.
        if(data.length()==4) {
            StringBuilder buffer = new StringBuilder();
            int time = Integer.parseInt(data);

            if (time >= 0) {
                // For "0930" the value is 930, so the leading zero is dropped to give "930分" and 点
                // goes after the first digit, giving "9点30分". "2140" gets 点 after two digits,
                // giving "21点40分".
                if (time < 1000) {
                    buffer.append(data.substring(1));
                    buffer.append("分");
                    buffer.insert(1, "点");
                } else {
                    buffer.append(time);
                    buffer.append("分");
                    buffer.insert(2, "点");
                }
                data = buffer.toString();
            }
        }
        return data;
    }

    /**
     * 返回值是以分钟为单位，要将其转换为小时和分钟
     * @param data 这个是以分钟为单位
     */
    public String FormatDuration(String data){
        String datas;
        // Empty, the unset marker and "0" all mean no duration; anything else must parse as an
        // integer or this throws.
        if("".equals(data) || Constant.FENCE_NO_SETTING.equals(data) || "0".equals(data)){
            datas = "未设置";
        }else{
            int dataint = Integer.parseInt(data);
            // Integer split into whole hours and leftover minutes: 90 gives 1小时30分钟, and 45 gives
            // 0小时45分钟.
            int hour = dataint/60;
            int minute = dataint%60;
            datas = hour+"小时"+minute+"分钟";
        }
        return datas;
    }

    /**
     *返回的repeat值是以7位长度的0,1组成的字符串
     * 即判断有哪几天是活动期
     */
    public String FormatRepeat(String data){
        String datas = "";
        if(data.length()==7){
            if(!"0000000".equals(data)){
                char[] repeat = data.toCharArray();
                // Index 0 is Monday through index 6 Sunday, so "1000001" yields "星期一 星期日". A
                // seven-character mask with no '1' that is not all zeros, such as "0000002",
                // yields an empty string.
                for(int i=0;i < repeat.length;i++){
                    if('1' == repeat[i]){
                        switch (i){
                            case 0:
                                datas += "星期一 ";
                                break;
                            case 1:
                                datas += "星期二 ";
                                break;
                            case 2:
                                datas += "星期三 ";
                                break;
                            case 3:
                                datas += "星期四 ";
                                break;
                            case 4:
                                datas += "星期五 ";
                                break;
                            case 5:
                                datas += "星期六 ";
                                break;
                            case 6:
                                datas += "星期日";
                                break;
                        }
                    }
                }
            }else{
                datas = "未设置";
            }
        }else{
            datas = "未设置";
        }
        return datas;
    }

    /**
     * 设置Repeat参数的值
     * @param repeat 一周七天的状态字符串
     * @param position 在哪里几天
     */
    public static String FormatRepeatValue(String repeat, int position) {
        String data = "";
        char[] repeats = repeat.toCharArray();
        // Flips the chosen day: "1000000" with position 1 gives "1100000". A character other than
        // '0' or '1' is left as it is, and position must lie inside the string.
        if('1' == repeats[position]){
            repeats[position] = '0';
        }else if('0' == repeats[position]){
            repeats[position] ='1';
        }
        for(int i=0;i<repeats.length;i++){
            data+=repeats[i];
        }
        return data;
    }

}
