/*
 * Stores action buttons in the index_action_button table through the shared AppDatabaseHelper
 * instance. Every method is static and fetches the database again on each call. Rows carry two
 * ids. trueid, taken from ActionButton.getId(), matches an incoming button to its row. The table's
 * own autoincrement id, taken from getPosition(), addresses a row for edits, deletes and ordering.
 * upsert is the entry point for incoming buttons. The update methods edit a row that was already
 * loaded, and they need the button's position to hold that row's id.
 */
package com.meldemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.meldemex.model.ActionButton;

public class ActionButtonDao {
    /**
     * Writes the shared columns, then either updates every row with the button's trueid or inserts
     * a new row. Title and display go into the insert only, so a button sent again keeps the title
     * and display already stored on its row. Returns false only when the database call reports -1.
     */
    public static boolean upsert(Context context, ActionButton actionButton) {
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put("expert", actionButton.getExpert());
        values.put("trueid", actionButton.getId());
        values.put("type", actionButton.getType());
        values.put("enableway", actionButton.getEnableWay());
        values.put("imagesource", actionButton.getImageSource());
        values.put("isdefault", actionButton.isDefault());
        values.put("enabletarget", actionButton.getEnableTarget());
        values.put("action", actionButton.getAction());
        values.put("target", actionButton.getTarget());
        values.put("imageUrl", actionButton.getImageUrl());
        if (existsByTrueId(context, actionButton.getId())) {
            if (AppDatabaseHelper.getInstance(context).getWritableDatabase()
                    .update("index_action_button", values, "trueid=?", new String[]{String.valueOf(actionButton.getId())}) == -1) {
                result = false;
            }
        } else {
            Log.d("DEBUG", "New Action Item:" + actionButton.getTitle());
            values.put("title", actionButton.getTitle());
            // new buttons start out visible only when they are defaults
            values.put("display", actionButton.isDefault());
            if (AppDatabaseHelper.getInstance(context).getWritableDatabase()
                    .insert("index_action_button", null, values) == -1) {
                result = false;
            }
        }
        return result;
    }

    public static void clearAll(Context context) {
        // Deleting the rows and then zeroing the table's sqlite_sequence entry makes the next
        // AUTOINCREMENT id start again at 1, so ids handed out after a clear repeat earlier ones.
        AppDatabaseHelper.getInstance(context).getWritableDatabase().execSQL("DELETE FROM index_action_button");
        AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .execSQL("UPDATE sqlite_sequence set seq=0 where name='index_action_button'");
    }


    public static boolean existsByTrueId(Context context, int trueId) {
        // Counts the rows whose trueid equals the given value. Any count above zero, duplicates
        // included, gives true, and the cursor is closed before the method returns.
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().query(
                "index_action_button", null, "trueid=?", new String[]{String.valueOf(trueId)},
                null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Overwrites every column, title and display included, of the row whose local id equals
     * getPosition(). A button whose position was never set keeps the default 0, which matches no
     * autoincrement row because those start at 1.
     */
    public static boolean updateById(Context context, ActionButton actionButton) {
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put("expert", actionButton.getExpert());
        values.put("trueid", actionButton.getId());
        values.put("type", actionButton.getType());
        values.put("enableway", actionButton.getEnableWay());
        values.put("imagesource", actionButton.getImageSource());
        values.put("isdefault", actionButton.isDefault());
        values.put("enabletarget", actionButton.getEnableTarget());
        values.put("action", actionButton.getAction());
        values.put("target", actionButton.getTarget());
        values.put("imageUrl", actionButton.getImageUrl());
        values.put("title", actionButton.getTitle());
        values.put("display", actionButton.isDisplay());
        if (AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .update("index_action_button", values, "id=?", new String[]{String.valueOf(actionButton.getPosition())}) == -1) {
            result = false;
        }
        return result;
    }

    /**
     * Changes only the display flag of the row addressed by getPosition() and leaves the rest of
     * the row as stored. The count of changed rows is dropped.
     */
    public static void updateDisplay(Context context, ActionButton actionButton) {
        ContentValues values = new ContentValues();
        values.put("display", actionButton.isDisplay());
        AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .update("index_action_button", values, "id=?", new String[]{String.valueOf(actionButton.getPosition())});
    }

    public static void updateTitle(Context context, ActionButton actionButton) {
        ContentValues values = new ContentValues();
        values.put("title", actionButton.getTitle());
        AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .update("index_action_button", values, "id=?", new String[]{String.valueOf(actionButton.getPosition())});
    }

    /**
     * Returns an open cursor over all rows in ascending local id order, which is the order they
     * were inserted. The caller must close it.
     */
    public static Cursor queryAll(Context context) {
        return AppDatabaseHelper.getInstance(context).getReadableDatabase().query(
                "index_action_button", null, null, null, null, null, "id");
    }

    /**
     * id is a local row id. Returns the number of rows deleted, which is 0 when none match.
     */
    public static int deleteById(Context context, int id) {
        return AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .delete("index_action_button", "id=?", new String[]{String.valueOf(id)});
    }
}
