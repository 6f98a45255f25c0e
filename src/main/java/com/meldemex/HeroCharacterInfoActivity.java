/*
 * Shows one hero's details. initViews checks for the hid extra, binds the views and requests that
 * hero's detail JSON, and on success showHeroInfo fills the title, icon, type line, description
 * and one TextView per skill. A missing extra shows a toast and closes the screen before any
 * request is made. A network failure or parse error only shows a toast, and anything filled in
 * before a failing key stays on screen.
 */
package com.meldemex;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one hero's details for the int extra "hid". The data comes from
 * GET http://data.300hero.net/index.php?/dataApi/getHeroDetail?heroid=<hid>, one JSON object:
 * {"hname": name, "hface": icon url, "locate": "ad"/"ap"/"supp"/other (as in the hero list),
 * "attype": "1" for ranged, else melee, "hinfo": description, "skills": [{"sname": name,
 * "sinfo": description}]}. "hinfo" and "skills" may be absent.
 */
public class HeroCharacterInfoActivity extends BaseActivity {

	private ImageView faceView;
	private TextView typeView;
	private TextView infoView;
	private LinearLayout container;
	private int heroId;

	private void showHeroInfo(String jsonstr) {
		try {
			JSONObject dataObj = new JSONObject(jsonstr);
			setTitle(dataObj.getString("hname"));
			ImageLoader.getInstance().displayImage(dataObj.getString("hface"), faceView, DisplayUtils.optionsDefault);
			// getString throws on a missing locate or attype, which skips the description and
			// skills too; only an attype of exactly "1" counts as ranged.
			typeView.setText("类型:" + HeroDataActivity.getAttributeName(dataObj.getString("locate")) + " " + (dataObj.getString("attype").equals("1") ? "远程" : "近战"));
			infoView.setText(dataObj.optString("hinfo"));
			// optJSONArray returns null for an absent skills key, and the loop condition treats
			// that as no skills.
			JSONArray skills = dataObj.optJSONArray("skills");
			// 4dp in pixels is the padding unit, so each skill row gets 20dp left and right and
			// 4dp top and bottom.
			int pad = DisplayUtils.dipToPx(this, 4);
			// Each skill becomes one padded row: its name, then its description.
			for (int n = 0; skills != null && n < skills.length(); n++) {
				JSONObject skill = skills.getJSONObject(n);
				TextView v = new TextView(this);
				v.setPadding(pad * 5, pad, pad * 5, pad);
				v.setText(skill.getString("sname") + "\n" + skill.getString("sinfo"));
				container.addView(v);
			}
		} catch (JSONException e) {
			Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.activity_hero_character, null);
	}

	@Override
	protected void initViews() {
		// hasExtra is checked because getIntExtra's default of 0 would otherwise pass as a hero
		// id.
		if (!getIntent().hasExtra("hid")) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		heroId = getIntent().getIntExtra("hid", 0);
		setTitle("英雄");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		container = (LinearLayout) findViewById(R.id.hero_character_container);
		faceView = (ImageView) findViewById(R.id.hero_character_face);
		typeView = (TextView) findViewById(R.id.hero_character_type);
		infoView = (TextView) findViewById(R.id.hero_character_info);
		// The views are bound above so that showHeroInfo can fill them when the response arrives.
		NetHelper.getInstance().doRequest("http://data.300hero.net/index.php?/dataApi/getHeroDetail?heroid=" + heroId, new NetHelper.StringCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String jsonstr) {
				showHeroInfo(jsonstr);
			}

			@Override
			public void onFailure(Response res, Exception e) {
				Toast.makeText(HeroCharacterInfoActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}, false);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
