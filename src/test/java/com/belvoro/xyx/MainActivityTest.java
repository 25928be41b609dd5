/*
 * Exercises MainActivity after its first automatic login. The hooks on the DJ_GameProxy singleton
 * script what the SDK answers, and calls on the jsbridge object play the part of the page's
 * JavaScript. start() leaves a logged-in activity whose content is the game WebView. Each test
 * then fires an SDK callback, a bridge call, a key or a touch, and checks the content view, mUser,
 * agent_log lines, dialogs or started intents. Several tests arm failNextLogin because a logout or
 * account switch is expected to start a new login, and a failed one keeps the login layout on
 * screen.
 */
package com.belvoro.xyx;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_PayParams;
import com.dj.tools.manager.DJ_User;
import com.dj.tools.manager.DJ_UserListener;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The app from its first login on, with the SDK stand-in and the page played by hand. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tests expect the login URL to start with GAME + "?userId=" followed by the user id.
     */
    private static final String GAME = "http://localhost:8080/index.html";
    /**
     * getInstance always returns the same static object, so hooks set here, such as failNextLogin,
     * affect whatever the activity asks of the SDK next.
     */
    private final DJ_GameProxy sdk = DJ_GameProxy.getInstance();
    private MainActivity activity;
    private WebView webView;
    /**
     * The object registered on the WebView under the name jsbridge. Calling its methods directly
     * stands in for page JavaScript.
     */
    private MainActivity.JsBridge page;

    /** Starts the app; once the game shows, its WebView and bridge are kept. */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs 10 ms of queued main-looper work, as LaunchTest does, so that anything posted
        // during setup has run before the content is inspected.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        // If login did not lead to the game, webView and page stay null, and the tests that use
        // them fail with NullPointerException.
        if (content() instanceof WebView) {
            webView = (WebView) content();
            page = (MainActivity.JsBridge) shadowOf(webView).getJavascriptInterface("jsbridge");
        }
    }

    /**
     * Child 0 of the window's content frame, which is either the login layout or the game WebView,
     * depending on which one MainActivity set last.
     */
    private View content() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Keeps only messages under the agent_log tag. This includes lines written during start(), so
     * contains() can also match those.
     */
    private List<String> log() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("agent_log")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The login layout is back, and the game WebView is detached and INVISIBLE rather than
     * dropped. loginButtonWorksAfterReturnToMainLayout relies on the same WebView object being
     * reattached later.
     */
    private void assertMainLayoutShown() {
        assertNotNull(activity.findViewById(R.id.login_btn));
        assertNull(webView.getParent());
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    /**
     * Returns the x scale that the view's current animation reaches. The first getTransformation
     * at time 0 sets its start, the call at 1000 ms is taken as its end, and values[0] of the
     * matrix is MSCALE_X. This assumes the animation is over by 1000 ms and that one is set at
     * all, since otherwise getAnimation gives null.
     */
    private static float scaleAtEnd(View view) {
        Animation animation = view.getAnimation();
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        animation.getTransformation(1000, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[0];
    }

    /** Runs code that ends the process, catching its System.exit. */
    private static void assertExits(Runnable code) {
        // checkExit throws, carrying the status, so System.exit becomes a SecurityException, while
        // the empty checkPermission lets every other action through. On Java 18 and later,
        // setSecurityManager throws UnsupportedOperationException unless the JVM allows it with
        // java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            // Reached only when the code returned without calling System.exit.
            fail("no System.exit");
        } catch (SecurityException e) {
            // Requires exit status 0; any other status fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Runs in finally, so later tests never run with this manager installed, even after a
            // failure.
            System.setSecurityManager(null);
        }
    }

    /**
     * The cancel armed before the code-0 logout makes the re-login that follows fail, which leaves
     * the login layout on screen. The button then scales to 1.05 on press and back to 1 on cancel.
     * With no failure armed, the click logs in and reattaches the earlier WebView with the new
     * user's id.
     */
    @Test
    public void loginButtonWorksAfterReturnToMainLayout() {
        sdk.failNextLogin(2, "cancel");
        sdk.getUserListener().onLogout(0, null);
        View button = activity.findViewById(R.id.login_btn);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(1.05f, scaleAtEnd(button), 1e-4f);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals(1f, scaleAtEnd(button), 1e-4f);

        button.performClick();
        assertSame(webView, content());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(GAME + "?userId=" + activity.mUser.getUserId()));
    }

    @Test
    public void loginCancelAndFailureAreLoggedAndKeepMainLayout() {
        // The first armed failure is used up by the re-login that onLogout starts, and the second
        // by the button click. Code 2 is expected to log the plain cancel line, and code 5 the
        // failure line with its message "denied" after the colon.
        sdk.failNextLogin(2, "cancel");
        sdk.getUserListener().onLogout(0, null);
        sdk.failNextLogin(5, "denied");
        activity.findViewById(R.id.login_btn).performClick();

        assertTrue(log().contains("取消登录"));
        assertTrue(log().contains("登录失败:denied"));
        assertMainLayoutShown();
        assertNull(activity.mUser);
    }

    /**
     * Codes 2 and 7 must keep the old user and the game, logging the cancel and failure lines.
     * Only code 0 takes the new user, blanks the page with about:blank and starts a login, which
     * the armed cancel turns back to the login layout.
     */
    @Test
    public void accountSwitchTakesUserOnlyOnCodeZero() {
        DJ_UserListener listener = sdk.getUserListener();
        DJ_User other = new DJ_User("other", "t", "c", "ct", "u");
        listener.onSwitchUser(other, 2);
        listener.onSwitchUser(other, 7);
        assertNotSame(other, activity.mUser);
        assertSame(webView, content());
        assertTrue(log().contains("切换账号取消"));
        assertTrue(log().contains("切换账号失败"));

        sdk.failNextLogin(2, "cancel");
        listener.onSwitchUser(other, 0);
        assertSame(other, activity.mUser);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertMainLayoutShown();
        assertTrue(log().contains("取消登录"));
    }

    /**
     * A non-zero logout code must change nothing. Code 0 clears mUser and starts a re-login, which
     * is made to fail here so that the login layout remains.
     */
    @Test
    public void sdkLogoutClearsUserOnlyOnCodeZero() {
        DJ_User user = activity.mUser;
        sdk.getUserListener().onLogout(1, null);
        assertSame(user, activity.mUser);
        assertSame(webView, content());

        sdk.failNextLogin(2, "cancel");
        sdk.getUserListener().onLogout(0, null);
        assertNull(activity.mUser);
        assertMainLayoutShown();
        assertTrue(log().contains("取消登录"));
    }

    /**
     * A URL whose scheme, host and port match GAME's, in any letter case, is loaded in the same
     * WebView. Another port goes out as a browsable ACTION_VIEW intent. All three cases return
     * true, so the WebView never follows the link on its own.
     */
    @Test
    public void gameOriginStaysInWebViewOtherUrlsGoOut() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "HTTP://LocalHost:8080/next.html?a=1"));
        assertEquals("HTTP://LocalHost:8080/next.html?a=1", shadowOf(webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:8081/index.html"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://localhost:8081/index.html", intent.getDataString());
        assertEquals("HTTP://LocalHost:8080/next.html?a=1", shadowOf(webView).getLastLoadedUrl());

        // With this on, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent. The test expects MainActivity to catch it and log the URL instead of starting
        // anything.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://localhost:8080/index.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(log().contains("no activity for url https://localhost:8080/index.html"));
    }

    @Test
    public void pageAlertShowsDialogAndOkConfirms() {
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = result.getResult();
            }
        });
        // Returning true means the app takes over the alert, so the page's script waits until the
        // JsResult is confirmed through the dialog.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, GAME, "hello", result));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("hello", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks to their listener through a posted message, so the
        // looper must run before confirmed is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    /**
     * The bridge method is called from another thread, as page JavaScript calls are. The content
     * must not change until the main looper runs, which shows the return to the login layout is
     * posted to the UI thread.
     */
    @Test
    public void pageLogoutReturnsToLoginOnUiThread() throws InterruptedException {
        sdk.failNextLogin(2, "cancel");
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                page.logout();
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        assertSame(webView, content());

        shadowOf(getMainLooper()).idle();
        assertMainLayoutShown();
        assertTrue(log().contains("取消登录"));
    }

    /**
     * quit must finish the activity and exit with status 0. The logout it asks of the SDK arrives
     * only when the looper is idled afterwards. It is then expected to log the logout-success
     * line, and the re-login it starts is made to fail.
     */
    @Test
    public void pageQuitLogsOutFinishesAndExits() {
        assertExits(new Runnable() {
            @Override
            public void run() {
                page.quit();
            }
        });
        assertTrue(activity.isFinishing());

        sdk.failNextLogin(2, "cancel");
        shadowOf(getMainLooper()).idle();
        assertTrue(log().contains("注销成功"));
    }

    /**
     * Each page key, set to "v0" through "v10", must reach setRoleData under the SDK key at the
     * same index; for example, server_id "v3" arrives as ZoneId "v3". The map must hold exactly
     * these 11 entries.
     */
    @Test
    public void roleDataReachesSdkAsMap() throws Exception {
        String[] pageKeys = {"role_id", "role_name", "role_level", "server_id", "server_name", "money_yb",
                "vip_level", "party_id", "party_name", "role_createtime", "data_type"};
        String[] sdkKeys = {"RoleId", "RoleName", "RoleLevel", "ZoneId", "ZoneName", "Balance",
                "Vip", "PartyId", "PartyName", "CreateTime", "TypeId"};
        JSONObject json = new JSONObject();
        Map<String, String> expected = new HashMap<>();
        for (int i = 0; i < pageKeys.length; i++) {
            json.put(pageKeys[i], "v" + i);
            expected.put(sdkKeys[i], "v" + i);
        }
        page.sendUserInfo(json.toString());
        assertEquals(expected, sdk.getRoleData());
    }

    /**
     * amount "6" must become 600. The order id fills both AppOrderId and AppExtInfo, and the
     * callback URL must be the empty string, not null. "6.5" must throw NumberFormatException
     * before startPay, so the first call's params stay the SDK's last.
     */
    @Test
    public void payHandsOrderToSdkInFenAndRejectsFractionalAmount() throws Exception {
        page.pay("{\"amount\":\"6\",\"product_id\":\"p6\",\"goods_name\":\"60 gems\","
                + "\"goods_desc\":\"a pile of gems\",\"order_id\":\"o-1\"}");
        DJ_PayParams params = sdk.getPayParams();
        assertEquals(600, params.getAmount());
        assertEquals("p6", params.getProductId());
        assertEquals("60 gems", params.getProductName());
        assertEquals("a pile of gems", params.getBody());
        assertEquals("", params.getCallBackUrl());
        assertEquals("o-1", params.getAppOrderId());
        assertEquals("o-1", params.getAppExtInfo());

        try {
            page.pay("{\"amount\":\"6.5\",\"product_id\":\"p6\",\"order_id\":\"o-2\"}");
            fail("6.5 accepted");
        } catch (NumberFormatException e) {
            assertSame(params, sdk.getPayParams());
        }
    }

    /**
     * openUrl must start PrivacyActivity. Building that activity from the same intent then shows
     * the title and loads the URL that the intent carries.
     */
    @Test
    public void openUrlShowsPageInPrivacyActivity() {
        page.openUrl("隐私政策", "http://localhost:8080/privacy.html");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        assertEquals("隐私政策", privacy.getTitle());
        WebView shown = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8080/privacy.html", shadowOf(shown).getLastLoadedUrl());
    }

    /**
     * Back, whether through onKeyDown or onBackPressed, must ask before leaving. The negative
     * button closes the dialog and keeps the game, and the positive one exits with status 0.
     */
    @Test
    public void backAsksToExitCancelKeepsGameOkExits() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertSame(webView, content());

        activity.onBackPressed();
        final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertExits(new Runnable() {
            @Override
            public void run() {
                confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // The looper is idled inside assertExits, so the posted click, and the exit it
                // leads to, runs while the exit check is installed.
                shadowOf(getMainLooper()).idle();
            }
        });
    }

    /**
     * When the channel takes over the exit, back must finish and exit at once.
     * getLatestAlertDialog is null because no dialog was created during this test.
     */
    @Test
    public void channelForcedExitFinishesWithoutAsking() {
        sdk.exitByChannelNext();
        assertExits(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
