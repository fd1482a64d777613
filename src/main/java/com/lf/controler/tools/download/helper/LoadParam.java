package com.lf.controler.tools.download.helper;

import com.lf.controler.tools.download.DownloadCheckTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one load: GET parameters and POST parameters. Two LoadParams with the same
 * parameters are equal, so either one finds the same loaded data.
 */
public class LoadParam {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, String> mPostParams = new LinkedHashMap<String, String>();

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addPostParams(String key, String value) {
        mPostParams.put(key, value);
    }

    /** Adds these parameters to the task; any POST parameter makes it a POST. */
    void applyTo(DownloadCheckTask task) {
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            task.addParams(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, String> param : mPostParams.entrySet()) {
            task.addParams(param.getKey(), param.getValue());
        }
        task.isPost |= !mPostParams.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LoadParam && mParams.equals(((LoadParam) other).mParams)
                && mPostParams.equals(((LoadParam) other).mPostParams);
    }

    @Override
    public int hashCode() {
        return mParams.hashCode() * 31 + mPostParams.hashCode();
    }
}
