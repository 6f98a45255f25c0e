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

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h800dp")
public class HeroDataTest extends StandInTest {
    @Before
    public void setUp() {
        appReady();
    }

    /** The one-time set-up of BaseActivity's first launch, without the start-up screen. */
    static void appReady() {
        Context c = RuntimeEnvironment.getApplication();
        BaseActivity.firstLaunch = false;
        FileUtils.init(c);
        DisplayUtils.initImageLoader(c);
        new SettingsPrefs(c).resetHeadColorCache();
        BaseActivity.settings = new SettingsPrefs(c);
        BaseActivity.appConfig = new AppPrefs(c);
    }

    @Test
    public void tabsListTheGameDataAndOpenTheirPages() throws Exception {
        HeroDataActivity activity = start(HeroDataActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.viewpagerTabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("资讯", tabs.getTabAt(0).getText());
        assertEquals("免费英雄", tabs.getTabAt(3).getText());
        assertEquals(Color.parseColor("#0099FF"), ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(Color.WHITE, tabs.getTabTextColors().getDefaultColor());

        waitFor(() -> find(root, "新英雄上线") != null && find(root, "剑士") != null);
        ((View) find(root, "新英雄上线").getParent()).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(11, news.getIntExtra("aid", 0));
        assertEquals("新英雄上线", news.getStringExtra("title"));
        assertEquals("2024-04-01", news.getStringExtra("time"));

        RecyclerView heroList = ancestor(find(root, "剑士"), RecyclerView.class);
        assertEquals(1, ((StaggeredGridLayoutManager) heroList.getLayoutManager()).getSpanCount());
        ((View) find(root, "弓手").getParent()).performClick();
        Intent hero = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroCharacterInfoActivity.class.getName(), hero.getComponent().getClassName());
        assertEquals(2, hero.getIntExtra("hid", 0));

        tabs.getTabAt(2).select();
        waitFor(() -> find(root, "骑士剑") != null);
        ((View) find(root, "骑士剑").getParent()).performClick();
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroItemInfoActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(3, item.getIntExtra("itemId", 0));

        // Heroes (4 shown) and free heroes (3 this week) lie on either side of the item tab.
        waitFor(() -> texts(root).stream().filter(t -> t.startsWith("类型:")).count() == 4 + 3);
    }

    @Test
    public void positionCodesGetTheirLabelsAndHiddenHeroesStayOut() throws Exception {
        View root = start(HeroDataActivity.class, new Intent()).getWindow().getDecorView();
        waitFor(() -> find(root, "骑士") != null);
        assertEquals("类型:防御 近战", text(root, "剑士"));
        assertEquals("类型:物理 远程", text(root, "弓手"));
        assertEquals("类型:法系 远程", text(root, "法师"));
        assertEquals("类型:辅助 近战", text(root, "骑士"));
        assertNull(find(root, "测试英雄"));
    }

    @Test
    public void newsPagesAppendOnScrollAndRefreshStartsAgain() throws Exception {
        JsonArray all = StandInServer.db.getAsJsonObject("hero").getAsJsonArray("news");
        for (int i = 0; i < 12; i++) {
            JsonObject n = all.get(0).getAsJsonObject().deepCopy();
            n.addProperty("aid", 100 + i);
            n.addProperty("title", "资讯" + i);
            all.add(n);
        }
        HeroDataActivity activity = start(HeroDataActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "新英雄上线") != null);
        RecyclerView newsList = ancestor(find(root, "新英雄上线"), RecyclerView.class);
        SwipeRefreshLayout refresh = ancestor(newsList, SwipeRefreshLayout.class);
        assertEquals(10, newsList.getAdapter().getItemCount());
        newsList.scrollBy(0, 100000);
        waitFor(() -> newsList.getAdapter().getItemCount() == 15 && !refresh.isRefreshing());
        newsList.scrollToPosition(14);
        waitFor(() -> find(root, "资讯11") != null);

        pullToRefresh(refresh);
        waitFor(() -> newsList.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
    }

    @Test
    public void itemPageShowsTheItemAndOpensItsParts() throws Exception {
        Intent intent = new Intent().putExtra("itemId", 3);
        HeroItemInfoActivity activity = start(HeroItemInfoActivity.class, intent);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> "骑士剑".equals(activity.getTitle().toString()));
        assertEquals("950", ((TextView) activity.findViewById(R.id.hero_item_price)).getText().toString());
        assertEquals("400", ((TextView) activity.findViewById(R.id.hero_item_mix_price)).getText().toString());
        assertEquals("进阶武器", ((TextView) activity.findViewById(R.id.hero_item_info)).getText().toString());
        assertNotNull(find(root, "+10 护甲"));
        waitFor(() -> find(root, "皮甲") != null && find(root, "王者之剑") != null);
        GridView parts = ancestor(find(root, "皮甲"), GridView.class);
        parts.performItemClick(parts.getChildAt(1), 1, 1);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("itemId", 0));
        GridView uses = ancestor(find(root, "王者之剑"), GridView.class);
        uses.performItemClick(uses.getChildAt(0), 0, 0);
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("itemId", 0));
    }

    @Test
    public void heroPageShowsTheHeroOfTheId() throws Exception {
        HeroCharacterInfoActivity activity = start(HeroCharacterInfoActivity.class, new Intent().putExtra("hid", 1));
        View root = activity.getWindow().getDecorView();
        waitFor(() -> "剑士".equals(activity.getTitle().toString()));
        assertEquals("类型:防御 近战", ((TextView) activity.findViewById(R.id.hero_character_type)).getText().toString());
        assertEquals("前排战士", ((TextView) activity.findViewById(R.id.hero_character_info)).getText().toString());
        assertNotNull(find(root, "旋风斩\n对周围敌人造成伤害"));
    }

    @Test
    public void newsPageLoadsTheArticleUnderItsTitleAndTime() {
        Intent intent = new Intent().putExtra("aid", 12).putExtra("title", "平衡性调整").putExtra("time", "2024-03-20");
        HeroNewsActivity activity = start(HeroNewsActivity.class, intent);
        assertEquals("平衡性调整", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("2024-03-20", ((TextView) activity.findViewById(R.id.extra)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.webview_container);
        assertEquals("http://data.300hero.net/index.php?/api_mobile/article/12", shadowOf(web).getLastLoadedUrl());
    }

    /** What a pull on the list ends in: the spinner's end animation, which Robolectric does not run, calls the listener. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    static <T> T ancestor(View v, Class<T> type) {
        while (!type.isInstance(v)) v = (View) v.getParent();
        return type.cast(v);
    }

    /** The text beside the row titled name (the hero list's type line). */
    private static String text(View root, String name) {
        ViewGroup row = (ViewGroup) find(root, name).getParent();
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return l;
    }
}
