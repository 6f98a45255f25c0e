// Stand-in for the unpublished EasyRecyclerView library: a list-backed RecyclerView adapter with footer views.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int FOOTER_TYPE = -1000;
    protected final Context context;
    protected final List<T> objects = new ArrayList<>();
    private final List<ItemView> footers = new ArrayList<>();

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Only footers are kept in this stub; the library also has headers and load-more, no-more and
     * error views.
     */
    public void addFooter(ItemView view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) objects.addAll(collection);
        notifyDataSetChanged();
    }

    public void addAll(T[] items) {
        if (items != null) objects.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return objects.size();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public int getItemCount() {
        return objects.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position >= objects.size() ? FOOTER_TYPE - (position - objects.size()) : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType > FOOTER_TYPE) return OnCreateViewHolder(parent, viewType);
        View view = footers.get(FOOTER_TYPE - viewType).onCreateView(parent);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        ViewGroup.LayoutParams old = view.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        view.setLayoutParams(params);
        return new BaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < objects.size()) holder.setData(objects.get(position));
        else footers.get(position - objects.size()).onBindView(holder.itemView);
    }
}
