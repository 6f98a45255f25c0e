/*
 * Acts only as a launcher: it reads the url extra, opens that address in a custom tab with a
 * toolbar colour, title, share action button and back-arrow close icon, and finishes right away.
 * Without the extra it finishes before doing anything else. When a custom tab cannot be opened,
 * tabsCallback shows a toast and hands the address to any app that handles ACTION_VIEW, showing a
 * second toast if none exists.
 */
package com.meldemex.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.meldemex.R;
import com.meldemex.Receiver.ShareBroadcastReceiver;

public class WebviewActivity extends AppCompatActivity {

	private me.zhanghai.android.customtabshelper.CustomTabsHelperFragment tabsHelper;
	private CustomTabsIntent customTabsIntent;

	private Uri targetUri;

	/**
	 * Request code 0 and no flags, so every call matches and returns the same PendingIntent for
	 * ShareBroadcastReceiver, and this code adds no extras to it.
	 */
	private PendingIntent createSharePendingIntent() {
		Intent actionIntent = new Intent(
				getApplicationContext(),
				ShareBroadcastReceiver.class
		);
		return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
	}

	private final org.chromium.customtabsclient.CustomTabsActivityHelper.CustomTabsFallback tabsCallback = new org.chromium.customtabsclient.CustomTabsActivityHelper.CustomTabsFallback() {
		@Override
		public void openUri(Activity activity, Uri url) {
			Toast.makeText(activity, "Chrome调用失败", Toast.LENGTH_SHORT).show();
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(activity, "未找到任何浏览器", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("url") != null) {
			targetUri = Uri.parse(getIntent().getStringExtra("url"));
		} else {
			finish();
			return;
		}

		final String SHARE_LABEL = getString(R.string.menu_share);


		//设置分享图标
		Bitmap shareIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_share_white_24dp);

		tabsHelper = me.zhanghai.android.customtabshelper.CustomTabsHelperFragment.attachTo(this);

		// 设置自定义样式
		customTabsIntent = new CustomTabsIntent.Builder()
				.enableUrlBarHiding()
				.setToolbarColor(0x0099FF) //设置主题色
				.setShowTitle(true)
				.setActionButton(shareIcon, SHARE_LABEL, createSharePendingIntent()) //添加"分享"按钮
				.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp))
				.build();


		// Once the connection is up, the target page is passed to mayLaunchUrl so it can be
		// preloaded.
		tabsHelper.setConnectionCallback(new org.chromium.customtabsclient.CustomTabsActivityHelper.ConnectionCallback() {
			@Override
			public void onCustomTabsConnected() {
				//连接完成
				tabsHelper.mayLaunchUrl(targetUri, null, null); //预加载页面
			}

			@Override
			public void onCustomTabsDisconnected() {
				//连接中断
			}
		});

		// finish() follows open immediately, so this activity never shows content of its own; the
		// tab or fallback app remains on screen.
		me.zhanghai.android.customtabshelper.CustomTabsHelperFragment.open(this, customTabsIntent, targetUri, tabsCallback);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The up button closes the activity; every other item goes to the default handling.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

}
