/*
 * Base RecyclerView adapter that inflates one layout resource for every row and hands each item,
 * with its holder and position, to the subclass's bindItem. The list given to the constructor is
 * stored as is, so addItems, clearItems and removeItem change the caller's list too and then
 * notify the view. The constructor also works out a thumbnail size that fits four cells across the
 * screen.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.eldara.master.R;

import java.util.List;

/**
 * Extends the raw Adapter type, so onBindViewHolder casts each holder to CommonViewHolder;
 * createHolder must keep returning that type.
 */
public abstract class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter {
    private Context context;
    private int layoutResId;
    private final int spacing;
    private final int marginSize;
    private final int itemSize;

    protected List<T> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindHolder((CommonViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SimpleRecyclerAdapter(Context context, List<T> list, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = list;

        spacing = context.getResources().getDimensionPixelOffset(R.dimen.px24);
        marginSize = context.getResources().getDimensionPixelOffset(R.dimen.px50);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width minus three spacings and three margins, shared by four cells, with integer
        // division: a 1080 px screen with 20 px spacing and 40 px margin gives (1080 - 60 - 120) /
        // 4 = 225.
        itemSize = (screenWidth - spacing * 3 - marginSize * 3) / 4;
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        return CommonViewHolder.inflate(context, parent, layoutResId);
    }

    public void bindHolder(CommonViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    /**
     * notifyItemRemoved lets the view animate only the removed row, and rows below it shift to new
     * positions.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Delegating to super returns 0 for every row, so viewType in createHolder is always the
        // same single type.
        return super.getItemViewType(position);
    }

    public abstract void bindItem(CommonViewHolder holder, T item, int position);

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
