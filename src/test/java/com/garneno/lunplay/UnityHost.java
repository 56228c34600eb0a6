/*
 * Runs MainActivity under Robolectric as one session driven from standard input. After each line
 * it prints to standard output what a player would notice: a return value, a new toast, a newly
 * shown dialog with its buttons, any started intents, and the floating button coming or going.
 * Device values come from system properties and are set before the activity is built. A line may
 * also press back on the last dialog reported, or click one of its buttons, so a script can answer
 * prompts in turn.
 */
package com.garneno.lunplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lj.AndroidHelper.Helper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** The start: Unity's part as host. Each line of standard input calls a method by name, as the game's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private MainActivity activity;
    /**
     * These remember what report last printed, so each toast and dialog prints once and the
     * floating button prints only on a change; lastDialog is also what back and click act on.
     */
    private Toast lastToast;
    private AlertDialog lastDialog;
    private boolean floatShown;

    /**
     * Exits with 0 only if the run passed; failure traces go to standard error, leaving standard
     * output to the session.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Echoes every Log call to standard output, so the "Unity" and "Damore" lines appear among
        // the reports in the order they happen.
        ShadowLog.stream = System.out;
        // Device values go in before the activity is built, so they hold from its first lifecycle
        // step.
        setUpDevice(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input; blank lines are skipped and get no report.
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                try {
                    call(line.trim());
                } catch (Exception e) {
                    // Reflection wraps what the called method throws, so the cause is printed; a
                    // bad number from convert has no cause and prints as itself. The session goes
                    // on after a failure, and report still runs.
                    System.out.println("failed: " + (e.getCause() != null ? e.getCause() : e));
                }
                report();
            }
        }
        // At end of input the activity is destroyed, and a last report shows what that took away,
        // such as the floating button.
        controller.pause().stop().destroy();
        report();
    }

    /**
     * Each property is optional: device.battery is level/scale, device.memory is available/total
     * bytes, device.storage is path:megabytes and device.canInstall is true or false;
     * device.cutout counts only when set to true. A malformed number throws here, failing the run
     * before any input is read.
     */
    private void setUpDevice(Context app) {
        String value;
        if ((value = System.getProperty("device.androidId")) != null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, value);
        }
        if ((value = System.getProperty("device.imei")) != null) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(value);
        }
        if ((value = System.getProperty("device.battery")) != null) {
            String[] battery = value.split("/");
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(battery[0]))
                    .putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(battery[1])));
        }
        if ((value = System.getProperty("device.memory")) != null) {
            String[] memory = value.split("/");
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            info.availMem = Long.parseLong(memory[0]);
            info.totalMem = Long.parseLong(memory[1]);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        }
        if ((value = System.getProperty("device.storage")) != null) {
            // For "/data:10" the last colon splits path from size, giving 10 × 256 = 2560 blocks,
            // or 10 MB, all registered as free and available; a path that holds a colon still
            // splits right.
            int colon = value.lastIndexOf(':'), blocks = Integer.parseInt(value.substring(colon + 1)) * 256; // 4 KB blocks
            ShadowStatFs.registerStats(value.substring(0, colon), blocks, blocks, blocks);
        }
        if ((value = System.getProperty("device.canInstall")) != null) {
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(Boolean.parseBoolean(value));
        }
        if (Boolean.getBoolean("device.cutout")) {
            // The same cutout MainActivityTest uses: a band 80 pixels high at the top, from x 400
            // to 680.
            shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setDisplayCutout(
                    new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        }
    }

    /**
     * back and click need a dialog that was already reported; before one is, lastDialog is null
     * and the line ends as a printed failure.
     */
    private void call(String line) throws Exception {
        String[] words = line.split("\\s+");
        if (words[0].equals("back")) {
            lastDialog.onBackPressed();
            return;
        }
        if (words[0].equals("click")) {
            // BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE are -3, -2 and -1, so this
            // visits all three.
            for (int which = DialogInterface.BUTTON_NEUTRAL; which <= DialogInterface.BUTTON_POSITIVE; which++) {
                Button button = lastDialog.getButton(which);
                // Everything after "click " is compared whole, so a label with spaces can be
                // clicked, but its spacing must match exactly.
                if (button != null && button.getText().toString().equals(line.substring(6))) {
                    button.performClick();
                }
            }
            return;
        }
        // A "Helper." prefix calls a static Helper method with no receiver; any other name is a
        // MainActivity method called on the activity, private ones included.
        boolean helper = words[0].startsWith("Helper.");
        String name = helper ? words[0].substring(7) : words[0];
        for (Method method : (helper ? Helper.class : MainActivity.class).getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // A method matches when its name fits and its non-Object parameters are as many as the
            // words after the name. The first match in getDeclaredMethods order wins, and Java
            // fixes no such order.
            if (!method.getName().equals(name)
                    || Arrays.stream(types).filter(t -> t != Object.class).count() != words.length - 1) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, word = 1; i < types.length; i++) {
                // Object parameters get the activity and the rest take the words in turn: for a
                // (Object, String, int) method, "name abc 5" passes the activity, "abc" and 5.
                values[i] = types[i] == Object.class ? activity : convert(types[i], words[word++]);
            }
            method.setAccessible(true);
            Object result = method.invoke(helper ? null : activity, values);
            if (method.getReturnType() != void.class) {
                // A byte array prints as UTF-8 text, as from Helper.getAssetBytes.
                System.out.println("returns: " + (result instanceof byte[]
                        ? new String((byte[]) result, StandardCharsets.UTF_8) : result));
            }
            return;
        }
        System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    /**
     * Any other parameter type gets the word as a String, so a type that can't take one fails at
     * invoke; parseBoolean gives false for every word but "true" in any case.
     */
    private static Object convert(Class<?> type, String word) {
        if (type == long.class) return Long.parseLong(word);
        if (type == int.class) return Integer.parseInt(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        return word;
    }

    private void report() {
        // Runs work queued on the main looper first, so toasts and dialogs posted there are in
        // place before they are looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is reported only while it shows, and only if it differs from the one last
        // reported.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
            for (int which = DialogInterface.BUTTON_NEUTRAL; which <= DialogInterface.BUTTON_POSITIVE; which++) {
                Button button = dialog.getButton(which);
                // Only visible buttons are listed, so a slot the dialog never filled is not
                // printed.
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("  button: " + button.getText());
                }
            }
            lastDialog = dialog;
        }
        // Drains every intent started since the last report, one line each.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent.getAction() + " data=" + intent.getData()
                    + " type=" + intent.getType() + " text=" + intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Damore", View.FIND_VIEWS_WITH_TEXT);
        // An empty search that equals floatShown means the state changed, either shown but now
        // gone or hidden but now found; the flag flips and the change prints.
        if (found.isEmpty() == floatShown) {
            floatShown = !floatShown;
            System.out.println(floatShown ? "floating button shows" : "floating button gone");
        }
    }
}
