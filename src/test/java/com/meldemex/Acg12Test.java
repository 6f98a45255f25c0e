/*
 * Robolectric tests of the ACG12 index and article screens against StandInServer data. They cover
 * the drawer's categories and their post lists, a category picked while a refresh is loading, a
 * refresh after the token request failed, paging until an empty page, and an article opened
 * through LauncherIconActivity with its author link, download dialog, scroll button and share
 * menu. Views are found by their text with HeroDataTest.find and ancestor, and row climbs from a
 * view to the list row that takes the click.
 */
package com.meldemex;

import static com.meldemex.HeroDataTest.ancestor;
import static com.meldemex.HeroDataTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.acg12.api.ACG12API;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldemex.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Acg12Test extends StandInTest {
    @Before
    public void setUp() {
        HeroDataTest.appReady();
    }

    @Test
    public void indexFillsTheDrawerWithCategoriesAndListsTheirPosts() throws Exception {
        Acg12IndexActivity activity = start(Acg12IndexActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "春季新番一览") != null && find(root, "游戏") != null);
        // The drawer must not list this category.
        assertNull(find(root, "站务"));
        row(find(root, "漫画")).performClick();
        waitFor(() -> find(root, "本月漫画推荐") != null && find(root, "春季新番一览") == null);
        row(find(root, "本月漫画推荐")).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(Acg12ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The article activity receives the post id as a string extra.
        assertEquals("503", article.getStringExtra("ID"));
    }

    @Test
    public void aCategoryPickedWhileAPageLoadsIsTheOneShown() throws Exception {
        View root = start(Acg12IndexActivity.class, new Intent()).getWindow().getDecorView();
        waitFor(() -> find(root, "春季新番一览") != null && find(root, "漫画") != null);
        SwipeRefreshLayout refresh = ancestor(find(root, "春季新番一览"), SwipeRefreshLayout.class);
        synchronized (StandInServer.class) { // holds the stand-in's answers, so the refresh is still loading
            HeroDataTest.pullToRefresh(refresh);
            settle(100); // a frame or more before the user's next tap
            row(find(root, "漫画")).performClick();
        }
        // Once both answers are in, only the picked category's posts may remain; the extra settle
        // gives a late refresh answer time to overwrite them, so the check can catch it.
        waitFor(() -> find(root, "本月漫画推荐") != null && !refresh.isRefreshing());
        settle(200);
        assertNull(find(root, "春季新番一览"));
    }

    @Test
    public void aFailedTokenLeavesARefreshWithNothingToLoad() throws Exception {
        // With an address where nothing answers, the token request fails, and a pull to refresh
        // must then stop at once because there is nothing to load.
        ACG12API.baseUrl = "http://127.0.0.1:1/acg12";
        Acg12IndexActivity activity = start(Acg12IndexActivity.class, new Intent());
        waitFor(() -> "许可获取失败".equals(ShadowToast.getTextOfLatestToast()));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        HeroDataTest.pullToRefresh(refresh);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void scrollingAppendsPagesUntilAnEmptyOneAndRefreshStartsAtPageOne() throws Exception {
        JsonArray posts = StandInServer.db.getAsJsonObject("acg12").getAsJsonArray("posts");
        // Adding 23 copies with ids 600 to 622 gives the post count that the expected totals of
        // 10, 20 and 25 below assume.
        for (int i = 0; i < 23; i++) {
            JsonObject p = posts.get(0).getAsJsonObject().deepCopy();
            p.addProperty("id", 600 + i);
            posts.add(p);
        }
        View root = start(Acg12IndexActivity.class, new Intent()).getWindow().getDecorView();
        waitFor(() -> find(root, "经典动画回顾") != null);
        RecyclerView list = ancestor(find(root, "经典动画回顾"), RecyclerView.class);
        SwipeRefreshLayout refresh = ancestor(list, SwipeRefreshLayout.class);
        // Each wait confirms that a page has landed before the scroll to the end asks for the next
        // one; after 25 the next page is empty, and the count must not grow.
        for (int count : new int[]{10, 20, 25}) {
            waitFor(() -> list.getAdapter().getItemCount() == count && !refresh.isRefreshing());
            list.scrollBy(0, 100000);
        }
        settle(100);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(25, list.getAdapter().getItemCount());
        // Refresh starts again at page one, so the list falls back to 10 items, and a further
        // scroll loads page two again.
        HeroDataTest.pullToRefresh(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
        settle(200);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void articleOpenedFromAShortcutShowsThePostItsDownloadsAndShares() throws Exception {
        // Clears ACG12API's static instance, so the article screen starts with no state from the
        // index.
        ReflectionHelpers.setStaticField(ACG12API.class, "instance", null); // a process in which the index never ran
        Intent shortcut = new Intent().putExtra("action", "ACG12Article").putExtra("target", "502");
        // LauncherIconActivity turns the action and target extras into the intent that is then
        // used to start Acg12ArticleActivity.
        Acg12ArticleActivity activity = start(Acg12ArticleActivity.class, shadowOf(start(LauncherIconActivity.class, shortcut)).getNextStartedActivity());
        TextView title = (TextView) activity.findViewById(R.id.title);
        waitFor(() -> "经典动画回顾".equals(title.getText().toString()));
        // For this post, the replace layout stays hidden and empty.
        assertEquals(View.GONE, activity.replaceLayout.getVisibility());
        assertEquals(0, activity.replaceLayout.getChildCount());
        assertEquals("小队长 发布于2024-03-15", ((TextView) activity.findViewById(R.id.extra)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.acg12_info_html);
        // Only the end of the loaded HTML is checked, so any markup placed before the post body
        // does not matter.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>十部经典老番。</p>"));

        activity.findViewById(R.id.avatar).performClick();
        assertEquals("https://acg12.com/author/1", shadowOf(activity).getNextStartedActivity().getDataString());

        find(activity.findViewById(R.id.downloadGroup), "下载 (字幕包)").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the password view copies it to the clipboard and shows a toast; the positive
        // button then opens the download link.
        dialog.findViewById(R.id.downloadPwd).performClick();
        assertEquals("密码: ab12 已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ab12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted main-thread work, so the activity start from the dialog click gets
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://acg12.com/dl/502.zip", shadowOf(activity).getNextStartedActivity().getDataString());

        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.scrollView);
        // A tall WebView gives the scroll view room to scroll, so the effect of the floating
        // button can be seen.
        web.setMinimumHeight(3000);
        settle(100);
        activity.findViewById(R.id.floatActionButton).performClick();
        // Passes once the view has scrolled and cannot go further down, meaning it has reached the
        // bottom.
        waitFor(() -> {
            scroll.computeScroll(); // what each drawn frame runs; nothing draws here
            return scroll.getScrollY() > 0 && !scroll.canScrollVertically(1);
        });

        shadowOf(activity).clickMenuItem(R.id.menu_share_url);
        // The share goes through a chooser, and the actual send intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://acg12.com/502/ #经典动画回顾", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The list row (a RecyclerView child) that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
