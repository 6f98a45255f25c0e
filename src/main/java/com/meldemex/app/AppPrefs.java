/*
 * Stores app-wide values in the private "MeldeMex" preferences file and commits each write at
 * once. Search keywords are kept in one comma-separated string, newest first and ending in a
 * comma; addSearchKeyword rebuilds that string and getSearchHistory splits it back into an array.
 */
package com.meldemex.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    private static String prefsName = "MeldeMex";
    private SharedPreferences.Editor editor;
    private Context context;

    private SharedPreferences prefs;

    public AppPrefs(Context context) {
        this.context = context;
        // The editor and the reader come from the same preferences name, so a committed write is
        // visible to the getters.
        editor = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String name) {
        return prefs.getString(name, null);
    }

    public void setBoolean(String name, Boolean status) {
        editor.putBoolean(name, status);
        editor.commit();
    }

    public void setString(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    public String[] getSearchHistory() {
        // split drops the trailing empty piece, so "a,b," gives {"a","b"}, while an empty history
        // gives one empty string rather than an empty array.
        String[] str = prefs.getString("custom_app_search_keyword_history", "").split(",");
        String[] back = new String[50];
        //最多保留50条
        if (str.length > 50)
            System.arraycopy(str, 0, back, 0, 50);
        else
            back = str;
        return back;
    }

    public void remove(String name) {
        editor.remove(name);
        editor.commit();
    }

    public void setProtocolAccepted(String type) {

        setBoolean("protocol_" + type, true);
    }

    public boolean isProtocolAccepted(String type) {
        // A type that was never set counts as not accepted.
        return prefs.getBoolean("protocol_" + type, false);
    }

    /**
     * 向搜索记录中增加关键词
     */
    public void addSearchKeyword(String key) {
        String old = prefs.getString("custom_app_search_keyword_history", "");
        // Removes an earlier occurrence before prepending. For old "b,a," and key "a" this gives
        // "b,", then "a,b,". Only a whole entry matches, so "b" leaves "ab," alone.
        if (old.contains("," + key + ",")) {
            old = old.replace("," + key + ",", ",");
        } else if (old.startsWith(key + ",")) {
            old = old.substring(key.length() + 1);
        }

        StringBuilder saveBuilder = new StringBuilder(old);
        saveBuilder.insert(0, key + ",");

        editor.putString("custom_app_search_keyword_history", saveBuilder.toString()).commit();
    }
}
