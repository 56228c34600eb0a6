/*
 * Checks the static Helper utilities against a MainActivity under Robolectric. Each test sets a
 * device value through a Robolectric shadow, calls Helper, and compares its answer or the dialog
 * and intents it leaves on the activity. Helper must get the activity through init before any
 * call, which launch does before every test.
 */
package com.lj.AndroidHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garneno.lunplay.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dialogs and started intents that Helper makes are then read from this activity.
        Helper.init(activity);
    }

    /**
     * Idles the main looper first so a dialog posted there is shown; gives null when no alert
     * dialog was shown.
     */
    private AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void assetsGiveSizeAndBytes() {
        // sample.txt holds "game data\n", ten bytes.
        assertEquals(10, Helper.getAssetSize("sample.txt"));
        assertEquals(-1, Helper.getAssetSize("missing.txt"));
        assertArrayEquals("game data\n".getBytes(StandardCharsets.UTF_8), Helper.getAssetBytes("sample.txt"));
    }

    @Test
    public void memoryComesFromTheDevice() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 300;
        info.totalMem = 1200;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // The available size is availMem as set, while getMemorySize must give 400 from these
        // values.
        assertEquals(300, Helper.getCurrentAvailableMemorySize());
        assertEquals(400, Helper.getMemorySize());
    }

    @Test
    public void batteryLevelIsLevelOverScale() {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // A level of 30 on a scale of 200 is 0.15.
        assertEquals(0.15f, Helper.getCurrentBatteryLevel(), 1e-6);
    }

    @Test
    public void storageShortOfRoomAsksToClean() {
        ShadowStatFs.registerStats("/data", 100000, 2560, 2560); // 10 MB of 4 KB blocks
        // 2560 free blocks of 4096 bytes make 10,485,760 bytes, exactly the 10 MB asked, so an
        // equal request passes and shows no dialog.
        assertTrue(Helper.checkStorageTotalSize("/data", 10L * 1024 * 1024));
        assertEquals(null, shownDialog());
        // Asking 15 MB fails and raises a dialog whose message carries 5MB, the 15 asked minus the
        // 10 free.
        assertFalse(Helper.checkStorageTotalSize("/data", 15L * 1024 * 1024));
        AlertDialog dialog = shownDialog();
        assertEquals("存储空间不足", shadowOf(dialog).getTitle());
        assertEquals("为保证游戏流畅运行，还需要5MB存储空间", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shownDialog();
        // The positive button must open the internal storage settings screen.
        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void installAsksForPermissionFirst() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(Helper.installApk("/sdcard/update.apk"));
        // Both calls fail without install permission, yet only one dialog is shown, so a repeated
        // call does not stack prompts.
        assertFalse(Helper.installApk("/sdcard/update.apk"));
        AlertDialog dialog = shownDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Unity Game", shadowOf(dialog).getTitle());
        // Accepting opens the unknown-sources screen for this package and starts nothing more, so
        // no install begins yet.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.garneno.lunplay"), settings.getData());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // With permission the call succeeds and starts the installer at once, on a file URI of the
        // path with the APK MIME type.
        assertTrue(Helper.installApk("/sdcard/update.apk"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("file:///sdcard/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void deviceIdsAndPaths() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("a1b2c3", Helper.getDeviceID());
        assertEquals("356938035643809", Helper.getIMEI());

        Path wlan = Path.of("/sys/class/net/wlan0/address");
        Path eth = Path.of("/sys/class/net/eth0/address");
        // The expected MAC comes from the host's own /sys files: wlan0 trimmed, else eth0
        // upper-cased and cut to 17 characters, else empty, so the test holds on a machine with
        // either file or neither.
        String mac = Files.exists(wlan) ? Files.readString(wlan).trim()
                : Files.exists(eth) ? Files.readString(eth).toUpperCase().substring(0, 17) : "";
        assertEquals(mac, Helper.getMac());

        // With external storage unmounted the expected path is the root directory; once it is
        // mounted, it is the external storage directory.
        assertEquals(Environment.getRootDirectory().getPath(), Helper.getExternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), Helper.getExternalStoragePath());
    }
}
