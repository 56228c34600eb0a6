/* Stand-in for Unity's player: the engine is not rebuilt. The game's surface is a plain view of one
 * colour, and a message to the game's scripts is written to the log under the tag "Unity". */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(32, 48, 96));
    }

    /**
     * Unity delivers this to the named GameObject; here nothing is delivered.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
