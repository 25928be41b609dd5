package com.dj.tools.manager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the channel SDK's splash screen (com.dj.tools.manager): not the real SDK. It sets
 * the orientation that the subclass asks for, then ends the splash on the next main-loop turn.
 */
public abstract class DJ_SplashActivity extends Activity {
    public abstract void onSplashStop();

    public abstract boolean getIsLandscape();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIsLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("DJ_SplashActivity", "splash end");
                onSplashStop();
            }
        });
    }
}
