package com.belvoro.xyx;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dj.tools.manager.DJ_User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: from the launcher to the game. The README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashStaysPortraitThenOpensMainActivityAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());


        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainActivityLogsInAfterInitAndLoadsGameWithUser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.login_btn));
        assertNull(activity.mUser);

        controller.start().resume().visible();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));

        WebView game = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(game).getLastLoadedUrl();
        Log.i("LaunchTest", "game URL loaded: " + url);
        DJ_User user = activity.mUser;
        String expected = "http://localhost:8080/index.html?userId=" + user.getUserId() + "&token=" + user.getToken()
                + "&channel_userid=" + user.getChannelUserId() + "&channel_token=" + user.getChannelToken()
                + "&login_url=" + user.getCheckTokenUrl() + "&v=";
        assertTrue(url, url.startsWith(expected) && url.substring(expected.length()).matches("\\d+"));
    }
}
