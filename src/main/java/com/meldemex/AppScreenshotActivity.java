package com.meldemex;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.c.a.b.g_2;

/**
 * Full-screen pager over the screenshot URLs passed as "ScreenShotUrls". It opens at the
 * "position" extra, which defaults to 0.
 */
public class AppScreenshotActivity extends BaseActivity
{
	RelativeLayout container;
	private ViewPager viewPager;
	String[] screenshotUrls;

	@Override
	protected void initViews()
	{
		container = (RelativeLayout)getLayoutInflater().inflate(R.layout.screenshot, null);
		setContentView(container);
		screenshotUrls = intent.getStringArrayExtra("ScreenShotUrls");
		setTitle(getResources().getString(R.string.action_screenshot));

		g_2.a().b();
		System.gc();

		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(new ScreenshotPagerAdapter(this));
		viewPager.setOnPageChangeListener(new ScreenshotPageChangeListener(this));
		viewPager.setCurrentItem(intent.getIntExtra("position", 0));
	}

	@Override
	protected void adjustLayout()
	{
		// setFitsSystemWindows exists only from API 14, so older versions get only the status bar
		// tint.
		if (Build.VERSION.SDK_INT >= 14)
			container.setFitsSystemWindows(false);
		setStatusBarTint(0);
	}

	@Override
	public void releaseResources()
	{
		viewPager = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		default:
			break;
		// Up navigation closes the screen. True is returned for every item, so all items count as
		// handled.
		case android.R.id.home:
			finish();

		}
		return true;
	}
}
