/* Stand-in for the publisher's Damore SDK: its sign-in, billing, share and report services are not
 * rebuilt. Sign-in takes this device as a guest, billing answers unpaid, reports go to the log under
 * the tag "Damore", a share goes to Android and the floating button is a plain Button. */
package com.damore.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.damore.entity.DamoreLoginInfo;
import com.damore.entity.ErrorInfo;
import com.damore.listener.DamoreExchangeListener;
import com.damore.listener.DamoreFacebookShaerListener;
import com.damore.listener.DamoreLoginListener;

import java.util.UUID;

public class Damore_SDK {
    private static final String TAG = "Damore";
    private static final String FLOAT_TAG = "DamoreFloat";
    private static Damore_SDK instance;
    private Context context;

    public static synchronized Damore_SDK getInstance(Context context) {
        if (instance == null) {
            instance = new Damore_SDK();
        }
        instance.context = context;
        return instance;
    }

    public void damoreLogin(DamoreLoginListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            listener.DamoreLoginInfo(new DamoreLoginInfo(1000,
                    new ErrorInfo("Sign-in failed: this device has no id"), null, null, null, null, null));
            return;
        }
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        listener.DamoreLoginInfo(new DamoreLoginInfo(-1, null, UUID.randomUUID().toString(),
                String.valueOf(System.currentTimeMillis() / 1000), id, context.getPackageName(), version));
    }

    public void damoreExchange(String itemId, String serverCode, String level, String ext,
                               DamoreExchangeListener listener) {
        Log.d(TAG, "damoreExchange item=" + itemId + " server=" + serverCode + " level=" + level + " ext=" + ext);
        listener.paymentFailure();
    }

    public void startFloat(Activity activity) {
        if (activity.getWindow().getDecorView().findViewWithTag(FLOAT_TAG) != null) {
            return;
        }
        Button button = new Button(activity);
        button.setTag(FLOAT_TAG);
        button.setText("Damore");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(230, 110, 20));
        activity.addContentView(button, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void stopFloat(Activity activity) {
        View button = activity.getWindow().getDecorView().findViewWithTag(FLOAT_TAG);
        if (button != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    public void roleLogin(Activity activity, String roleId, String roleName, String level, String serverCode) {
        Log.d(TAG, "roleLogin roleId=" + roleId + " roleName=" + roleName + " level=" + level + " server=" + serverCode);
    }

    public void appflyerCreateRole(Activity activity, String roleId, String serverCode) {
        Log.d(TAG, "appflyerCreateRole roleId=" + roleId + " server=" + serverCode);
    }

    public void upLevel(Activity activity, String level) {
        Log.d(TAG, "upLevel level=" + level);
    }

    public void appflyerXinShouTongguo(Activity activity, String roleId, String serverCode) {
        Log.d(TAG, "appflyerXinShouTongguo roleId=" + roleId + " server=" + serverCode);
    }

    public void damoreTrackEvent(Activity activity, String roleId, String eventName) {
        Log.d(TAG, "damoreTrackEvent roleId=" + roleId + " event=" + eventName);
    }

    public void facebookShare(Activity activity, DamoreFacebookShaerListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        activity.startActivity(send);
        listener.onSuccess();
    }
}
