/*
 * Keeps one row per custom app id in custom_app_download_log, holding the app's title and the last
 * save time in whole seconds since the epoch. save checks exists first and then updates or
 * inserts. Saving the same app again therefore refreshes its time instead of adding a row. The
 * inner entry class carries the model and that time into update.
 */
package com.meldemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldemex.API.market.CustomAppModel;

public class CustomAppLogDao {
    private static CustomAppLogDao instance = null;

    public static CustomAppLogDao getInstance() {
        if (instance == null) {
            instance = new CustomAppLogDao();
        }
        return instance;
    }

    /**
     * Wraps the model in a fresh entry so that callers holding only a model take the same path as
     * the entry overload.
     */
    public boolean save(Context context, CustomAppModel model) {
        CustomAppLogEntry entry = new CustomAppLogEntry();
        entry.setModel(model);
        return save(context, entry);
    }

    public boolean save(Context context, CustomAppLogEntry entry) {
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put("aid", entry.getModel().getId());
        values.put("title", entry.getModel().getTitle());
        // Seconds fit an int: 1,234,567 ms becomes 1,234 s. These values are used only by the
        // insert branch.
        values.put("time", (int) (System.currentTimeMillis() / 1000));
        if (exists(context, entry)) {
            // The update branch writes from the entry, so its time is set to now here, replacing
            // any value the caller had set.
            entry.setTime((int) (System.currentTimeMillis() / 1000));
            if (update(context, entry) <= -1) {
                result = false;
            }
        } else if (AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .insert("custom_app_download_log", null, values) == -1) {
            result = false;
        }
        return result;
    }

    /**
     * Rewrites every row with the model's aid and returns how many rows changed. The time written
     * is the entry's, which stays 0 if nothing set it.
     */
    public int update(Context context, CustomAppLogEntry entry) {
        ContentValues values = new ContentValues();
        values.put("aid", entry.getModel().getId());
        values.put("title", entry.getModel().getTitle());
        values.put("time", entry.getTime());
        return AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .update("custom_app_download_log", values, "aid=?", new String[]{String.valueOf(entry.getModel().getId())});
    }

    public boolean exists(Context context, CustomAppLogEntry entry) {
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().query(
                "custom_app_download_log", null, "aid=?", new String[]{String.valueOf(entry.getModel().getId())},
                null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public class CustomAppLogEntry {
        private CustomAppModel model;
        private int time;

        public CustomAppModel getModel() {
            return model;
        }

        public void setModel(CustomAppModel model) {
            this.model = model;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getTime() {
            return time;
        }
    }
}
