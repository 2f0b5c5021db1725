/*
 * Exercises a vehicle's fence slots in three ways. It checks that the first open of the slot list
 * loads the server's fences into their slots. It checks that a slot refuses to switch on while a
 * required setting is missing. It checks that a slot's fence is uploaded when switched on and off.
 * Each slot is a SharedPreferences file named after the device ID and the slot constant; the tests
 * write it directly to prepare a state, and StandIns.fences reports what was received for a
 * device. slot and settings are shared with FenceEditTest.
 */
package com.bralalix.suizbao;

import static com.bralalix.suizbao.AppStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.bralalix.suizbao.activity.CarManagerActivity;
import com.bralalix.suizbao.activity.FenceCategoryListActivity;
import com.bralalix.suizbao.activity.Fence_SettingActivity;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Fence slots and fence settings. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {
    static final String DEV = "868120012345602";

    @Before
    public void servers() {
        StandIns.start();
        StandIns.reset();
    }

    /** The slot's preferences, named as FenceCategoryListActivity names them. */
    static SharedPreferences slot(String slot) {
        // Same name as the extra passed in settings, so the tests and the screen read and write
        // one file.
        return AppHost.app().getSharedPreferences(DEV + "_" + slot, Context.MODE_PRIVATE);
    }

    /** Fence_SettingActivity for the slot of vehicle DEV, as FenceCategoryListActivity opens it. */
    static Activity settings(String slot) {
        // DEVICE_ID is set to DEV before launch, matching the prefix of the slot name the extra
        // carries.
        new SharedPreUtils(AppHost.app()).setShareByKeyAndValue(Constant.DEVICE_ID, DEV);
        return AppHost.launch(new Intent(AppHost.app(), Fence_SettingActivity.class)
                .putExtra(Constant.FENCE_SETTING, DEV + "_" + slot));
    }

    @Test
    public void firstOpenLoadsTheVehicleFencesIntoItsSlots() {
        new SharedPreUtils(AppHost.app()).setShareByKeyAndValue(Constant.USER_NAME, "13800138000");
        Activity cars = AppHost.launch(new Intent(AppHost.app(), CarManagerActivity.class));
        LinearLayout rows = cars.findViewById(R.id.car_manager);
        // Rows are tagged with their device ID once the vehicle list arrives; the wait keeps the
        // click from running before that.
        AppHost.pumpUntil(() -> rows.findViewWithTag("868120012345601") != null, 5000);
        rows.findViewWithTag("868120012345601").findViewById(R.id.enter_fence_setting).performClick();
        Activity slots = AppHost.next();
        assertTrue(slots instanceof FenceCategoryListActivity);
        // Waiting for 已打开 on the family row covers the fetch; the company and other2 rows are
        // expected to stay 关闭.
        AppHost.pumpUntil(() -> "已打开".equals(text(slots, R.id.fence_family_on_off)), 5000);
        assertEquals("已打开", text(slots, R.id.fence_family_on_off));
        assertEquals("关闭", text(slots, R.id.fence_company_on_off));
        assertEquals("关闭", text(slots, R.id.fence_other2_on_off));

        slots.findViewById(R.id.fence_family).performClick();
        String screen = AppHost.screen(AppHost.next());
        // The screen dump puts " | " before each shown text, so every value must begin a shown
        // text; the last one is the circle stored as lat,lng,radius.
        for (String shown : new String[] { "家庭围栏设置", "圆形", "8点00分", "10小时0分钟", "星期一 星期二 星期三 星期四 星期五",
                "34.753102,113.637621,500" }) {
            assertTrue(screen, screen.contains(" | " + shown));
        }
    }

    @Test
    public void switchingOnNamesTheMissingSetting() {
        SharedPreferences.Editor slot = slot(Constant.FENCE_SETTING_OTHER1).edit();
        // Each row is a key, a value that satisfies it, and the toast expected while it is still
        // missing, in the order the screen reports them; the repeat days are not among them.
        String[][] steps = { { Constant.FENCE_TYPE_VALUE, "0", "围栏类型未设置" },
                { Constant.FENCE_BEGINE_TIME_VALUE, "0930", "开始时间未设置" },
                { Constant.FENCE_DURATION_VALUE, "90", "持续时间未设置" },
                { Constant.FENCE_GPS_POINT, "34.75,113.63,300", "坐标点未设置" } };
        for (String[] step : steps) {
            // A fresh settings screen is opened for every step, so it sees the value committed in
            // the step before.
            settings(Constant.FENCE_SETTING_OTHER1).findViewById(R.id.fence_on_off).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            slot.putString(step[0], step[1]).commit();
        }
        // The switch is not tapped again after the last value is stored, so the slot stays
        // disabled and nothing has been uploaded.
        assertEquals("0", slot(Constant.FENCE_SETTING_OTHER1).getString(Constant.FENCE_ENABLE_VALUE, "0"));
        assertTrue(StandIns.fences(DEV).isEmpty());
    }

    @Test
    public void circleFenceIsUploadedOnAndOffForTheVehicleAndSlot() {
        slot(Constant.FENCE_SETTING_COMPANY).edit().putString(Constant.FENCE_TYPE_VALUE, "0")
                .putString(Constant.FENCE_BEGINE_TIME_VALUE, "0930").putString(Constant.FENCE_DURATION_VALUE, "90")
                .putString(Constant.FENCE_REPEAT_VALUE, "1000001")
                .putString(Constant.FENCE_GPS_POINT, "34.75,113.63,300").commit();
        Activity settings = settings(Constant.FENCE_SETTING_COMPANY);
        settings.findViewById(R.id.fence_on_off).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.layer_switch_on,
                shadowOf(settings.findViewById(R.id.on_off_image).getBackground()).getCreatedFromResId());
        // Company is order 1; a circle leaves the second-point fields empty and sends its centre
        // as efPoLat and efPoLng with the radius.
        assertEquals("[{efType=0, efEnable=1, efOrder=1, efStartime=0930, efDuration=90, efRepeat=1000001, "
                + "efPoLng=113.63, efPoLat=34.75, efPsLng=, efPsLat=, efRadius=300}]", StandIns.fences(DEV).toString());

        settings.findViewById(R.id.fence_on_off).performClick();
        assertEquals(R.drawable.layer_switch_off,
                shadowOf(settings.findViewById(R.id.on_off_image).getBackground()).getCreatedFromResId());
        assertEquals("0", StandIns.fences(DEV).get(0).get("efEnable"));
        // Switching off changes the existing entry rather than adding a second one.
        assertEquals(1, StandIns.fences(DEV).size());

        // on again, then made a square with no corners yet: switching it off still tells the server
        settings.findViewById(R.id.fence_on_off).performClick();
        settings.findViewById(R.id.fence_type).performClick();
        AppHost.next().findViewById(R.id.fence_type_square).performClick();
        // After square is chosen, AppHost.next is the settings screen again; switching it off
        // still sends an update, now with type 1 and no corners.
        AppHost.next().findViewById(R.id.fence_on_off).performClick();
        assertEquals("1", StandIns.fences(DEV).get(0).get("efType"));
        assertEquals("0", StandIns.fences(DEV).get(0).get("efEnable"));
    }

    @Test
    public void squareFenceIsUploadedAndComesBackIntoItsSlot() {
        // an open while the server has no fence for the vehicle leaves the fetch to a later open
        new SharedPreUtils(AppHost.app()).setShareByKeyAndValue(Constant.DEVICE_ID, DEV);
        AppHost.launch(new Intent(AppHost.app(), FenceCategoryListActivity.class));
        // Gives that first open time to query the server and find nothing.
        AppHost.pump(500);
        slot(Constant.FENCE_SETTING_OTHER2).edit().putString(Constant.FENCE_TYPE_VALUE, "1")
                .putString(Constant.FENCE_BEGINE_TIME_VALUE, "2200").putString(Constant.FENCE_DURATION_VALUE, "480")
                .putString(Constant.FENCE_GPS_POINT_SQUARE, "34.76,113.62,34.74,113.65").commit();
        settings(Constant.FENCE_SETTING_OTHER2).findViewById(R.id.fence_on_off).performClick();
        // Other2 is order 3; with no repeat stored, efRepeat is 0, and the square sends its first
        // corner as efPo and its second as efPs.
        assertEquals("[{efType=1, efEnable=1, efOrder=3, efStartime=2200, efDuration=480, efRepeat=0, "
                + "efPoLng=113.62, efPoLat=34.76, efPsLng=113.65, efPsLat=34.74, efRadius=}]", StandIns.fences(DEV).toString());

        // the next open (as on another phone) puts it back into the same slot, the same way round
        slot(Constant.FENCE_SETTING_OTHER2).edit().clear().commit();
        Activity slots = AppHost.launch(new Intent(AppHost.app(), FenceCategoryListActivity.class));
        AppHost.pumpUntil(() -> "已打开".equals(text(slots, R.id.fence_other2_on_off)), 5000);
        // Same corner order as uploaded: first corner, then second.
        assertEquals("34.76,113.62,34.74,113.65",
                slot(Constant.FENCE_SETTING_OTHER2).getString(Constant.FENCE_GPS_POINT_SQUARE, ""));
    }
}
