package com.lf.entry;

import org.json.JSONObject;

/**
 * One entry of an entry group (such as the home grid): its text, image, and where it goes
 * (type "web": the address in value).
 */
public class Entry {
    private final JSONObject mJson;

    public Entry(JSONObject json) {
        mJson = json;
    }

    public String getText() {
        return mJson.optString("text");
    }

    public String getImage() {
        return mJson.optString("image");
    }

    String getType() {
        return mJson.optString("type");
    }

    String getValue() {
        return mJson.optString("value");
    }
}
