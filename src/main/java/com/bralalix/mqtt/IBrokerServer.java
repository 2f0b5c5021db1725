/*
 * Defines four connection states and the method that reports status changes.
 */
package com.bralalix.mqtt;

public interface IBrokerServer {
    enum ConnStatus
    {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        FAILED
    };
    /**
     * Each alias lets implementing classes name a state without the ConnStatus prefix.
     */
    ConnStatus CONNECTING = ConnStatus.CONNECTING;
    ConnStatus CONNECTED = ConnStatus.CONNECTED;
    ConnStatus DISCONNECTED = ConnStatus.DISCONNECTED;
    ConnStatus FAILED = ConnStatus.FAILED;

    void setConnStatus(final ConnStatus connStatus);
}
