// Plain stand-in of the Umeng analytics/share SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Entry of the share SDK; the stand-in has no share pages yet.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
