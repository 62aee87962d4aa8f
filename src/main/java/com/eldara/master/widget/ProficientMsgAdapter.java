/*
 * Adapter for a list of chat messages that wraps each item view from the subclass's createItemView
 * in a FrameLayout it creates and recycles itself. replaceMessages swaps the whole list and
 * refreshes the view, getItem casts the stored message to the type parameter, and getItemId uses
 * that item's hash code.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.eldara.carmaster.im.data.CmProficientMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 将条目View包装在FrameLayout中的聊天信息适配器
 */
public abstract class ProficientMsgAdapter<T> extends BaseAdapter {
	
	private final Context context;
	private ArrayList<CmProficientMsg> messages;
	
	public ProficientMsgAdapter(Context context) {
		super();
		this.context = context;
		messages = new ArrayList<CmProficientMsg>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout layout;
		if (convertView == null) {
			layout = new FrameLayout(context);
			layout.addView(createItemView(position, null, layout));
		} else {
			layout = (FrameLayout) convertView;
			View contentView = layout.getChildAt(0);
			// The previous child is offered for reuse first and removed before the returned view
			// is added, because a view that still has a parent cannot be added again; returning
			// the same view therefore works.
			View newContentView = createItemView(position, contentView, layout);
			layout.removeView(contentView);
			layout.addView(newContentView);
		}
		return layout;
	}
	
	/**
	 * 创建View
	 */
	protected abstract View createItemView(int position, View convertView, ViewGroup parent);
	
	public void replaceMessages(List<CmProficientMsg> msgs) {
		messages.clear();
		// Elements are copied into the adapter's own list, so later changes to msgs do not reach
		// it.
		messages.addAll(msgs);
		notifyDataSetChanged();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		return (T) messages.get(position);
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}
	
}
