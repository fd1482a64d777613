// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.ali.auth.third.ui.context;

import android.content.Intent;

/**
 * Receives activity results of the login pages; the stand-in has none.
 */
public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
