/*
 * Binds PlayAppModel items into an EasyRecyclerView array adapter, and each row's card is built
 * and filled by a new PlayAppViewHolder.
 */
package com.meldemex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.meldemex.API.market.PlayAppModel;

public class PlayAppListAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<PlayAppModel> {
    public PlayAppListAdapter(Context context) {
        super(context);
    }

    @Override
    public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayAppViewHolder(parent);
    }
}
