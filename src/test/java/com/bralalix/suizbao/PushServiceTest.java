/*
 * Exercises the push service entirely through broadcasts. SubscribeUtils.startPushService starts
 * it, and each change in connection arrives as a com.bralalix.activity.connStatus intent that the
 * status list collects. A subscription is requested with the intent built by follow(), and vehicle
 * reports come back on com.bralalix.activity.GpsInfoService. Stopping and restarting StandIns
 * removes the broker and brings it back, which drives the service through disconnect, retry and
 * reconnect. The status listener is registered in @Before so that the first CONNECTING is never
 * missed.
 */
package com.bralalix.suizbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralalix.suizbao.service.GetDeviceInfosService;
import com.bralalix.suizbao.utils.SubscribeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import standin.StandIns;
import standin.TrackerDevice;

/** Push service: GetDeviceInfosService and its broker connection. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private List<Intent> status;

    @Before
    public void servers() {
        StandIns.start();
        StandIns.reset();
        status = AppHost.listen("com.bralalix.activity.connStatus");
    }

    private List<String> states() {
        // For example [CONNECTING, CONNECTED] after a clean start.
        return status.stream().map(i -> i.getStringExtra("connStatus")).toList();
    }

    private boolean connected() {
        // Looks only at the newest state, so an earlier CONNECTED followed by DISCONNECTED gives
        // false.
        return !status.isEmpty() && "CONNECTED".equals(states().get(status.size() - 1));
    }

    /** Asks the push service to subscribe the vehicle's reports, as 实时跟踪 does. */
    private static void follow() {
        AppHost.app().sendBroadcast(new Intent("com.renmai.service.unsubscribe")
                .putExtra("tag", "gps").putExtra("ciDevid", LocationTest.CAR));
    }

    @Test
    public void reportsItsConnectionAsTheBrokerGoesAndComesBack() throws Exception {
        AppHost.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // Android keeps the last
        SubscribeUtils.startPushService(AppHost.app()); // as log-in starts it
        assertTrue(AppHost.pumpUntil(() -> connected(), 5000));
        assertEquals(List.of("CONNECTING", "CONNECTED"), states());
        // The report listener is registered before follow(), so the answer to the subscription
        // itself is counted as the first entry.
        List<Intent> reports = AppHost.listen("com.bralalix.activity.GpsInfoService");
        follow();
        AppHost.pump(300);
        // Cleared just before the broker goes away, so states().get(0) is the service's first
        // reaction to losing it.
        status.clear();
        StandIns.stop();
        try {
            assertTrue(AppHost.pumpUntil(() -> !status.isEmpty(), 5000));
            assertEquals("DISCONNECTED", states().get(0));
        } finally {
            StandIns.start();
        }
        // Twice the earlier wait, to leave room for the retry to come round after StandIns is
        // back.
        assertTrue("tries again until it is back", AppHost.pumpUntil(() -> connected(), 10000));
        AppHost.pump(300);
        String report = TrackerDevice.report(LocationTest.CAR, 34.75, 113.64, 20);
        // Entry 0 is the subscription's answer from before the outage; a second entry, holding the
        // report sent after reconnecting, proves the subscription was made again on the new
        // connection.
        assertTrue("subscribed again", AppHost.pumpUntil(() -> reports.size() == 2, 3000));
        assertEquals(report, reports.get(1).getStringExtra("baiduGPS"));
    }

    @Test
    public void endsItsConnectionAndReceiverWhenDestroyed() {
        SubscribeUtils.startPushService(AppHost.app());
        assertTrue(AppHost.pumpUntil(() -> connected(), 5000));
        // Called directly on the running instance, as the system would when stopping the service.
        AppHost.service(GetDeviceInfosService.class).onDestroy();
        List<Intent> reports = AppHost.listen("com.bralalix.activity.GpsInfoService");
        follow();
        status.clear();
        StandIns.stop();
        try {
            AppHost.pump(1000);
        } finally {
            StandIns.start();
        }
        // After destroy, the subscription request gets no answer and losing the broker produces no
        // state, so neither the receiver nor a connection is left behind.
        assertEquals("no answer", 0, reports.size());
        assertEquals("no connection left to lose or retry", List.of(), states());
    }

    /**
     * Reports an active Wi-Fi network in the given state through the shadow ConnectivityManager,
     * broadcasts the change and pumps half a second so the service can react.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.pump(500);
    }

    @Test
    public void subscriptionAskedOfflineWorksOnceTheNetworkIsBack() throws Exception {
        StandIns.stop();
        try {
            SubscribeUtils.startPushService(AppHost.app());
            // Two states are expected with StandIns down: the attempt and its failure.
            AppHost.pumpUntil(() -> status.size() == 2, 5000);
        } finally {
            StandIns.start();
        }
        assertEquals(List.of("CONNECTING", "FAILED"), states());
        List<Intent> reports = AppHost.listen("com.bralalix.activity.GpsInfoService");
        follow();
        network(false);
        // With the network reported down, the service makes no new attempt, so the list still
        // holds only the two states.
        assertEquals("no network, no attempt", 2, status.size());
        network(true);
        assertTrue(AppHost.pumpUntil(() -> connected(), 5000));
        assertEquals(List.of("CONNECTING", "FAILED", "CONNECTING", "CONNECTED"), states());
        AppHost.pump(300);
        String report = TrackerDevice.report(LocationTest.CAR, 34.75, 113.64, 20);
        assertTrue(AppHost.pumpUntil(() -> reports.size() == 2, 3000));
        // The subscription asked for while offline is answered once the connection is up, before
        // the report sent afterwards.
        assertEquals("success", reports.get(0).getStringExtra("baiduGPS"));
        assertEquals(report, reports.get(1).getStringExtra("baiduGPS"));
    }
}
