package com.dj.tools.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the channel SDK's entry point (com.dj.tools.manager): not the real SDK, which signs
 * players in and bills them. Init always succeeds, each login makes a new user unless a test has
 * asked the next one to fail, pay always answers unpaid, and the lifecycle calls do nothing.
 */
public class DJ_GameProxy {
    private static final String TAG = "DJ_GameProxy";
    /** The code that startPay answers with: the order was not paid. */
    public static final int PAY_UNPAID = 1;
    private static final DJ_GameProxy INSTANCE = new DJ_GameProxy();

    private DJ_UserListener userListener;
    private Map<String, String> roleData;
    private DJ_PayParams payParams;
    private int loginCount;
    private Integer nextLoginFailCode;
    private String nextLoginFailMsg;
    private boolean nextExitByChannel;

    public static DJ_GameProxy getInstance() {
        return INSTANCE;
    }

    public void appInit(Activity activity, boolean landscape, DJ_InitCallback callback) {
        Log.d(TAG, "appInit");
        callback.onSuccess("init success");
    }

    public void setUserListener(Activity activity, DJ_UserListener listener) {
        userListener = listener;
    }

    public void login(Activity activity, DJ_LoginCallBack callback) {
        if (nextLoginFailCode != null) {
            int code = nextLoginFailCode;
            nextLoginFailCode = null;
            Log.d(TAG, "login failed: " + code);
            callback.onLoginFailed(code, nextLoginFailMsg);
            return;
        }
        loginCount++;
        DJ_User user = new DJ_User("user" + loginCount, UUID.randomUUID().toString(), "channel" + loginCount,
                UUID.randomUUID().toString(), "http://localhost:8080/checkToken?app=xyx&sdk=stand-in");
        Log.d(TAG, "login success: " + user.getUserId());
        callback.onLoginSuccess(user);
    }

    public void logout(Activity activity, final String msg) {
        Log.d(TAG, "logout: " + msg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.onLogout(0, msg);
                }
            }
        });
    }

    public void exit(Activity activity, DJ_ExitCallback callback) {
        if (nextExitByChannel) {
            nextExitByChannel = false;
            callback.onChannelExit();
        } else {
            callback.onGameExit();
        }
    }

    public void setRoleData(Activity activity, Map<String, String> data) {
        Log.d(TAG, "setRoleData: " + data);
        roleData = data;
    }

    public void startPay(Activity activity, DJ_PayParams params, DJ_PayCallBack callback) {
        Log.d(TAG, "startPay: " + params.getAppOrderId());
        payParams = params;
        callback.onPayCallback(PAY_UNPAID, "unpaid");
    }

    /** Test-only: the next login fails with this code and message. */
    public void failNextLogin(int code, String msg) {
        nextLoginFailCode = code;
        nextLoginFailMsg = msg;
    }

    /** Test-only: the next exit is forced by the channel. */
    public void exitByChannelNext() {
        nextExitByChannel = true;
    }

    /** Test-only: the listener that the SDK's own account menu would call. */
    public DJ_UserListener getUserListener() {
        return userListener;
    }

    public Map<String, String> getRoleData() {
        return roleData;
    }

    public DJ_PayParams getPayParams() {
        return payParams;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
