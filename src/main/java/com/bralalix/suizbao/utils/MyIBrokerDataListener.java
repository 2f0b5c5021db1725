/*
 * A listener whose two broker callbacks do nothing, usable as a base that overrides only the
 * callback it needs.
 */
package com.bralalix.suizbao.utils;

import com.bralalix.mqtt.IBrokerDataListener;
import com.bralalix.mqtt.IBrokerServer;

public class MyIBrokerDataListener implements IBrokerDataListener {
    @Override
    public void dataReceived(String data) {

    }

    @Override
    public void setConnStatus(IBrokerServer.ConnStatus connStatus) {

    }
}
