/*
 * Fills one article card with a cover image, title, type name and edit time. The cover is loaded
 * through Universal Image Loader from a URL built from the article id. Tapping the card opens
 * ArticleActivity with the article id as the "id" extra.
 */
package com.meldemex.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldemex.API.article.ArticleModel;
import com.meldemex.ArticleActivity;
import com.meldemex.DisplayUtils;
import com.meldemex.R;
import com.meldemex.app.MoeApplication;

public class ArticleViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<ArticleModel> {
    private ImageView image;
    private TextView title;
    private TextView type;
    private TextView time;

    public ArticleViewHolder(ViewGroup parent) {
        super(parent, R.layout.listitem_article);
        image = (ImageView) $(R.id.article_card_image);
        title = (TextView) $(R.id.article_card_title);
        type = (TextView) $(R.id.article_card_type);
        // The type label is drawn with fake bold on its paint rather than with a bold typeface.
        type.getPaint()
                .setFakeBoldText(true);
        time = (TextView) $(R.id.article_card_time);
    }

    @Override
    public void setData(final ArticleModel articleModel) {
        ImageLoader.getInstance()
                .displayImage("https://api.market.example/statics/images/article/cover/"
                        + articleModel.getId() + ".png", image, DisplayUtils.optionsDefault);
        // The title doubles as the image's accessibility description.
        image.setContentDescription(articleModel.getTitle());
        title.setText(articleModel.getTitle());
        type.setText(articleModel.getTypeName());
        time.setText(articleModel.getEditTime());
        ((ViewGroup) itemView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the first child of the item view and is replaced on every
                // bind, so it captures the model currently shown. REORDER_TO_FRONT brings an
                // existing ArticleActivity forward instead of stacking a new one.
                Intent i = new Intent(MoeApplication.getAppContext(), ArticleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("id", articleModel.getId());
                MoeApplication.getCurrentActivity().startActivity(i);
            }
        });
    }
}
