/*
 * Reads one goods item from JSON. id, name and price are required, and a missing one makes the
 * constructor throw JSONException. format_id and image are optional. The price is kept as the
 * string the server sent, not as a number.
 */
package com.lf.mm.control.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goods of the exchange list.
 */
public class GoodsBean {
    private String id;
    private String name;
    private String price;
    private String format_id;
    private String image;

    public GoodsBean(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        price = json.getString("price");
        format_id = json.optString("format_id");
        image = json.optString("image");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getFormat_id() {
        return format_id;
    }
}
