/*
 * Reads one exchange from JSON. id, name and value are required, so a missing one makes the
 * constructor throw JSONException. status and time are optional.
 */
package com.lf.mm.control.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exchange the user made.
 */
public class ExchangeDetailBean {
    private String id;
    private String name;
    private String value;
    private String status;
    private String time;

    public ExchangeDetailBean(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        value = json.getString("value");
        status = json.optString("status");
        time = json.optString("time");
    }
}
