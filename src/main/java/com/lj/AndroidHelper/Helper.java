/*
 * Static helpers, called from game code, for asset access, device memory, battery and storage
 * checks, APK installation and device identifiers. init must be called first with the hosting
 * Activity, because every method reads the static activity, asset manager or activity manager it
 * stores, and they are null until then. Asset sizes are cached in a shared table for the life of
 * the process. Storage and install checks that need user action post a dialog to the main looper
 * and return at once, so callers see the outcome only on a later call.
 */
package com.lj.AndroidHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Hashtable;

public class Helper {
    private static Activity _activity = null;
    private static AssetManager _assetManager = null;
    private static ActivityManager _activityManager = null;

    /**
     * Maps an asset path to its byte size. A path that failed to open is cached as -1 and never
     * retried.
     */
    private static Hashtable<String, Integer> _fileSizeTable = new Hashtable<String, Integer>();

    public static void init(Object activity) {
        // Throws ClassCastException if the argument is not an Activity.
        _activity = (Activity) activity;
        _assetManager = _activity.getAssets();
        _activityManager = (ActivityManager) _activity.getSystemService(Context.ACTIVITY_SERVICE);
        init_for_n();
    }

    @TargetApi(Build.VERSION_CODES.N)
    protected static void init_for_n() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }


    public static int getAssetSize(String path) {
        if (!_fileSizeTable.containsKey(path)) {
            try {
                InputStream input = _assetManager.open(path);
                // available() is taken as the whole asset size; for example, a 2048-byte asset
                // stores 2048, and later calls read the cached value without opening the asset.
                _fileSizeTable.put(path, input.available());
                input.close();
            } catch (Exception e) {
                _fileSizeTable.put(path, -1);
            }
        }
        // Unboxes a cached value, so the result is the byte count or -1.
        return _fileSizeTable.get(path);
    }

    public static byte[] getAssetBytes(String path) {
        byte[] mBytes = null;
        try {
            InputStream input = _assetManager.open(path);
            // The buffer is sized from available(), the same size measure getAssetSize uses.
            int length = input.available();
            mBytes = new byte[length];
            int offset = 0, count;
            // Reads until the buffer is full or read returns 0 or less. If the stream ends early,
            // the bytes after the last read stay zero.
            while (offset < length && (count = input.read(mBytes, offset, length - offset)) > 0) {
                offset += count;
            }
            input.close();
        } catch (Exception e) {
            // Any failure is printed and null is returned, so callers must check for null.
            System.out.print(e);
        }
        return mBytes;
    }

    public static long getCurrentAvailableMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        _activityManager.getMemoryInfo(mi);
        // Bytes the system reports as available right now.
        return mi.availMem;
    }

    public static long getMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        _activityManager.getMemoryInfo(mi);
        // Returns at least a third of total RAM; for example, 6 GB total with 1.5 GB free returns
        // 2 GB.
        return Math.max(mi.totalMem / 3, mi.availMem);
    }

    public static float getCurrentBatteryLevel() {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryInfo = _activity.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level over scale, for example 45/100 gives 0.45; if both extras are missing, -1/-1 gives
        // 1.0.
        return (float) level / scale;
    }

    public static boolean checkStorageTotalSize(String path, long checkSize){
        boolean result = false;
        StatFs sf= new StatFs(path);
        long availableSize;
        // Before JELLY_BEAN_MR2 only block counts exist, so free bytes are blocks times block
        // size, cast to long first to avoid int overflow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //noinspection deprecation
            availableSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
        } else {
            availableSize = sf.getAvailableBytes();
        }
        Log.i("Unity", "checkStorageTotalSize checkSize = " + checkSize + ", availableSize = " + availableSize);

        // The shortfall in MB is rounded up. For example, needing 100 MB plus 1 byte with 100 MB
        // free gives (1 + 1048575) / 1048576 = 1. Equal sizes give 1048575 / 1048576 = 0, and any
        // surplus gives zero or less.
        final long shortSize = (checkSize - availableSize + 1024 * 1024 - 1) / 1024 / 1024;

        if (shortSize <= 0) {
            result = true;
        } else {
            // The dialog is posted to the main looper because this may run off the UI thread. The
            // method returns false without waiting for the user.
            new Handler(_activity.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    new AlertDialog.Builder(_activity).setTitle("存储空间不足")
                            .setMessage("为保证游戏流畅运行，还需要" + shortSize + "MB存储空间")
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the dialog, for example with back, ends the whole
                                    // process.
                                    System.exit(0);
                                }
                            })
                            .setPositiveButton("前去清理垃圾", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    _activity.startActivity(new Intent("android.settings.INTERNAL_STORAGE_SETTINGS"));
                                }
                            }).show();
                    // Returning false tells the Handler the message was not fully handled; the
                    // dialog is already shown.
                    return false;
                }
            }).sendEmptyMessage(0);
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected static boolean check_can_install_for_n(){
        // Only available from O; installApk checks the SDK version before calling this.
        boolean ret = _activity.getPackageManager().canRequestPackageInstalls();
        System.out.print("检查到安装apk的权限=" + ret + "  package:" + _activity.getPackageName());
        return  ret;
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected static void set_install_req(){
        // Opens the per-app "install unknown apps" settings page for this package.
        Uri packageURI = Uri.parse("package:" + _activity.getPackageName());
        Intent intent = new Intent( Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        _activity.startActivity(intent);
    }


    /**
     * True while the install-permission dialog is pending, so repeated installApk calls return
     * false instead of stacking dialogs.
     */
    private static boolean requestPermissionsing = false;
    public static boolean installApk(final String apkPath){
        boolean ret = false;
        if(requestPermissionsing ){
            return ret;
        }
        // On O and later without install permission, the user is asked to grant it and this call
        // returns false; the caller must call installApk again afterward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !check_can_install_for_n()){
            requestPermissionsing = true;
            new Handler(_activity.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        final PackageManager pm = _activity.getPackageManager();
                        ApplicationInfo info = pm.getApplicationInfo(_activity.getPackageName(), 0);
                        final AlertDialog mDialog = new AlertDialog.Builder(_activity)
                                .setTitle(info.loadLabel(pm).toString())
                                .setIcon(info.loadIcon(pm))
                                .setMessage("出于安全考虑,请设置该程序安装权限").setPositiveButton("设置",null).create();
                        // The click listener is set after the dialog is shown so it replaces the
                        // default handler: tapping the button opens settings without dismissing
                        // the dialog.
                        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                final Button positiveButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        set_install_req();
                                        requestPermissionsing = false;
                                    }
                                });
                            }
                        });
                        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the flag on any dismissal lets a later installApk call
                                // try again.
                                requestPermissionsing = false;
                            }
                        });
                        mDialog.show();
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the app's own package info cannot be read, the flag is cleared so
                        // later calls are not blocked.
                        requestPermissionsing = false;
                        e.printStackTrace();
                    }
                    return false;
                }
            }).sendEmptyMessage(0);
        }else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            _activity.startActivity(intent);
            // True means only that the installer was launched, not that installation finished.
            ret = true;
        }
        return ret;
    }

    public static String getExternalStoragePath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
            return Environment.getExternalStorageDirectory().getPath();
        else
            return Environment.getRootDirectory().getPath();
    }
    public static String getDeviceID() {
        // Returns Settings.Secure.ANDROID_ID.
        return Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and throws
        // SecurityException without it.
        return tm.getDeviceId();
    }
    @SuppressLint("DefaultLocale")
    public static String getMac() {
        String str = "";
        String macSerial = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Keeps the first non-null line from the shell output, trimmed; if the output is
            // empty, macSerial stays "".
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // Fallback: reads the eth0 address, upper-cases it and keeps 17 characters, the
                // length of six colon-separated hex pairs. A shorter or missing file throws, the
                // error is printed, and "" is returned.
                macSerial=loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return macSerial;
    }

    /**
     * The file is not closed if reading throws.
     */
    static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        // read returns -1 at end of input, so chunks of up to 4096 chars are appended until then.
        while(readLength >= 0){
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }
}
