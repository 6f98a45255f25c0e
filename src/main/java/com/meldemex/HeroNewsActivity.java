/*
 * Shows one news article. initViews requires the aid extra, fills the title and time rows from the
 * title and time extras, and loads the article page for that id into the WebView. The toolbar's up
 * arrow closes the page.
 */
package com.meldemex;

import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HeroNewsActivity extends BaseActivity {

	private int articleId;
	private TextView titleView, timeView;
	private WebView webView;
	
	private String cssStyle = "<style>div,img,video{display:block!important;width:100%!important;height:auto!important}</style>";
	
	@Override
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.activity_hero_article, null);
	}

	@Override
	protected void initViews() {
		// Without aid the user gets a toast and finish is requested; getIntExtra below then falls
		// back to 0.
		if(!getIntent().hasExtra("aid")){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
		articleId = getIntent().getIntExtra("aid", 0);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Only devices with a navigation bar get the spacer sized to navigationBarHeight,
		// which keeps content clear of the bar.
		if(SystemUtils.hasNavigationBar(this)){
            View navPad = findViewById(R.id.navigation_padding);
            navPad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationBarHeight));
		}
		
		setTitle("300英雄资讯");
		titleView = (TextView) findViewById(R.id.title);
		timeView = (TextView) findViewById(R.id.extra);
		webView = (WebView) findViewById(R.id.webview_container);
		
		titleView.setText(getIntent().getStringExtra("title"));
		timeView.setText(getIntent().getStringExtra("time"));
		
		// The WebView fetches and renders the page itself from the article id, so nothing is
		// parsed here.
		webView.loadUrl("http://data.300hero.net/index.php?/api_mobile/article/"+articleId);
	}
	
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

}
