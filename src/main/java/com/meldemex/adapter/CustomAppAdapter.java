/*
 * Binds CustomAppModel items through easyrecyclerview's RecyclerArrayAdapter, creating a
 * CustomAppViewHolder for every row whatever the view type.
 */
package com.meldemex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.meldemex.API.market.CustomAppModel;

public class CustomAppAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<CustomAppModel> {
    public CustomAppAdapter(Context context) {
        super(context);
    }

    @Override
    public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomAppViewHolder(parent);
    }
}
