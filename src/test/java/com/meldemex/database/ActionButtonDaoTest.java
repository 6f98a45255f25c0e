/*
 * Tests ActionButtonDao against the Robolectric application's database, starting each test from
 * clearAll. Upsert is keyed by the server id, stored as trueid. A repeated id updates the row but
 * keeps its local title and display value, and a button without a title is refused. The tests also
 * cover queryAll's columns, deletion by the local id column and existence checks by trueid.
 */
package com.meldemex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.meldemex.model.ActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class ActionButtonDaoTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ActionButtonDao.clearAll(context);
    }

    /**
     * Only the id, title, expert and isDefault vary between buttons. Action and enableTarget are
     * fixed.
     */
    private static ActionButton button(int id, String title, String expert, boolean isDefault) {
        ActionButton button = new ActionButton();
        button.setId(id);
        button.setTitle(title);
        button.setExpert(expert);
        button.setAction("ArticleList");
        button.setEnableTarget("");
        button.setIsDefault(isDefault);
        return button;
    }

    @Test
    public void upsertByServerIdKeepsLocalTitleAndDisplay() {
        // The CloseGuard error count is recorded before the upserts. An equal count afterwards
        // means none of them leaked a cursor.
        int open = ShadowCloseGuard.getErrors().size();
        assertTrue(ActionButtonDao.upsert(context, button(7, "文章", "old", true)));
        assertTrue(ActionButtonDao.upsert(context, button(3, "实验室", "lab", false)));
        assertTrue(ActionButtonDao.upsert(context, button(7, "server title", "new", false)));
        // every cursor the upserts opened is closed again
        assertEquals(open, ShadowCloseGuard.getErrors().size());

        Cursor cursor = ActionButtonDao.queryAll(context);
        // Three upserts give two rows because the second upsert for trueid 7 updated the first
        // row.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(7, cursor.getInt(cursor.getColumnIndex("trueid")));
        // For trueid 7 the title stays the first insert's, while expert takes the new value.
        // display stays 1 from the first insert's isDefault true, even though the update sent
        // false.
        assertEquals("文章", cursor.getString(cursor.getColumnIndex("title")));
        assertEquals("new", cursor.getString(cursor.getColumnIndex("expert")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("display")));
        cursor.moveToNext();
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("trueid")));
        // The button with trueid 3 was inserted with isDefault false, so its display is 0.
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("display")));
        int localId = cursor.getInt(cursor.getColumnIndex("id"));
        cursor.close();

        // Deletion uses the local id column, not trueid. One row is removed, and afterwards only
        // trueid 7 exists.
        assertEquals(1, ActionButtonDao.deleteById(context, localId));
        assertFalse(ActionButtonDao.existsByTrueId(context, 3));
        assertTrue(ActionButtonDao.existsByTrueId(context, 7));
    }

    @Test
    public void upsertRefusesAButtonWithoutTitle() {
        // A null title makes upsert return false and store nothing for that server id.
        assertFalse(ActionButtonDao.upsert(context, button(9, null, "x", true)));
        assertFalse(ActionButtonDao.existsByTrueId(context, 9));
    }
}
