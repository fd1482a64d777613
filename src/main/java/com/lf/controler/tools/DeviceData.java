package com.lf.controler.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device.
 */
public class DeviceData {

    /** An id of this device (its Android id, which needs no permission). */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
