/*
 * Drives each editor reached from the rows of one fence slot's settings screen. For every editor
 * it checks two things: what is stored in that slot's preferences, and what the settings screen
 * shows afterwards. Each helper starts from FenceTest.settings, so every tap runs on a freshly
 * launched settings screen, and AppHost.next picks up whichever screen that tap opened; after a
 * picker confirms, next returns the settings screen again. The map tests lay out
 * FenceGpsPointSettingActivity, send real touch events for long presses, and compare overlays,
 * stored coordinates and the camera fit through the map projection.
 */
package com.bralalix.suizbao;

import static com.bralalix.suizbao.AppStartTest.text;
import static com.bralalix.suizbao.FenceTest.settings;
import static com.bralalix.suizbao.FenceTest.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.model.LatLng;
import com.bralalix.suizbao.activity.FenceGpsPointSettingActivity;
import com.bralalix.suizbao.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Fence type, start time, duration, days and area. */
@RunWith(RobolectricTestRunner.class)
public class FenceEditTest {
    /**
     * All edits go to the family slot, so every stored value is read back from that one
     * preferences file.
     */
    static final String SLOT = Constant.FENCE_SETTING_FAMILY;

    @Before
    public void servers() {
        // Start is called before every test and reset follows it, so fences and fixes begin from
        // the same state in each test.
        StandIns.start();
        StandIns.reset();
    }

    /** Taps the settings row, then returns the screen that opens. */
    static Activity open(int row) {
        // A new settings screen is launched on every call; the row's click starts the editor,
        // which AppHost.next then returns.
        settings(SLOT).findViewById(row).performClick();
        return AppHost.next();
    }

    static String stored(String key) {
        // Null when the key was never written, so comparing against an expected string also fails
        // when nothing was stored.
        return slot(SLOT).getString(key, null);
    }

    @Test
    public void typeSquareStoresOneAndCircleZero() {
        // Choosing square stores "1" and returns to a settings screen whose type text reads 方形;
        // choosing circle then overwrites it with "0".
        open(R.id.fence_type).findViewById(R.id.fence_type_square).performClick();
        assertEquals("1", stored(Constant.FENCE_TYPE_VALUE));
        assertEquals("方形", text(AppHost.next(), R.id.fence_type_alert_text));
        open(R.id.fence_type).findViewById(R.id.fence_type_circle).performClick();
        assertEquals("0", stored(Constant.FENCE_TYPE_VALUE));
        assertEquals("圆形", text(AppHost.next(), R.id.fence_type_alert_text));
    }

    /** Turns the wheels of the screen that the row opens, then taps 确定; returns the settings screen. */
    static Activity wheels(int row, int hours, int minutes) {
        Activity picker = open(row);
        ((NumberPicker) picker.findViewById(R.id.hour)).setValue(hours);
        ((NumberPicker) picker.findViewById(R.id.min)).setValue(minutes);
        // title_right is the confirm button; only after it is tapped does the settings screen come
        // back with the new values.
        picker.findViewById(R.id.title_right).performClick();
        return AppHost.next();
    }

    @Test
    public void startTimeIsStoredAsHHmm() {
        // Hours and minutes are stored as four digits, 9 and 30 giving "0930", while the shown
        // text pads only the minutes: 0 and 5 show as 0点05分.
        assertEquals("9点30分", text(wheels(R.id.fence_begin_time, 9, 30), R.id.fence_begin_time_alert_text));
        assertEquals("0930", stored(Constant.FENCE_BEGINE_TIME_VALUE));
        assertEquals("0点05分", text(wheels(R.id.fence_begin_time, 0, 5), R.id.fence_begin_time_alert_text));
        assertEquals("0点00分", text(wheels(R.id.fence_begin_time, 0, 0), R.id.fence_begin_time_alert_text));
    }

    @Test
    public void durationIsStoredInMinutes() {
        // The wheels give hours and minutes, but the duration is stored as their total in minutes:
        // 1 h 30 min is 60 + 30 = 90.
        assertEquals("1小时30分钟", text(wheels(R.id.fence_continue_time, 1, 30), R.id.fence_conitue_time_alert_text));
        assertEquals("90", stored(Constant.FENCE_DURATION_VALUE));
    }

