// Plain stand-in of the Umeng analytics/share SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.umeng.socialize;

/**
 * The outcome of a share.
 */
public interface UMShareListener {
    void onResult(String platform);

    void onError(String platform, Throwable throwable);
}
