/*
 * Drives the log-in screen through its phone and password fields and its button, then checks what
 * the app did. It checks which server path was requested, what was kept in shared preferences,
 * which screen started and which toast appeared. Each test gets a freshly launched LoginActivity
 * after StandIns is started and reset, so server state from an earlier test does not carry over.
 * Tests that stop StandIns restart it in a finally block, so a failed assertion still leaves it
 * running for the rest of the run.
 */
package com.bralalix.suizbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bralalix.suizbao.activity.LoginActivity;
import com.bralalix.suizbao.activity.Main_Activity;
import com.bralalix.suizbao.service.GetDeviceInfosService;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The log-in screen, launched anew before every test; logIn types into it and presses its
     * button.
     */
    private Activity login;

    @Before
    public void openLogin() {
        StandIns.start();
        // Reset after start, so every test begins from the same server state whichever test ran
        // before it.
        StandIns.reset();
        login = AppHost.launch(new Intent(AppHost.app(), LoginActivity.class));
    }

    /**
     * setText replaces the field contents rather than appending, so missingOrWrongInputIsRefused
     * can call this several times on the same screen.
     */
    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.user_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rightPairStoresTheUserStartsThePushServiceAndOpensTheMainScreen() {
        // A copy-on-write list, because the selector is called from whatever thread runs the app's
        // request, while the test thread streams the list afterwards.
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector direct = ProxySelector.getDefault();
        // Wraps the previous default selector: each URI is recorded and then passed on unchanged,
        // so connections are routed exactly as they were before.
        ProxySelector.setDefault(new ProxySelector() { // sees each address the app asks for
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return direct.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            logIn("13800138000", "123456");
            // peek rather than get, so the started intent stays queued for AppHost.next() further
            // down; since log-in starts a screen only after the server answers, its presence means
            // the request is done.
            AppHost.pumpUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
        } finally {
            // Restored in finally, so a timeout does not leave every later connection in the run
            // going through this recorder.
            ProxySelector.setDefault(direct);
        }
        assertTrue(asked.stream().anyMatch(uri -> "/vms/sys_user!execute.action".equals(uri.getPath())));
        // String.valueOf turns a missing query into the text "null", so a URI without a query
        // passes instead of throwing.
        assertTrue("password in a URL", asked.stream().noneMatch(uri -> String.valueOf(uri.getQuery()).contains("123456")));
        SharedPreUtils prefs = new SharedPreUtils(AppHost.app());
        assertEquals("13800138000", prefs.getShareValueByKey(Constant.USER_NAME, ""));
        String stored = prefs.getShareValueByKey(Constant.USER_PSD, "");
        // The stored password must be non-empty and must differ from the typed text, so both an
        // empty value and the plain password fail.
        assertTrue("password stored as it was typed", !stored.isEmpty() && !stored.contains("123456"));
        Activity main = AppHost.next();
        assertTrue(main instanceof Main_Activity);
        assertEquals("13800138000", AppStartTest.text(main, R.id.title_middle));
        // A short pump gives the main screen time to start the push service before the service is
        // looked up.
        AppHost.pump(50);
        assertNotNull(AppHost.service(GetDeviceInfosService.class));
        AppHost.pumpUntil(() -> "已成功连接到中心服务器".equals(AppStartTest.text(main, R.id.connect_state)), 5000);
        Activity reopened = AppHost.launch(new Intent(AppHost.app(), Main_Activity.class)); // as other screens go back
        // Asserted straight after launch without pumping, so the new screen must show the state
        // left by the first connection rather than wait for a fresh broadcast.
        assertEquals("已成功连接到中心服务器", AppStartTest.text(reopened, R.id.connect_state));
    }

    @Test
    public void missingOrWrongInputIsRefused() {
        logIn("", "123456");
        // Empty fields are refused without a server round trip: the toast is read with no pumping.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        logIn("13800138000", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn("13800138000", "654321");
        AppHost.pumpUntil(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", new SharedPreUtils(AppHost.app()).getShareValueByKey(Constant.USER_NAME, ""));
        // A refused pair stores no user name and starts no screen.
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
    }

    @Test
    public void touchWithNothingFocusedIsHarmless() {
        // Any focus that the layout gave on launch is cleared first, so the touch at (5, 5) meets
        // no focused view and must return false.
        if (login.getCurrentFocus() != null) {
            login.getCurrentFocus().clearFocus();
        }
        assertNull(login.getCurrentFocus());
        assertFalse(login.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void unreachableServerFailsTheLogIn() {
        // With StandIns stopped, the request cannot connect and must end in the same failure toast
        // as a wrong password.
        StandIns.stop();
        try {
            logIn("13800138000", "123456");
            AppHost.pumpUntil(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIns.start();
        }
    }
}
