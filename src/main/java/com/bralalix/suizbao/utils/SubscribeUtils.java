/*
 * Sends requests to the push service: a broadcast that GetDeviceInfosService's receiver turns into
 * the "gps/ef" subscription, and a start request for the service.
 */
package com.bralalix.suizbao.utils;

import android.content.Context;
import android.content.Intent;

public class SubscribeUtils {
    /**
     * 订阅报警服务
     */
    public static void subscribeEf(Context context) {
        Intent intent = new Intent();
        intent.putExtra("tag","ef");
        intent.setAction("com.renmai.service.unsubscribe");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 开启推送服务
     */
    public static void startPushService(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bralalix.service.GETGPSINFOS_SERVICE");
        // Setting the package makes the service intent explicit, which Android 5.0 and later
        // require for startService.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
