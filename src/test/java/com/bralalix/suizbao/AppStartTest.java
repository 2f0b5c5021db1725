/*
 * Drives the app as a user would, under Robolectric and through AppHost: launching from the
 * launcher intent, following the splash to the main screen, answering the update dialog, and
 * working the main screen's buttons, ad pager, connection status and back key. Every test first
 * starts and resets StandIns, and tests that need another server state change it before launching.
 * Screens are judged by their class, their visible texts and the intent of the next started
 * activity.
 */
package com.bralalix.suizbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bralalix.suizbao.activity.CarManagerActivity;
import com.bralalix.suizbao.activity.LoginActivity;
import com.bralalix.suizbao.activity.Main_Activity;
import com.bralalix.suizbao.activity.ServicePointsActivity;
import com.bralalix.suizbao.activity.SplashActivity;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandIns;

/** Update check and main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void servers() {
        // Both run before every test, so a version set or a server stopped by an earlier test
        // doesn't carry over.
        StandIns.start();
        StandIns.reset();
    }

    private Activity launchFromLauncher() {
        // The same intent the home screen would use, so the manifest's launcher activity is what
        // opens.
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        return AppHost.launch(launcher);
    }

    @Test
    public void sameVersionGoesToMainScreenAfterTheSplash() {
        Activity splash = launchFromLauncher();
        assertTrue(splash instanceof SplashActivity);
        // After 1 s no next screen may be queued yet; peek leaves the queue untouched for settle.
        AppHost.pump(1000);
        assertNull("the splash stays about 2 s", shadowOf(AppHost.app()).peekNextStartedActivity());
        // settle launches the queued screen and returns once 2.5 s pass with no new one.
        Activity main = AppHost.settle(splash, 2500);
        assertTrue(main instanceof Main_Activity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAnswerFromTheUpdateServerGoesToMainScreen() {
        // With StandIns stopped the update check gets no answer; the finally block starts it again
        // even when the assertion fails.
        StandIns.stop();
        try {
            assertTrue(AppHost.settle(launchFromLauncher(), 1000) instanceof Main_Activity);
        } finally {
            StandIns.start();
        }
    }

    private AlertDialog updateDialog() {
        // A version other than the app's makes the check offer an update.
        StandIns.setVersion("2.0");
        launchFromLauncher();
        // The dialog comes after a network round trip, so this waits up to 5 s for it instead of a
        // fixed time.
        AppHost.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void otherVersionOffersTheUpdateAndCancelGoesToMainScreen() {
        click(updateDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling queues the main screen, which next then launches.
        assertTrue(AppHost.next() instanceof Main_Activity);
    }

    @Test
    public void downloadedArchiveOfAnotherSignatureIsNotInstalled() throws Exception {
        // Reports external storage as mounted before the download is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(updateDialog(), DialogInterface.BUTTON_POSITIVE);
        // Waits up to 10 s for the failure toast, which comes after the transfer ends.
        AppHost.pumpUntil(() -> "下载最新apk失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("下载最新apk失败", ShadowToast.getTextOfLatestToast());
        File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");
        // The file is saved whole, byte for byte as served, under app.apk, so the failure lies in
        // the archive's signature and not in the transfer.
        assertArrayEquals(StandIns.apk(), Files.readAllBytes(apk.toPath()));
        // The main screen is started instead, and nothing follows it, so no installer is opened.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Main_Activity.class.getName(), next.getComponent().getClassName());
        assertNull("no installer", shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void mainScreenForAGuest() {
        // With no user name stored, the title shows the app name and the right button offers
        // login.
        Activity main = AppHost.launch(new Intent(AppHost.app(), Main_Activity.class));
        assertEquals("随知宝", text(main, R.id.title_middle));
        assertEquals("登陆", text(main, R.id.title_right));
        // Reset so the toast checked is the one from this click.
        ShadowToast.reset();
        main.findViewById(R.id.about).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("功能升级中"));
        // A guest who taps device location is sent to the login screen.
        main.findViewById(R.id.device_location).performClick();
        assertTrue(AppHost.next() instanceof LoginActivity);
    }

    @Test
    public void mainScreenForAUserAndLogOut() {
        SharedPreUtils prefs = new SharedPreUtils(AppHost.app());
        // Stored credentials make the main screen treat the user as logged in and show the name.
        prefs.setShareByKeyAndValue(Constant.USER_NAME, "13800138000");
        prefs.setShareByKeyAndValue(Constant.USER_PSD, "123456");
        Activity main = AppHost.launch(new Intent(AppHost.app(), Main_Activity.class));
        assertEquals("13800138000", text(main, R.id.title_middle));
        assertEquals("注销", text(main, R.id.title_right));
        main.findViewById(R.id.device_location).performClick();
        assertTrue(AppHost.next() instanceof CarManagerActivity);

        // A fresh main screen for each tap keeps each check apart from the last.
        main = AppHost.launch(new Intent(AppHost.app(), Main_Activity.class));
        main.findViewById(R.id.service_point).performClick();
        // Only the started intent is checked; the service point screen is not launched.
        assertEquals(ServicePointsActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

        main = AppHost.launch(new Intent(AppHost.app(), Main_Activity.class));
        // Logging out empties both stored values and goes to the login screen.
        main.findViewById(R.id.title_right).performClick();
        assertEquals("", prefs.getShareValueByKey(Constant.USER_NAME, ""));
        assertEquals("", prefs.getShareValueByKey(Constant.USER_PSD, ""));
        assertTrue(AppHost.next() instanceof LoginActivity);
    }

    @Test
    public void adsPageByThemselvesWithCaptionAndDot() {
        // Built directly rather than through AppHost, so the controller can pause, stop and resume
        // it.
        ActivityController<Main_Activity> screen = Robolectric.buildActivity(Main_Activity.class).setup();
        Activity main = screen.get();
        ViewPager pager = main.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("再也不怕电车丢失了", text(main, R.id.title));
        // The pager turns by itself; on page 1 the caption and dots follow.
        AppHost.pumpUntil(() -> pager.getCurrentItem() == 1, 8000);
        assertEquals("随知宝和公安部合作", text(main, R.id.title));
        assertEquals(R.drawable.dot_focused, shadowOf(main.findViewById(R.id.dot_1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_normal, shadowOf(main.findViewById(R.id.dot_0).getBackground()).getCreatedFromResId());
        screen.pause().stop(); // paging stops with the screen and starts again with it
        // Six seconds with the screen stopped must leave it on page 1.
        AppHost.pump(6000);
        assertEquals(1, pager.getCurrentItem());
        screen.start().resume();
        // Once resumed it pages again and reaches page 2 within 8 s.
        assertTrue(AppHost.pumpUntil(() -> pager.getCurrentItem() == 2, 8000));
    }

    @Test
    public void connectStateShowsThePushServiceState() {
        Activity main = AppHost.launch(new Intent(AppHost.app(), Main_Activity.class));
        // The action and extra the main screen listens for; the same intent is sent again below
        // with the extra replaced.
        Intent status = new Intent("com.bralalix.activity.connStatus").putExtra("connStatus", "CONNECTED");
        main.sendBroadcast(status);
        // Pumping lets the broadcast be delivered on the main looper before the text is read.
        AppHost.pump(100);
        assertEquals("已成功连接到中心服务器", text(main, R.id.connect_state));
        main.sendBroadcast(status.putExtra("connStatus", "FAILED"));
        AppHost.pump(100);
        assertEquals("连接中心服务器失败", text(main, R.id.connect_state));
    }

    @Test
    public void backAsksBeforeLeaving() {
        Activity main = AppHost.launch(new Intent(AppHost.app(), Main_Activity.class));
        // Calls onKeyDown directly, the way a back key press would reach it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel keeps the screen open; a second back with OK then finishes it.
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * Clicks a dialog button, then pumps briefly so work posted by the click runs.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.pump(50);
    }

    /**
     * The view with that id must be a TextView, or the cast throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
