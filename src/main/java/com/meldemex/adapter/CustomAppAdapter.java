package com.meldemex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.meldemex.API.market.CustomAppModel;

public class CustomAppAdapter extends com.jude.easyrecyclerview.a.c_2<CustomAppModel> {
    public CustomAppAdapter(Context context) {
        super(context);
    }

    @Override
    public com.jude.easyrecyclerview.a.a_2 b(ViewGroup parent, int viewType) {
        // Every viewType gets the same holder type, so the viewType argument is ignored.
        return new CustomAppViewHolder(parent);
    }
}
