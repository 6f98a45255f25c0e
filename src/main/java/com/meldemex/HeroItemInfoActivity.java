/*
 * Shows the detail page for one item. initViews reads the required itemId extra and binds the
 * header views. loadItemDetail fetches the item's JSON by that id, and showItemInfo fills the
 * header, then appends property rows and up to two linked-item grids to the container. The views
 * must be bound before the response arrives, because showItemInfo writes to them directly. Each
 * grid cell opens a new instance of this activity for the tapped item; ItemLink holds one parsed
 * link and ItemAdapter renders a list of them.
 */
package com.meldemex;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldemex.view.ShowAllGridView;

import okhttp3.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroItemInfoActivity extends BaseActivity {

	private ImageView iconView;
	private TextView priceView;
	private TextView mixPriceView;
	private TextView infoView;
	
	/**
	 * Vertical host below the header views; showItemInfo appends property rows, section titles and
	 * grids to it.
	 */
	private LinearLayout container;
	private int itemId;
	
	/**
	 * Items for the section built from the "cansyn" array. The grid adapter and its click listener
	 * both index into this list, so a grid position is also an index here.
	 */
	private ArrayList<ItemLink> canSynItems= new ArrayList<HeroItemInfoActivity.ItemLink>();
	/**
	 * Same role as canSynItems, for the section built from the "syn" array.
	 */
	private ArrayList<ItemLink> synItems= new ArrayList<HeroItemInfoActivity.ItemLink>();
	
	/**
	 * Every field is read with getString or getInt, which throw JSONException when a key is
	 * missing. The catch then only logs, so views added before the failing key stay on screen and
	 * later sections are not built.
	 */
	private void showItemInfo(String jsonstr){
		try {
			JSONObject dataObj = new JSONObject(jsonstr);
			setTitle(dataObj.getString("itemname"));
			ImageLoader.getInstance().displayImage(dataObj.getString("itemicon"), iconView, DisplayUtils.optionsDefault);
			priceView.setText(dataObj.getString("itemallprice"));
			mixPriceView.setText(dataObj.getString("itemprice"));
			infoView.setText(dataObj.getString("iteminfo"));
			
			
			int padHorizontal = DisplayUtils.dipToPx(this, 20);
			int padVertical = DisplayUtils.dipToPx(this, 4);
			
			// Checks itempro1 through itempro5 (n runs 1 to 5) and adds one padded text row per
			// non-empty value. For example, an item with only itempro1 and itempro3 set gets two
			// rows.
			for(int n = 1; n<6; n++){
				if(dataObj.getString("itempro"+n).length()>0){
					TextView v = new TextView(activity);
					v.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
					v.setText(dataObj.getString("itempro"+n));
					container.addView(v);
				}
			}
			
			// The section is optional: without the key no title or grid is added. An empty array
			// still adds the title and an empty grid.
			if(dataObj.has("cansyn")){
				JSONArray itemsJson =  dataObj.getJSONArray("cansyn");
				
				TextView sectionTitle = new TextView(this);
				sectionTitle.setText("可合成");
				sectionTitle.setTextColor(Color.BLACK);
				sectionTitle.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
				container.addView(sectionTitle);
				
				// Each entry must carry itemid, itemname and itemicon. One bad entry aborts the
				// whole method through the JSONException catch.
				for(int n = 0; n < itemsJson.length(); n++){
					ItemLink item = new ItemLink();
					JSONObject itemJson =  itemsJson.getJSONObject(n);
					item.itemId = itemJson.getInt("itemid");
					item.name = itemJson.getString("itemname");
					item.iconUrl = itemJson.getString("itemicon");
					
					canSynItems.add(item);
				}
				
				ShowAllGridView gridView = new ShowAllGridView(activity);
				gridView.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
				// Five fixed columns; STRETCH_COLUMN_WIDTH lets each widen past the 60dp base
				// width to fill the row.
				gridView.setNumColumns(5);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setColumnWidth(DisplayUtils.dipToPx(activity, 60));
				gridView.setVerticalSpacing(DisplayUtils.dipToPx(activity, 10));
				ItemAdapter adapter = new ItemAdapter(canSynItems);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens a fresh copy of this activity for the tapped item. The position
						// maps straight into canSynItems because the adapter was built on that
						// list.
						Intent intent = new Intent(HeroItemInfoActivity.this, HeroItemInfoActivity.class);
						intent.putExtra("itemId", canSynItems.get(position).itemId);
						startActivity(intent);
						
					}
				});
				container.addView(gridView);
			}
			
			
			
			// Mirrors the section above for the "syn" array, filling synItems instead.
			if(dataObj.has("syn")){
				JSONArray itemsJson =  dataObj.getJSONArray("syn");
				
				TextView sectionTitle = new TextView(this);
				sectionTitle.setText("合成需要");
				sectionTitle.setTextColor(Color.BLACK);
				sectionTitle.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
				container.addView(sectionTitle);
				
				for(int n = 0; n < itemsJson.length(); n++){
					ItemLink item = new ItemLink();
					JSONObject itemJson =  itemsJson.getJSONObject(n);
					item.itemId = itemJson.getInt("itemid");
					item.name = itemJson.getString("itemname");
					item.iconUrl = itemJson.getString("itemicon");
					
					synItems.add(item);
				}
				
				ShowAllGridView gridView = new ShowAllGridView(activity);
				gridView.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
				gridView.setNumColumns(5);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setColumnWidth(DisplayUtils.dipToPx(activity, 60));
				gridView.setVerticalSpacing(DisplayUtils.dipToPx(activity, 10));
				ItemAdapter adapter = new ItemAdapter(synItems);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						Intent intent = new Intent(HeroItemInfoActivity.this, HeroItemInfoActivity.class);
						intent.putExtra("itemId", synItems.get(position).itemId);
						startActivity(intent);
						
					}
				});
				container.addView(gridView);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the detail for the current itemId and hands the raw body to showItemInfo on
	 * success. On failure only a toast is shown, and the header keeps its layout defaults.
	 */
	private void loadItemDetail(){
		NetHelper.getInstance().doRequest(
				"http://data.300hero.net/index.php?/dataApi/getItemDetail?itemid="+itemId,
				new NetHelper.StringCallback() {
			
					@Override
					public void onStart() {
						
					}
			
					@Override
					public void onSuccess(String jsonstr) {
						showItemInfo(jsonstr);
					}
					
					@Override
					public void onFailure(Response res, Exception e) {
						Toast.makeText(HeroItemInfoActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
					}
				}, false);
	}
	
	@Override
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.activity_hero_item, null);
	}

	@Override
	protected void initViews() {
		// The itemId extra is required; without it the user gets a toast and finish is requested.
		if(!getIntent().hasExtra("itemId")){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
		// getIntExtra falls back to 0 when the extra is absent.
		itemId = getIntent().getIntExtra("itemId", 0);
		
		container = (LinearLayout)findViewById(R.id.linearlayout);

		setTitle("物品");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		iconView = (ImageView)findViewById(R.id.hero_item_icon);
		priceView = (TextView)findViewById(R.id.hero_item_price);
		mixPriceView = (TextView)findViewById(R.id.hero_item_mix_price);
		infoView = (TextView)findViewById(R.id.hero_item_info);
		
		// Started last so every view field is bound before showItemInfo can run.
		loadItemDetail();
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The toolbar's up arrow closes this page and returns to whatever started it.
		case android.R.id.home:
			finish();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	

	/**
	 * One linked item parsed from a section array: the id used to open its own page, plus the name
	 * and icon shown in the grid cell.
	 */
	class ItemLink{
		int itemId;
		String name;
		String iconUrl;
	}
	
	/**
	 * Grid adapter over a shared ItemLink list. It keeps the list by reference, so changes to the
	 * list need notifyDataSetChanged to show.
	 */
	class ItemAdapter extends BaseAdapter{

		private ArrayList<ItemLink> items;
		ItemAdapter(ArrayList<ItemLink> models){
			this.items = models;
		}
		
		class ItemViewHolder{
			ImageView icon;
			TextView nameView;
		}
		
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions; ItemLink's itemId plays no part in adapter identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell already carries its holder in its tag, so the holder created here is
			// only kept when a new cell is inflated.
			ItemViewHolder holder = new ItemViewHolder();
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.block_hero_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				
				convertView.setTag(holder);
			}else{
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			ItemLink model = items.get(position);
			// Icon and name are rebound on every call because a recycled cell still shows the
			// previous item.
			ImageLoader.getInstance().displayImage(model.iconUrl, holder.icon, DisplayUtils.optionsDefault);
			holder.nameView.setText(model.name);
			return convertView;
		}
		
	}
}
