package com.my.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    /** The intent's string extra of key, or null when absent. */
    protected String getEncoderData(String key) {
        return getIntent() == null ? null : getIntent().getStringExtra(key);
    }
}
