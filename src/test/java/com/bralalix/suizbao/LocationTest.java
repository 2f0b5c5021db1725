/*
 * Checks the vehicle position screen in three modes. The first is the latest fix, with its marker,
 * details, zoom limits and tilt. The second is live tracking fed by pushed reports. The third is a
 * history query drawn as a line and then replayed. Every test enters the screen from the vehicle
 * list as a logged-in user and waits until the map holds an overlay. Fixes live in StandIns;
 * positions are compared in map coordinates after converting the stored GPS values, within a
 * tolerance that absorbs the conversion's rounding.
 */
package com.bralalix.suizbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.bralalix.suizbao.activity.CarManagerActivity;
import com.bralalix.suizbao.activity.RealLocationActivity;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.StandIns;
import standin.TrackerDevice;

/** Latest position, live tracking and track history on RealLocationActivity. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    static final String CAR = "868120012345601";

    @Before
    public void servers() {
        StandIns.start();
        StandIns.reset();
    }

    /** A logged-in user taps 最新位置 on the vehicle's row of the vehicle list. */
    private static Activity open(String devid) {
        // A user name is stored first, as a logged-in user would have, before the vehicle list is
        // launched.
        new SharedPreUtils(AppHost.app()).setShareByKeyAndValue(Constant.USER_NAME, "13800138000");
        View rows = AppHost.launch(new Intent(AppHost.app(), CarManagerActivity.class)).findViewById(R.id.car_manager);
        // Rows are tagged with their device ID once the list reply arrives, so the lookup must
        // wait for it.
        AppHost.pumpUntil(() -> rows.findViewWithTag(devid) != null, 5000);
        rows.findViewWithTag(devid).findViewById(R.id.enter_newest_locaiton).performClick();
        Activity screen = AppHost.next();
        assertTrue(screen instanceof RealLocationActivity);
        // Waiting for any overlay means the first position has been drawn before a test inspects
        // the map.
        AppHost.pumpUntil(() -> !map(screen).getOverlays().isEmpty(), 5000);
        return screen;
    }

    static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    static List<Marker> markers(Activity screen) {
        // Only the Marker overlays, in the map's overlay order; the history test relies on start
        // coming before end.
        return map(screen).getOverlays().stream().filter(Marker.class::isInstance).map(Marker.class::cast).toList();
    }

    static List<LatLng> line(Activity screen) {
        // The points of the first polyline, or an empty list when none is drawn, so a missing line
        // compares as empty rather than throwing.
        return map(screen).getOverlays().stream().filter(o -> o.getOptions() instanceof PolylineOptions)
                .map(o -> ((PolylineOptions) o.getOptions()).getPoints()).findFirst().orElse(List.of());
    }

    /** A GPS position in map coordinates. */
    static LatLng bd(double lat, double lng) {
        // Converted with the map library's CoordinateConverter from GPS, so stored fixes can be
        // compared with marker and camera positions.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
    }

    static LatLng bd(Map<String, Object> fix) {
        return bd((Double) fix.get("latitude"), (Double) fix.get("longitude"));
    }

    static Map<String, Object> newest(String devid) {
        // The last fix in the StandIns list, which these tests treat as the vehicle's newest.
        return StandIns.fixes(devid).get(StandIns.fixes(devid).size() - 1);
    }

    static boolean near(LatLng a, LatLng b) {
        // 1e-5 degrees is about a metre, enough to absorb rounding in the coordinate conversion.
        return Math.abs(a.latitude - b.latitude) < 1e-5 && Math.abs(a.longitude - b.longitude) < 1e-5;
    }

    /** The map shows this one marker. */
    static boolean markerAt(Activity screen, LatLng point, int icon) {
        List<Marker> markers = markers(screen);
        // False whenever more than one marker is on the map, so this also checks that older
        // markers were removed.
        return markers.size() == 1 && near(point, markers.get(0).getPosition())
                && markers.get(0).getIcon().getResourceId() == icon;
    }

    @Test
    public void latestPositionWithDetailsZoomAndTilt() {
        Activity screen = open(CAR);
        assertEquals("豫A12345", ((TextView) screen.findViewById(R.id.device_id)).getText().toString());
        LatLng fix = bd(newest(CAR));
        assertTrue(markerAt(screen, fix, R.drawable.location_mark));
        assertTrue(near(fix, map(screen).getMapStatus().target));

        Point p = map(screen).getProjection().toScreenLocation(fix);
        View mapView = screen.findViewById(R.id.bmapView);
        // A down and an up 50 ms apart at the marker's screen point make a tap, which opens the
        // info window read below.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        String details = ((TextView) map(screen).getInfoWindow().getView()).getText().toString();
        assertTrue(details, details.contains("编号: 27") && details.contains("速度: 40"));

        ShadowToast.reset();
        // Six presses take the map from level 15 to 21 with no toast; the seventh press is
        // refused.
        for (int zoom = 15; zoom < 21; zoom++) {
            screen.findViewById(R.id.jia).performClick();
        }
        assertEquals(21, map(screen).getMapStatus().zoom, 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.jia).performClick();
        assertEquals("无法再放大了,亲", ShadowToast.getTextOfLatestToast());
        // Eighteen presses take 21 down to 3; the only toast counted so far is the one from the
        // upper limit.
        for (int zoom = 21; zoom > 3; zoom--) {
            screen.findViewById(R.id.jian).performClick();
        }
        assertEquals(3, map(screen).getMapStatus().zoom, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        screen.findViewById(R.id.jian).performClick();
        assertEquals("无法再缩小了,亲", ShadowToast.getTextOfLatestToast());

        TextView tilt = screen.findViewById(R.id.real_location_3d);
        tilt.performClick();
        // Tilting gives a negative overlook, and the label switches to offer 2D; a second tap
        // restores 0 and 3D.
        assertTrue(map(screen).getMapStatus().overlook < 0);
        assertEquals("2D", tilt.getText().toString());
        tilt.performClick();
        assertEquals(0, map(screen).getMapStatus().overlook, 0);
        assertEquals("3D", tilt.getText().toString());
    }

    @Test
    public void invalidFixShowsThePhonesPosition() {
        String car = "868120012345602";
        // The fix list is changed while holding the StandIns state lock, as in the other tests
        // that add or edit fixes.
        synchronized (StandIns.state()) {
            StandIns.fixes(car).add(StandIns.fix(System.currentTimeMillis(), 0, 0, 0, 0));
        }
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(34.76);
        phone.setLongitude(113.65);
        // The phone's last known GPS position is what the screen is expected to mark, with the
        // point icon, when the fix is at 0,0.
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        Activity screen = open(car);
        assertEquals("获取设备位置失败2", ShadowToast.getTextOfLatestToast());
        assertTrue(markerAt(screen, bd(34.76, 113.65), R.drawable.point));
    }

    /** Taps 实时跟踪 and waits for the push service's answer. */
    private static void follow(Activity screen, List<Intent> reports) {
        // Counting the reports already received lets the wait pick out the first one caused by
        // this tap.
        int seen = reports.size();
        screen.findViewById(R.id.shishi_gz).performClick();
        assertTrue(AppHost.pumpUntil(() -> reports.size() > seen, 3000));
        assertEquals("success", reports.get(seen).getStringExtra("baiduGPS"));
        AppHost.pump(300); // the subscription reaches the broker
    }

    private static void assertNotFollowed(List<Intent> reports) throws Exception {
        // Pending work is run first, so a report already on its way is not counted by the check.
        AppHost.pump(300);
        int seen = reports.size();
        TrackerDevice.drive(CAR);
        AppHost.pump(1000);
        assertEquals("unsubscribed", seen, reports.size());
    }

    @Test
    public void liveTrackingFollowsTheReportsUntilAnotherModeOrLeaving() throws Exception {
        List<Intent> status = AppHost.listen("com.bralalix.activity.connStatus");
        List<Intent> reports = AppHost.listen("com.bralalix.activity.GpsInfoService");
        Activity screen = open(CAR);
        assertTrue(AppHost.pumpUntil(() -> status.size() == 2, 5000)); // CONNECTING, CONNECTED
        LatLng start = bd(newest(CAR));
        System.setProperty("robolectric.validateReceiverExportFlags", "true"); // as Android 14 checks
        try {
            // The property is cleared in finally, so later tests run without the export-flag check
            // even if follow fails.
            follow(screen, reports);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // Once following, the single marker switches to the tracking icon while still at the
        // starting fix.
        assertTrue(markerAt(screen, start, R.drawable.guiji));
        String last = null;
        // Each drive reports a new fix; both the marker and the camera must move to it.
        for (int i = 0; i < 2; i++) {
            last = TrackerDevice.drive(CAR); // the stand-in stores the fix it reports
            LatLng report = bd(newest(CAR));
            assertTrue(AppHost.pumpUntil(() -> markerAt(screen, report, R.drawable.guiji), 3000));
            assertTrue(near(report, map(screen).getMapStatus().target));
        }
        List<LatLng> line = line(screen);
        List<Map<String, Object>> fixes = StandIns.fixes(CAR);
        // The start plus the two reports give three points, in arrival order.
        assertEquals(3, line.size());
        assertTrue(near(start, line.get(0)));
        assertTrue(near(bd(fixes.get(fixes.size() - 2)), line.get(1)));
        assertTrue(near(bd(fixes.get(fixes.size() - 1)), line.get(2)));
        // reports the screen drops leave the marker and the line: another vehicle's, one of four fields, one at 0,0
        String[] f = last.split("\\|");
        // Fields are split on "|": replacing field 1 gives another vehicle's report, dropping
        // field 4 leaves four fields, and zeroing fields 3 and 4 puts the report at 0,0.
        for (String dropped : List.of(String.join("|", f[0], "868120012345602", f[2], f[3], f[4]),
                String.join("|", f[0], f[1], f[2], f[3]), String.join("|", f[0], f[1], f[2], "0", "0"))) {
            screen.sendBroadcast(new Intent("com.bralalix.activity.GpsInfoService").putExtra("baiduGPS", dropped));
        }
        AppHost.pump(100);
        assertTrue(markerAt(screen, bd(newest(CAR)), R.drawable.guiji));
        // The points equal the earlier list, so none of the three reports added a point.
        assertEquals(line, line(screen));

        // Switching to the latest position ends tracking, so a later drive must produce no report.
        screen.findViewById(R.id.newest_location).performClick();
        assertNotFollowed(reports);
        follow(screen, reports);
        int seen = reports.size();
        TrackerDevice.drive(CAR);
        TrackerDevice.drive(CAR);
        assertTrue(AppHost.pumpUntil(() -> reports.size() == seen + 2, 3000));
        AppHost.pump(100);
        // Two reports after following again give three points, so the line restarts and each
        // report is drawn only once.
        assertEquals("each report once", 3, line(screen).size());
        screen.findViewById(R.id.back).performClick();
        assertTrue(AppHost.next() instanceof CarManagerActivity);
        assertNotFollowed(reports);

        Activity again = open(CAR);
        follow(again, reports);
        // The hardware back key must stop the reports just as the back button did.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.next() instanceof CarManagerActivity);
        assertNotFollowed(reports);
    }

    @Test
    public void trackHistoryDrawsTheCleanedLineAndReplaysIt() {
        Activity screen = open(CAR);
        synchronized (StandIns.state()) { // then it crawls on, 10 m each 10 s
            for (int i = 1; i <= 4; i++) {
                // Times are now minus 40, 30, 20 and 10 s, so all four fall inside the query
                // window.
                StandIns.fixes(CAR).add(StandIns.fix(System.currentTimeMillis() - 50000 + i * 10000,
                        34.739691 + i * 0.00009, 113.612735, 3, 0));
            }
        }
        screen.findViewById(R.id.history_gj).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timePicker).getVisibility());
        Calendar start = Calendar.getInstance();
        // Start of the query window, 140 minutes back.
        start.add(Calendar.MINUTE, -140);
        int[] wheels = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
        int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE };
        // Calendar months start at 0 while the month wheel starts at 1, hence the +1 on the second
        // wheel only.
        for (int i = 0; i < 5; i++) {
            ((NumberPicker) screen.findViewById(wheels[i])).setValue(start.get(fields[i]) + (i == 1 ? 1 : 0));
        }
        screen.findViewById(R.id.history_query_confirm).performClick();
        assertTrue(AppHost.pumpUntil(() -> !line(screen).isEmpty(), 5000));

        // the 32 fixes of the last 140 minutes, less an invalid one, three repeats of one place and
        // the crawl's points under 15 m from the last point kept
        List<LatLng> line = line(screen);
        assertEquals(26, line.size());
        // The oldest fix inside the window is at index 9 of the StandIns list, and the line ends
        // at the newest fix.
        LatLng first = bd(StandIns.fixes(CAR).get(9)), last = bd(newest(CAR));
        assertTrue(near(first, line.get(0)) && near(last, line.get(25)));
        List<Marker> marks = markers(screen);
        // Start and end markers sit on the first and last points, in that order.
        assertTrue(near(first, marks.get(0).getPosition()) && marks.get(0).getIcon().getResourceId() == R.drawable.start);
        assertTrue(near(last, marks.get(1).getPosition()) && marks.get(1).getIcon().getResourceId() == R.drawable.end);

        View replay = screen.findViewById(R.id.gj_huifang);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        // Replay redraws the line from its start, so it first drops below ten points and then
        // grows back to all 26.
        assertTrue(AppHost.pumpUntil(() -> line(screen).size() < 10, 2000));
        assertTrue(AppHost.pumpUntil(() -> line(screen).size() == 26, 5000));
    }

    @Test
    public void noHistoryGoesBackToTheLatestPosition() {
        Activity screen = open(CAR);
        synchronized (StandIns.state()) {
            newest(CAR).put("latitude", 34.75); // the vehicle has moved on meanwhile
        }
        screen.findViewById(R.id.history_gj).performClick();
        screen.findViewById(R.id.history_query_confirm).performClick(); // the wheels start at now
        assertTrue(AppHost.pumpUntil(() -> "没有获取到历史轨迹信息".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the empty history, the marker returns to the newest fix at its changed latitude,
        // and the history line is gone.
        assertTrue(AppHost.pumpUntil(() -> markerAt(screen, bd(newest(CAR)), R.drawable.location_mark), 5000));
        assertTrue(line(screen).isEmpty());
    }
}
