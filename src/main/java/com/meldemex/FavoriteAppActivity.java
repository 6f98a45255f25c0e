/*
 * Lists saved favourite app ids from the "favorites" string set in the private "MeldeMex"
 * preferences, sorted, with swipe to remove and tap to open. The adapter is both the display list
 * and the source for rewriting preferences: each dismiss removes the row and stores the remaining
 * rows as the new set. A tap passes the row text as "app_id" to GoogleAppDetailActivity.
 */
package com.meldemex;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class FavoriteAppActivity extends BaseActivity
{
	EnhancedListView listView;
	FavoriteAppAdapter adapter;
	List favorites;

	private void setupListView()
	{
		setTitle(R.string.action_favorite);
		listView = (EnhancedListView)findViewById(R.id.enhanced_listView);
		adapter = new FavoriteAppAdapter(this);
		listView.setAdapter(adapter);
		listView.setDismissCallback(new FavoriteDismissCallback(this));
		listView.enableSwipeToDismiss();
		listView.setOnItemClickListener(new FavoriteItemClickListener(this));
	}

	@Override
	protected View createContentView()
	{
		return getLayoutInflater().inflate(R.layout.enhanced_list_view, null);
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
		favorites = new ArrayList();

		setupListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_common, menu);
		return true;
	}

	static class FavoriteAppAdapter extends ArrayAdapter<String>
	{
		FavoriteAppAdapter(Context context)
		{
			// The TreeSet sorts the ids alphabetically, and wrapping it in an ArrayList gives the
			// adapter a list it can remove from. An absent key yields an empty list.
			super(context, android.R.layout.simple_list_item_1, new ArrayList<>(new TreeSet<>(context.getSharedPreferences("MeldeMex", Context.MODE_PRIVATE).getStringSet("favorites", new TreeSet<String>()))));
		}

		void dismiss(int position)
		{
			remove(getItem(position));
			// Rebuilds the whole set from the rows that remain, so the stored set always matches
			// the list; rows a, b, c with b dismissed store {a, c}.
			HashSet<String> favorites = new HashSet<>();
			for (int i = 0; i < getCount(); i++)
				favorites.add(getItem(i));
			// commit() writes synchronously on the calling thread before dismiss returns.
			getContext().getSharedPreferences("MeldeMex", Context.MODE_PRIVATE).edit().putStringSet("favorites", favorites).commit();
		}
	}

	static class FavoriteDismissCallback implements EnhancedListView.OnDismissCallback
	{
		final FavoriteAppActivity activity;

		FavoriteDismissCallback(FavoriteAppActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onDismiss(EnhancedListView listView, int position)
		{
			activity.adapter.dismiss(position);
		}
	}

	static class FavoriteItemClickListener implements AdapterView.OnItemClickListener
	{
		final FavoriteAppActivity activity;

		FavoriteItemClickListener(FavoriteAppActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(activity, GoogleAppDetailActivity.class);
			// The row text is the stored id itself, so it goes straight through as "app_id".
			intent.putExtra("app_id", activity.adapter.getItem(position));
			activity.startActivity(intent);
		}
	}
}
