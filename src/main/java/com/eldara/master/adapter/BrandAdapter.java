/*
 * Shows brand rows grouped by first letter, each with a logo, a name and a check mark, and
 * supplies the pinned letter header for a PinnedHeaderListView. A row's checked state comes from a
 * position-keyed map that is filled from AppState.pendingList when the adapter is built. Clicking
 * a row can uncheck it and remove its name from pendingList. getView, getPinnedHeaderState and
 * configurePinnedHeader all find sections through the same first-character mapping. onScroll
 * passes the first visible row back to the list so it can move its pinned header.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;
import com.eldara.master.model.BrandBean;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 品牌列表适配器
 * 实现PinnedHeaderAdapter的接口，完成标题栏的加载
 */
@SuppressLint("all")
public class BrandAdapter extends BaseAdapter implements View.OnClickListener,
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter {

	private Context context;
	private List<BrandBean> brands = null;
	private ImageLoader imageLoader;
	private ImageLoadingListener imageListener = new ImageFadeListener();
	/**
	 * Keyed by row position, not by brand. Because it is static, every BrandAdapter shares it, and
	 * it is replaced whenever any of them calls initCheckedStates.
	 */
	public static HashMap<Integer, Boolean> checkedStates;// 选中的项的状态
	/**
	 * onClick toggles the state stored under this position.
	 */
	private int selectedPosition;// 选中项
	private TextView hintView;
	private DisplayImageOptions displayOptions;

	// 构造器
	public BrandAdapter(List<BrandBean> brands, Context context,
			ImageLoader imageLoader, TextView hintView) {
		this.brands = brands;
		this.context = context;
		this.imageLoader = imageLoader;
		this.hintView = hintView;
		// Logos are cached in memory and on disk and drawn by a RoundedBitmapDisplayer with corner
		// radius 0.
		this.displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		// Has to run after brands is assigned, because it walks that list.
		initCheckedStates();
	}

	// 初始化选择状态
	public void initCheckedStates() {
		// Builds a new map on each call, marking a position checked when its brand name is in
		// AppState.pendingList. Call it again whenever brands changes length, because getView
		// unboxes checkedStates.get(position) and a missing key throws NullPointerException.
		checkedStates = new HashMap<Integer, Boolean>();
		for (int i = 0; i < brands.size(); i++) {
			String brandName = brands.get(i).getName();
			if (AppState.pendingList.contains(brandName)) {
				checkedStates.put(i, true);
			} else {
				checkedStates.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.selectedPosition = position; // 记录最后绘制的位置
		BrandViewHolder holder = null;
		BrandBean bean = brands.get(position);
		if (convertView == null) {
			holder = new BrandViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.brands_listview_item, null);
			holder.tvClassify = (TextView) convertView
					.findViewById(R.id.tv_classify);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivCar = (CircleImageView) convertView
					.findViewById(R.id.iv_car);
			holder.ivBrands = (ImageView) convertView
					.findViewById(R.id.iv_brands);
			
			convertView.setTag(holder);
		} else {
			holder = (BrandViewHolder) convertView.getTag();
		}
		
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: rows with letters A, A, B give sections 65, 65, 66. Only rows 0 and 2 equal
			// getPositionForSection of their section, so only they show the letter bar.
			holder.tvClassify.setVisibility(View.VISIBLE);
			holder.tvClassify.setText(bean.getLetter());
		} else {
			holder.tvClassify.setVisibility(View.GONE);
		}
		
		String imgUrl = bean.getLogo();
		String name = bean.getName();
		
		holder.tvName.setText(name);
		
		// A null logo throws here. An empty one skips the load and clears the image view.
		if (!imgUrl.equals("")) {
			imageLoader.displayImage(imgUrl, holder.ivCar, displayOptions,
					imageListener);
		} else {
			imageLoader.cancelDisplayTask(holder.ivCar);
			holder.ivCar.setImageDrawable(null);
		}
		
		// 根据选中状态设置勾选图标
		if (!checkedStates.get(position)) {
			holder.ivBrands.setVisibility(View.GONE);
		} else {
			// Drawing any checked row makes hintView visible, and getView never hides it again.
			hintView.setVisibility(View.VISIBLE);
			holder.ivBrands.setVisibility(View.VISIBLE);
			holder.ivBrands
					.setImageResource(R.drawable.brand_checked);
		}

		return convertView;
	}

	private class BrandViewHolder {
		public TextView tvClassify;
		public TextView tvName;
		public CircleImageView ivCar;
		public ImageView ivBrands;
	}

	// 根据ListView的当前位置获取分类的首字母的Char ascii值
	@Override
	public int getSectionForPosition(int position) {
		// Returns the letter's first char as an int, so "B" gives 66.
		return brands.get(position).getLetter().charAt(0);
	}

	// 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that runs for every row getView draws. Returns -1 when no brand's letter
		// starts with that char.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = brands.get(i).getLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Returns null, so getSections offers no section labels.
		return null;
	}

	/**
	 * Fades a logo in only the first time its URL finishes loading. loadedUrls is static and
	 * synchronized, so every adapter shares it and it lasts across row recycling. A null bitmap is
	 * neither animated nor recorded.
	 */
	private static class ImageFadeListener extends SimpleImageLoadingListener {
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {
		// The brand name comes from the clicked view's own text, while the checked state read and
		// written is the one under selectedPosition.
		TextView tvName = (TextView) v.findViewById(R.id.tv_name);
		ImageView ivBrands = (ImageView)v.findViewById(R.id.iv_brands);
		final String brandName = tvName.getText().toString();

		// Only a checked entry changes: it is unchecked, its icon is set to brand_check, and the
		// first matching name is removed from pendingList. For an unchecked entry the only effect
		// is that hintView is shown.
		if (checkedStates.get(this.selectedPosition)) {
			checkedStates.put(this.selectedPosition, false);
			ivBrands.setImageResource(R.drawable.brand_check);

			if(AppState.pendingList.size() > 0) {
				int index = AppState.pendingList.indexOf(brandName);
				if(index != -1) {
					AppState.pendingList.remove(index);
				}
			}
		} else {
			hintView.setVisibility(View.VISIBLE);
		} 
	}

	// 0：隐藏标题，1：显示标题，2：标题被下一个分类推上去
	@Override
	public int getPinnedHeaderState(int position) {
		// Negative positions hide the header.
		if (position < 0)
			return 0;
		// 判断该分类的首字母是否与下一个分类的首字母相同

		int section = getSectionForPosition(position);

		// The next row is checked, so any following section counts, even when letters in
		// between are absent: with A followed by C, the last A row returns 2.
		int nextSecPosition = position + 1;

		// On the last row the bounds check fails and the method returns 1.
		if (nextSecPosition < getCount() && getSectionForPosition(nextSecPosition) != section) {

			return 2;

		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View view, int position, int alpha) {
		TextView textView = (TextView) view.findViewById(R.id.tv_classify);
		// Writes the letter of the given position into the header's tv_classify.
		textView.setText(brands.get(position).getLetter());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Hands the first visible row to the list so it can move its pinned header. Scrolls on
		// other list types are ignored.
		if (view instanceof PinnedHeaderListView) {

			((PinnedHeaderListView) view)
					.updatePinnedHeader(firstVisibleItem);

		}

	}

}
