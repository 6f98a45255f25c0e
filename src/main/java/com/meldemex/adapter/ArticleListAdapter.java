/*
 * Binds ArticleModel items into an EasyRecyclerView array adapter, creating one ArticleViewHolder
 * per row; that holder loads each article's fields into its row.
 */
package com.meldemex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.meldemex.API.article.ArticleModel;

public class ArticleListAdapter extends com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<ArticleModel> {
    public ArticleListAdapter(Context context) {
        super(context);
    }

    @Override
    public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleViewHolder(parent);
    }
}
