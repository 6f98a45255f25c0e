/*
 * Shows a list of page strings in a RecyclerView, one inflated row per string with the text placed
 * in its content view. The caller supplies the list through setPages and a click callback through
 * setOnItemClickListener. Each holder remembers the position it was last bound to and reports that
 * position when tapped. The onCreateViewHolder and onBindViewHolder overrides just forward to the
 * public createHolder and bindHolder.
 */
package com.meldemex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldemex.R;

import java.util.ArrayList;

public class AppPageAdapter extends RecyclerView.Adapter<AppPageAdapter.AppPageViewHolder> {

    /**
     * Held by reference, not copied, and has no default, so setPages must be called before the
     * adapter is asked for its item count.
     */
    private ArrayList<String> pages;
    private ItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public AppPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppPageViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(AppPageViewHolder holder, int position) {
        // Saved so the click handler can report which row was tapped; rebinding a recycled holder
        // overwrites it with the new position.
        holder.position = position;
        holder.content.setText(pages.get(position));
    }

    public AppPageViewHolder createHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout
                .listitem_apppage, parent, false);
        return new AppPageViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Swaps in the list reference without notifying the adapter, so the caller must call a notify
     * method afterwards for the rows to refresh.
     */
    public void setPages(ArrayList<String> pages) {
        this.pages = pages;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class AppPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView content;
        public int position;

        public AppPageViewHolder(View itemView) {
            super(itemView);
            this.content = (TextView) itemView.findViewById(R.id.content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (AppPageAdapter.this.itemClickListener != null) {
                AppPageAdapter.this.itemClickListener.onItemClick(position);
            }
        }
    }

}
