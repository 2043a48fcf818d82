/*
 * Robolectric tests drive MainActivity through its lifecycle with ActivityController and check
 * what it leaves behind: the activity references, the player's state, device values read through
 * AndroidUtilities, and the activity that GCMUtilities starts for a URL. UnityPlayer logs its
 * state under "Unity", so pausing is checked by that log's newest text rather than by engine
 * state. Each test builds its own activity, and the device test supplies the phone number, Android
 * ID and locale through shadows and config.
 */
package com.lantatra.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lantatra.GCM.GCMUtilities;
import com.lantatra.Util.AndroidUtilities;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives the message of the newest entry under tag, since the list is in logging order; with no
     * entry the index is -1, so the get throws and the test fails rather than returning null.
     */
    public static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startsOnThePlayerAndPausesItByDefault() {
        // setup() runs create, start and resume; UnityPlayer's constructor is what sets
        // currentActivity, so the second assert needs the player built on this activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(main.get(), MainActivity.instance);
        assertSame(main.get(), UnityPlayer.currentActivity);
        main.pause();
        // Only the newest "Unity" entry counts, so the pause must log after anything that setup
        // logged.
        assertEquals("player paused", lastLog("Unity"));
    }

    @Test
    public void setPausedFalseKeepsThePlayerRunning() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().setPaused(false);
        main.pause();
        assertEquals("player running", lastLog("Unity"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void deviceInfoComesFromTheDevice() {
        // The permission and values are set after setup, so these asserts pass only if
        // AndroidUtilities reads the device when called, not when the activity starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+15550100");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("+15550100", AndroidUtilities.getPhoneNumber(true));
        assertEquals("a1b2c3", AndroidUtilities.getAndroidID(false));
        assertEquals("fr", AndroidUtilities.getLanguage(false));
        // One entry in all means getAndroidID(false) and getLanguage(false) log nothing under this
        // tag, and getPhoneNumber(true) logs "name:value".
        assertEquals(1, ShadowLog.getLogsForTag("AndroidUtilities").size());
        assertEquals("getPhoneNumber:+15550100", lastLog("AndroidUtilities"));
    }

    @Test
    public void openWebViewLoadsTheUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GCMUtilities.instance().openWebView("https://example.com/news");

        // The intent that openWebView started from main is taken from main's shadow and used to
        // build the WebViewActivity.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The WebView must be the first child of the content frame, that is, the view
        // WebViewActivity sets as its content.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
    }
}
