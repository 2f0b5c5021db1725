/*
 * Empty Binder subclass; the push service's onBind returns a field of this type.
 */
package com.bralalix.mqtt.android.service;

import android.os.Binder;

public class BrokerPushBinder extends Binder {
}
