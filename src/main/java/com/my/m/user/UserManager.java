package com.my.m.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lf.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the signed-in user and keeps it in SharedPreferences, so sign-in survives a restart.
 */
public class UserManager {
    private static final String PREFS = "user_info";
    private static final String KEY_USER = "user";

    private static UserManager mUserManager;
    private Context mContext;
    private User mUser;

    public static UserManager getInstance() {
        return getInstance(App.mContext);
    }

    /** The first call with a context keeps its application context. */
    public static synchronized UserManager getInstance(Context context) {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
        if (mUserManager.mContext == null && context != null) {
            mUserManager.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return mUserManager;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUser().getUser_id());
    }

    /** The signed-in user, or an empty User when nobody is signed in. */
    public synchronized User getUser() {
        if (mUser == null) {
            mUser = new User();
            if (mContext != null) {
                try {
                    String saved = prefs().getString(KEY_USER, null);
                    if (saved != null) {
                        mUser = User.fromJson(new JSONObject(saved));
                    }
                } catch (JSONException e) {
                }
            }
        }
        return mUser;
    }

    /** Signs the user in and saves it. */
    public synchronized void setUser(User user) {
        mUser = user;
        save();
    }

    /** Signs out: forgets the user, also the saved one. */
    public synchronized void logout() {
        mUser = new User();
        if (mContext != null) {
            prefs().edit().remove(KEY_USER).commit();
        }
    }

    public synchronized void bindTaoBao(String openId, String nick, boolean save) {
        getUser().setTaobao_id(openId == null ? "" : openId);
        if (save) {
            save();
        }
    }

    private void save() {
        if (mContext == null) {
            return;
        }
        try {
            prefs().edit().putString(KEY_USER, getUser().toJson().toString()).commit();
        } catch (JSONException e) {
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
