/*
 * Full-screen pager over the screenshot URLs passed in the "ScreenShotUrls" extra, opening at the
 * "position" extra. The adapter and the page listener read screenshotUrls through their activity
 * reference, so the array must be set before the adapter is attached. The image memory cache is
 * cleared before paging, and every page loads without the memory cache.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class AppScreenshotActivity extends BaseActivity
{
	RelativeLayout container;
	private ViewPager viewPager;
	String[] screenshotUrls;

	@Override
	protected View createContentView()
	{
		return getLayoutInflater().inflate(R.layout.screenshot, null);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void initViews()
	{
		container = (RelativeLayout)findViewById(R.id.screenshot_container);
		screenshotUrls = getIntent().getStringArrayExtra("ScreenShotUrls");
		setTitle(getResources().getString(R.string.action_screenshot));

		// Drops bitmaps held by the image loader from earlier screens before the large screenshots
		// are loaded.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();

		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(new ScreenshotPagerAdapter(this));
		viewPager.setOnPageChangeListener(new ScreenshotPageChangeListener(this));
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		adjustLayout();
	}

	protected void adjustLayout()
	{
		// setFitsSystemWindows needs API 14 and setStatusBarColor needs API 21, so each call is
		// gated on its own level; on 21 and above the content shows through a transparent status
		// bar.
		if (Build.VERSION.SDK_INT >= 14)
			container.setFitsSystemWindows(false);
		if (Build.VERSION.SDK_INT >= 21)
			getWindow().setStatusBarColor(Color.TRANSPARENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		viewPager = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		default:
			break;
		// Only the home (up) item finishes the screen; every item, handled or not, returns true.
		case android.R.id.home:
			finish();

		}
		return true;
	}

	static class ScreenshotPagerAdapter extends PagerAdapter
	{
		final AppScreenshotActivity activity;

		ScreenshotPagerAdapter(AppScreenshotActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public int getCount()
		{
			// A missing extra gives a null array, which yields zero pages instead of a
			// NullPointerException.
			return activity.screenshotUrls == null ? 0 : activity.screenshotUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// matches each page to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView image = new ImageView(activity);
			ImageLoader.getInstance().displayImage(activity.screenshotUrls[position], image, DisplayUtils.optionsNoMemCache);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
	}

	static class ScreenshotPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		final AppScreenshotActivity activity;

		ScreenshotPageChangeListener(AppScreenshotActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position)
		{
			// Positions are zero-based, so the third of five screenshots shows "3/5".
			activity.getSupportActionBar().setSubtitle((position + 1) + "/" + activity.screenshotUrls.length);
		}
	}
}
