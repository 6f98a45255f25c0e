package com.meldemex;

import android.view.Menu;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAppActivity extends BaseActivity
{
	EnhancedListView listView;
	FavoriteAppAdapter adapter;
	List favorites;

	/**
	 * Sets the title, adapter, dismiss callback and item click listener on the enhanced list view.
	 */
	private void setupListView()
	{
		setTitle(R.string.action_favorite);
		listView = (EnhancedListView)findViewById(R.id.enhanced_listView);
		adapter = new FavoriteAppAdapter(this);
		listView.setAdapter(adapter);
		listView.a(new FavoriteDismissCallback(this));
		listView.a();
		listView.setOnItemClickListener(new FavoriteItemClickListener(this));
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.enhanced_list_view);

		actionBar.setDisplayHomeAsUpEnabled(true);
		// Created before setupListView builds the adapter and callbacks, so the list already
		// exists when they are attached.
		favorites = new ArrayList();

		setupListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_common, menu);
		return true;
	}
}
