/*
 * Feeds a list view with ActionButton rows, inflating the row layout only when no view is recycled
 * and keeping its child views in a holder stored as the view's tag. Each bind sets the title, lets
 * the item draw its own icon, writes the text line, and resets the bottom padding so only the
 * final row carries the navigation bar height.
 */
package com.meldemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldemex.BaseActivity;
import com.meldemex.R;
import com.meldemex.model.ActionButton;

import java.util.List;

public class AppIndexAdapter extends BaseAdapter {
	/**
	 * Static, so all instances share one inflater, and each constructor call reassigns it.
	 */
	private static LayoutInflater inflater = null;
	private BaseActivity activity;
	private List<ActionButton> items;

	public AppIndexAdapter(BaseActivity activity, List<ActionButton> items) {
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IndexItemHolder holder;
		ActionButton itemData = (ActionButton) this.getItem(position);

		// With no recyclable row, the layout is inflated and looked up once; otherwise the holder
		// saved in the tag is reused and no findViewById calls are needed.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_index_action, parent, false);
			holder = new IndexItemHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.title = (TextView) convertView.findViewById(R.id.app_title);
			holder.text = (TextView) convertView.findViewById(R.id.app_text_other);

			// Read from the freshly inflated layout before any padding change, so later binds can
			// restore this original value.
			holder.bottomPadding = convertView.getPaddingBottom();

			convertView.setTag(holder);
		} else {
			holder = (IndexItemHolder) convertView.getTag();
		}

		holder.title.setText(itemData.getTitle());
		itemData.showIn(activity, holder.icon);

		// When isDisplay is true, the visible text gets a marker prefix while the content
		// description keeps the bare text; otherwise the description is cleared.
		if (itemData.isDisplay()) {
			holder.text.setText("〇" + itemData.getExpert());
			holder.text.setContentDescription(itemData.getExpert());
		} else {
			holder.text.setText(itemData.getExpert());
			holder.text.setContentDescription(null);
		}

		// The last row gets the activity's extra bottom padding
		if (position == getCount() - 1) {
			if (activity.getNavigationBarHeight() != 0) {
				// The extra padding is added on top of the view's original bottom padding.
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), holder.bottomPadding + activity.getNavigationBarHeight());
			} else {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), holder.bottomPadding);
			}
		} else {
			// A recycled view may come from the last row with its extra padding, so every other
			// row resets it; for example, bottomPadding 16 and bar height 48 give 64 on the last
			// row and 16 elsewhere.
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), holder.bottomPadding);
		}

		return convertView;
	}

	class IndexItemHolder {
		ImageView icon;
		TextView title;
		TextView text;

		int bottomPadding = 0;
	}
}
