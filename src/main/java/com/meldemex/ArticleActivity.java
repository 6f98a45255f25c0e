/*
 * Shows one article. Its title, author line and related apps come from a JSON API call, while the
 * body is loaded into a WebView from a raw-view page keyed by the same article ID. initViews reads
 * the int extra "id", routes WebView link clicks and downloads out of the view, and starts
 * loadArticle. The API callback hands the parsed model to showArticle, which fills the header and
 * adds the optional video, notice and related-app sections. The article ID is shared by the body
 * request and the share action.
 */
package com.meldemex;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.meldemex.API.CallBack;
import com.meldemex.API.RootReceiveModel;
import com.meldemex.API.article.ArticleModel;
import com.meldemex.API.article.ArticleReceiveModel;
import com.meldemex.API.market.PlayAppModel;
import com.meldemex.adapter.PlayAppListAdapter;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.Collections;

public class ArticleActivity extends BaseActivity {

    private LinearLayout articleLayout;
    private TextView titleView, extraView;
    private WebView webView;

    private EasyRecyclerView appList;
    private PlayAppListAdapter appAdapter;
    private ArrayList<PlayAppModel> apps;


    /**
     * Set from the "id" extra in initViews and 0 until then; the body request, the API call and
     * the share link all use it.
     */
    private int articleId = 0;

    private String headStyle = "<style>p,div,img,video{display:block!important;max-width:100%!important;height:auto!important}</style>";


    private void showArticle(ArticleReceiveModel results) {
        if (results.isSuccess()) {

            ArticleModel result = results.getData();
            titleView.setText(result.getTitle());
            // Builds the header from author, edit time and view count. For example, writer "A",
            // time "t" and 12 views give "A / t 查看12".
            extraView.setText(result.getWriter() + " / " + result.getEditTime() + " 查看" + result.getViewTimes());
            toolbar.setTitle(result.getTitle());
            // Type 0 gets no subtitle; any other type shows its type name.
            if (result.getType() != 0) {
                toolbar.setSubtitle(result.getTypeName());
            }
            // The body is loaded from a separate page by article ID rather than from the model,
            // and links inside it go through the client set in initViews.
            webView.loadUrl("https://appstore.example/Article/viewRaw/id/" + articleId);
            // A video string longer than one character counts as present and reveals the video
            // block.
            if (result.getVideo().length() > 1) {
                View videoLayout = findViewById(R.id.videoBlock);
                videoLayout.setVisibility(View.VISIBLE);
                final String videoUrl = result.getVideo();
                videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // URLs containing the media host marker open in the in-app FFmpeg player
                        // with the URL passed as "path"; all others go to the browser.
                        if (videoUrl.contains("media.example")) {
                            Intent intent = new Intent(ArticleActivity.this, FFmpegActivity.class);
                            intent.putExtra("path", videoUrl);
                            startActivity(intent);

                        } else {
                            openInBrowser(videoUrl);
                        }
                    }
                });
            }
            // The reproduce block is made visible only when getReproduce returns false.
            if (!result.getReproduce()) {
                View fromlayout = findViewById(R.id.reproduce);
                fromlayout.setVisibility(View.VISIBLE);
            }
            if (result.getApps().length > 0) {
                PlayAppModel[] relatedApps = result.getApps();
                //setup title
                RelativeLayout titleLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin10 = DisplayUtils.dipToPx(activity, 10);
                titleLayoutParams.setMargins(0, margin10, 0, margin10);
                titleLayout.setLayoutParams(titleLayoutParams);
                TextView titleTextView = new TextView(activity);
                titleTextView.setText("以下为关联应用/游戏");
                RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvLayoutParams.setMargins(0, DisplayUtils.dipToPx(activity, 30), 0, DisplayUtils.dipToPx(activity, 5));
                titleTextView.setLayoutParams(tvLayoutParams);
                titleLayout.addView(titleTextView);
                articleLayout.addView(titleLayout);
                //setup list
                appList = new EasyRecyclerView(activity);
                // The list gets a fixed height of 260dp per app, so 3 apps give 780dp, instead of
                // being measured from its content.
                appList.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 260) * relatedApps.length
                        )
                );
                // Uses two columns on tablets and one otherwise, but the height above still counts
                // one 260dp row per app.
                appList.setLayoutManager(new StaggeredGridLayoutManager(SystemUtils.isTablet(activity) ? 2 : 1, StaggeredGridLayoutManager.VERTICAL));
                appAdapter = new PlayAppListAdapter(activity);
                apps = new ArrayList<>();
                Collections.addAll(apps, relatedApps);
                appAdapter.addAll(apps);
                appList.setAdapter(appAdapter);
                articleLayout.addView(appList);
                // A spacer as tall as the navigation bar ends the layout so that the last app can
                // scroll clear of the bar.
                if (SystemUtils.hasNavigationBar(this)) {
                    View view = new View(this);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight));
                    articleLayout.addView(view);

                }
            }


        } else {
            Toast.makeText(this.activity, results.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    private void loadArticle() {
        ApiClient.getInstance().getArticle(articleId, new CallBack() {
            @Override
            public void onResponse(RootReceiveModel results) {
                // The shared CallBack delivers the base model, which is cast to the article model
                // that this request returns.
                onArticleReceived((ArticleReceiveModel) results);
            }

            public void onArticleReceived(ArticleReceiveModel results) {
                // On failure only a generic toast is shown; showArticle handles the success case.
                if (results.isSuccess()) {
                    showArticle(results);
                } else {
                    Toast.makeText(activity, "获取文章失败", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onCache() {

            }

            @Override
            public void onError(Response response, Exception exp) {
                Toast.makeText(activity, "获取文章数据时发生错误", Toast.LENGTH_LONG).show();
                exp.printStackTrace();
            }
        });

    }

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_article, null);
    }

    @Override
    protected void initViews() {

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        articleLayout = (LinearLayout) findViewById(R.id.linearlayout);
        titleView = (TextView) findViewById(R.id.title);
        extraView = (TextView) findViewById(R.id.extra);
        webView = (WebView) findViewById(R.id.article_html);
        // Every link in the article is passed to openUrl, and true is returned so the WebView
        // never navigates away from the article itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                openUrl(url);
                return true;
            }
        });
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Without an "id" extra there is nothing to load, so the screen shows an error and closes.
        if (getIntent().hasExtra("id")) {
            articleId = getIntent().getExtras().getInt("id");
            loadArticle();
        } else {
            Toast.makeText(this, "参数传递错误", Toast.LENGTH_LONG).show();
            this.finish();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.article_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.menu_share_url:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The shared text is the site's article URL followed by the title. For example, ID
                // 42 and title "Foo" give siteBaseUrl + "Article/view/42 #Foo".
                intent.putExtra(Intent.EXTRA_TEXT, ApiClient.siteBaseUrl + "Article/view/" + articleId + " #" + titleView.getText());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "分享内容地址到"));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

}
