package com.dj.tools.manager;

/** Stand-in for the channel SDK (com.dj.tools.manager): not the real SDK, only what the app calls. */
public interface DJ_PayCallBack {
    void onPayCallback(int code, String msg);
}
