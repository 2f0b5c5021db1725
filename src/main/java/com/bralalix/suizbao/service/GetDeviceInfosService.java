/*
 * Keeps a broker push connection and relays between it and the rest of the app through broadcasts.
 * The inherited service delivers payloads to dataReceived, which forwards every message that does
 * not split into exactly two pipe-separated parts as the "baiduGPS" extra. Connection changes go
 * to setConnStatus, which both saves the status in shared preferences and broadcasts it. In the
 * other direction, onCreate registers MyReceiver, which reads a "tag" extra and subscribes or
 * unsubscribes topics on the inherited client. The receiver lives from onCreate until onDestroy.
 */
package com.bralalix.suizbao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bralalix.mqtt.IBrokerDataListener;
import com.bralalix.mqtt.IBrokerServer;
import com.bralalix.mqtt.android.service.BrokerPushService;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.SharedPreUtils;

/**
 * 接受服务器返回GPS信息的服务
 */

public class GetDeviceInfosService extends BrokerPushService implements IBrokerDataListener{

    private SharedPreUtils sharedPreUtils;
    private MyReceiver receiver;

    public void onCreate() {
        // Assigned before super.onCreate, since setConnStatus writes through this field and must
        // find it set.
        sharedPreUtils = new SharedPreUtils(this);
        super.onCreate();
        Log.d("service","onCreate");
        //这里注册了广播接收
        registerDataRecevice();
    }

    @Override
    public void setConnStatus(IBrokerServer.ConnStatus connStatus) {
        sharedPreUtils.setShareByKeyAndValue(Constant.CONN_STATE, "" + connStatus);
        Intent intent = new Intent();
        intent.putExtra("connStatus",""+connStatus);
        intent.setAction("com.bralalix.activity.connStatus");
        sendBroadcast(intent);
    }

    @Override
    public void dataReceived(String data) {
         // The pipe is escaped because split takes a regex. "a|b" gives two parts and is dropped,
         // while "a" or "a|b|c" is forwarded; "a|" counts as one part because split discards
         // trailing empty strings.
         String[] datas = data.split("\\|");
            // 以"|"分成两段的数据不转发
            if (datas.length!=2){
                System.out.println("轨迹信息:"+data);
                Intent sendintent = new Intent();
                sendintent.putExtra("baiduGPS",data);
                sendintent.setAction("com.bralalix.activity.GpsInfoService");
                sendintent.setPackage(getPackageName());
                sendBroadcast(sendintent);
            }
    }



    private void registerDataRecevice(){
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmai.service.unsubscribe");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver,filter);
        }
    }

    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        Log.d("service","onDestroy");

    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String tag = bundle.getString("tag");
            if ("ef".equals(tag)) {
                Log.d("ef","订阅报警");
                client.subscribe("gps/ef", 0);
            } else if ("gps".equals(tag)) {
                String ciDevid = bundle.getString("ciDevid");
                client.subscribe("gps/" + ciDevid, 0);
                Log.d("gps", "订阅成功-----" + ciDevid);
                Intent sendintent = new Intent();
                // Sent on the same action and extra as location payloads, so listeners receive the
                // literal "success" and must tell it apart from GPS data.
                sendintent.putExtra("baiduGPS","success");
                sendintent.setAction("com.bralalix.activity.GpsInfoService");
                sendintent.setPackage(getPackageName());
                sendBroadcast(sendintent);
            } else if ("cance_gps".equals(tag)) {
                String ciDevid = bundle.getString("ciDevid");
                client.unsubscribe("gps/" + ciDevid);
                Log.d("gps cancle", "取消订阅-----" + ciDevid);
            }
        }
    }
}
