/* Replacement for outside code that can't be had: tells whether the screen has a notch, that is a
 * display cutout, which Android reports from Android 10 on. */
package ourpalm.android.uitls.Notch;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class Ourpalm_HasNotchInScreen {
    public static boolean hasNotchInScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout() != null;
    }
}
