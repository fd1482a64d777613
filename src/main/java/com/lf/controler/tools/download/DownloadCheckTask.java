/*
 * Builds the parameter string from pairs added in order, URL-encoding each value but not its key,
 * then appends the inherited queryString.
 */
package com.lf.controler.tools.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DownloadTask whose parameters are added one by one and URL-encoded when it is sent.
 */
public class DownloadCheckTask extends DownloadTask {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void addParams(String key, String value) {
        // A repeated key replaces its value but keeps its first position, since the map is a
        // LinkedHashMap.
        mParams.put(key, value);
    }

    @Override
    protected String getParams() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                builder.append('&').append(param.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String rest = super.getParams();
        if (rest.length() > 0) {
            builder.append('&').append(rest);
        }
        // Each pair starts with '&', so the first one is cut. For example, a="x y" plus
        // queryString "&b=2" gives "a=x+y&b=2", and no pairs at all gives "".
        return builder.length() > 0 ? builder.substring(1) : "";
    }
}
