/*
 * Shows the review thread for one package in a WebView, and the button reloads that same WebView
 * with the post-reply page for the same package. initViews reads the package name from the
 * "package" intent extra and sets packageName and webView, which the click listener then reads
 * through its activity reference, so the listener works only after initViews has run.
 */
package com.meldemex;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.beardedhen.androidbootstrap.BootstrapButton;

public class AppReviewActivity extends BaseActivity
{
	String packageName;
	BootstrapButton commentButton;
	WebView webView;
	@Override
	protected View createContentView()
	{
		return getLayoutInflater().inflate(R.layout.webview_for_forum, null);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void initViews()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("应用评论");

		// With no "package" extra this is null, and both request URLs end in the text "null".
		packageName = getIntent().getStringExtra("package");

		commentButton = (BootstrapButton)findViewById(R.id.forum_button);
		commentButton.setOnClickListener(new ReviewButtonClickListener(this));

		webView = (WebView)findViewById(R.id.reply_webView);
		webView.loadUrl("http://api.appstore.example/client/get_app_forum_reply.php?package=" + packageName);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		webView = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_common, menu);
		return true;
	}

	static class ReviewButtonClickListener implements View.OnClickListener
	{
		final AppReviewActivity activity;

		ReviewButtonClickListener(AppReviewActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// Replaces the thread page in place instead of opening a new screen, so Back from here
			// leaves the activity rather than returning to the thread.
			activity.webView.loadUrl("http://api.appstore.example/client/post_app_forum_reply.php?package=" + activity.packageName);
		}
	}
}
