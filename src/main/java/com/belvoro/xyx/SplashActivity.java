/*
 * Splash screen built on DJ_SplashActivity: when the splash stops it opens MainActivity, looked up
 * by class name, and finishes itself, while getIsLandscape returns false to request portrait.
 */
package com.belvoro.xyx;

import android.content.Intent;

import com.dj.tools.manager.DJ_SplashActivity;

public class SplashActivity extends DJ_SplashActivity {
    @Override
    public void onSplashStop() {
        try {
            Class<?> mainactivityclass=Class.forName("com.belvoro.xyx.MainActivity");
            startActivity(new Intent(SplashActivity.this, mainactivityclass));
            finish();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean getIsLandscape() {
        //是否是横屏
        return false;
    }
}
