package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Getui's PushManager. initialize registers this install: it makes a client id once
 * (32 hex digits) and keeps it in the app's preferences, so getClientid hands out the same id
 * until the app's data is cleared, and null before the first initialize. An alias is kept next
 * to the id. No pushes arrive.
 */
public class PushManager {

    private static final String PREFS = "getui_stand_in";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("clientId", null) == null) {
            prefs.edit().putString("clientId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientId", null);
    }

    /** Keeps the alias for this install's client id; false before the first initialize. */
    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
