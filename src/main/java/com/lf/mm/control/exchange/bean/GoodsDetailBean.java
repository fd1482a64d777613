/*
 * Reads a goods item's detail from JSON with the same rules as GoodsBean. id, name and price must
 * be present or the constructor throws JSONException; format_id and image may be absent.
 */
package com.lf.mm.control.exchange.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exchange goods asked for by its id.
 */
public class GoodsDetailBean {
    private String id;
    private String name;
    private String price;
    private String format_id;
    private String image;

    public GoodsDetailBean(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        price = json.getString("price");
        format_id = json.optString("format_id");
        image = json.optString("image");
    }
}
