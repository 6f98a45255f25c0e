/*
 * Drives IndexActivity's tabbed app lists against StandInServer.db. These are the first tab's list
 * of customApps, the third tab's apps and games lists, and the search results shown on that tab.
 * Robolectric views get a size only when measured, so helpers lay the window out at 1080 pixels
 * wide and scroll to the end of a list so that its page bar can be clicked. Toasts are read to
 * learn whether a page button moved. Records are added in bulk to force extra pages, and tests
 * cover paging by ten, the jump dialog, pull-to-refresh picking up edited records, the filter
 * dialog, search that loads on scroll, and a menu item.
 */
package com.meldemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.meldemex.API.market.CustomAppModel;
import com.meldemex.API.market.PlayAppModel;
import com.meldemex.standin.StandInServer;
import com.meldemex.view.KeepQuerySearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

public class AppListsTest extends StandInTest {
    private static IndexActivity launch() throws Exception {
        // Restores first-launch setup before every launch so state set by an earlier test does not
        // carry over.
        BaseActivity.firstLaunch = true;
        IndexActivity a = start(IndexActivity.class, new Intent(Intent.ACTION_MAIN));
        // The tests treat replaceLayout becoming GONE as the point where the tabs are usable.
        waitFor(() -> a.replaceLayout.getVisibility() == View.GONE);
        return a;
    }

