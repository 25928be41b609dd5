/*
 * Checks the start-up chain under Robolectric. SplashActivity must lock portrait, start
 * MainActivity and finish. MainActivity, built from that same intent, must show its login layout
 * while no user exists and then load the game page with the user's login data in the query string.
 * The second test replays the splash step so that it starts from the real launch intent rather
 * than one built by hand.
 */
package com.belvoro.xyx;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dj.tools.manager.DJ_User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** From the launcher to the game. The README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashStaysPortraitThenOpensMainActivityAndFinishes() {
        // No looper is idled before getNextStartedActivity is read, so the start of MainActivity
        // has to happen within setup() itself.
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
        // Only create() runs here, so the login layout and the null mUser are checked before
        // resume, visible and the idled main loop can lead to a login.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.login_btn));
        assertNull(activity.mUser);

        controller.start().resume().visible();
        // Runs 10 ms of queued main-looper work so that work posted during start-up has finished.
        // Child 0 of the content frame must then be the game WebView, or the cast fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));

        WebView game = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(game).getLastLoadedUrl();
        Log.i("LaunchTest", "game URL loaded: " + url);
        DJ_User user = activity.mUser;
        // Passing url as the message shows the whole loaded URL when this fails. The prefix also
        // requires userId to be the first parameter.
        assertTrue(url, url.startsWith("http://localhost:8080/index.html?userId="));
        Uri loaded = Uri.parse(url);
        // getQueryParameterNames keeps the order in which names first appear, so this pins the
        // exact order in which MainActivity builds the query.
        assertEquals(Arrays.asList("userId", "token", "channel_userid", "channel_token", "login_url", "v"),
                new ArrayList<>(loaded.getQueryParameterNames()));
        assertEquals(user.getUserId(), loaded.getQueryParameter("userId"));
        assertEquals(user.getToken(), loaded.getQueryParameter("token"));
        assertEquals(user.getChannelUserId(), loaded.getQueryParameter("channel_userid"));
        assertEquals(user.getChannelToken(), loaded.getQueryParameter("channel_token"));
        assertEquals(user.getCheckTokenUrl(), loaded.getQueryParameter("login_url"));
        // Only the form of v is checked, one or more digits, since its value is not taken from the
        // user.
        assertTrue(url, loaded.getQueryParameter("v").matches("\\d+"));
    }
}
