/*
 * Reads one rebate record from the server's JSON. order_num and status are required, and the
 * constructor throws JSONException when either is missing or cannot be converted. The failure text
 * and the two times are optional. The getters return the fields as read.
 */
package com.lf.coupon.logic.rebate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rebate application: the order number, its status (0 applying, 1 accepted, 2 refused) and
 * the server's times, e.g. "2017-01-0112:00:00.0".
 */
public class RebateRecord {
    private String order_num;
    private int status;
    private String failure_info;
    private String create_time;
    private String update_time;

    public RebateRecord(JSONObject json) throws JSONException {
        order_num = json.getString("order_num");
        status = json.getInt("status");
        failure_info = json.optString("failure_info");
        create_time = json.optString("create_time");
        update_time = json.optString("update_time");
    }

    public String getOrder_num() {
        return order_num;
    }

    public int getStatus() {
        return status;
    }

    public String getFailure_info() {
        return failure_info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
