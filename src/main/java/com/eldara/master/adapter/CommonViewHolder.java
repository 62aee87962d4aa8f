/*
 * Wraps one item view for RecyclerView or list adapters and caches child views by resource id, so
 * repeated binds skip the view-tree search. inflate builds holders for RecyclerView creation.
 * obtain serves BaseAdapter-style code: it inflates a new view when convertView is null and
 * otherwise retrieves the holder from the view's tag. The setters return the holder so that calls
 * can be chained.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View itemView;
    /**
     * Set at construction and refreshed by obtain on reuse; RecyclerView code should use
     * getAdapterPosition instead.
     */
    private int position;
    /**
     * Only recorded when obtain inflates a new view.
     */
    private int layoutId;
    private SparseArray<View> views;//存储资源ID和View的对应关系

    public CommonViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        views = new SparseArray<>();
        // Only this constructor stores the holder in the view's tag, which obtain relies on when
        // reusing a convertView; holders made by inflate can't be reused through obtain.
        itemView.setTag(this);
    }

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public static CommonViewHolder inflate(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, itemView);
    }

    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        CommonViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the view to it.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new CommonViewHolder(context, convertView, parent, position);
            holder.layoutId = layoutId;
        } else {
            holder = (CommonViewHolder) convertView.getTag();
            // On reuse only the position changes; the cached child views remain valid because the
            // view tree is the same.
            holder.position = position;
        }
        return holder;
    }

    /**
     * 从现有View查找View
     *
     * @param resId View的ID
     */
    public <T extends View> T findView(int resId) {
        View v = views.get(resId);
        // A miss, including an id absent from the layout, is searched again each time because the
        // null result gives no cache hit.
        if (v == null) {
            v = itemView.findViewById(resId);
            views.put(resId, v);
        }
        // Unchecked cast, so a caller that expects the wrong view type gets a ClassCastException
        // at the assignment.
        return (T) v;
    }

    public View getItemView() {
        return itemView;
    }

    public CommonViewHolder setText(int resId, String text) {
        TextView tv = findView(resId);
        tv.setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int resId, int imgId) {
        ImageView view = findView(resId);
        view.setImageResource(imgId);
        return this;
    }

    public CommonViewHolder setTextColor(int resId, int colorId) {
        TextView tv = findView(resId);
        // The value goes straight to TextView.setTextColor, so it must be a resolved color int,
        // not a color resource id.
        tv.setTextColor(colorId);
        return this;
    }

    public CommonViewHolder setOnClickListener(int resId, View.OnClickListener l) {
        View v = findView(resId);
        v.setOnClickListener(l);
        return this;
    }

    public CommonViewHolder setOnItemClickListener(int resId, final SimpleRecyclerAdapter.OnItemClickListener listener) {
        View v = findView(resId);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it reflects insertions and
                // removals made after binding; it can be RecyclerView.NO_POSITION (-1) if the
                // holder is detached.
                listener.onItemClick(v, getAdapterPosition());
            }
        });
        return this;
    }

}
