/*
 * Checks the article screens against StandInServer.db: ArticleListActivity paging and refresh,
 * ArticleActivity's header, body, video, related apps and sharing, and LearnAndroidActivity's
 * header, lessons and links. freshApp builds by hand the static state that first-launch setup
 * would create, so each activity starts on fresh preferences without repeating that setup. The
 * static helpers find views by type, read texts, take the next started intent and pull the shared
 * text out of a chooser.
 */
package com.meldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldemex.app.AppPrefs;
import com.meldemex.app.SettingsPrefs;
import com.meldemex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class ArticlesTest extends StandInTest {
    /** BaseActivity.initOnFirstLaunch' once-a-process setup, on this test's fresh preferences. */
    @Before
    public void freshApp() {
        Context c = RuntimeEnvironment.getApplication();
        // firstLaunch is false because the statics below are filled directly, and the activities
        // read these shared fields rather than building their own.
        BaseActivity.firstLaunch = false;
        BaseActivity.settings = new SettingsPrefs(c);
        BaseActivity.appConfig = new AppPrefs(c);
        FileUtils.init(c);
        DisplayUtils.initImageLoader(c);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first with the root included and returns the first view of the given
        // type.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks a share menu item and returns the text handed to the chooser. */
    static String shared(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        // The share item starts a chooser, and the text is carried by the intent inside its
        // EXTRA_INTENT, not by the chooser intent itself.
        return next(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void articleListShowsTheFirstPageAndACardOpensItsArticle() throws Exception {
        ArticleListActivity activity = start(ArticleListActivity.class, new Intent("ArticleList"));
        RecyclerView list = find(activity.recyclerView, RecyclerView.class);
        // Waits for three items and at least two bound rows, because the click below needs the
        // second row to exist.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2);
        assertEquals("本周游戏资讯", text(list.getChildAt(0), R.id.article_card_title));
        assertFalse(activity.recyclerView.getSwipeToRefresh().isRefreshing());
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        Intent article = next(activity);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The second card opens the article with id 2.
        assertEquals(2, article.getIntExtra("id", 0));
    }

    @Test
    public void theListPagesOnScrollUntilTheServerHasNoMoreAndRefreshStartsOver() throws Exception {
        JsonArray arts = StandInServer.db.getAsJsonArray("articles");
        // Adds ids 10 to 18 to the 3 seeded articles, 12 in all: a first page of 10 and a second
        // page of 2. A third request then returns nothing and shows the end-of-list toast.
        for (int i = 10; i < 19; i++) {
            JsonObject a = arts.get(0).getAsJsonObject().deepCopy();
            a.addProperty("id", i);
            arts.add(a);
        }
        ArticleListActivity activity = start(ArticleListActivity.class, new Intent("ArticleList"));
        RecyclerView list = find(activity.recyclerView, RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        settle(200);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        settle(200);
        list.scrollBy(0, 100000);
        waitFor(() -> "貌似加载完了".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling back up and down again reaches the end once more; page staying at 3 shows that
        // no further request is made.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        assertEquals("no request once the server said no more", 3, activity.page);

        // A pull starts over from the first page, so paging works again.
        pull(activity.recyclerView.getSwipeToRefresh());
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        settle(200);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // The base URL is changed so the next refresh request fails and shows the list error
        // toast.
        ApiClient.apiBaseUrl = "http://127.0.0.1:1/";
        pull(activity.recyclerView.getSwipeToRefresh());
        waitFor(() -> "获取文章列表数据时发生错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anArticleShowsItsHeaderBodyVideoAppsAndShareLink() throws Exception {
        JsonObject a = StandInServer.db.getAsJsonArray("articles").get(2).getAsJsonObject();
        a.addProperty("video", "http://media.example/video/3.mp4");
        // With reproduce set to 0 the reproduce view is shown.
        a.addProperty("reproduce", 0);
        ArticleActivity activity = start(ArticleActivity.class, new Intent().putExtra("id", 3));
        View page = activity.contentLayout;
        waitFor(() -> text(page, R.id.title).equals("本周游戏资讯"));
        // The extra line joins author, time and view count.
        assertEquals("小红 / 2024-04-01 09:30 查看8", text(page, R.id.extra));
        assertEquals("资讯", activity.toolbar.getSubtitle());
        assertEquals(View.VISIBLE, page.findViewById(R.id.reproduce).getVisibility());
        WebView web = (WebView) page.findViewById(R.id.article_html);
        assertEquals("https://appstore.example/Article/viewRaw/id/3", shadowOf(web).getLastLoadedUrl());
        // Link taps in the body open another activity with the link under "url"; downloads open
        // their URL as intent data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://market.example/x");
        assertEquals("https://market.example/x", next(activity).getStringExtra("url"));
        shadowOf(web).getDownloadListener().onDownloadStart("https://data.example/a.apk", "", "", "", 1);
        assertEquals("https://data.example/a.apk", next(activity).getDataString());

        // A video at this host opens FFmpegActivity with its path; the next test shows another
        // host going to the browser instead.
        page.findViewById(R.id.videoBlock).performClick();
        Intent video = next(activity);
        assertEquals(FFmpegActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example/video/3.mp4", video.getStringExtra("path"));

        // Related apps load into the RecyclerView inside R.id.linearlayout; tapping one opens its
        // detail screen by package name.
        RecyclerView apps = find(page.findViewById(R.id.linearlayout), RecyclerView.class);
        waitFor(() -> apps.getChildCount() > 0);
        ((ViewGroup) apps.getChildAt(0)).getChildAt(0).performClick();
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoogleAppDetailActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("com.example.puzzle", app.getStringExtra("app_id"));
        // The shared text is the article link, a space, # and the title.
        assertEquals("https://market.example/Article/view/3 #本周游戏资讯", shared(activity, R.id.menu_share_url));
    }

    @Test
    public void anArticleWithoutIdClosesAndOtherVideoHostsOpenTheBrowser() throws Exception {
        // Without an id the activity finishes at once and shows a parameter-error toast.
        assertTrue(start(ArticleActivity.class, new Intent()).isFinishing());
        assertEquals("参数传递错误", ShadowToast.getTextOfLatestToast());

        StandInServer.db.getAsJsonArray("articles").get(0).getAsJsonObject().addProperty("video", "https://videos.example/1.mp4");
        ArticleActivity activity = start(ArticleActivity.class, new Intent().putExtra("id", 1));
        View block = activity.findViewById(R.id.videoBlock);
        waitFor(() -> block.getVisibility() == View.VISIBLE);
        block.performClick();
        Intent browser = next(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://videos.example/1.mp4", browser.getDataString());

        // Id 4 has no stored article, so loading fails with a toast.
        start(ArticleActivity.class, new Intent().putExtra("id", 4));
        waitFor(() -> "获取文章失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void learnAndroidFillsHeaderAndListAndOpensItsPages() throws Exception {
        LearnAndroidActivity activity = start(LearnAndroidActivity.class, new Intent("LearnAndroid"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Three lessons; the third card opens article 3.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("从零开始的安卓开发", text(activity.contentLayout, R.id.description));
        assertEquals("第二课: 界面", text(list.getChildAt(1), R.id.title));
        list.getChildAt(2).findViewById(R.id.card).performClick();
        Intent article = next(activity);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3, article.getIntExtra("id", 0));

        View icon = activity.findViewById(R.id.image_icon);
        // A click and a long click on the icon open different URLs, each passed under "url".
        icon.performClick();
        assertEquals("https://developer.android.com/", next(activity).getStringExtra("url"));
        icon.performLongClick();
        assertEquals("https://developer.android.com/studio/index.html?hl=zh-cn", next(activity).getStringExtra("url"));
        shadowOf(activity).clickMenuItem(R.id.menu_question);
        assertEquals("http://jq.qq.com/?_wv=1027&k=GROUP_KEY", next(activity).getStringExtra("url"));
        assertEquals("https://market.example/Article/learnAndroid #学安卓", shared(activity, R.id.menu_share_url));

        // Editing the stored title and pulling shows that a refresh reloads the header as well as
        // the list.
        StandInServer.db.getAsJsonObject("learnAndroid").addProperty("title", "学安卓 2");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        waitFor(() -> text(activity.contentLayout, R.id.title).equals("学安卓 2") && !refresh.isRefreshing());
    }
}
