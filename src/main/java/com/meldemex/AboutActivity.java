/*
 * Builds an about screen of three swipeable pages in a ViewPager, with tabs supplied by a
 * TabLayout. initViews inflates the about, changelog and license pages and wires the about page's
 * click targets through bindAboutViews. It then hands the pages to AboutPagerAdapter and colors
 * the tabs from the header color in settings. applyTheme repeats that coloring once tabLayout
 * exists, and onDestroy releases the SoundPool that bindAboutViews creates.
 */
package com.meldemex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import it.gmariotti.changelibs.library.view.ChangeLogListView;

public class AboutActivity extends BaseActivity {

    /**
     * Views inside aboutView, assigned by bindAboutViews; they stay null until initViews has
     * inflated aboutView.
     */
    Button iconButton;
    TextView appNameView;
    TextView websiteView;
    RelativeLayout qqGroupLayout;
    TextView donateView;
    RelativeLayout weiboLayout;
    RelativeLayout labLayout;
    /**
     * aboutView and licenseView are inflated without a parent, because AboutPagerAdapter attaches
     * and detaches them as pages.
     */
    View aboutView;
    View licenseView;
    TabLayout tabLayout;

    /**
     * Created in bindAboutViews and released in onDestroy; soundId holds the id returned by its
     * load call.
     */
    private SoundPool soundPool;
    private int soundId;
    private int tapCount = 0;

    /**
     * Every lookup goes through aboutView rather than the activity's content view, so aboutView
     * must be inflated before this runs or the first findViewById throws a NullPointerException.
     */
    private void bindAboutViews() {
        iconButton = (Button) aboutView.findViewById(R.id.about_icon_button);
        iconButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/meldemex.ttf"));
        appNameView = (TextView) aboutView.findViewById(R.id.about_app_name);
        appNameView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/meldemex.ttf"));
        websiteView = (TextView) aboutView.findViewById(R.id.about_info_website_url);
        websiteView.setText(Html.fromHtml("<a href='https://site.example'>Site.example</a>"));
        websiteView.setClickable(true);
        // A click anywhere on the view goes to openUrl with the same address the anchor text
        // shows.
        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("https://site.example");
            }
        });
        qqGroupLayout = (RelativeLayout) aboutView.findViewById(R.id.about_info_qqgroup_number);
        qqGroupLayout.setClickable(true);
        qqGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // android.text.ClipboardManager.setText replaces the whole clipboard content with
                // the number, and the long toast confirms the copy.
                cmb.setText("100000001");
                Toast.makeText(getApplicationContext(), "QQ群号已复制", Toast.LENGTH_LONG).show();
            }
        });
        donateView = (TextView) aboutView.findViewById(R.id.about_donate);
        donateView.setText(Html.fromHtml("<a href='https://qr.alipay.com/donate-code'>点击这里捐助</a>"));
        donateView.setClickable(true);
        donateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDonateLink();
            }
        });
        weiboLayout = (RelativeLayout) aboutView.findViewById(R.id.about_weibo_url);
        weiboLayout.setClickable(true);
        weiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri weiboUri = Uri.parse("http://weibo.com/u/1000000000");
                // An ACTION_VIEW intent with the default category lets the system choose the app
                // that handles the web address.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addCategory(Intent.CATEGORY_DEFAULT);
                it.setData(weiboUri);
                startActivity(it);
            }
        });

        labLayout = (RelativeLayout) aboutView.findViewById(R.id.about_lab);
        labLayout.setClickable(true);
        labLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An explicit intent: setClass names LabActivity directly within this app.
                Intent it = new Intent();
                it.setClass(AboutActivity.this, LabActivity.class);
                startActivity(it);
            }
        });

        // At most 10 streams can play at once on the system stream; load starts reading the raw
        // sound in the background and returns its id at once, before the sound is ready to play.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundId = soundPool.load(this, R.raw.oyaa, 1);
    }

    private void openDonateLink() {
        Uri donateUri = Uri.parse("https://qr.alipay.com/donate-code");
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setData(donateUri);
        startActivity(it);
    }

    @Override
    protected View createContentView() {
        // Outer layout; it must contain the viewpager and viewpagerTabs views that initViews finds
        // with findViewById.
        return getLayoutInflater().inflate(R.layout.activity_about_view, null);
    }

    @Override
    protected void initViews() {
        setTitle("关于");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inflated before bindAboutViews, which looks up its children.
        aboutView = getLayoutInflater().inflate(R.layout.activity_about, null);
        bindAboutViews();

        ChangeLogListView changelogView = new ChangeLogListView(activity);

        licenseView = getLayoutInflater().inflate(R.layout.activity_about_license, null);

        // 初始化ViewPager视图及相关属性
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // List order is page order and must match AboutPagerAdapter.titles: index 0 about, 1
        // changelog, 2 license.
        List<View> dataList = new ArrayList<>();
        dataList.add(aboutView);
        dataList.add(changelogView);
        dataList.add(licenseView);
        AboutPagerAdapter adapter = new AboutPagerAdapter(dataList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // 绑定TabLayout和ViewPager
        tabLayout = (TabLayout) findViewById(R.id.viewpagerTabs);
        // setupWithViewPager builds one tab per page from getPageTitle, so the adapter has to be
        // set before this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(settings.getHeadColor());
        // A light header gets a gray indicator, dark gray tab text and gray for the selected tab;
        // otherwise the indicator and both text colors are white.
        if (settings.isLightHeadColor()) {
            tabLayout.setSelectedTabIndicatorColor(Color.GRAY);
            tabLayout.setTabTextColors(Color.DKGRAY, Color.GRAY);
        } else {
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // tabLayout stays null until initViews has run. These colors repeat the ones set there,
        // so change both places together.
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(settings.getHeadColor());
            if (settings.isLightHeadColor()) {
                tabLayout.setSelectedTabIndicatorColor(Color.GRAY);
                tabLayout.setTabTextColors(Color.DKGRAY, Color.GRAY);
            } else {
                tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
                tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // soundPool is null when the signature check kept initViews from running.
        if (soundPool != null) soundPool.release();
        super.onDestroy();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in initViews, closes the activity and reports the item as
        // handled; any other item goes to the superclass, whose result is returned.
        boolean value = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                value = super.onOptionsItemSelected(item);
                break;
            }
        }
        return value;
    }

    /**
     * Serves a fixed list of pre-built views. Each view is added to the pager when its page is
     * instantiated and removed when it is destroyed, but it stays in pages, so returning to a page
     * shows the same view with its state.
     */
    private class AboutPagerAdapter extends PagerAdapter {

        /**
         * Held by reference, not copied; the list passed in from initViews has three views.
         */
        public List<View> pages;
        /**
         * getPageTitle indexes this array by position, so it needs at least as many entries as
         * pages; a fourth page would throw ArrayIndexOutOfBoundsException.
         */
        private String[] titles = new String[]{"萌萌安卓", "更新日志", "License"};

        public AboutPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(pages.get(position), 0);
            // The view was just added at index 0 of the pager; returning it makes it its own key
            // for isViewFromObject and destroyItem.
            return pages.get(position);
        }

        @Override
        public void destroyItem(View view, int position, Object object) { // 移除view
            ((ViewPager) view).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state across configuration changes;
            // restoreState ignores whatever it receives.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
