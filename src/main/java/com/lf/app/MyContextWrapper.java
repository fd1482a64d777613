/*
 * Wraps a context and logs each receiver registration and unregistration, including every action
 * of the filter, before handing the call unchanged to the wrapped context. App installs it as the
 * application's base context.
 */
package com.lf.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class MyContextWrapper extends ContextWrapper {

    private static final String TAG = "MyContextWrapper";

    public MyContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Log.d(TAG, "-------注册平台包名:" + receiver + "开始-------");
        printAction(filter, 0);
        Log.d(TAG, "-------注册平台包名: " + receiver + "结束-------");
        // Logging comes first, and the real registration's result is returned untouched.
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        Log.d(TAG, "Unregistering receiver: " + receiver);
        super.unregisterReceiver(receiver);
    }

    // 递归打印所有 action，越界时抛出异常结束
    private void printAction(IntentFilter filter, int position) {
        try {
            Log.d(TAG, "-------注册的广播行为: " + filter.getAction(position));
            // Recursion depth equals the number of actions. A filter with no actions logs nothing
            // between the start and end lines.
            printAction(filter, position+1);
        } catch (Exception e) {
        }
    }

}
