/*
 * Builds a one-page lab screen inside a tabbed pager. initViews creates the page list, and
 * buildContent fills it with one scrolling column of test buttons, device and build details and
 * sample custom views. The list then goes to an inner PagerAdapter, and the TabLayout reads its
 * tab titles from that adapter. The tab bar takes its colours from the shared settings at setup
 * and whenever applyTheme runs: gray tones for a light header colour, white otherwise. The
 * toolbar's home action finishes the activity.
 */
package com.meldemex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldemex.view.AlwaysMarqueeTextView;
import com.meldemex.view.LogoView;

import java.util.ArrayList;
import java.util.List;

public class LabActivity extends BaseActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Views shown by the pager, in order. buildContent fills this once, and the adapter holds the
     * same list by reference.
     */
    ArrayList<View> pages;

    /**
     * Adapter whose page keys are the views themselves. instantiateItem returns the view it added,
     * so isViewFromObject only needs an identity check.
     */
    private class LabPagerAdapter extends PagerAdapter {
        /**
         * Titles are looked up by page position, so this array needs at least as many entries as
         * pages has. With the single page built here only the first title is read, and a third
         * page would make getPageTitle throw ArrayIndexOutOfBoundsException.
         */
        private String[] titles = {"Hello World", "帐号"};
        public List<View> pages;

        public LabPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Adds the stored view for this position to the pager at child index 0 and returns that
         * same view as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(this.pages.get(position), 0);

            return this.pages.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No state is saved, so restoreState has nothing to read and is left empty.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Removes the view by position rather than through the object argument; both name the same
         * view because instantiateItem returned it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private LayoutInflater inflater = null;
    Boolean initialized = false;

    /**
     * Builds the only page: a white NestedScrollView around a vertical LinearLayout whose children
     * are added top to bottom in the order below, then appends the scroll view to pages. It must
     * run after pages is created and before the adapter is set, since the adapter's count comes
     * from that list.
     */
    private void buildContent() {

        NestedScrollView nestedScrollView = new NestedScrollView(this);
        nestedScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        nestedScrollView.setBackgroundColor(Color.WHITE);

        final LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        layout.setOrientation(LinearLayout.VERTICAL);
        TextView v = new TextView(activity);
        v.setText("这是实验室,一切都在测试");
        layout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button chromeTab = new Button(this);
        chromeTab.setText("Chrome Tabs");
        chromeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inherited openUrl handles a fixed sample page address.
                LabActivity.this.openUrl("http://static.example/Live2D/sample/sampleApp1/SampleApp1.html");
            }
        });
        layout.addView(chromeTab);

        // This button and the two after it each start another activity of this app by explicit
        // class, with no extras.
        Button vrTheater = new Button(this);
        vrTheater.setText("VR影院");
        vrTheater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LabActivity.this.startActivity(new Intent(LabActivity.this, VRVideoActivity.class));
            }
        });
        layout.addView(vrTheater);

        Button fakeDNS = new Button(this);
        fakeDNS.setText("FakeDNS Google");
        fakeDNS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LabActivity.this.startActivity(new Intent(LabActivity.this, FakeDNSWebViewActivity.class));
            }
        });
        layout.addView(fakeDNS);

        Button acgActivity = new Button(this);
        acgActivity.setText("ACG调查小队");
        acgActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LabActivity.this, Acg12IndexActivity.class);

                LabActivity.this.startActivity(intent);
            }
        });
        layout.addView(acgActivity);

        TextView androidId = new TextView(this);
        // Reads the secure setting android_id through the content resolver. The label is
        // concatenated directly, so an unset value shows as "Device ID:null".
        androidId.setText("Device ID:" + Settings.Secure.getString(this.getContentResolver(), "android_id"));
        layout.addView(androidId);
        // Collects android.os.Build fields into one block, one label and value per line; the final
        // screen-size entry has no trailing newline.
        StringBuffer sb = new StringBuffer();
        sb.append("主板:" + Build.BOARD + "\n");
        sb.append("系统启动程序版本号:" + Build.BOOTLOADER + "\n");
        sb.append("系统定制商:" + Build.BRAND + "\n");
        sb.append("cpu指令集:" + Build.CPU_ABI + "\n");
        sb.append("cpu指令集2:" + Build.CPU_ABI2 + "\n");
        sb.append("设置参数:" + Build.DEVICE + "\n");
        sb.append("显示屏参数:" + Build.DISPLAY + "\n");
        //需要android版本号在4,0之上。getRadioVersion()也需要这个版本。
        if (Build.VERSION.SDK_INT > 13) {
            sb.append("无线电固件版本:" + Build.getRadioVersion() + "\n");
        }
        sb.append("硬件识别码:" + Build.FINGERPRINT + "\n");
        sb.append("硬件名称:" + Build.HARDWARE + "\n");
        sb.append("HOST:" + Build.HOST + "\n");
        sb.append("修订版本列表:" + Build.ID + "\n");
        sb.append("硬件制造商:" + Build.MANUFACTURER + "\n");
        sb.append("版本:" + Build.MODEL + "\n");
        sb.append("硬件序列号:" + Build.SERIAL + "\n");
        sb.append("手机制造商:" + Build.PRODUCT + "\n");
        sb.append("描述Build的标签:" + Build.TAGS + "\n");
        sb.append("TIME:" + Build.TIME + "\n");
        sb.append("builder类型:" + Build.TYPE + "\n");
        sb.append("USER:" + Build.USER + "\n");

        // Fills the metrics from this window's default display, with width and height in pixels;
        // for example, a 1080 by 1920 screen appends "屏幕分辨率:1080 x 1920".
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;

        int h = metrics.heightPixels;

        sb.append("屏幕分辨率:" + w + " x " + h);

        TextView device = new TextView(this);
        device.setText(sb.toString());

        layout.addView(device);

        LogoView logo = new LogoView(this);
        logo.setText("示例应用\nDemoApp");
        // 30 dip is converted to pixels for the current screen density before being passed to the
        // logo.
        logo.setTextSize(DisplayUtils.dipToPx(this, 30f));
        layout.addView(logo);

        // Marquee scrolling needs single-line mode plus MARQUEE ellipsizing, and the text must be
        // wider than the screen, hence the long string.
        AlwaysMarqueeTextView tv=new AlwaysMarqueeTextView(this);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setText("zidonggundong自动滚动aoeiuvbalabala字符串一定要超过屏幕长度才会滚动"+
                "但各个屏幕长度不一样因此这里一定要写的很长"+
        "1234567890啊别忘了还要设置单行显示还有Ellipsize"+
                "上面这个LOGO应该在4K分辨率下也不应该出现锯齿");
        layout.addView(tv);
        View blank = new View(this);
        // Empty spacer, navigationBarHeight tall, at the end of the list.
        blank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight));

        layout.addView(blank);

        nestedScrollView.addView(layout);

        // The scroll view becomes the pager's single page.
        this.pages.add(nestedScrollView);
    }

    @Override
    protected View createContentView() {
        // The inflated layout must contain the viewpager and viewpagerTabs ids that initViews
        // looks up.
        return getLayoutInflater().inflate(R.layout.activity_about_view, null);
    }

    @Override
    protected void initViews() {
        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("实验室");
        // The list must exist before buildContent adds to it; the adapter created below keeps this
        // same list.
        this.pages = new ArrayList<>();

        buildContent();

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.viewPager.setAdapter(new LabPagerAdapter(this.pages));
        this.viewPager.setCurrentItem(0);
        tabLayout = (TabLayout) findViewById(R.id.viewpagerTabs);
        // Linking after setAdapter lets the TabLayout build one tab per adapter page, titled by
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(settings.getHeadColor());
        // Light header colours get a gray indicator with dark-gray and gray text; dark ones get
        // white for both.
        if (settings.isLightHeadColor()) {
            // applyTheme repeats the same choice so the tabs stay consistent.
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
        // tabLayout stays null until initViews looks it up, so a theme change before then skips
        // the tab colours.
        if (this.tabLayout != null) {
            this.tabLayout.setBackgroundColor(settings.getHeadColor());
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Home, the up arrow enabled in initViews, closes the screen; any other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return ret;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onResume() {
        super.onResume();
    }
}
