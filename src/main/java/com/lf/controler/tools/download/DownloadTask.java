package com.lf.controler.tools.download;

/**
 * One request for DownloadCenter. The query string (which may begin with '&') is sent after the
 * url as GET parameters, or as the form body when isPost is set. With a file path the answer is
 * written to that file instead of being handed back.
 */
public class DownloadTask {
    public String mUrl;
    public String mTag;
    public String mId;
    public boolean mIsSimple;
    public boolean isPost;
    public String queryString;
    /** Where the cookie of this request is kept; cookieStatus 1 sends it, 2 also keeps what the server sets. */
    public String cookiePath;
    public int cookieStatus;
    public String mFilePath;

    /** The parameters of the request as "a=1&b=2", without a leading '&'. */
    protected String getParams() {
        String params = queryString == null ? "" : queryString;
        return params.startsWith("&") ? params.substring(1) : params;
    }
}
