/*
 * Covers the vehicle screens against the StandIns data for one seeded user. It tests the vehicle
 * and device lists, renaming a vehicle from the owner's screen, the about and news pages, and the
 * fence alarm. @Before writes the user name and password into shared preferences, as a log-in
 * would, because these screens are launched without them in the intent. Row helpers read and tap
 * views inside the car_manager layout, and renameDialog and confirm drive the rename popup. Server
 * failures are produced by stopping StandIns and checked through toasts and the progress dialog.
 */
package com.bralalix.suizbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralalix.suizbao.activity.AboutRenMaiActivity;
import com.bralalix.suizbao.activity.CarManagerActivity;
import com.bralalix.suizbao.activity.DeviceListActivity;
import com.bralalix.suizbao.activity.FenceCategoryListActivity;
import com.bralalix.suizbao.activity.Main_Activity;
import com.bralalix.suizbao.activity.NewsRenMaiActivity;
import com.bralalix.suizbao.activity.RealLocationActivity;
import com.bralalix.suizbao.activity.TestActivity;
import com.bralalix.suizbao.activity.UserInfoActivity;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Vehicle list, renaming a vehicle, device list, about and news, fence alarm. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
    /**
     * The seeded user's two devices, in the order the list shows them.
     */
    private static final String CAR1 = "868120012345601", CAR2 = "868120012345602";
    private SharedPreUtils prefs;

    @Before
    public void servers() {
        StandIns.start();
        StandIns.reset();
        prefs = new SharedPreUtils(AppHost.app());
        prefs.setShareByKeyAndValue(Constant.USER_NAME, "13800138000"); // as the log-in stores it
        prefs.setShareByKeyAndValue(Constant.USER_PSD, "123456");
    }

    private Activity vehicleList() {
        Activity list = AppHost.launch(new Intent(AppHost.app(), CarManagerActivity.class));
        LinearLayout rows = list.findViewById(R.id.car_manager);
        // Not asserted here; callers that need the rows check them, and renameDialog only needs
        // the lists this screen stores.
        AppHost.pumpUntil(() -> rows.getChildCount() == 2, 5000);
        return list;
    }

    private static String row(Activity list, int i, int id) {
        View row = ((LinearLayout) list.findViewById(R.id.car_manager)).getChildAt(i);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent clickRow(Activity list, int i, int id) {
        ((LinearLayout) list.findViewById(R.id.car_manager)).getChildAt(i).findViewById(id).performClick();
        // Takes and consumes the next started intent, so each click must be followed by a fresh
        // read.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    private static String newestFixTime(String devid) {
        // The newest fix time of the device, formatted in local time as the list shows it;
        // getAsLong throws if the device has no fixes.
        long time = StandIns.fixes(devid).stream().mapToLong(f -> (Long) f.get("time")).max().getAsLong();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    @Test
    public void vehicleListShowsTheUsersVehiclesAndOpensTheirFencesAndLocation() {
        Activity list = vehicleList();
        assertEquals("车辆名称: 豫A12345", row(list, 0, R.id.device_name));
        assertEquals("车辆状态: 在线", row(list, 0, R.id.device_status));
        assertEquals("定位类型: GPS", row(list, 0, R.id.device_gps));
        assertEquals("定位时间: " + newestFixTime(CAR1), row(list, 0, R.id.device_time));
        assertEquals("车辆名称: 豫A67890", row(list, 1, R.id.device_name));
        assertEquals("车辆状态: 离线", row(list, 1, R.id.device_status));
        assertEquals("定位类型: 基站", row(list, 1, R.id.device_gps));
        assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());
        // Ids and plates are stored comma-joined in row order.
        assertEquals(CAR1 + "," + CAR2, prefs.getShareValueByKey(Constant.USER_DEVICE_ID_LIST, ""));
        assertEquals("豫A12345,豫A67890", prefs.getShareValueByKey(Constant.USER_DEVICE_NAME_LIST, ""));

        Intent fences = clickRow(list, 1, R.id.enter_fence_setting);
        assertEquals(FenceCategoryListActivity.class.getName(), fences.getComponent().getClassName());
        // The fence screen gets the device through DEVICE_ID in preferences, not through the
        // intent.
        assertEquals(CAR2, prefs.getShareValueByKey(Constant.DEVICE_ID, ""));

        // A fresh list, because the first list's started intent has already been consumed.
        Intent location = clickRow(vehicleList(), 0, R.id.enter_newest_locaiton);
        assertEquals(RealLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(CAR1, location.getStringExtra("device_id"));
        assertEquals("豫A12345", location.getStringExtra("device_name"));
    }

    @Test
    public void vehicleListWithoutServerClosesTheProgressDialog() {
        StandIns.stop();
        try {
            Activity list = AppHost.launch(new Intent(AppHost.app(), CarManagerActivity.class));
            // Without the server, the progress dialog must still close and no rows are added.
            assertTrue(AppHost.pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
            assertEquals(0, ((LinearLayout) list.findViewById(R.id.car_manager)).getChildCount());
        } finally {
            StandIns.start();
        }
    }

    /** From the vehicle list, which stores the lists, to the owner's screen; long press on a row. */
    private EditText renameDialog(int position) {
        vehicleList();
        Activity info = AppHost.launch(new Intent(AppHost.app(), UserInfoActivity.class));
        ListView rows = info.findViewById(R.id.user_device_list);
        AppHost.pumpUntil(() -> rows.getChildCount() == 2, 2000);
        View row = rows.getChildAt(position);
        long down = SystemClock.uptimeMillis();
        // A hand-made long press: down 10 px inside the row, 1 s of main-looper time, then up at
        // the same place, so the ListView fires its long click and the popup opens.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, row.getTop() + 10, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 20, row.getTop() + 10, 0));
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.radius_value);
    }

    private static void confirm(EditText name) {
        // Toasts are reset first so the null check below sees only this request; a toast right
        // after the click would mean the request finished on the main thread.
        ShadowToast.reset();
        ((View) name.getParent()).findViewById(R.id.fence_location_confirm).performClick();
        assertNull("the request runs off the main thread", ShadowToast.getTextOfLatestToast());
        // Then waits up to 5 s for whichever result toast comes.
        AppHost.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
    }

    @Test
    public void renameAVehicleFromTheOwnersList() {
        EditText name = renameDialog(1);
        name.setText("豫A00001");
        confirm(name);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("豫A00001", StandIns.vehicle(CAR2).get("plate"));
        // Only the renamed vehicle changes; the other plate stays as seeded.
        assertEquals("豫A12345", StandIns.vehicle(CAR1).get("plate"));
    }

    @Test
    public void renameRefusedOrWithoutServerSaysSo() {
        EditText name = renameDialog(0);
        // A single space is refused by the server and leaves the plate unchanged.
        name.setText(" ");
        confirm(name);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals("豫A12345", StandIns.vehicle(CAR1).get("plate"));

        StandIns.stop();
        try {
            name.setText("豫A00002");
            // The same popup used with the server stopped gives the network-error toast, which
            // differs from the refusal toast.
            confirm(name);
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void deviceListShowsTheUsersVehiclesAndOpensALocation() {
        Activity devices = AppHost.launch(new Intent(AppHost.app(), DeviceListActivity.class)
                .putExtra("phone_num", "13800138000"));
        ListView rows = devices.findViewById(R.id.device_listView);
        assertTrue(AppHost.pumpUntil(() -> rows.getAdapter() != null, 5000));
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(AppHost.screen(devices).contains("豫A67890"));
        // Hidden once the list has loaded.
        assertEquals(View.GONE, devices.findViewById(R.id.get_device_dialog_TV).getVisibility());
        // Taps the second row, so the location screen must receive CAR2.
        shadowOf(rows).performItemClick(1);
        Intent location = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(RealLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(CAR2, location.getStringExtra("device_id"));
        assertEquals("豫A67890", location.getStringExtra("device_name"));
    }

    @Test
    public void deviceListOfAnUnknownPhoneToasts() {
        AppHost.launch(new Intent(AppHost.app(), DeviceListActivity.class).putExtra("phone_num", "13900000000"));
        assertTrue(AppHost.pumpUntil(
                () -> "获取列表失败,请检查您的网络是否通畅".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aboutAndNewsReturnToTheMainScreen() {
        for (Class<?> screen : new Class<?>[] { AboutRenMaiActivity.class, NewsRenMaiActivity.class }) {
            // way 0 taps title_back and way 1 taps title_right; way 2 first sends a volume key,
            // which must be ignored, and then BACK.
            for (int way = 0; way < 3; way++) {
                Activity page = AppHost.launch(new Intent(AppHost.app(), screen));
                if (way == 2) {
                    assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
                    assertFalse(page.isFinishing());
                    page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else {
                    page.findViewById(way == 0 ? R.id.title_back : R.id.title_right).performClick();
                }
                // The message names the screen and the way, so a failure shows which combination
                // broke.
                assertEquals(screen.getSimpleName() + " way " + way, Main_Activity.class.getName(),
                        shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
                assertTrue(page.isFinishing());
            }
        }
    }

    @Test
    public void fenceAlarmSaysTheVehicleLeftAndOpensItsLocation() {
        Activity alarm = AppHost.launch(new Intent(AppHost.app(), TestActivity.class).putExtra("deviceid", CAR1));
        // The alarm text includes the device id passed in the intent.
        assertTrue(AppStartTest.text(alarm, R.id.hint_message).contains(CAR1 + "不在你设定的围栏范围内"));
        alarm.findViewById(R.id.enter_reallocation).performClick();
        Intent location = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(RealLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(CAR1, location.getStringExtra("device_id"));
        // Opening the location also finishes the alarm screen.
        assertTrue(alarm.isFinishing());
    }
}
