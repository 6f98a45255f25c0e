/*
 * Checks the hero data screens against the seeded JSON in StandInServer.db. It covers the five-tab
 * list screen, paged news with pull to refresh, and the item, hero and news detail pages. Views
 * are found by their exact shown text with find, and ancestor walks up to a containing type. Rows
 * are clicked through the parent of their text. appReady fills BaseActivity's static settings and
 * config, and sets up file paths and the image loader, before each test.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldemex.app.AppPrefs;
import com.meldemex.app.SettingsPrefs;
import com.meldemex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screen is 800dp high. find only sees rows the lists have laid out, so the height decides
 * which rows the lookups can reach.
 */
@Config(qualifiers = "h800dp")
public class HeroDataTest extends StandInTest {
    @Before
    public void setUp() {
        appReady();
    }

    /** The one-time set-up of BaseActivity's first launch, without the start-up screen. */
    static void appReady() {
        // The head-colour cache is reset through a throwaway SettingsPrefs before
        // BaseActivity.settings is replaced.
        Context c = RuntimeEnvironment.getApplication();
        BaseActivity.firstLaunch = false;
        FileUtils.init(c);
        DisplayUtils.initImageLoader(c);
        new SettingsPrefs(c).resetHeadColorCache();
        BaseActivity.settings = new SettingsPrefs(c);
        BaseActivity.appConfig = new AppPrefs(c);
    }

