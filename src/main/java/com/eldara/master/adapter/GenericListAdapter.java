package com.eldara.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的Adapter基类
 * 对常用的函数进行了封装
 */
public abstract class GenericListAdapter<T> extends BaseAdapter {

	// 上下文
	protected Context context;
	// LayoutInflator
	protected LayoutInflater inflater;
	// item数据
	protected List<T> items;
	// item的布局方式
	private int layoutId;
	// 标志位
	protected boolean enabled = true;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param layoutId
	 *            布局id
	 * @param items
	 *            item数据
	 */
	public GenericListAdapter(Context context, int layoutId, List<T> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so addItems and clearItems change it. null
		// becomes a fresh empty list.
		this.items = items;
		if (this.items == null) {
			this.items = new ArrayList<T>();
		}
		this.layoutId = layoutId;
	}

	/**
	 * 获取数据集中的条目数量
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 根据索引位置获取条目
	 * 
	 * @param i
	 *            需要获取条目的索引位置
	 * @return 位于索引位置的条目
	 */
	@Override
	public T getItem(int i) {
		return items.get(i);
	}

	/**
	 * 返回当前的index
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * 获取当前条目对应的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder viewHolder = CommonViewHolder.obtain(this.context,
				convertView, parent, this.layoutId, position);
		// Called for new and recycled rows alike, so bindView must set every view it uses.
		this.bindView(viewHolder, getItem(position), position);
		return viewHolder.getItemView();
	}

	/**
	 * 绑定数据到已有的CommonViewHolder holder中
	 * 
	 * @param holder
	 *            ViewHolder
	 * @param item
	 *            类型T-Item
	 * @param position
	 *            条目对应的位置信息
	 */
	public abstract void bindView(CommonViewHolder holder, T item, int position);

	/**
	 * 为Adapter添加数据，并刷新UI
	 * 
	 * @param data
	 *            数据类型是类型是泛型T的List
	 */
	public void addItems(List<T> data) {
		// A null data list throws NullPointerException.
		this.items.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 对数据进行清空操作，并刷新UI
	 */
	public void clearItems() {
		this.items.clear();
		notifyDataSetChanged();
	}

}
