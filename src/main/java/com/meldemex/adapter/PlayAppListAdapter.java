package com.meldemex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.meldemex.API.market.PlayAppModel;

public class PlayAppListAdapter extends com.jude.easyrecyclerview.a.c_2<PlayAppModel> {
    public PlayAppListAdapter(Context context) {
        super(context);
    }

    /**
     * Every view type gets a PlayAppViewHolder, so viewType is ignored.
     */
    @Override
    public com.jude.easyrecyclerview.a.a_2 b(ViewGroup parent, int viewType) {
        return new PlayAppViewHolder(parent);
    }
}
