/*
 * Callback taking each arrived message payload as text, plus inherited status updates.
 */
package com.bralalix.mqtt;

public interface IBrokerDataListener extends IBrokerServer {
    void dataReceived(final String recvData);
}