    @Test
    public void tappedDaysAreMarkedAndStoredAsMask() {
        Activity days = open(R.id.fence_cycle);
        ListView list = days.findViewById(R.id.cycle_listView);
        // Robolectric does not lay out list rows on its own; populating them makes getChildAt
        // return the row views clicked below.
        shadowOf(list).populateItems();
        // Day 2 is tapped twice, so its mark is toggled on and then off again, leaving only days 0
        // and 6 marked.
        for (int day : new int[] { 0, 2, 6, 2 }) {
            list.performItemClick(list.getChildAt(day), day, day);
        }
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.date_duihao).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.date_duihao).getVisibility());
        days.findViewById(R.id.title_right).performClick();
        // One character per row from the first: days 0 and 6 set give "1000001", shown as 星期一 星期日.
        assertEquals("1000001", stored(Constant.FENCE_REPEAT_VALUE));
        assertEquals("星期一 星期日", text(AppHost.next(), R.id.fence_repeat_cycle_alert_text));
    }

    /** Long press on the map at that screen point; returns the place pressed. */
    static LatLng longPress(MapView map, int x, int y) {
        // The place is read from the projection before pressing, so it reflects the map as it
        // stood when the press began.
        LatLng at = map.getMap().getProjection().fromScreenLocation(new Point(x, y));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Main-looper time advances 600 ms between down and up, so the map sees a long press
        // rather than a tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, x, y, 0));
        return at;
    }

    static Point screen(MapView map, LatLng at) {
        return map.getMap().getProjection().toScreenLocation(at);
    }

    /** Fitted as the app aims: the circle centred, its west edge about 30 px from the left side. */
    static void assertFitted(MapView map, LatLng centre, int radius) {
        assertEquals(centre.toString(), map.getMap().getMapStatus().target.toString());
        // The west edge is the centre moved left by the radius in degrees of longitude: for 800 m,
        // 800 / 91450 ≈ 0.0087 degrees. The 10 px tolerance absorbs the rounding in that factor.
        int west = screen(map, new LatLng(centre.latitude, centre.longitude - radius / 91450.0)).x; // m per degree here
        assertEquals(30, west, 10);
    }

    /** The area screen of a slot of that type, once laid out. */
    static MapView area(String type) {
        // The type is committed before the screen opens, so it is already in the slot when the
        // screen starts.
        slot(SLOT).edit().putString(Constant.FENCE_TYPE_VALUE, type).commit();
        Activity area = open(R.id.fence_gps_point);
        assertTrue(area instanceof FenceGpsPointSettingActivity);
        // 100 ms of main-looper time lets the map lay out, so its width, height and projection are
        // usable by the callers.
        AppHost.pump(100);
        return area.findViewById(R.id.bmapView);
    }

    /** An area screen with no stored fence, once it has centred on the vehicle's newest fix. */
    static MapView areaOnFix(String type) {
        MapView map = area(type);
        // Zoom 18 is taken as the sign that the camera has moved to the newest fix; the wait's
        // result is not checked, so a timeout only shows in the caller's later assertions.
        AppHost.pumpUntil(() -> map.getMap().getMapStatus().zoom == 18f, 5000);
        return map;
    }

    @Test
    public void circleByLongPressAndRadius() {
        MapView map = areaOnFix("0");
        BaiduMap baidu = map.getMap();
        LatLng fix = baidu.getMapStatus().target; // the vehicle's newest fix, in map coordinates
        assertEquals(34.787, fix.latitude, 0.02);
        assertEquals(113.687, fix.longitude, 0.02);

        int w = map.getWidth(), h = map.getHeight();
        // The centre of the view, so the circle lands on the fix the camera is showing.
        LatLng centre = longPress(map, w / 2, h / 2);
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        View confirm = popup.getContentView().findViewById(R.id.fence_location_confirm);
        // Confirming with an empty radius only shows a toast and keeps the popup open, which is
        // why the same confirm view is tapped again below.
        confirm.performClick();
        assertEquals("请输入围栏半径", ShadowToast.getTextOfLatestToast());
        ((TextView) popup.getContentView().findViewById(R.id.radius_value)).setText("800");
        confirm.performClick();
        assertTrue(!popup.isShowing());
        CircleOptions circle = (CircleOptions) baidu.getOverlays().get(0).getOptions();
        assertEquals(800, circle.getRadius());
        assertEquals(centre.toString(), circle.getCenter().toString());
        // Stored as latitude, longitude and radius in metres, comma separated, with the same
        // centre the overlay uses.
        assertEquals(centre.latitude + "," + centre.longitude + ",800", stored(Constant.FENCE_GPS_POINT));
        assertFitted(map, centre, 800);
    }

    @Test
    public void squareByTwoLongPresses() {
        // A single corner set on a screen that is then left must not carry over: on the reopened
        // screen the first press below still asks for a second point.
        longPress(areaOnFix("1"), 10, 10); // one corner, then the screen is left and opened again
        MapView map = areaOnFix("1");
        BaiduMap baidu = map.getMap();
        int w = map.getWidth(), h = map.getHeight();
        LatLng a = longPress(map, w / 4, h / 4);
        assertEquals("请设置第二个点", ShadowToast.getTextOfLatestToast());
        LatLng b = longPress(map, w * 3 / 4, h / 2);
        PolygonOptions square = (PolygonOptions) baidu.getOverlays().get(0).getOptions();
        // Corners run a, then a's latitude with b's longitude, then b, then b's latitude with a's
        // longitude, so the polygon goes round the rectangle without crossing itself.
        assertEquals(List.of(a, new LatLng(a.latitude, b.longitude), b, new LatLng(b.latitude, a.longitude)).toString(),
                square.getPoints().toString());
        // Only the two pressed corners are stored, a first, as lat,lng,lat,lng.
        assertEquals(a.latitude + "," + a.longitude + "," + b.latitude + "," + b.longitude,
                stored(Constant.FENCE_GPS_POINT_SQUARE));
        // fitted: centred on the square, all of it on screen
        assertEquals((a.latitude + b.latitude) / 2, baidu.getMapStatus().target.latitude, 1e-9);
        Point pa = screen(map, a), pb = screen(map, b);
        // a and b were pressed w/2 apart across and h/4 apart down, so the horizontal side is the
        // wider; after fitting, it spans the whole width within 2 px.
        assertEquals(w, pb.x - pa.x, 2); // the wider side fills the screen
        assertTrue(pa + " " + pb, pa.y >= 0 && pb.y <= h);
    }

    @Test
    public void storedFenceIsShownAndZoomButtonsStopAtTheLimits() {
        // A stored circle in the same lat,lng,radius form that the long-press test produces.
        slot(SLOT).edit().putString(Constant.FENCE_GPS_POINT, "34.75,113.63,300").commit();
        MapView map = area("0");
        BaiduMap baidu = map.getMap();
        CircleOptions circle = (CircleOptions) baidu.getOverlays().get(0).getOptions();
        assertEquals("LatLng(34.75, 113.63)", circle.getCenter().toString());
        assertEquals(300, circle.getRadius());
        assertFitted(map, circle.getCenter(), 300);
        // Kept so the zoom-in step can be checked relative to the fit, whatever level the fit
        // chose.
        float fitted = baidu.getMapStatus().zoom;

        Activity area = (Activity) map.getContext();
        area.findViewById(R.id.jia).performClick();
        assertEquals(fitted + 1, baidu.getMapStatus().zoom, 0.001);
        // Twenty presses go past the minimum zoom, so the last of them hit the limit and leave the
        // toast as the latest one.
        for (int i = 0; i < 20; i++) {
            area.findViewById(R.id.jian).performClick();
        }
        assertEquals(baidu.getMinZoomLevel(), baidu.getMapStatus().zoom, 0);
        assertEquals("无法再缩小了,亲", ShadowToast.getTextOfLatestToast());
    }
}
