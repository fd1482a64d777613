/*
 * Value object of a user, read with fromJson and written with toJson under the same seven keys, so
 * a saved copy reads back with the same field values. Every field starts as "" rather than null.
 * An empty User therefore has an empty user_id, which is what UserManager.isLogin tests.
 */
package com.my.m.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the server describes it; an empty User means nobody is signed in.
 */
public class User {
    private String user_id = "";
    private String name = "";
    private String icon_url = "";
    private String taobao_id = "";
    private String phone = "";
    private String special_id = "";
    private String relation_id = "";

    /** Reads a user object of the server (or one saved by toJson); a missing key reads as "". */
    public static User fromJson(JSONObject json) {
        User user = new User();
        user.user_id = text(json, "user_id");
        user.name = text(json, "name");
        user.icon_url = text(json, "icon_url");
        user.taobao_id = text(json, "taobao_id");
        user.phone = text(json, "phone");
        user.special_id = text(json, "special_id");
        user.relation_id = text(json, "relation_id");
        return user;
    }

    /**
     * isNull is true both for an absent key and for a JSON null, so both give "". Without it, a
     * JSON null would come back from optString as the text "null".
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * Package-private, so only this package writes the saved form. put throws JSONException only
     * for invalid values, which these strings are not.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("user_id", user_id).put("name", name).put("icon_url", icon_url)
                .put("taobao_id", taobao_id).put("phone", phone).put("special_id", special_id)
                .put("relation_id", relation_id);
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getTaobao_id() {
        return taobao_id;
    }

    /**
     * Package-private, so only classes in this package, such as UserManager.bindTaoBao, change the
     * binding.
     */
    void setTaobao_id(String taobao_id) {
        this.taobao_id = taobao_id;
    }

    public String getPhone() {
        return phone;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }
}
