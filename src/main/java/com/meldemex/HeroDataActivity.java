/*
 * Shows game data in a five-page tabbed pager: news, heroes, items, free heroes and an about page.
 * initViews builds each page in turn, and each list page starts its own network load at once, then
 * hands the shared views list to the pager adapter, so the order of the init calls fixes which
 * title each page gets. Every load turns on its list's refresh spinner, requests a JSON array
 * through NetHelper, and on success parses each object into a small entry class and fills a
 * RecyclerArrayAdapter. Heroes, items and free heroes replace their rows on each load, while news
 * appends one page at a time as the user scrolls. Row clicks start detail activities with the
 * entry's id as an extra.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.easyrecyclerview.EasyRecyclerView;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroDataActivity extends BaseActivity {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Pages in tab order: each init method appends one view, and ViewPagerAdapter reads them by
	 * position, so index i here must match titles[i] there.
	 */
	private ArrayList<View> views = new ArrayList<>();
	private EasyRecyclerView heroList;
	private HeroAdapter heroAdapter;
	private StaggeredGridLayoutManager heroLayoutManager;
	/**
	 * Rows of the last successful hero load; refilled from scratch on every success and then
	 * handed to heroAdapter.
	 */
	private List<HeroEntry> heroes = new ArrayList<>();
	private List<ItemEntry> items = new ArrayList<>();
	/**
	 * Holds only the most recent news page: it is cleared on each response, while newsAdapter
	 * keeps every page loaded so far.
	 */
	private List<NewsEntry> news = new ArrayList<>();
	private EasyRecyclerView itemList;
	private ItemAdapter itemAdapter;
	private StaggeredGridLayoutManager itemLayoutManager;
	private NewsAdapter newsAdapter;
	private StaggeredGridLayoutManager newsLayoutManager;
	private EasyRecyclerView newsList;
	/**
	 * Next news page to request, starting at 1; the scroll listener increments it before each load
	 * and a pull-to-refresh resets it to 1.
	 */
	private int page = 1;
	/** Set when a news page comes back empty; a refresh's first page clears it. */
	private boolean newsEndReached = false;
	/**
	 * Height in pixels given to every spacer row that SpacerFactory creates.
	 */
	private int headerHeight;
	/**
	 * Free-hero rows from the last successful load; unlike heroes, none are filtered out.
	 */
	private List<HeroEntry> freeHeroes = new ArrayList<>();
	private EasyRecyclerView freeHeroList;
	private HeroAdapter freeHeroAdapter;
	private StaggeredGridLayoutManager freeHeroLayoutManager;

	/**
	 * Inflates activity_hero without a parent; initViews later looks up the tab bar and the pager
	 * by id.
	 */
	@Override
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.activity_hero, null);
	}

	/**
	 * Maps a hero's locate code to a display label: "supp", "ap" and "ad" each get their own
	 * label, and any other code, unknown ones included, keeps the first value. locate must be
	 * non-null because equals is called on it. Example: "ap" yields the second branch's label,
	 * while "tank" keeps the default.
	 */
	static String getAttributeName(String locate) {
		String typename = "防御";
		if (locate.equals("supp"))
			typename = "辅助";
		else if (locate.equals("ap"))//法术
			typename = "法系";
		else if (locate.equals("ad"))//物理
			typename = "物理";
		return typename;
	}

	/**
	 * Builds the hero page: a one-column staggered grid on phones and two columns on tablets, a
	 * spacer footer, and a pull-to-refresh that reloads the whole list. The view is appended to
	 * views, so the calling order decides its tab, and the first load starts before the pager
	 * exists.
	 */
	private void initHeroList() {
		heroList = new EasyRecyclerView(this);
		heroLayoutManager = new StaggeredGridLayoutManager(
				SystemUtils.isTablet(activity) ? 2 : 1,
				StaggeredGridLayoutManager.VERTICAL);
		heroList.setLayoutManager(heroLayoutManager);
		heroAdapter = new HeroAdapter(this);
		heroList.setAdapter(heroAdapter);
		heroAdapter.addFooter(new SpacerFactory());

		heroList.getSwipeToRefresh().setEnabled(true);
		heroList.getSwipeToRefresh().setColorSchemeColors(getResources().getColor(R.color.meldemex_blue));
		// A pull reloads everything; loadHeroes replaces the rows rather than appending to them.
		heroList.getSwipeToRefresh().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHeroes();
			}
		});
		views.add(heroList);
		loadHeroes();
	}

	/**
	 * Same setup as initHeroList, for the item page: column count by device type, spacer footer, a
	 * refresh that refetches the full item list, then an immediate first load.
	 */
	private void initItemList() {
		itemList = new EasyRecyclerView(this);
		itemLayoutManager = new StaggeredGridLayoutManager(
				SystemUtils.isTablet(activity) ? 2 : 1,
				StaggeredGridLayoutManager.VERTICAL);
		itemList.setLayoutManager(itemLayoutManager);
		itemAdapter = new ItemAdapter(this);
		itemList.setAdapter(itemAdapter);
		itemAdapter.addFooter(new SpacerFactory());

		itemList.getSwipeToRefresh().setEnabled(true);
		itemList.getSwipeToRefresh().setColorSchemeColors(getResources().getColor(R.color.meldemex_blue));
		itemList.getSwipeToRefresh().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadItems();
			}
		});
		views.add(itemList);
		loadItems();
	}

	/**
	 * Builds the news page, the only paged list: it has no spacer footer, loads more on scroll and
	 * restarts from page 1 on pull-to-refresh.
	 */
	private void initNewsList() {
		newsList = new EasyRecyclerView(this);
		newsLayoutManager = new StaggeredGridLayoutManager(
				SystemUtils.isTablet(activity) ? 2 : 1,
				StaggeredGridLayoutManager.VERTICAL);
		newsList.setLayoutManager(newsLayoutManager);
		newsAdapter = new NewsAdapter(this);
		newsList.setAdapter(newsAdapter);

		newsList.getSwipeToRefresh().setEnabled(true);
		newsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// There is one position per span, so tablets (2 spans) get two values and phones
				// get one. Reading lastItems[1] is only valid while the span count above is 2. Example:
				// with 20 rows and a last visible position of 19, 19 > 18 loads the next page.
				int[] lastItems = newsLayoutManager.findLastVisibleItemPositions(null);
				int lastVisibleItem = SystemUtils.isTablet(activity) ? Math.max(lastItems[0], lastItems[1]) : lastItems[0];

				// The next page is fetched only when scrolling down, when the last visible row is
				// within the final two, when the list already has at least 3 rows, while no page
				// is loading (the spinner runs until its answer) and before an empty page.
				if (dy > 0 && // check for scroll down
						lastVisibleItem > newsAdapter.getCount() - 2 &&
						newsAdapter.getCount() >= 3 &&
						!newsList.getSwipeToRefresh().isRefreshing() && !newsEndReached) {
					// Advance before loading, because loadNews reads page to build its request;
					// going from 1 to 2 asks for the second page and appends it.
					page += 1;
					loadNews();
				}
			}
		});
		newsList.getSwipeToRefresh().setColorSchemeColors(getResources().getColor(R.color.meldemex_blue));
		newsList.getSwipeToRefresh().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull starts over with page 1, an empty buffer and an empty adapter, so the
				// response fills the list from scratch instead of adding to the old rows.
				page = 1;
				news.clear();
				newsAdapter.clear();
				loadNews();
			}
		});
		views.add(newsList);
		// The first load uses page 1, the field's initial value.
		loadNews();
	}

	/**
	 * Free-hero page, built like the hero page and sharing HeroAdapter and HeroViewHolder, so its
	 * rows look and respond to clicks the same way.
	 */
	private void initFreeHeroList() {
		freeHeroList = new EasyRecyclerView(this);
		freeHeroLayoutManager = new StaggeredGridLayoutManager(
				SystemUtils.isTablet(activity) ? 2 : 1,
				StaggeredGridLayoutManager.VERTICAL);
		freeHeroList.setLayoutManager(freeHeroLayoutManager);
		freeHeroAdapter = new HeroAdapter(this);
		freeHeroList.setAdapter(freeHeroAdapter);
		freeHeroAdapter.addFooter(new SpacerFactory());

		freeHeroList.getSwipeToRefresh().setEnabled(true);
		freeHeroList.getSwipeToRefresh().setColorSchemeColors(getResources().getColor(R.color.meldemex_blue));
		freeHeroList.getSwipeToRefresh().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFreeHeroes();
			}
		});
		views.add(freeHeroList);
		loadFreeHeroes();
	}

	/**
	 * Fetches the full hero list and rebuilds heroAdapter from it; the spinner set here is cleared
	 * in both callbacks. The adapter and heroes are cleared only after the body parses as a JSON
	 * array, so a body that is not an array keeps the old rows. A bad field in any object after
	 * that point leaves the list empty until the next refresh.
	 */
	private void loadHeroes() {
		heroList.getSwipeToRefresh().setRefreshing(true);
		NetHelper.getInstance().doRequest("http://data.300hero.net/index.php?/dataApi/getHeroList", new NetHelper.StringCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Response response, Exception exception) {
				heroList.getSwipeToRefresh().setRefreshing(false);
				Toast.makeText(activity, "网络出错", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String response) {
				heroList.getSwipeToRefresh().setRefreshing(false);
				// A null body is ignored without a message; the spinner is already off by this
				// point.
				if (response != null)
					try {
						JSONArray jsonArray = new JSONArray(response);
						heroAdapter.clear();
						heroes.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							HeroEntry heroEntry = new HeroEntry();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);

							// Objects whose ishide is "1" are skipped; "0" or any other value is
							// listed. A missing ishide key throws JSONException and ends the whole
							// load.
							if (jsonObject.getString("ishide").equals("1"))
								continue;

							heroEntry.heroId = jsonObject.getInt("hid");
							heroEntry.heroName = jsonObject.getString("hname");
							heroEntry.faceUrl = jsonObject.getString("hface");
							heroEntry.attributeCode = jsonObject.getString("locate");
							// ranged is true only for attype "1"; every other value gets the
							// second range label in HeroViewHolder.
							heroEntry.ranged = jsonObject.getString("attype").equals("1");

							heroes.add(heroEntry);
						}
						heroAdapter.addAll(heroes);
					} catch (JSONException e) {
						Toast.makeText(activity, "数据解析出错", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
			}
		}, false);
	}

	/**
	 * Fetches the full item list and rebuilds itemAdapter, with the same spinner handling and
	 * clear-then-fill order as loadHeroes but without any filtering.
	 */
	private void loadItems() {
		itemList.getSwipeToRefresh().setRefreshing(true);
		NetHelper.getInstance().doRequest("http://data.300hero.net/index.php?/dataApi/getItemList", new NetHelper.StringCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Response response, Exception exception) {
				itemList.getSwipeToRefresh().setRefreshing(false);
				Toast.makeText(activity, "网络出错", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String response) {
				itemList.getSwipeToRefresh().setRefreshing(false);
				if (response != null)
					try {
						JSONArray jsonArray = new JSONArray(response);
						items.clear();
						itemAdapter.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							ItemEntry itemEntry = new ItemEntry();
							// itemid is read as a string and then converted, so the JSON may hold
							// it quoted; for example, "42" becomes 42.
							itemEntry.itemId = Integer.valueOf(jsonObject.getString("itemid"));
							itemEntry.iconUrl = jsonObject.getString("itemicon");
							itemEntry.keyword = jsonObject.getString("itemkeyword");
							itemEntry.itemName = jsonObject.getString("itemname");
							items.add(itemEntry);
						}
						itemAdapter.addAll(items);
					} catch (JSONException e) {
						Toast.makeText(activity, "数据解析出错", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
			}
		}, false);
	}

	/**
	 * Requests one news page, whose number is appended as the final query parameter, and appends
	 * its rows to newsAdapter. Turning the spinner on here also blocks further scroll loads until
	 * a callback turns it off, because the scroll listener checks isRefreshing.
	 */
	private void loadNews() {
		newsList.getSwipeToRefresh().setRefreshing(true);
		NetHelper.getInstance().doRequest("http://data.300hero.net/index.php?/api_mobile/articlelist/index.php?type=GET&dataType=JSONP&jsonp=callback&nocallback=yes&page=" + page, new NetHelper.StringCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Response response, Exception exception) {
				Toast.makeText(activity, "网络出错", Toast.LENGTH_LONG).show();
				newsList.getSwipeToRefresh().setRefreshing(false);
			}

			@Override
			public void onSuccess(String response) {
				newsList.getSwipeToRefresh().setRefreshing(false);
				if (response != null)
					try {
						JSONArray jsonArray = new JSONArray(response);
						// Recomputed on every response, so it reflects only the page just
						// received.
						newsEndReached = jsonArray.length() == 0;
						// news is a per-page buffer: clearing it keeps earlier pages out of
						// addAll, since those are already in the adapter. Example: page 2 with 10
						// rows adds just those 10 after the 10 from page 1.
						news.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							NewsEntry newsEntry = new NewsEntry();
							newsEntry.articleId = jsonObject.getInt("aid");
							newsEntry.sourceName = jsonObject.getString("sname");
							newsEntry.datetime = jsonObject.getString("datetime");
							newsEntry.title = jsonObject.getString("title");
							newsEntry.sortId = jsonObject.getInt("sortid");
							news.add(newsEntry);
						}
						newsAdapter.addAll(news);
						newsAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Toast.makeText(activity, "数据解析出错", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
			}
		}, false);
	}

	/**
	 * Fetches the free-hero list into freeHeroAdapter. The objects use the same keys as the full
	 * hero list, but there is no ishide check, so every object becomes a row.
	 */
	private void loadFreeHeroes() {
		freeHeroList.getSwipeToRefresh().setRefreshing(true);
		NetHelper.getInstance().doRequest("http://data.300hero.net/index.php?/dataApi/getFreeHeroList", new NetHelper.StringCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Response response, Exception exception) {
				freeHeroList.getSwipeToRefresh().setRefreshing(false);
				Toast.makeText(activity, "网络出错", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String response) {
				freeHeroList.getSwipeToRefresh().setRefreshing(false);
				if (response != null)
					try {
						JSONArray jsonArray = new JSONArray(response);
						freeHeroAdapter.clear();
						freeHeroes.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							HeroEntry heroEntry = new HeroEntry();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							heroEntry.heroId = jsonObject.getInt("hid");
							heroEntry.heroName = jsonObject.getString("hname");
							heroEntry.faceUrl = jsonObject.getString("hface");
							heroEntry.attributeCode = jsonObject.getString("locate");
							heroEntry.ranged = jsonObject.getString("attype").equals("1");
							freeHeroes.add(heroEntry);
						}
						freeHeroAdapter.addAll(freeHeroes);
					} catch (JSONException e) {
						Toast.makeText(activity, "数据解析出错", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
			}
		}, false);
	}

	private View aboutView;

	/**
	 * Loads the logo into the about page's icon and appends that page last, so it sits under the
	 * final title. aboutView must already be inflated when this runs, as initViews ensures.
	 */
	private void initAboutView() {
		ImageView heroImg = (ImageView) aboutView.findViewById(R.id.icon);
		ImageLoader.getInstance().displayImage("http://data.300hero.net/images/web/logo.png", heroImg, DisplayUtils.optionsDefault);
		views.add(aboutView);
	}

	/**
	 * Builds every page, then the pager. The four list inits and initAboutView must all run before
	 * ViewPagerAdapter is created, and in this order, so views lines up with the titles array;
	 * setupWithViewPager then takes the tab labels from getPageTitle.
	 */
	@Override
	protected void initViews() {
		setTitle("300英雄资料");
		toolbar.setSubtitle("第三方合作内容");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tabLayout = (TabLayout) findViewById(R.id.viewpagerTabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initNewsList();
		initHeroList();
		initItemList();
		initFreeHeroList();
		aboutView = getLayoutInflater().inflate(R.layout.activity_about_300herodata, null);
		initAboutView();
		pagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Tab bar colours follow the header colour. On a light header the indicator is gray and
		// the tab text uses gray shades (dark gray unselected, gray selected); otherwise
		// everything is white so it stands out on a dark header.
		tabLayout.setBackgroundColor(settings.getHeadColor());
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
	protected boolean isToolbarEnabled() {
		return true;
	}


	/**
	 * One row of the hero and free-hero lists, filled field by field from a single JSON object.
	 */
	class HeroEntry {
		int heroId;
		String heroName;
		String faceUrl;
		String attributeCode;
		boolean ranged;
	}

	/**
	 * One row of the item list; keyword is shown as the row's second line.
	 */
	class ItemEntry {
		int itemId;
		String iconUrl;
		String keyword;
		String itemName;
	}

	/**
	 * One news row: sortId picks the tag colour in NewsViewHolder, and articleId, title and
	 * datetime are passed to the detail screen.
	 */
	class NewsEntry {
		int articleId;
		String sourceName;
		String datetime;
		String title;
		int sortId;

	}

	/**
	 * Serves the prebuilt page views by position. The pager adds and removes them but never
	 * recreates them, because views keeps every page alive.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		public List<View> views;
		/**
		 * Fixed labels by position; getPageTitle throws ArrayIndexOutOfBoundsException if views
		 * ever holds more than these five pages.
		 */
		private String[] titles = new String[]{
				"资讯", "英雄", "物品", "免费英雄", "关于"
		};

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Adds the stored view to the pager and returns that same view as the page key, which lets
		 * isViewFromObject compare by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		/**
		 * Detaches the page view only; it stays in views, and instantiateItem adds it back when
		 * the page comes near again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * No pager state is kept: saveState returns null and restoreState ignores its input.
		 */
		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	/**
	 * Binds a HeroEntry into the shared simple list row: face image, name, and a line built from
	 * the attribute label and the range flag.
	 */
	class HeroViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<HeroEntry> {

		private ImageView iconView;
		private TextView titleView;
		private TextView textView;

		public HeroViewHolder(ViewGroup parent) {
			super(parent, R.layout.simple_app_listitem);
			iconView = (ImageView) $(R.id.app_icon);
			titleView = (TextView) $(R.id.app_title);
			textView = (TextView) $(R.id.app_text_other);
		}

		/**
		 * The click listener is set on the title's parent on every bind, replacing the previous
		 * one, so a recycled row always opens the hero it currently shows.
		 */
		@Override
		public void setData(final HeroEntry entry) {
			super.setData(entry);
			ImageLoader.getInstance().displayImage(entry.faceUrl, iconView, DisplayUtils.optionsDefault);
			titleView.setText(entry.heroName);
			// Example: code "ad" with ranged true gives the "ad" label followed by the ranged
			// label.
			textView.setText("类型:" + getAttributeName(entry.attributeCode) + " " + (entry.ranged ? "远程" : "近战"));
			((View) titleView.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent meldemexIntent = new Intent(HeroDataActivity.this, HeroCharacterInfoActivity.class);
					// The detail screen receives the id under the key "hid".
					meldemexIntent.putExtra("hid", entry.heroId);
					startActivity(meldemexIntent);
				}
			});
		}
	}

	/**
	 * Array adapter in which every data row is a HeroViewHolder; viewType is ignored.
	 */
	class HeroAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<HeroEntry> {

		public HeroAdapter(Context context) {
			super(context);
		}

		@Override
		public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
			return new HeroViewHolder(parent);
		}

	}

	/**
	 * Binds an ItemEntry into the same row layout used for heroes: icon, item name and keyword. A
	 * click opens the item detail screen with the id under "itemId".
	 */
	class ItemViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<ItemEntry> {

		private ImageView iconView;
		private TextView titleView;
		private TextView textView;

		public ItemViewHolder(ViewGroup parent) {
			super(parent, R.layout.simple_app_listitem);
			iconView = (ImageView) $(R.id.app_icon);
			titleView = (TextView) $(R.id.app_title);
			textView = (TextView) $(R.id.app_text_other);
		}

		@Override
		public void setData(final ItemEntry entry) {
			super.setData(entry);
			ImageLoader.getInstance().displayImage(entry.iconUrl, iconView, DisplayUtils.optionsDefault);
			titleView.setText(entry.itemName);
			textView.setText(entry.keyword);
			((View) titleView.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent meldemexIntent = new Intent(HeroDataActivity.this, HeroItemInfoActivity.class);
					meldemexIntent.putExtra("itemId", entry.itemId);
					startActivity(meldemexIntent);
				}
			});
		}
	}

	class ItemAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<ItemEntry> {

		public ItemAdapter(Context context) {
			super(context);
		}

		@Override
		public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemViewHolder(parent);
		}

	}

	// Header that adds an empty spacer on top of a list
	class SpacerFactory implements com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter.ItemView {

		@Override
		public void onBindView(View spacerView) {
		}

		/**
		 * Creates a blank full-width view whose height is headerHeight; onBindView has nothing to
		 * update because the view holds no data.
		 */
		@Override
		public View onCreateView(ViewGroup viewGroup) {
			View view = new View(activity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
			view.setLayoutParams(params);
			return view;
		}
	}

	class NewsViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<NewsEntry> {

		private TextView titleView;
		private TextView timeView;
		private TextView tagView;
		private ColorStateList tagColors;

		/**
		 * tagColors is read right after inflation, before any setData call changes the colour, so
		 * it holds the colours defined in the layout.
		 */
		public NewsViewHolder(ViewGroup parent) {
			super(parent, R.layout.block_hero_news);
			tagView = (TextView) $(R.id.tag);
			tagColors = tagView.getTextColors();
			timeView = (TextView) $(R.id.time);
			titleView = (TextView) $(R.id.title);
		}

		@Override
		public void setData(final NewsEntry entry) {
			titleView.setText(entry.title);
			timeView.setText(entry.datetime);
			tagView.setText(entry.sourceName);
			// Only sort ids 11, 12 and 13 set a tag color. Any other id gets the layout's color
			// back, which a recycled row may have lost.
			switch (entry.sortId) {
				case 11:
					tagView.setTextColor(Color.parseColor("#0066CC"));
					break;
				case 12:
					tagView.setTextColor(Color.parseColor("#00FF33"));
					break;
				case 13:
					tagView.setTextColor(Color.parseColor("#FF3333"));
					break;
				default:
					tagView.setTextColor(tagColors);
					break;
			}
			((View) titleView.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the article id together with the title and time already shown in the
					// row.
					Intent meldemexIntent = new Intent(HeroDataActivity.this, HeroNewsActivity.class);
					meldemexIntent.putExtra("aid", entry.articleId);
					meldemexIntent.putExtra("title", entry.title);
					meldemexIntent.putExtra("time", entry.datetime);
					startActivity(meldemexIntent);
				}
			});
		}
	}

	/**
	 * Array adapter that creates a NewsViewHolder for every data row.
	 */
	class NewsAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<NewsEntry> {

		public NewsAdapter(Context context) {
			super(context);
		}

		@Override
		public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
			return new NewsViewHolder(parent);
		}

	}

	/**
	 * The toolbar's up arrow, enabled in initViews, closes this screen; any other item goes to the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
