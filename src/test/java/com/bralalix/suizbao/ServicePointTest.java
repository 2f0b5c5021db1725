/*
 * Walks through the repair-point screens. These are the nearby list fed by a faked GPS fix, the
 * detail screen with its photo pager and dial button, and the route map between the phone and a
 * point. They also include the two screens that pick a place on the map and submit a new point.
 * StandIns holds the seeded points; tests edit repairPoints() before launching to shape an answer,
 * and stop StandIns to see the failure toasts. detail() builds the detail activity step by step
 * and keeps its controller in opening, so a test can later stop and restart it.
 */
package com.bralalix.suizbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.bralalix.suizbao.activity.ServicePointAdd;
import com.bralalix.suizbao.activity.ServicePointAddLatLng;
import com.bralalix.suizbao.activity.ServicePointDetailActivity;
import com.bralalix.suizbao.activity.ServicePointsActivity;
import com.bralalix.suizbao.activity.ServicePointsLoction;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIns;

/** Nearby repair points, detail, route, adding a repair point. */
@RunWith(RobolectricTestRunner.class)
public class ServicePointTest {
    // the phone, about 500 m from 二七电动车维修部 (34.741, 113.653), the nearest seeded point
    static final double LAT = 34.745, LNG = 113.650;
    /**
     * A key the screens do not handle: onKeyDown must return false and leave the screen open.
     */
    static final KeyEvent VOLUME = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
    /** The detail screen that detail() opened, to stop and start it. */
    private ActivityController<ServicePointDetailActivity> opening;

    @Before
    public void servers() {
        StandIns.start();
        // Reset on every test, since some tests change or add seeded points.
        StandIns.reset();
    }

