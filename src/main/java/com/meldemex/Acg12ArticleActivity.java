/*
 * Shows one article whose id arrives in the "ID" intent extra. initViews checks the extra, covers
 * the screen with a loading view in replaceLayout, looks up the views and asks ACG12API for the
 * post. On success the JSON is parsed with Gson and, when its code is 0, stored in post and drawn
 * by bindArticle. bindArticle fills the header and WebView, adds one button per download item,
 * each opening showDownloadDialog, and removes the loading cover. The options menu shares a link
 * built from articleId and the displayed title.
 */
package com.meldemex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.acg12.api.ACG12API;
import com.acg12.api.JsonModel.Download;
import com.acg12.api.JsonModel.Post;
import com.acg12.api.ReceiveResult.GetPostResult;
import com.google.gson.Gson;
import com.meldemex.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Acg12ArticleActivity extends BaseActivity {

    /**
     * Set from the intent extra in initViews and reused by the share menu item.
     */
    private String articleId;

    private NestedScrollView scrollView;
    private RoundImageView avatarView;
    private TextView titleView;
    private TextView extraView;
    private WebView contentWebView;
    private LinearLayout downloadGroup;
    private FloatingActionButton floatButton;
    private View loadingView;
    private AlertDialog downloadDialog;

    /**
     * Null until the request succeeds; bindArticle and the avatar click listener both read it.
     */
    private Post post;
    /**
     * Prepended to the post content in bindArticle; the !important rules force block layout, full
     * width and automatic height on div, img and video, so wide media scale to the WebView's
     * width.
     */
    private String articleStyle = "<style>" +
            "div,img,video{display:block!important;" +
            "width:100%!important;" +
            "height:auto!important}" +
            "</style>";

    /**
     * Builds a fresh dialog on each call from the inflated layout and keeps it in downloadDialog
     * so the cancel button can close it.
     */
    private void showDownloadDialog(final Download download) {

        LinearLayout dialogContent = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_acg12_resource_download, null);

        TextView title = (TextView) dialogContent.findViewById(R.id.title);
        TextView downloadPwdName = (TextView) dialogContent.findViewById(R.id.downloadPwdName);
        TextView downloadPwd = (TextView) dialogContent.findViewById(R.id.downloadPwd);
        TextView extractPwdName = (TextView) dialogContent.findViewById(R.id.extraPwdName);
        TextView extractPwd = (TextView) dialogContent.findViewById(R.id.extractPwd);
        TextView copyPwdTip = (TextView) dialogContent.findViewById(R.id.copyPwdTip);

        title.getPaint().setFakeBoldText(true);

        downloadPwdName.setTextColor(Color.BLACK);
        downloadPwdName.getPaint().setFakeBoldText(true);
        downloadPwdName.setText("提取密码:");

        extractPwdName.setTextColor(Color.BLACK);
        extractPwdName.getPaint().setFakeBoldText(true);
        extractPwdName.setText("解压密码:");

        String downloadTitle = download.getName();
        // An empty name leaves just "下载"; a name such as "v2" gives "下载(v2)".
        title.setText("下载" + ((downloadTitle.equals("")) ? downloadTitle : "(" + downloadTitle + ")"));
        downloadPwd.setText(download.getDownloadPwd());

        // Each password view copies its own current text through copyToClipboard and names the
        // copied text in the toast.
        downloadPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                copyToClipboard(text);
                Toast.makeText(activity, "密码: " + text + " 已复制", Toast.LENGTH_LONG).show();
            }
        });

        extractPwd.setText(download.getExtractPwd());
        extractPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                copyToClipboard(text);
                Toast.makeText(activity, "密码: " + text + " 已复制", Toast.LENGTH_LONG).show();
            }
        });
        // Rows for missing passwords are hidden; the copy tip stays visible while at least one
        // password is shown.
        if (!download.hasDownloadPwd()) {
            downloadPwdName.setVisibility(View.GONE);
            downloadPwd.setVisibility(View.GONE);
        }
        if (!download.hasExtraPwd()) {
            extractPwdName.setVisibility(View.GONE);
            extractPwd.setVisibility(View.GONE);
        }
        if (!download.hasDownloadPwd() && !download.hasExtraPwd()) {
            copyPwdTip.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogContent);
        builder.setPositiveButton("前往下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openInBrowser(download.getUrl());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // downloadDialog is assigned below before show is called, so it refers to this
                // dialog by the time the button can be pressed.
                downloadDialog.dismiss();
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
    }


    /**
     * Requires post to be set; it runs from the request callback right after post is assigned.
     */
    private void bindArticle() {
        setTitle(post.getTitle());
        // displayImage loads the avatar asynchronously, using the default display options from
        // DisplayUtils.
        ImageLoader.getInstance().displayImage(post.getAuthor().getAvatarURL(), avatarView, DisplayUtils.optionsDefault);
        titleView.setText(post.getTitle());
        extraView.setText(Html.fromHtml("<b>" + post.getAuthor().getName() + " </b> 发布于" + post.getDate().getHuman()));
        if (contentWebView != null) {
            // Using the site address as base URL lets relative links and images in the content
            // resolve; the styles go in front of the content so they apply to it.
            contentWebView.loadDataWithBaseURL("https://acg12.com", articleStyle + post.getContent(), "text/html", "utf-8", null);
        }

        // The floating button is made visible only when the post has at least one download item.
        if (post.getStorage().getItems().size() > 0) {
            floatButton.setVisibility(View.VISIBLE);
            for (final Download item : post.getStorage().getItems()) {
                Button button = new Button(activity);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(layoutParams);
                String downloadTitle = item.getName();
                // Unlike the dialog title, the label has a space before the parenthesis: "v2"
                // gives "下载 (v2)", and an empty name gives "下载".
                button.setText("下载" + ((downloadTitle.equals("")) ? downloadTitle : " (" + downloadTitle + ")"));
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(getResources().getColor(R.color.meldemex_blue));
                // The item rides on the button's tag and is read back in the click listener.
                button.setTag(item);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownloadDialog((Download) v.getTag());
                    }
                });
                downloadGroup.addView(button);
            }
        }

        // The loading cover is hidden, removed from replaceLayout and dropped, then replaceLayout
        // itself is hidden so the article shows.
        loadingView.setVisibility(View.INVISIBLE);
        replaceLayout.removeView(loadingView);
        loadingView = null;

        replaceLayout.setVisibility(View.GONE);
    }

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_acg12_info, null);
    }

    @Override
    protected void initViews() {
        // Without the extra nothing else is set up; returning here leaves every view field null,
        // which onDestroy allows for.
        if (!getIntent().hasExtra("ID")) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        articleId = getIntent().getStringExtra("ID");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inflated against replaceLayout for its layout parameters but not attached; addView then
        // attaches it, filling the container.
        loadingView = getLayoutInflater().inflate(R.layout.activity_loading, replaceLayout, false);
        replaceLayout.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        replaceLayout.setVisibility(View.VISIBLE);
        setTitle("正在加载");

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        avatarView = (RoundImageView) findViewById(R.id.avatar);
        titleView = (TextView) findViewById(R.id.title);
        extraView = (TextView) findViewById(R.id.extra);
        contentWebView = (WebView) findViewById(R.id.acg12_info_html);


        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's page only when a URL is present; post must already be loaded.
                if (post.getAuthor().getUrl() != null) {
                    Uri uri = Uri.parse(post.getAuthor().getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        View.OnClickListener onFloatClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Scrolls the NestedScrollView to its end.
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        };

        downloadGroup = (LinearLayout) findViewById(R.id.downloadGroup);
        floatButton = (FloatingActionButton) findViewById(R.id.floatActionButton);
        floatButton.setOnClickListener(onFloatClickListener);
        // 将fab上移，不被NavigationBar遮挡
        CoordinatorLayout.LayoutParams marginLayoutParams = (CoordinatorLayout.LayoutParams) floatButton.getLayoutParams();
        // The bar height is added on top of the existing bottom margin, and this happens whether
        // or not hasNavigationBar is true, unlike the spacer below.
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin + navigationBarHeight);

        // 为NavigationBar预留空间
        if (SystemUtils.hasNavigationBar(this)) {
            View navigationPadding = findViewById(R.id.navigation_padding);
            // The spacer gets the bar height only when the device has a navigation bar; otherwise
            // it keeps its layout size.
            navigationPadding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight));
        }

        // A failed request shows a toast and closes the activity.
        ACG12API.getInstance().getPost(articleId, new ACG12API.Callback() {
            @Override
            public void onFailed() {
                Toast.makeText(activity, "加载失败", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onSuccess(String responseString, boolean isCached) {
                Gson gson = new Gson();
                GetPostResult result = gson.fromJson(responseString, GetPostResult.class);
                // Code 0 counts as success; any other code shows the server message and leaves the
                // loading cover in place.
                if (result.getCode() == 0) {
                    post = result.getData().getPost();
                    bindArticle();
                } else {
                    Toast.makeText(activity, result.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy (it is null when initViews finished for
        // a missing ID). The field is then set to null so a late bindArticle skips loading it.
        if (contentWebView != null) contentWebView.destroy();
        contentWebView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.menu_share_url: {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the article address built from articleId, then " #" and the
                // title currently in titleView; for id 123 and title Hi it ends in "123/ #Hi".
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://acg12.com/" + articleId + "/ #" + titleView.getText());
                shareIntent.setType("text/plain");
                // 设置分享列表的标题，并且每次都显示分享列表
                startActivity(Intent.createChooser(shareIntent, "分享内容地址到"));
                break;
            }
            default: {
                value = super.onOptionsItemSelected(item);
                break;
            }
        }
        return value;
    }
}
