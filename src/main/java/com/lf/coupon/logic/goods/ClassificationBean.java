package com.lf.coupon.logic.goods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goods category: its name (also the word its goods are found by), description and icon.
 */
public class ClassificationBean {
    private final String name;
    private final String des;
    private final String icon;

    public ClassificationBean(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        des = jsonObject.optString("des");
        icon = jsonObject.optString("icon");
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getIcon() {
        return icon;
    }
}
