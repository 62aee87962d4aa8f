/*
 * Lists brands from SortModel entries grouped by the first char of their sort letters. The first
 * row of each letter shows a section bar, and the rows after it show a divider line instead. Logos
 * load through the supplied ImageLoader and options. A separate static listener fades each URL in
 * only the first time it loads. addModels and clearModels change the list without notifying, so
 * callers must refresh the list themselves.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.model.SortModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 已选品牌中的列表适配器
 */
public class SortedBrandAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortModel> sortModels = null;
	private ImageLoader imageLoader;
	private ImageLoadingListener imageListener = new SortImageFadeListener();
	private Context context;
	private int lastPosition = -1;
	private DisplayImageOptions displayOptions;

	public SortedBrandAdapter(Context context, ImageLoader imageLoader,
			DisplayImageOptions displayOptions) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
		this.sortModels = new ArrayList<SortModel>();
	}

	/**
	 * Appends without calling notifyDataSetChanged; callers must notify after addModels or
	 * clearModels.
	 */
	public void addModels(List<SortModel> models) {
		this.sortModels.addAll(models);
	}
	
	public void clearModels() {
		this.sortModels.clear();
	}
	
	@Override
	public int getCount() {
		return this.sortModels.size();
	}

	@Override
	public Object getItem(int i) {
		return this.sortModels.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		SortModel model = this.sortModels.get(i);
		SortViewHolder holder = null;
		if (view == null) {
			holder = new SortViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.carcase_brands_listview_items, null);
			holder.rootLayout = (LinearLayout) view.findViewById(R.id.root);
			holder.tvClassify = (TextView) view.findViewById(R.id.tv_classify);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.ivCar = (ImageView) view.findViewById(R.id.iv_car);
			holder.ivLine = (ImageView) view.findViewById(R.id.iv_line);
			holder.classifyLayout = (RelativeLayout) view
					.findViewById(R.id.rl_classify);
			view.setTag(holder);
		} else {
			holder = (SortViewHolder) view.getTag();
		}

		int section = getSectionForPosition(i);

		if (i == getPositionForSection(section)) {
			// Example: letters A, A, B give bars on rows 0 and 2, and row 1 shows only the divider
			// line.
			holder.tvClassify.setVisibility(View.VISIBLE);
			holder.tvClassify.setText(model.getSortLetters());

			holder.classifyLayout.setVisibility(View.VISIBLE);
			holder.ivLine.setVisibility(View.GONE);
			
		} else {
			holder.tvClassify.setVisibility(View.GONE);
			holder.classifyLayout.setVisibility(View.GONE);
			holder.ivLine.setVisibility(View.VISIBLE);
		}

		final String imageUrl = model.getImageUrl();

		holder.tvName.setText(sortModels.get(i).getName());
		// Sets the recycled image to icon_none before the new load starts.
		holder.ivCar.setImageResource(R.drawable.icon_none);
		imageLoader.displayImage(imageUrl, holder.ivCar, displayOptions,
				imageListener);

		return view;
	}

	private class SortViewHolder {
		public LinearLayout rootLayout;
		public TextView tvClassify;
		public TextView tvName;
		public ImageView ivCar;
		public ImageView ivLine;
		public RelativeLayout classifyLayout;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the sort letters' first char as an int, so "C" gives 67.
		return sortModels.get(position).getSortLetters().charAt(0);
	}

	// 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	@Override
	public int getPositionForSection(int section) {
		// A linear scan on each call that returns -1 when no sort letters start with that char.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortModels.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns null, so no section labels are offered.
		return null;
	}

	/**
	 * Applies the same fade-once rule as BrandAdapter's listener but keeps its own static list, so
	 * a URL that faded there still fades the first time it loads here.
	 */
	private static class SortImageFadeListener extends
			SimpleImageLoadingListener {
		// 已经显示过的图片地址
		final static List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

}
