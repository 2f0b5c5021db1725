/*
 * Calls ServicePointsInteraction directly, without any screen, fetching each answer with a new
 * DefaultHttpClient and parsing it. A page of stations parses into one list per station, starting
 * with id, latitude and longitude. A single station parses into one flat list of its fields.
 * StandIns is reset before each test, so the seeded stations and the page sizes are the same every
 * time.
 */
package com.bralalix.suizbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralalix.suizbao.net.ServicePointsInteraction;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/** Service stations: a page of stations and one station by id, fetched and parsed. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStationTest {

    @Before
    public void servers() {
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void pagesOfStationsAndOneStationById() {
        ServicePointsInteraction net = new ServicePointsInteraction();
        ArrayList<ArrayList<String>> first = net.ParseServicePointsDataFromNet(net.getServicePoints(new DefaultHttpClient(), "1"));
        // Page 1 is full at five stations.
        assertEquals(5, first.size());
        assertEquals(List.of("1", "34.7535", "113.6700"), first.get(0));
        ArrayList<ArrayList<String>> second = net.ParseServicePointsDataFromNet(net.getServicePoints(new DefaultHttpClient(), "2"));
        // Page 2 holds only ids 6 and 7, so page 3 is past the last station.
        assertEquals(List.of("6", "7"), List.of(second.get(0).get(0), second.get(1).get(0)));
        assertEquals(2, second.size());

        ArrayList<String> station = net.ParseServicePointData(net.getServicePointData(new DefaultHttpClient(), "3"));
        // Field order: id, name, address, latitude, longitude, contact, phone.
        assertEquals(List.of("3", "紫荆山服务站", "郑州市金水区紫荆山路2号", "34.7660", "113.6860", "张伟", "13800003333"), station);
    }

    @Test
    public void unknownStationAndPastTheLastPageGiveNothing() {
        ServicePointsInteraction net = new ServicePointsInteraction();
        // An unknown id and a page past the end both parse to empty lists rather than failing.
        assertTrue(net.ParseServicePointData(net.getServicePointData(new DefaultHttpClient(), "99")).isEmpty());
        assertTrue(net.ParseServicePointsDataFromNet(net.getServicePoints(new DefaultHttpClient(), "3")).isEmpty());
    }
}