    private static void layout(View root, int height) {
        // The width is always exactly 1080. A height below 1920 is a ceiling (AT_MOST), letting a
        // dialog be shorter; 1920 or more forces exactly that height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, height < 1920 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /** Adds n copies of the list's first record to the stand-in, numbered "App <id>" from id `from`. */
    private static void addRecords(String list, int from, int n, int type) {
        // Each copy starts from record 0, so it keeps that record's other fields. For example,
        // addRecords("customApps", 5, 17, 1) adds ids 5 to 21 titled App 5 to App 21.
        JsonArray all = StandInServer.db.getAsJsonArray(list);
        for (int i = from; i < from + n; i++) {
            JsonObject o = all.get(0).getAsJsonObject().deepCopy();
            o.addProperty("id", i);
            o.addProperty("packageName", "com.example.app" + i);
            o.addProperty("title", "App " + i);
            o.addProperty("type", type);
            all.add(o);
        }
    }

    private static View find(View v, Predicate<View> test) {
        // Searches depth-first, parents before children, and the root itself can match.
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i), test) != null) return find(((ViewGroup) v).getChildAt(i), test);
        return null;
    }

    private static RecyclerView recycler(View list) {
        return (RecyclerView) find(list, v -> v instanceof RecyclerView);
    }

    private static RecyclerArrayAdapter<?> adapter(View list) {
        return (RecyclerArrayAdapter<?>) recycler(list).getAdapter();
    }

    private static String first(View list) {
        Object item = adapter(list).getItem(0);
        // Reads the title of position 0. Any item that is not a PlayAppModel is cast to
        // CustomAppModel.
        return item instanceof PlayAppModel ? ((PlayAppModel) item).getTitle() : ((CustomAppModel) item).getTitle();
    }

    /** Clicks a button of the list's page bar, scrolled into view; returns the toast it shows, if any. */
    private static String page(IndexActivity a, View list, int button) {
        // The page bar sits after the last item, so the list scrolls there and the window is laid
        // out again before the button can be found and clicked.
        recycler(list).scrollToPosition(adapter(list).getItemCount() - 1);
        layout(a.getWindow().getDecorView(), 1920);
        // Resetting first makes a null return mean this click showed no toast.
        ShadowToast.reset();
        list.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void pullList(View list) {
        pull((SwipeRefreshLayout) find(list, v -> v instanceof SwipeRefreshLayout));
    }

    /** Opens the jump dialog, checks its title and page rows and picks a page. */
    private static void jump(IndexActivity a, View list, String title, int pages, int pick) {
        page(a, list, R.id.list_jump_page_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // A height of 1800 is below 1920, so the dialog is measured with AT_MOST and keeps its own
        // height.
        layout(root, 1800);
        assertNotNull(find(root, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText())));
        RecyclerView rows = (RecyclerView) find(root, v -> v instanceof RecyclerView);
        assertEquals(pages, rows.getAdapter().getItemCount());
        // Page numbers start at 1, so page pick is the row at adapter position pick - 1. The
        // dialog closes on selection.
        rows.findViewHolderForAdapterPosition(pick - 1).itemView.performClick();
        assertFalse(dialog.isShowing());
    }

    /** Scrolls the list to its end in small steps without letting answers in, as a fling does. */
    private static void fling(IndexActivity a, View list) {
        layout(a.getWindow().getDecorView(), 1920);
        // Scrolls 40 pixels at a time, at most 2000 steps, without idling the looper between
        // steps, so a load triggered near the end completes only after the scroll has stopped.
        for (int i = 0; i < 2000 && recycler(list).canScrollVertically(1); i++) recycler(list).scrollBy(0, 40);
    }

    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = ((ViewGroup) v).getChildAt(0);
        return v;
    }

    @Test
    public void wildListPagesJumpsRefreshesAndOpensAnApp() throws Exception {
        // There are 4 seeded records plus ids 5 to 21, 21 in all. At ten per page, page 2 starts
        // at App 11 and page 3 holds only App 21, which the jump title below confirms as 3 pages.
        addRecords("customApps", 5, 17, 1);
        IndexActivity a = launch();
        View wild = a.mainTabPages.get(0).getView();
        waitFor(() -> adapter(wild).getCount() == 10);
        assertEquals("Offline Maps", first(wild));
        // On the first page the previous-page button only shows a toast; on the last page the
        // next-page button does the same.
        assertEquals(text(R.string.toast_on_the_first_page), page(a, wild, R.id.list_last_page_button));
        page(a, wild, R.id.list_next_page_button);
        waitFor(() -> "App 11".equals(first(wild)));
        page(a, wild, R.id.list_next_page_button);
        waitFor(() -> adapter(wild).getCount() == 1);
        assertEquals(text(R.string.toast_on_the_last_page), page(a, wild, R.id.list_next_page_button));
        jump(a, wild, "当前第3页 共3页", 3, 1);
        waitFor(() -> "Offline Maps".equals(first(wild)));
        // Editing the first stored record and pulling shows that a refresh fetches the page again
        // instead of reusing rows already loaded.
        StandInServer.db.getAsJsonArray("customApps").get(0).getAsJsonObject().addProperty("title", "Offline Maps Pro");
        pullList(wild);
        waitFor(() -> "Offline Maps Pro".equals(first(wild)));

        recycler(wild).scrollToPosition(0);
        layout(a.getWindow().getDecorView(), 1920);
        clickable(recycler(wild).getChildAt(0)).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A click on the first row opens the custom detail screen with that record's numeric id.
        assertEquals(1, detail.getIntExtra("appId", 0));
    }

    @Test
    public void filterDialogSearchesByKeywordAndTypeMaskAndKeepsHistory() throws Exception {
        IndexActivity a = launch();
        View wild = a.mainTabPages.get(0).getView();
        waitFor(() -> adapter(wild).getCount() == 4);
        a.mainPager.setCurrentItem(0);
        MenuItem search = a.toolbar.getMenu().findItem(R.id.search);
        int[] boxes = {R.id.checkbox_standalone, R.id.checkbox_moe, R.id.checkbox_chinese, R.id.checkbox_change};
        // Each round holds the keyword already expected in the box, the expected checkbox mask in
        // box order, the keyword to type, the mask to set, the expected first title and the
        // expected count. For example, round two keeps maps, checks only checkbox_chinese, types
        // star and expects one result.
        String[][] rounds = {{"", "1111", "maps", "1111", "Offline Maps", "1"}, {"maps", "1111", "star", "0010", "Star Quest 汉化版", "1"}, {"star", "0010", "", "0100", "萌萌计算器", "2"}};
        for (String[] round : rounds) {
            assertTrue(search.isVisible());
            // On this tab the search item does not expand; it opens the filter dialog instead.
            assertFalse(search.expandActionView());
            AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
            AutoCompleteTextView input = (AutoCompleteTextView) filter.findViewById(R.id.input);
            assertEquals(round[0], input.getText().toString());
            // A keyword searched in the previous round is shown first in the input's suggestions.
            if (!round[0].isEmpty()) assertEquals(round[0], input.getAdapter().getItem(0));
            for (int i = 0; i < 4; i++) {
                CheckBox box = (CheckBox) filter.findViewById(boxes[i]);
                assertEquals(round[1].charAt(i) == '1', box.isChecked());
                box.setChecked(round[3].charAt(i) == '1');
            }
            input.setText(round[2]);
            filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> round[4].equals(first(wild)) && adapter(wild).getCount() == Integer.parseInt(round[5]));
            // A non-empty keyword becomes the newest search-history entry; empty searches are not
            // checked.
            if (!round[2].isEmpty()) assertEquals(round[2], BaseActivity.appConfig.getSearchHistory()[0]);
        }
    }

    @Test
    public void downloadListsPageJumpRefreshAndOpenAnApp() throws Exception {
        // After this step the apps list has two pages of type-1 entries, page 2 starting at App
        // 13, as the asserts below confirm; the games list has only two entries, so both page
        // buttons just show toasts.
        addRecords("apps", 7, 16, 1);
        IndexActivity a = launch();
        a.mainPager.setCurrentItem(2);
        View apps = ReflectionHelpers.getField(a, "appListRecycler"), games = ReflectionHelpers.getField(a, "gameListRecycler");
        waitFor(() -> adapter(apps).getCount() == 10 && adapter(games).getCount() == 2);
        assertEquals("Block Puzzle", first(games));
        assertEquals(text(R.string.toast_on_the_first_page), page(a, games, R.id.list_last_page_button));
        assertEquals(text(R.string.toast_on_the_last_page), page(a, games, R.id.list_next_page_button));

        ((ViewPager) a.mainTabPages.get(2).getView()).setCurrentItem(1);
        // The inner pager is switched to page 1 before the apps page bar is used.
        page(a, apps, R.id.list_next_page_button);
        waitFor(() -> "App 13".equals(first(apps)));
        assertEquals(text(R.string.toast_on_the_last_page), page(a, apps, R.id.list_next_page_button));
        jump(a, apps, "当前第2页 共2页", 2, 1);
        waitFor(() -> "Pocket Notes".equals(first(apps)));
        StandInServer.db.getAsJsonArray("apps").get(0).getAsJsonObject().addProperty("title", "Pocket Notes 2");
        pullList(apps);
        waitFor(() -> "Pocket Notes 2".equals(first(apps)));

        recycler(apps).scrollToPosition(0);
        layout(a.getWindow().getDecorView(), 1920);
        clickable(recycler(apps).getChildAt(0)).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoogleAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening a downloaded app passes its package name as app_id.
        assertEquals("com.example.notes", detail.getStringExtra("app_id"));
    }

    @Test
    public void searchPagesOnScrollUntilEmptyAndKeepsTheQuery() throws Exception {
        addRecords("apps", 7, 16, 1);
        IndexActivity a = launch();
        a.mainPager.setCurrentItem(2);
        MenuItem search = a.toolbar.getMenu().findItem(R.id.search);
        // Rounds 0 and 1 submit the query from the search view; round 2 pulls the results list.
        // Every round must start again from ten results, and round 1 also shows that the query
        // text was kept.
        for (int round = 0; round < 3; round++) {
            ShadowToast.reset();
            if (round < 2) {
                assertTrue(search.expandActionView());
                KeepQuerySearchView field = (KeepQuerySearchView) search.getActionView();
                assertEquals(round == 0 ? "" : "example", field.getQuery().toString());
                field.setQuery("example", true);
            } else pullList(ReflectionHelpers.getField(a, "searchRecycler"));
            View results = ReflectionHelpers.getField(a, "searchRecycler");
            waitFor(() -> adapter(results).getCount() == 10);
            // A submitted search collapses the search view and shows the results at inner page 2.
            assertFalse(search.isActionViewExpanded());
            assertEquals(2, ((ViewPager) a.mainTabPages.get(2).getView()).getCurrentItem());
            // Each fling loads one more page, ten and then two; a third fling gets an empty page
            // and a toast, leaving App 22 as the 22nd item.
            for (int count : new int[]{20, 22}) {
                fling(a, results);
                waitFor(() -> adapter(results).getCount() == count);
            }
            fling(a, results);
            waitFor(() -> "可能是没有结果了".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("App 22", ((PlayAppModel) adapter(results).getItem(21)).getTitle());
        }
    }

    @Test
    public void checkUpdateMenuOpensTheUpdateCheck() throws Exception {
        IndexActivity a = launch();
        a.mainPager.setCurrentItem(2);
        // On the third tab the check-update item starts GoogleAppUpdateCheckActivity.
        assertTrue(a.toolbar.getMenu().performIdentifierAction(R.id.checkUpdate, 0));
        assertEquals(GoogleAppUpdateCheckActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