    /**
     * Waits until both the news list and the hero list have loaded. Each hero's type label joins
     * two attributes, and one seeded hero must not be listed. Rows open the news, hero and item
     * screens with their ids in the extras.
     */
    @Test
    public void tabsListTheGameDataWithPositionLabelsAndOpenTheirPages() throws Exception {
        HeroDataActivity activity = start(HeroDataActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.viewpagerTabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("免费英雄", tabs.getTabAt(3).getText());
        assertEquals(Color.parseColor("#0099FF"), ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(Color.WHITE, tabs.getTabTextColors().getDefaultColor());

        waitFor(() -> find(root, "新英雄上线") != null && find(root, "骑士") != null);
        assertEquals("类型:防御 近战", typeOf(root, "剑士"));
        assertEquals("类型:物理 远程", typeOf(root, "弓手"));
        assertEquals("类型:法系 远程", typeOf(root, "法师"));
        assertEquals("类型:辅助 近战", typeOf(root, "骑士"));
        assertNull(find(root, "测试英雄"));
        // The hero list lays out in a single column.
        assertEquals(1, ((StaggeredGridLayoutManager) ancestor(find(root, "剑士"), RecyclerView.class).getLayoutManager()).getSpanCount());

        ((View) find(root, "新英雄上线").getParent()).performClick();
        // The row clicked is the parent of its title text. The news intent carries the article id,
        // title and time.
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(11, news.getIntExtra("aid", 0));
        assertEquals("新英雄上线 2024-04-01", news.getStringExtra("title") + " " + news.getStringExtra("time"));
        ((View) find(root, "弓手").getParent()).performClick();
        Intent hero = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroCharacterInfoActivity.class.getName(), hero.getComponent().getClassName());
        assertEquals(2, hero.getIntExtra("hid", 0));

        // Tab 2 holds the item grid.
        tabs.getTabAt(2).select();
        waitFor(() -> find(root, "骑士剑") != null);
        ((View) find(root, "骑士剑").getParent()).performClick();
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroItemInfoActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(3, item.getIntExtra("itemId", 0));
        // The free heroes (3 this week) on the next page, beside the 4 heroes on the page before.
        waitFor(() -> count(root, "类型:") == 4 + 3);
    }

    /**
     * Twelve copies of the first entry are added, for 15 news items in all. Pages hold 10, so page
     * 1 shows 10, page 2 brings the total to 15 and page 3 is empty.
     */
    @Test
    public void newsPagesAppendOnScrollAndRefreshStartsAgain() throws Exception {
        JsonArray all = StandInServer.db.getAsJsonObject("hero").getAsJsonArray("news");
        for (int i = 0; i < 12; i++) {
            JsonObject n = all.get(0).getAsJsonObject().deepCopy();
            n.addProperty("title", "资讯" + i);
            all.add(n);
        }
        HeroDataActivity activity = start(HeroDataActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "新英雄上线") != null);
        RecyclerView list = ancestor(find(root, "新英雄上线"), RecyclerView.class);
        SwipeRefreshLayout refresh = ancestor(list, SwipeRefreshLayout.class);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        list.scrollBy(0, -50); // a second event of the same fling, before the page arrives
        list.scrollBy(0, 100000);
        // Two scrolls to the end with a small scroll between must raise page only once, to 2,
        // while the request is in flight.
        assertEquals(2, (int) ReflectionHelpers.getField(activity, "page"));
        waitFor(() -> list.getAdapter().getItemCount() == 15 && !refresh.isRefreshing());
        for (int i = 0; i < 2; i++) { // at the end: one request gets the empty page 3, then none
            list.scrollBy(0, -50);
            list.scrollBy(0, 100000);
            // settle leaves time for any extra request to start before waiting for the spinner to
            // stop.
            settle(200);
            waitFor(() -> !refresh.isRefreshing());
        }
        // page stays at 3: the empty page 3 was requested once, and later scrolls requested
        // nothing.
        assertEquals(3, (int) ReflectionHelpers.getField(activity, "page"));
        list.scrollToPosition(14);
        waitFor(() -> find(root, "资讯11") != null);
        // A refresh starts again from page 1, back to 10 items.
        pullToRefresh(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
    }

    /**
     * Item 3 shows its price, mix price, description and attribute text. Its parts grid and its
     * upgrades grid each open the clicked item by id. performItemClick is given the child index as
     * both position and id.
     */
    @Test
    public void itemPageShowsTheItemAndOpensItsParts() throws Exception {
        HeroItemInfoActivity activity = start(HeroItemInfoActivity.class, new Intent().putExtra("itemId", 3));
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "皮甲") != null && find(root, "王者之剑") != null);
        assertEquals("骑士剑", activity.getTitle().toString());
        assertEquals("950", ((TextView) activity.findViewById(R.id.hero_item_price)).getText().toString());
        assertEquals("400", ((TextView) activity.findViewById(R.id.hero_item_mix_price)).getText().toString());
        assertEquals("进阶武器", ((TextView) activity.findViewById(R.id.hero_item_info)).getText().toString());
        assertNotNull(find(root, "+10 护甲"));
        GridView parts = ancestor(find(root, "皮甲"), GridView.class), uses = ancestor(find(root, "王者之剑"), GridView.class);
        parts.performItemClick(parts.getChildAt(1), 1, 1);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("itemId", 0));
        uses.performItemClick(uses.getChildAt(0), 0, 0);
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("itemId", 0));
    }

    @Test
    public void heroPageShowsTheHeroOfTheId() throws Exception {
        HeroCharacterInfoActivity activity = start(HeroCharacterInfoActivity.class, new Intent().putExtra("hid", 1));
        waitFor(() -> "剑士".equals(activity.getTitle().toString()));
        assertEquals("类型:防御 近战", ((TextView) activity.findViewById(R.id.hero_character_type)).getText().toString());
        assertEquals("前排战士", ((TextView) activity.findViewById(R.id.hero_character_info)).getText().toString());
        assertNotNull(find(activity.getWindow().getDecorView(), "旋风斩\n对周围敌人造成伤害"));
    }

    @Test
    public void newsPageLoadsTheArticleUnderItsTitleAndTime() {
        HeroNewsActivity activity = start(HeroNewsActivity.class, new Intent().putExtra("aid", 12).putExtra("title", "平衡性调整").putExtra("time", "2024-03-20"));
        assertEquals("平衡性调整", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("2024-03-20", ((TextView) activity.findViewById(R.id.extra)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.webview_container);
        assertEquals("http://data.300hero.net/index.php?/api_mobile/article/12", shadowOf(web).getLastLoadedUrl());
    }

    /** A pull ends in the spinner's animation calling the listener; Robolectric runs no such animation. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The spinner is set to refreshing before the listener runs, as it would be at the end of
        // a real pull.
        layout.setRefreshing(true);
        pull(layout);
    }

    /**
     * Returns v itself if it already matches. If no ancestor matches, the walk reaches a non-View
     * parent or null and throws.
     */
    static <T> T ancestor(View v, Class<T> type) {
        while (!type.isInstance(v)) v = (View) v.getParent();
        return type.cast(v);
    }

    /**
     * The type label is the second child of the row that holds the name.
     */
    private static String typeOf(View root, String name) {
        return ((TextView) ((ViewGroup) find(root, name).getParent()).getChildAt(1)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string. Returns the first
     * match, or null if none is attached.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Counts every attached TextView whose text starts with the prefix, across all pages in the
     * tree. This is why the free-hero count includes the hero page's labels.
     */
    private static int count(View v, String prefix) {
        int n = v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), prefix);
        return n;
    }
}
