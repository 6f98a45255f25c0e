// Stand-in for the unpublished ACG12 SDK's settings store, kept in SharedPreferences.
package com.acg12.api;

import android.content.Context;
import android.content.SharedPreferences;

public class ProfileManager {
    private final SharedPreferences prefs;

    public ProfileManager(Context context) {
        prefs = context.getSharedPreferences("acg12", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
