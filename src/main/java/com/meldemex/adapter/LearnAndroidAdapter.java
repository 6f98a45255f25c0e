/*
 * Lists ClassItem entries in cards, each showing a title and description, with an optional heading
 * above it. Items start as an empty list and are replaced through setItems. Taps on a card go to
 * the registered ItemClickListener, which receives the holder's current adapter position.
 */
package com.meldemex.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldemex.API.article.LearnAndroidModel;
import com.meldemex.R;

import java.util.ArrayList;

public class LearnAndroidAdapter extends RecyclerView.Adapter<LearnAndroidAdapter.LearnAndroidViewHolder> {

    /**
     * Initialised empty so getItemCount returns 0 before setItems is called.
     */
    private ArrayList<LearnAndroidModel.ClassItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LearnAndroidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(LearnAndroidViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(LearnAndroidViewHolder holder, int position) {
        LearnAndroidModel.ClassItem c = items.get(position);
        // Only items with a head title show the heading. A recycled holder must have the heading
        // hidden again with GONE; otherwise a heading from an earlier item would stay visible and
        // keep its space.
        if (c.hasHeadTitle()) {
            holder.cardTitle.setVisibility(View.VISIBLE);
            holder.cardTitle.setText(c.getHeadTitle());
        } else {
            holder.cardTitle.setVisibility(View.GONE);
        }
        holder.title.setText(c.getTitle());
        holder.description.setText(c.getDescription());
    }

    public LearnAndroidViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_article_learn_android, parent, false);
        return new LearnAndroidViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the list reference without notifying, so the caller has to trigger the refresh.
     */
    public void setItems(ArrayList<LearnAndroidModel.ClassItem> items) {
        this.items = items;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class LearnAndroidViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public CardView card;
        public TextView cardTitle;
        public TextView title;
        public TextView description;

        public LearnAndroidViewHolder(View itemView) {
            super(itemView);
            this.cardTitle = (TextView) itemView.findViewById(R.id.card_title);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.description = (TextView) itemView.findViewById(R.id.description);
            this.card = (CardView) itemView.findViewById(R.id.card);
            // The click listener is attached to the card view, so taps are taken from the card
            // rather than from the whole row.
            this.card.setClickable(true);
            this.card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so it reflects inserts or removals made
            // since the holder was bound.
            itemClickListener.onItemClick(getAdapterPosition());
        }
    }

}
