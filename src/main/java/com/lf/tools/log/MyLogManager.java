package com.lf.tools.log;

import android.content.Context;
import android.os.Build;

import com.lf.controler.tools.SoftwareData;

/**
 * Writes the facts of the device and the app to the log at start.
 */
public class MyLogManager {
    private static MyLogManager mMyLogManager;

    public static synchronized MyLogManager getInstance() {
        if (mMyLogManager == null) {
            mMyLogManager = new MyLogManager();
        }
        return mMyLogManager;
    }

    public void initMobileMessage(Context context) {
        MyLog.i("device " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", app " + context.getPackageName() + " " + SoftwareData.getVersionName(context));
    }
}
