/*
 * Shows a task row only when the item exists and its open flag is 1, and hides it otherwise. A
 * click creates a LinkClickListener for the item's link and fires it with a null view. Visibility
 * is set on every bind because rows are reused.
 */
package com.eldara.master.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldara.master.link.LinkClickListener;
import com.loopj.http.entity.ExploreData;

/**
 * 任务项 ViewHolder
 */
public class TaskViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    public TaskViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        initViews();
    }
    private View rootView;


    private void initViews() {
    }

    public void bind(final ExploreData.TaskItem item){
        if(item == null || item.getOpen()!=1){
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is created per click from the item captured at bind time.
                new LinkClickListener(context, item.getLink()).onClick(null);
            }
        });
    }
}
