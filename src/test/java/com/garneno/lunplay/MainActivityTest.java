/*
 * Launches MainActivity under Robolectric and checks each call the game's scripts make on it by
 * what comes out. Messages back to the game appear in the log under the tag "Unity", as
 * UnityPlayer.UnitySendMessage writes them. Damore_SDK reports appear under "Damore". Other tests
 * read toasts, started intents and the window's views. Every test works on an activity built fresh
 * by launch.
 */
package com.garneno.lunplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept beside the activity so a test can drive the lifecycle on to destroy, as the floating
     * button test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() carries the activity through create, start and resume, so its content view is in
        // place before a test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns only the message texts logged under a tag, in logging order, so tests compare whole
     * ordered lists and an extra or missing call fails them.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The button is found by its text; requiring exactly one match also catches a second button
     * added by a repeated open.
     */
    private boolean floatShows() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Damore", View.FIND_VIEWS_WITH_TEXT);
        return found.size() == 1;
    }

    @Test
    public void launchShowsUnityViewAndStartsBugly() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Bugly must hold this app id after setup alone, with no call from the game.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void sdkInitAnswersUnity() {
        activity.SDKInit();
        // The log line has the form object.method: message, so SDKInit must answer InitCallback on
        // BaseSDKInterface with an empty message.
        assertEquals(List.of("BaseSDKInterface.InitCallback: "), logs("Unity"));
    }

    @Test
    public void loginHandsTheTokenToUnity() throws Exception {
        // Sign-in takes this ANDROID_ID as the passport; without one it fails, as the next test
        // shows.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        activity.Login();
        String message = logs("Unity").get(0);
        assertTrue(message, message.startsWith("BaseSDKInterface.LoginCallback: ") && message.endsWith("&wow"));
        // The prefix "BaseSDKInterface.LoginCallback: " is 32 characters and "&wow" is 4, so this
        // cut leaves only the JSON token.
        JSONObject token = new JSONObject(message.substring(32, message.length() - 4));
        assertEquals("a1b2c3", token.getString("passport"));
        assertEquals("com.garneno.lunplay", token.getString("sitecode"));
        assertEquals("1.0", token.getString("version"));
        // ck differs on each sign-in, so only its presence is checked; t is in Unix seconds and
        // may lie up to a minute from now.
        assertFalse(token.getString("ck").isEmpty());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - token.getLong("t")) < 60);
    }

    @Test
    public void loginWithoutDeviceIdFails() throws Exception {
        // No ANDROID_ID was set, so sign-in fails: the error text shows as a toast and Unity gets
        // "0&0".
        activity.Login();
        assertEquals("Sign-in failed: this device has no id", ShadowToast.getTextOfLatestToast());
        assertEquals("BaseSDKInterface.LoginCallback: 0&0", logs("Unity").get(0));
    }

    @Test
    public void payReachesBillingWhichAnswersUnpaid() throws Exception {
        // itemProductId, serverID and level become the exchange's item, server and level, and the
        // order id becomes ext.
        activity.Pay("{\"itemProductId\":\"gem60\",\"serverID\":\"s1\",\"level\":\"12\"}", "order7");
        // Text that is not JSON never reaches damoreExchange, which logs only once, yet Unity
        // still gets the same -1&fail answer as the unpaid first order.
        activity.Pay("not json", "order8");
        assertEquals(List.of("damoreExchange item=gem60 server=s1 level=12 ext=order7"), logs("Damore"));
        assertEquals(List.of("BaseSDKInterface.PayCallback: -1&fail", "BaseSDKInterface.PayCallback: -1&fail"),
                logs("Unity"));
    }

    @Test
    public void floatingButtonShowsOnceAndHides() {
        activity.ToogleFloat("open");
        activity.ToogleFloat("open");
        assertTrue(floatShows());
        activity.ToogleFloat("close");
        assertFalse(floatShows());
        activity.ToogleFloat("open");
        // Destroying the activity must also take down a button left open.
        controller.pause().stop().destroy();
        assertFalse(floatShows());
    }

    @Test
    public void progressReportsReachTheSdk() throws Exception {
        activity.RoleLogin("r1", "Hero", "3", "s1");
        // These methods are private, so reflection reaches them; the expected list pairs
        // roleCreate with appflyerCreateRole and tutorialCompletion with appflyerXinShouTongguo,
        // in call order.
        for (String name : new String[] {"roleCreate", "tutorialCompletion"}) {
            Method report = MainActivity.class.getDeclaredMethod(name, String.class, String.class);
            report.setAccessible(true);
            report.invoke(activity, "s1", "r1");
        }
        Method upLevel = MainActivity.class.getDeclaredMethod("upLevel", String.class);
        upLevel.setAccessible(true);
        upLevel.invoke(activity, "4");
        activity.DamoreTrackEvent("r1", "first_pay");
        assertEquals(List.of("roleLogin roleId=r1 roleName=Hero level=3 server=s1",
                "appflyerCreateRole roleId=r1 server=s1", "appflyerXinShouTongguo roleId=r1 server=s1",
                "upLevel level=4", "damoreTrackEvent roleId=r1 event=first_pay"), logs("Damore"));
    }

    @Test
    public void shareStartsWithTheAppLabel() {
        activity.facebookeShare();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must be the app's label, here Unity Game.
        assertEquals("Unity Game", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notchFollowsTheDisplayCutout() {
        assertFalse(activity.HasNotchInScreen());
        // Adds a cutout 80 pixels high at the top edge, from x 400 to 680; before it, the display
        // has none.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        assertTrue(activity.HasNotchInScreen());
    }
}
