/*
 * Builds a full-screen black placeholder screen in code. A white title sits at the top left, a 2dp
 * white divider sits below it, and a white message sits below the divider. All three are added to
 * the hny_root RelativeLayout. Each view is placed relative to the one before it by resource id,
 * so those ids must be set before the rules that refer to them take effect.
 */
package com.meldemex;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HNYActivity extends BaseActivity
{
	TextView   titleView;
	TextView   subtitleView;
	RelativeLayout dividerLayout;
	RelativeLayout rootLayout;

	@Override
	protected View createContentView()
	{
		return getLayoutInflater().inflate(R.layout.activity_hny, null);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return false;
	}

	@Override
	protected void initViews()
	{
		// Both the status bar and the action bar are hidden, so the black root fills the whole
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		rootLayout = (RelativeLayout)findViewById(R.id.hny_root);
		rootLayout.setBackgroundColor(Color.BLACK);

		titleView = new TextView(this);
		// The divider's BELOW rule points at this id; without it the divider would not sit under
		// the title.
		titleView.setId(R.id.hny_title);
		titleView.setText("星象馆");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(DisplayUtils.dipToPx(this, 10), DisplayUtils.dipToPx(this, 10), DisplayUtils.dipToPx(this, 10), DisplayUtils.dipToPx(this, 10));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleView.setLayoutParams(params);
		rootLayout.addView(titleView);

		dividerLayout = new RelativeLayout(this);
		dividerLayout.setId(R.id.hny_divider);
		// MATCH_PARENT width with equal left and right margins spans the screen minus both
		// margins.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(this, 2));
		params.setMargins(DisplayUtils.dipToPx(this, 10), 0, DisplayUtils.dipToPx(this, 10), 0);
		params.addRule(RelativeLayout.BELOW, R.id.hny_title);
		dividerLayout.setLayoutParams(params);
		dividerLayout.setBackgroundColor(Color.WHITE);
		rootLayout.addView(dividerLayout);

		subtitleView = new TextView(this);
		subtitleView.setText("场馆建设中……\n请下几个版本再来");
		subtitleView.setTextColor(Color.WHITE);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(DisplayUtils.dipToPx(this, 10), DisplayUtils.dipToPx(this, 10),DisplayUtils.dipToPx(this, 10), 0);
		// The message has no id because no other view is positioned against it.
		params.addRule(RelativeLayout.BELOW, R.id.hny_divider);
		subtitleView.setLayoutParams(params);
		rootLayout.addView(subtitleView);
	}
}
