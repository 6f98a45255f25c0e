package com.meldemex.adapter;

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

/**
 * Card for one article. The cover image path is built from the article id plus ".png".
 */
public class ArticleViewHolder extends com.jude.easyrecyclerview.a.a_2<ArticleModel> {
    private ImageView image;
    private TextView title;
    private TextView type;
    private TextView time;

    public ArticleViewHolder(ViewGroup parent) {
        super(parent, R.layout.listitem_article);
        image = (ImageView) a(R.id.article_card_image);
        title = (TextView) a(R.id.article_card_title);
        type = (TextView) a(R.id.article_card_type);
        // The type label uses fake bold on its paint, set once per holder rather than per bind.
        type.getPaint()
                .setFakeBoldText(true);
        time = (TextView) a(R.id.article_card_time);
    }

    @Override
    public void a(final ArticleModel articleModel) {
        com.c.a.b.d_2.a()
                .a("https://api.market.example/statics/images/article/cover/"
                        + articleModel.getId() + ".png", image, DisplayUtils.displayOptions);
        image.setContentDescription(articleModel.getTitle());
        title.setText(articleModel.getTitle());
        type.setText(articleModel.getTypeName());
        time.setText(articleModel.getEditTime());
        ((ViewGroup) itemView).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MoeApplication.getAppContext(), ArticleActivity.class);
                // REORDER_TO_FRONT brings an existing ArticleActivity forward instead of stacking
                // a new one. The start goes through the current activity, so NEW_TASK is not set.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("id", articleModel.getId());
                MoeApplication.getCurrentActivity().startActivity(i);
            }
        });
    }
}
