/*
 * Drives IndexActionButtonActivity, the screen that lists action buttons, against the JSON in
 * StandInServer.db. Each test opens the screen and waits until its refresh has finished and rows
 * are laid out. It then acts through row clicks, the context menu, toolbar items or the drag
 * listeners, and checks titles, started intents, broadcasts and the local database. freshApp makes
 * every test begin with first-launch setup pending and no cached database helper.
 * ActionHandler.handleAction is also called directly for each action name, and
 * LauncherIconActivity is started the way a home-screen shortcut would start it.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.meldemex.database.ActionButtonDao;
import com.meldemex.database.AppDatabaseHelper;
import com.meldemex.model.ActionButton;
import com.meldemex.standin.StandInServer;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class ActionButtonsTest extends StandInTest {
    /**
     * Titles of a fresh load in adapter order, each followed by a comma exactly as titles() builds
     * them, so five buttons end in a trailing comma.
     */
    private static final String SEED = "文章,学安卓,300英雄,轻 Google Play,ACG调查小队,";
    private IndexActionButtonActivity screen;
    private DragSortListView list;

    @Before
    public void freshApp() throws Exception {
        // Setting firstLaunch back to true makes the next activity start repeat BaseActivity's
        // first-launch setup instead of keeping state from an earlier test.
        BaseActivity.firstLaunch = true;
        // Clearing the private static instance forces the next AppDatabaseHelper use to build a
        // new helper; otherwise the helper and rows from the previous test would be reused.
        Field helper = AppDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** A listener as the widget holds it, to call it as the widget does. */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField looks only in the given class, not its superclasses, so callers pass
        // the declaring class (DragSortListView.class) rather than the runtime class of the
        // object.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Every call starts a new activity and replaces screen and list, so calling it again later
     * reads back whatever earlier steps saved.
     */
    private void open() throws Exception {
        screen = start(IndexActionButtonActivity.class, new Intent());
        list = (DragSortListView) screen.findViewById(R.id.dragSortListView);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh);
        // Both conditions are needed: refreshing may already be false before the first load
        // begins, and rows exist only after the adapter is filled.
        waitFor(() -> !swipe.isRefreshing() && list.getChildCount() > 0);
    }

    private ActionButton button(int i) {
        // The position is an adapter position in display order, not a button id or rank.
        return (ActionButton) list.getAdapter().getItem(i);
    }

    private String titles() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(button(i).getTitle()).append(',');
        return b.toString();
    }

    /**
     * Copies the first stored record so every other field stays valid, then sets id, rank (equal
     * to id) and a title equal to the action name. With ids above the seeded ones, the new button
     * sorts after them, which is why ClearCache appears last after a refresh.
     */
    private static void addButton(int id, String action, int enableWay, String enableTarget) {
        // deepCopy is needed because adding the same JsonObject and then editing it would also
        // change the first record.
        JsonObject b = StandInServer.db.getAsJsonArray("actionButtons").get(0).getAsJsonObject().deepCopy();
        b.addProperty("id", id);
        b.addProperty("title", action);
        b.addProperty("action", action);
        b.addProperty("rank", id);
        b.addProperty("enableway", enableWay);
        b.addProperty("enabletarget", enableTarget);
        StandInServer.db.getAsJsonArray("actionButtons").add(b);
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms, so work posted by a click, such as a
        // dialog closing or a row rebinding, finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void contextMenu(int item) {
        // The menu always targets the first visible row; the assert fails if the window has no
        // item with that id. Ids 0 to 3 are toggle, rename, details and shortcut, as the
        // context-menu test uses them.
        list.showContextMenuForChild(list.getChildAt(0));
        assertTrue(screen.getWindow().performContextMenuIdentifierAction(item, 0));
        idle();
    }

    private MenuItem menu(int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private Intent next() {
        // Each call consumes one recorded start, so consecutive calls return different intents,
        // and null when nothing was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void pullToRefreshMergesWhatTheServerSends() throws Exception {
        open();
        assertEquals(SEED, titles());
        // Deleting index 2 drops the third seeded title and adding id 9 appends ClearCache; the
        // expected list below reflects both changes after the pull.
        StandInServer.db.getAsJsonArray("actionButtons").remove(2);
        addButton(9, "ClearCache", 1, "");
        pull((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh));
        waitFor(() -> titles().equals("文章,学安卓,轻 Google Play,ACG调查小队,ClearCache,"));
        // Five rows in the DAO show that the merge also removed the deleted button locally, not
        // only from the adapter.
        assertEquals(5, ActionButtonDao.queryAll(screen).getCount());
        ReflectionHelpers.setField(screen, "navigationBarHeight", 48);
        ListAdapter rows = (ListAdapter) field(screen, IndexActionButtonActivity.class, "adapter");
        // With a non-zero navigation bar height, binding the last row again into its own view must
        // leave the same bottom padding, so the padding is set rather than added twice on reuse.
        View last = rows.getView(4, null, list);
        int padded = last.getPaddingBottom();
        assertEquals(padded, rows.getView(4, last, list).getPaddingBottom());
    }

    @Test
    public void aClickRunsTheActionOffersTheDownloadOrReturnsTheMarketList() throws Exception {
        // With ids 6 and 7 these buttons sit at positions 5 and 6, after the five seeded rows.
        addButton(6, "AppMarketList", 1, "");
        addButton(7, "HoloDeck", 2, "http://file.app-site.example/holodeck.apk");
        open();
        list.performItemClick(null, 0, 0);
        assertEquals(ArticleListActivity.class.getName(), next().getComponent().getClassName());
        // An enableway of 2 shows a confirm dialog first; accepting it opens the enabletarget URL
        // with ACTION_VIEW instead of running the action.
        list.performItemClick(null, 6, 6);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://file.app-site.example/holodeck.apk"), view.getData());
        // AppMarketList on this screen starts nothing: it sets result code 1 with the action as an
        // extra and finishes, returning control to the caller.
        list.performItemClick(null, 5, 5);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("AppMarketList", shadowOf(screen).getResultIntent().getStringExtra("action"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theContextMenuTogglesRenamesShowsDetailsAndAddsAShortcut() throws Exception {
        open();
        // The starting display flag is read first so the toggle assertion holds whichever way the
        // seed sets it.
        boolean shown = button(0).isDisplay();
        contextMenu(0);
        assertEquals(!shown, button(0).isDisplay());
        // The marker prefix appears only when the row has just been switched to displayed.
        assertEquals(shown ? "应用市场文章" : "〇应用市场文章", ((TextView) list.getChildAt(0).findViewById(R.id.app_text_other)).getText().toString());
        contextMenu(1);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("读文章");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        contextMenu(2);
        // The details title shows the new name, proving the rename was stored before the next menu
        // action.
        assertEquals("详情:读文章", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The shortcut step waits until the row's drawable has loaded.
        waitFor(() -> button(0).getDrawable() != null);
        contextMenu(3);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut broadcast is the last one sent; its inner intent carries the button's
        // action, not a target screen.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("读文章", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("ArticleList", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("action"));
        // Reopening reloads from storage, so both the rename and the toggle must have been saved.
        open();
        assertEquals("读文章", button(0).getTitle());
        assertEquals(!shown, button(0).isDisplay());
    }

    @Test
    public void sortModeSavesTheDraggedOrderUntilRestoreDefault() throws Exception {
        open();
        assertFalse(list.isDragEnabled());
        MenuItem sort = menu(R.id.menu_sort);
        // The same menu item switches sort mode on and off: while on, dragging is enabled, its
        // title becomes 完成 and pull-to-refresh is disabled so a refresh cannot reorder rows
        // mid-drag.
        screen.onOptionsItemSelected(sort);
        assertTrue(list.isDragEnabled());
        assertEquals("完成", sort.getTitle().toString());
        assertFalse(screen.findViewById(R.id.swipeRefresh).isEnabled());
        // Calls the listeners the widget keeps, in the order it would call them. drag(0,1),
        // drag(1,2) and then drop(0,2) move the first title to third place, giving the dragged
        // order below.
        DragSortListView.DragListener drag = (DragSortListView.DragListener) field(list, DragSortListView.class, "mDragListener");
        drag.drag(0, 1);
        drag.drag(1, 2);
        ((DragSortListView.DropListener) field(list, DragSortListView.class, "mDropListener")).drop(0, 2);
        // Leaving sort mode saves the order, which the reopen below reads back.
        screen.onOptionsItemSelected(sort);
        assertFalse(list.isDragEnabled());
        assertTrue(screen.findViewById(R.id.swipeRefresh).isEnabled());
        String dragged = "学安卓,300英雄,文章,轻 Google Play,ACG调查小队,";
        assertEquals(dragged, titles());
        open();
        assertEquals(dragged, titles());
        // Restore default brings back the seeded order after the reload finishes.
        screen.onOptionsItemSelected(menu(R.id.menu_recovery_default));
        waitFor(() -> titles().equals(SEED));
    }

    @Test
    public void eachScreenActionStartsItsScreenWithItsTarget() throws Exception {
        open();
        // Each case holds the action name, the expected activity class and, optionally, an extra
        // key with its expected value.
        Object[][] cases = {{"MoreActionButton", IndexActionButtonActivity.class}, {"ArticleList", ArticleListActivity.class},
                {"LearnAndroid", LearnAndroidActivity.class}, {"ArticleView", ArticleActivity.class, "id", 3},
                {"AppMarketList", IndexActivity.class, "action", "AppMarketList"}, {"AppDetail", GoogleAppDetailActivity.class, "app_id", "com.example.tune"},
                {"CustomAppDetail", CustomAppDetailActivity.class, "appId", 2}, {"AboutThisApp", AboutActivity.class},
                {"OpenLab", LabActivity.class}, {"OpenSettings", SettingsActivity.class}, {"ACG12Index", Acg12IndexActivity.class},
                {"ACG12Article", Acg12ArticleActivity.class, "ID", "501"}, {"300HeroData", HeroDataActivity.class},
                {"300HeroDataCharacter", HeroCharacterInfoActivity.class, "hid", 2}, {"300HeroDataItem", HeroItemInfoActivity.class, "itemId", 3},
                {"FakeGooglePlayList", FakeGooglePlayListActivity.class}, {"PlayVideo", FFmpegActivity.class, "path", "http://file.app-site.example/a.mp4"},
                {"PlayVRVideo", VRVideoActivity.class, "path", "/sdcard/vr.mp4"}};
        for (Object[] c : cases) {
            String action = (String) c[0];
            // The target is passed as a string, for example ArticleView with "3". The assert below
            // compares the stored value with equals, so a numeric case passes only if the handler
            // puts an Integer 3 under "id", not the string.
            assertTrue(action, ActionHandler.handleAction(action, c.length > 2 ? String.valueOf(c[3]) : "", screen));
            Intent next = next();
            assertEquals(action, ((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            if (c.length > 2) assertEquals(action, c[3], next.getExtras().get((String) c[2]));
        }
    }

    @Test
    public void actionsWithoutAScreenOfTheirOwn() throws Exception {
        open();
        // The action named "null" reports success and starts no activity.
        assertTrue(ActionHandler.handleAction("null", "", screen));
        assertNull(next());
        assertTrue(ActionHandler.handleAction("URI", "http://market.example/page", screen));
        assertEquals(Uri.parse("http://market.example/page"), next().getData());
        assertTrue(ActionHandler.handleAction("ToastLong", "长提示", screen));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(ActionHandler.handleAction("ToastShort", "短提示", screen));
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertTrue(ShadowToast.showedToast("长提示") && ShadowToast.showedToast("短提示"));
        // The file sits under cacheDirPath/network; createNewFile returning true shows that
        // directory exists before ClearCache runs.
        File cached = new File(FileUtils.cacheDirPath + "/network/old");
        assertTrue(cached.createNewFile());
        // ClearCache deletes the file and leaves a dialog showing.
        assertTrue(ActionHandler.handleAction("ClearCache", "", screen));
        assertFalse(cached.exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // For a package that is not installed the handler returns false and shows the
        // not-installed toast.
        assertFalse(ActionHandler.handleAction("StartAppWithPackageName", "com.example.notes", screen));
        assertEquals("未安装此应用", ShadowToast.getTextOfLatestToast());
        // Registers the package together with a MAIN/LAUNCHER activity so a launch target can be
        // resolved; the second call then starts exactly that component.
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        pm.installPackage(notes);
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
        assertTrue(ActionHandler.handleAction("StartAppWithPackageName", "com.example.notes", screen));
        assertEquals(main, next().getComponent());
        // An unknown action returns false, and its toast begins with the unsupported-action
        // prefix.
        assertFalse(ActionHandler.handleAction("Teleport", "", screen));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("此版本不支持此动作"));
    }

    @Test
    public void aShortcutRunsItsActionAndCloses() {
        // The target arrives as the string "2" and must reach ArticleActivity as int 2 under "id".
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), LauncherIconActivity.class).putExtra("action", "ArticleView").putExtra("target", "2");
        LauncherIconActivity launcher = Robolectric.buildActivity(LauncherIconActivity.class, shortcut).create().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
        // The launcher activity finishes itself after starting the target.
        assertTrue(launcher.isFinishing());
    }
}
