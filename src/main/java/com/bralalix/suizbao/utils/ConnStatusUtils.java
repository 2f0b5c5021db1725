/*
 * Carries the broker connection status as a string extra on a broadcast and turns a received one
 * into display text for a TextView.
 */
package com.bralalix.suizbao.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bralalix.mqtt.IBrokerServer;

public class ConnStatusUtils {

    public static void sendBroadcastForConnStatus(Context context, IBrokerServer.ConnStatus connStatus){
        Intent intent = new Intent();
        intent.putExtra("connStatus",""+connStatus);
        intent.setAction("com.bralalix.activity.connStatus");
        context.sendBroadcast(intent);
    }

    /**
     * Matches the enum's string form as sent by sendBroadcastForConnStatus; any other value,
     * including a missing extra (null), shows the no-connection text.
     */
    public static void getConnStatus(Bundle bundle, TextView connect_state) {
        String connStatus = bundle.getString("connStatus");
        System.out.println("服务器链接状态:" + connStatus);
        if ("CONNECTING".equals(connStatus)) {
            connect_state.setText("正在连接中心服务器......");
        } else if ("CONNECTED".equals(connStatus)) {
            connect_state.setText("已成功连接到中心服务器");
        } else if ("FAILED".equals(connStatus)) {
            connect_state.setText("连接中心服务器失败");
        } else {
            connect_state.setText("当前和服务器无连接");
        }
    }
}