    /**
     * Sets the GPS provider's last known location on the shadow LocationManager; it must be set
     * before a screen that reads the phone's position is launched.
     */
    static void phoneAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private ListView nearbyList() {
        phoneAt(LAT, LNG);
        Activity list = AppHost.launch(new Intent(AppHost.app(), ServicePointsActivity.class));
        ListView rows = list.findViewById(R.id.listview);
        // Waits for laid-out rows, not only an adapter, because the tests read rows through
        // getChildAt.
        assertTrue(AppHost.pumpUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 5000));
        return rows;
    }

    /**
     * The list's first row tapped: the detail of the nearest point, loaded. The screen starts once
     * its answer is in, so its page timer, started in onStart, turns the pages from the first one
     * however slow the answer comes.
     */
    private Activity detail() {
        ListView rows = nearbyList();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        // The started intent is taken by hand rather than through AppHost.next(), so the activity
        // can be built and held at the created stage.
        Intent tapped = shadowOf(AppHost.app()).getNextStartedActivity();
        opening = Robolectric.buildActivity(ServicePointDetailActivity.class, tapped).create();
        Activity detail = opening.get();
        assertTrue(AppHost.pumpUntil(() -> text(detail, R.id.service_point_detail_name).length() > 0, 5000));
        // postCreate(null) because there is no saved state to restore.
        opening.start().postCreate(null).resume().visible();
        return detail;
    }

    @Test
    public void nearbyPointsAreListedWithTheirDistance() {
        ListView rows = nearbyList();
        // Four seeded points lie near LAT, LNG, and the rows come nearest first.
        assertEquals(4, rows.getAdapter().getCount());
        View first = rows.getChildAt(0);
        assertEquals("二七电动车维修部", text(first, R.id.service_point_name));
        assertEquals("郑州市二七区大学路56号", text(first, R.id.service_point_address));
        // Latitude differs by 0.004° (about 445 m) and longitude by 0.003° (about 274 m at this
        // latitude), which gives about 522 m, shown in whole metres.
        assertEquals("522米", text(first, R.id.service_point_distance));
        assertEquals("随知宝联盟店", text(first, R.id.service_point_alliance));
        assertEquals("管城便民维修点", text(rows.getChildAt(1), R.id.service_point_name));
    }

    @Test
    public void noPointNearbyToastsAndOffersToAddOne() {
        // Far from every seeded point, so the nearby answer is empty.
        phoneAt(39.9, 116.4);
        Activity list = AppHost.launch(new Intent(AppHost.app(), ServicePointsActivity.class));
        assertTrue(AppHost.pumpUntil(() -> "附近没有维修站点".equals(ShadowToast.getTextOfLatestToast()), 5000));
        View add = list.findViewById(R.id.title_right);
        assertEquals(View.VISIBLE, add.getVisibility());
        // The add button appears only when nothing is near, and tapping it opens the place picker.
        add.performClick();
        assertTrue(AppHost.next() instanceof ServicePointAddLatLng);
    }

    @Test
    public void detailShowsThePointAndDials() {
        Activity detail = detail();
        assertEquals("二七电动车维修部", text(detail, R.id.service_point_detail_name));
        assertEquals("电话: 0371-66661234", text(detail, R.id.service_point_detail_phone));
        assertEquals("地址: 郑州市二七区大学路56号", text(detail, R.id.service_point_detail_address));
        // two photos, then the third placeholder; the pages turn by themselves
        ViewPager pager = detail.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("电车维修点实图", text(detail, R.id.image_desc));
        // Reaching page 1 without any touch proves the page timer runs; that page's dot then shows
        // the focused drawable.
        assertTrue(AppHost.pumpUntil(() -> pager.getCurrentItem() == 1, 5000));
        assertEquals("电车维修点实图1", text(detail, R.id.image_desc));
        assertEquals(R.drawable.dot_focused, shadowOf(detail.findViewById(R.id.dot_1).getBackground()).getCreatedFromResId());
        // Two pages hold loaded bitmaps and the third shows the my03 placeholder.
        assertTrue(AppHost.pumpUntil(() -> pages(pager, -1) == 2, 3000));
        assertEquals(1, pages(pager, R.drawable.my03));
        // stopped, the pages stand still; started again, they turn again
        opening.pause().stop();
        // The 100 ms pump lets a page turn that was already posted finish before the page is read;
        // then 3.5 s pass with no change.
        AppHost.pump(100);
        int page = pager.getCurrentItem();
        AppHost.pump(3500);
        assertEquals(page, pager.getCurrentItem());
        opening.restart().resume();
        assertTrue(AppHost.pumpUntil(() -> pager.getCurrentItem() != page, 5000));

        detail.findViewById(R.id.call).performClick();
        // ACTION_DIAL with a tel: URI only opens the dialler; nothing is called without the user.
        Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0371-66661234", dial.getDataString());
    }

    @Test
    public void aFourthPhotoHasItsOwnPage() {
        // With four photos, the pager has four pages and none is left for a placeholder; page i's
        // description carries the suffix i, and page 0 has none.
        StandIns.repairPoints().get(0).put("photos", 4);
        Activity detail = detail();
        ViewPager pager = detail.findViewById(R.id.vp);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        assertEquals("电车维修点实图3", text(detail, R.id.image_desc));
    }

    @Test
    public void listAndDetailWithoutAnAnswerToast() {
        AppHost.launch(new Intent(AppHost.app(), ServicePointDetailActivity.class));
        // With no repair point id stored, the screen fails at once: the toast is read without
        // pumping, and the progress dialog must already be closed.
        assertEquals("获取详情失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StandIns.stop();
        try {
            phoneAt(LAT, LNG);
            AppHost.launch(new Intent(AppHost.app(), ServicePointsActivity.class));
            // String.valueOf guards against a null toast while waiting; the list's failure toast
            // starts with "error".
            assertTrue(AppHost.pumpUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error"), 5000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            new SharedPreUtils(AppHost.app()).setShareByKeyAndValue(Constant.SERVICE_POINT_REPAIRPOINTID, "1");
            Activity detail = AppHost.launch(new Intent(AppHost.app(), ServicePointDetailActivity.class));
            assertTrue(AppHost.pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
            detail.findViewById(R.id.call).performClick();
            // After a failed detail load there is no phone number, so the dial button starts
            // nothing.
            assertTrue(AppHost.next() == null);
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void aPointWithoutItsPlaceFailsItsDetail() {
        // An empty latitude on the point is enough to fail the detail, and the dialog must still
        // close.
        StandIns.repairPoints().get(0).put("latitude", "");
        new SharedPreUtils(AppHost.app()).setShareByKeyAndValue(Constant.SERVICE_POINT_REPAIRPOINTID, "1");
        AppHost.launch(new Intent(AppHost.app(), ServicePointDetailActivity.class));
        assertTrue(AppHost.pumpUntil(() -> "获取详情失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void routeFromThePhoneToThePoint() {
        Activity detail = detail();
        detail.findViewById(R.id.goto_here).performClick();
        Activity route = AppHost.next();
        assertTrue(route instanceof ServicePointsLoction);
        BaiduMap map = ((MapView) route.findViewById(R.id.bmapView)).getMap();
        // More than one overlay: the start and end markers plus the route line.
        assertTrue(AppHost.pumpUntil(() -> map.getOverlays().size() > 1, 3000));
        Marker start = marker(map, R.drawable.icon_st), end = marker(map, R.drawable.icon_en);
        assertNear(new LatLng(LAT, LNG), start.getPosition());
        assertNear(new LatLng(34.741, 113.653), end.getPosition());
        PolylineOptions line = null;
        for (Overlay o : map.getOverlays()) {
            // Keeps the last overlay whose options are a PolylineOptions, so line stays null if
            // there is none.
            line = o.getOptions() instanceof PolylineOptions ? (PolylineOptions) o.getOptions() : line;
        }
        assertNotNull("the route's line", line);
        // fitted: centred between the two ends, both on the map
        assertNear(new LatLng((LAT + 34.741) / 2, (LNG + 113.653) / 2), map.getMapStatus().target);
        View view = route.findViewById(R.id.bmapView);
        for (Marker m : new Marker[] { start, end }) {
            // Each marker is projected to screen pixels and must lie within the map view's bounds,
            // edges included.
            Point p = map.getProjection().toScreenLocation(m.getPosition());
            assertTrue(p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight());
        }
    }

    @Test
    public void routeWithoutPositionsToasts() {
        AppHost.launch(new Intent(AppHost.app(), ServicePointsLoction.class));
        // Launched with no positions, the screen toasts at once instead of drawing.
        assertEquals("暂时无法获取位置信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPlaceAndFormReachTheServer() {
        phoneAt(LAT, LNG);
        Activity pick = AppHost.launch(new Intent(AppHost.app(), ServicePointAddLatLng.class));
        pick.findViewById(R.id.title_right).performClick();
        // Confirming before any place is picked is refused with a hint and starts nothing.
        assertEquals("请根据提示选择维修点坐标", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.next() == null);

        MapView mapView = pick.findViewById(R.id.bmapView);
        LatLng place = new LatLng(34.748, 113.655);
        // Long-presses the pixel where place projects, so the marker should land on it within
        // assertNear's 1e-4.
        longPress(mapView, mapView.getMap().getProjection().toScreenLocation(place));
        assertEquals("您已经选择了维修点位置", ShadowToast.getTextOfLatestToast());
        // The picked marker is the map's first overlay.
        LatLng picked = ((Marker) mapView.getMap().getOverlays().get(0)).getPosition();
        assertNear(place, picked);
        // a volume key is the phone's: the screen and the picked place stay
        assertFalse(pick.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
        assertFalse(pick.isFinishing());
        pick.findViewById(R.id.title_right).performClick();
        Activity form = AppHost.next();
        assertTrue(form instanceof ServicePointAdd);
        // The form shows the latitude as picked.latitude + "", that is, Double.toString of the
        // same value.
        assertEquals(picked.latitude + "", text(form, R.id.service_point_add_latitude));

        ((TextView) form.findViewById(R.id.service_point_add_name)).setText("东风路电车维修");
        ((TextView) form.findViewById(R.id.service_point_add_phone)).setText("13700001111");
        ((TextView) form.findViewById(R.id.service_point_add_address)).setText("郑州市金水区东风路9号");
        assertFalse(form.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
        assertFalse(form.isFinishing());
        form.findViewById(R.id.title_right).performClick();
        assertTrue(AppHost.pumpUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A newly submitted point is appended, so it is the last entry in repairPoints().
        Map<String, Object> stored = StandIns.repairPoints().get(StandIns.repairPoints().size() - 1);
        assertEquals("东风路电车维修", stored.get("name"));
        assertEquals("13700001111", stored.get("phone"));
        assertEquals("郑州市金水区东风路9号", stored.get("address"));
        // Compared to 1e-9, so the coordinates must reach the server as doubles without rounding.
        assertEquals(picked.latitude, (Double) stored.get("latitude"), 1e-9);
        assertEquals(picked.longitude, (Double) stored.get("longitude"), 1e-9);
    }

    @Test
    public void unreachableServerFailsTheNewPoint() {
        // The place arrives as intent extras, which skips the map picker.
        Activity form = AppHost.launch(new Intent(AppHost.app(), ServicePointAdd.class)
                .putExtra("point_latitude", 34.748).putExtra("point_longtitude", 113.655));
        StandIns.stop();
        try {
            ((TextView) form.findViewById(R.id.service_point_add_name)).setText("东风路电车维修");
            form.findViewById(R.id.title_right).performClick();
            assertTrue(AppHost.pumpUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            StandIns.start();
        }
    }

    /**
     * Down, 600 ms of main-looper time with no movement, then up at the same point; 600 ms is past
     * the platform's long-press timeout, so the map sees a long press rather than a tap.
     */
    static void longPress(View view, Point at) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    static Marker marker(BaiduMap map, int icon) {
        List<Marker> found = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            // A marker matches only if its icon was created from the given resource.
            if (o instanceof Marker && ((Marker) o).getIcon() != null && ((Marker) o).getIcon().getResourceId() == icon) {
                found.add((Marker) o);
            }
        }
        // Exactly one match is required, so a missing marker and a duplicate both fail here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    static void assertNear(LatLng expected, LatLng actual) {
        // 1e-4 degrees is about 11 m of latitude.
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    /** How many pages show a loaded photo (placeholder -1) or that placeholder. */
    static int pages(ViewPager pager, int placeholder) {
        int n = 0;
        // Only children the pager has created are counted; with three or four pages here, all of
        // them are present.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            n += placeholder == -1 ? (page.getDrawable() instanceof BitmapDrawable ? 1 : 0)
                    : page.getBackground() != null
                            && shadowOf(page.getBackground()).getCreatedFromResId() == placeholder ? 1 : 0;
        }
        return n;
    }

    static String text(Activity activity, int id) {
        // This overload searches the whole activity; the View overload below searches inside one
        // list row, where several rows share ids.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
