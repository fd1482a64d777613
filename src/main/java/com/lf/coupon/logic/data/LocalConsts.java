package com.lf.coupon.logic.data;

/**
 * Settings of the app. HOST is where every request goes: the system property coupon.host, by
 * default this machine.
 */
public class LocalConsts {
    public static String HOST = System.getProperty("coupon.host", "http://localhost:8080");

    public static final String APP_KEY_EXCHANGE = "coupon_exchange";
}
