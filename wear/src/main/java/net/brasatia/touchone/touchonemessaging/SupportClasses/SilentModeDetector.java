/*
 * Reports whether vibration is allowed from the current ringer mode: only silent mode gives false.
 */
package net.brasatia.touchone.touchonemessaging.SupportClasses;

import android.content.Context;
import android.media.AudioManager;

public class SilentModeDetector {
    public static boolean isVibrate(Context aContext) {

        boolean isAllowVibrate = true;
        AudioManager audio = (AudioManager) aContext.getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode outside these three cases keeps the true default.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                isAllowVibrate = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isAllowVibrate = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                isAllowVibrate = false;
                break;
        }
        return isAllowVibrate;
    }
}
