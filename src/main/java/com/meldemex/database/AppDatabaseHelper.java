/*
 * Creates and migrates three tables: two download logs and the action button table. Every DAO
 * reaches the database through getInstance, so they all share one helper and its connection.
 * onUpgrade runs its version steps and then calls onCreate, so the table list in onCreate decides
 * which tables end up existing.
 */
package com.meldemex.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the single SQLite database "MeldeMex". Raising the version passed below makes existing
 * installs go through onUpgrade.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process. The
     * context passed in that first call is the one the helper keeps.
     */
    private static AppDatabaseHelper instance = null;

    public AppDatabaseHelper(Context context) {
        super(context, "MeldeMex", null, 5);
    }

    /**
     * synchronized so that two threads calling at the same moment cannot each build their own
     * helper.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses IF NOT EXISTS, so running this again from onUpgrade leaves existing
        // tables and their rows alone. A failing statement is only printed, and the statements
        // after it in the same try are skipped.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS `google_app_download_log` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    " `package` TEXT NOT NULL, " +
                    " `title` TEXT NOT NULL, " +
                    " `time` INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `custom_app_download_log` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    " `aid` INTEGER NOT NULL, " +
                    " `title` TEXT NOT NULL, " +
                    " `time` INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `index_action_button` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    " `expert` TEXT NOT NULL, " +
                    " `trueid` INTEGER NOT NULL, " +
                    " `title` TEXT NOT NULL, " +
                    " `type` INTEGER NOT NULL, " +
                    " `enableway` INTEGER NOT NULL, " +
                    " `imagesource` INTEGER NOT NULL, " +
                    " `isdefault` BOOLEAN NOT NULL, " +
                    " `display` BOOLEAN NOT NULL, " +
                    " `enabletarget` TEXT NOT NULL, " +
                    " `action` TEXT NOT NULL, " +
                    " `target` TEXT NULL, " +
                    " `imageurl` TEXT NULL" +
                    ")");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: an install at version 3 that opens as version 5 first empties the action
        // buttons but keeps the table. It then adds both log tables, and onCreate adds nothing
        // new. DELETE leaves the table's sqlite_sequence entry in place, so new ids continue from
        // the old count.
        if (oldVersion < 4) {
            db.execSQL("DELETE FROM index_action_button");
        }
        if(oldVersion < 5){
            db.execSQL("CREATE TABLE IF NOT EXISTS `google_app_download_log` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    " `package` TEXT NOT NULL, " +
                    " `title` TEXT NOT NULL, " +
                    " `time` INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `custom_app_download_log` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    " `aid` INTEGER NOT NULL, " +
                    " `title` TEXT NOT NULL, " +
                    " `time` INTEGER NOT NULL)");
        }
        onCreate(db);
    }
}
