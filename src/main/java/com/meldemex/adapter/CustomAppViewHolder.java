/*
 * Fills one custom-app card with a poster image, title, a row of colored type tags and a
 * view-count label. Tapping the card opens CustomAppDetailActivity with the "appId" extra. setData
 * rebuilds the tag row from scratch each time it runs, using createTypeTag to turn each type code
 * into a labelled, colored TextView.
 */
package com.meldemex.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldemex.API.market.CustomAppModel;
import com.meldemex.CustomAppDetailActivity;
import com.meldemex.DisplayUtils;
import com.meldemex.R;
import com.meldemex.app.MoeApplication;

public class CustomAppViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<CustomAppModel> {
    private ImageView poster;
    private TextView title;
    private LinearLayout typeList;
    private TextView viewTimes;

    public CustomAppViewHolder(ViewGroup parent) {
        super(parent, R.layout.listitem_customappcard);
        this.poster = (ImageView) this.$(R.id.poster);
        this.title = (TextView) this.$(R.id.title);
        this.typeList = (LinearLayout) this.$(R.id.type_list);
        this.viewTimes = (TextView) this.$(R.id.view_times);
    }

    /**
     * Builds one tag view using the current activity as its context, with bold paint and 2dp of
     * right padding to space neighbouring tags. Codes 1, 2, 4 and 8 get their own color and label.
     * Any other code, including 0, falls to the default label and keeps the view's default text
     * color.
     */
    private TextView createTypeTag(int type) {
        TextView view = new TextView(MoeApplication.getCurrentActivity());
        view.getPaint()
                .setFakeBoldText(true);
        view.setPadding(0, 0, DisplayUtils.dipToPx(MoeApplication.getCurrentActivity(), 2), 0);
        switch (type) {
            default:
                view.setText("未知分类");
                break;
            case 1:
                view.setTextColor(0xFF006CC4);
                view.setText("独立");
                break;
            case 2:
                view.setTextColor(0xFFFF9999);
                view.setText("萌化");
                break;
            case 4:
                view.setTextColor(0xFFFF0000);
                view.setText("汉化");
                break;
            case 8:
                view.setTextColor(0xFF33CC00);
                view.setText("修改");
                break;
        }
        return view;
    }

    @Override
    public void setData(final CustomAppModel app) {
        ImageLoader.getInstance()
                .displayImage("https://api.market.example/statics/customapp/" + app.getId() + "/poster.image", this.poster, DisplayUtils.optionsDefault);
        this.title.setText(app.getTitle());
        // Recycled holders still hold the previous app's tags, so the row is cleared before new
        // tags are added; without this, tags would pile up across binds.
        this.typeList.removeAllViews();
        // A type of 0 gets the default tag. After that, each code that hasType reports adds one
        // tag, in the fixed order 1, 2, 4, 8.
        if (app.getType() == 0) {
            this.typeList.addView(this.createTypeTag(0));
        }
        if (app.hasType(1)) {
            this.typeList.addView(this.createTypeTag(1));
        }
        if (app.hasType(2)) {
            this.typeList.addView(this.createTypeTag(2));
        }
        if (app.hasType(4)) {
            this.typeList.addView(this.createTypeTag(4));
        }
        if (app.hasType(8)) {
            this.typeList.addView(this.createTypeTag(8));
        }
        this.viewTimes.setText(app.getViewTimes() + "查看");
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MoeApplication.getAppContext(), CustomAppDetailActivity.class);
                // The activity is started from the application context rather than from an
                // activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("appId", app.getId());
                MoeApplication.getAppContext().startActivity(i);
            }
        });
    }
}
