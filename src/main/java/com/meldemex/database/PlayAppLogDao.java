/*
 * Keeps download log rows in google_app_download_log keyed by package name, each with the app's
 * title and the last save time in whole seconds since the epoch. save asks exists first, then
 * updates the matching rows or inserts one. Saving the same package again therefore refreshes its
 * time rather than adding a row. The inner entry class carries the model and that time into
 * update.
 */
package com.meldemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldemex.API.market.PlayAppModel;

public class PlayAppLogDao {
    private static PlayAppLogDao instance = null;

    public static PlayAppLogDao getInstance() {
        if (instance == null) {
            instance = new PlayAppLogDao();
        }
        return instance;
    }

    /**
     * Builds an entry around the model and goes through the entry overload, which sets the time.
     */
    public boolean save(Context context, PlayAppModel model) {
        PlayAppLogEntry entry = new PlayAppLogEntry();
        entry.setModel(model);
        return save(context, entry);
    }

    public boolean save(Context context, PlayAppLogEntry entry) {
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put("package", entry.getModel().getPackageName());
        values.put("title", entry.getModel().getTitle());
        // Whole seconds as an int: 5,999 ms gives 5 s. These values feed only the insert.
        values.put("time", (int) (System.currentTimeMillis() / 1000));
        if (exists(context, entry)) {
            // update writes the entry's time, so it is set to now here and any value the caller
            // gave is replaced.
            entry.setTime((int) (System.currentTimeMillis() / 1000));
            if (update(context, entry) <= -1) {
                result = false;
            }
        } else if (AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .insert("google_app_download_log", null, values) == -1) {
            result = false;
        }
        return result;
    }

    /**
     * Matches rows by exact package name and returns how many changed. The time written is
     * whatever the entry holds, 0 by default.
     */
    public int update(Context context, PlayAppLogEntry entry) {
        ContentValues values = new ContentValues();
        values.put("package", entry.getModel().getPackageName());
        values.put("title", entry.getModel().getTitle());
        values.put("time", entry.getTime());
        return AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .update("google_app_download_log", values, "package=?",
                        new String[]{entry.getModel().getPackageName()});
    }

    public boolean exists(Context context, PlayAppLogEntry entry) {
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().query(
                "google_app_download_log", null, "package=?", new String[]{entry.getModel().getPackageName()},
                null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public class PlayAppLogEntry {
        private PlayAppModel model;
        private int time;

        public PlayAppModel getModel() {
            return model;
        }

        public void setModel(PlayAppModel model) {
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
