package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about the installed app: version, manifest meta-data, and how many days it has been used.
 */
public class SoftwareData {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The value of the application's meta-data of that name, or null. */
    public static String getMetaData(String name, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null || metaData.get(name) == null ? null : String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The day of use the app is in: 1 on the day of its first call, 2 on the next, and so on.
     */
    public static int getUserDays(Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences("software_data", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long first = preferences.getLong("first_use", 0);
        if (first == 0) {
            first = now;
            preferences.edit().putLong("first_use", first).apply();
        }
        return (int) ((now - first) / DAY) + 1;
    }
}
