/*
 * Lists cities under letter sections with a pinned header, after two fixed rows at the top. Row 0
 * clears the choice and row 1 shows the current location. addCities overwrites those two slots
 * with the fixed entries, and replaceCity can later swap the location entry for a resolved one.
 * Sections are the first char of each city's letter. Positions 0 and 1 get no section, so they
 * never show a letter bar or a pinned header. Tapping a name reports the city's id and name to the
 * OnItemUpdateListener, except for the location row while it is still locating.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnItemUpdateListener;
import com.eldara.master.model.CityBean;
import com.eldara.master.utils.CenteredImageSpan;
import com.eldara.master.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前城市列表适配器
 */
@SuppressLint("all")
public class CityAdapter extends BaseAdapter implements AbsListView.OnScrollListener,SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter{
	
	private Context mContext;
	private List<CityBean> cities = null;
	private OnItemUpdateListener selectListener;
	
	public CityAdapter(Context context,  OnItemUpdateListener listener) {
		this.cities = new ArrayList<CityBean>();
		this.mContext = context;
		this.selectListener = listener;
	}
	
	/**
	 * Overwrites entries 0 and 1 of the combined list with the no-address entry (cid 0) and the
	 * locating entry (cid -1, isLocation 1). The list needs at least two entries or set throws
	 * IndexOutOfBoundsException. On an empty adapter, the first two supplied cities are lost.
	 */
	public void addCities(List<CityBean> list) {
		cities.addAll(list);
		
		CityBean bean = new CityBean();
		bean.setCid("0");
		bean.setName("不选择地址");
		
		CityBean location = new CityBean();
		location.setCid("-1");
		location.setName("定位中...");
		location.setIsLocation(1);
		
		cities.set(0, bean);
		cities.set(1, location);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int i) {
		return cities.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final CityBean city = cities.get(position);
		CityViewHolder holder = null; 
		if(view == null) {
			holder = new CityViewHolder();
			view  = LayoutInflater.from(mContext).inflate(R.layout.activity_city_item, null);
			holder.tvClassify = (TextView) view.findViewById(R.id.tv_classify);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		}
		
		holder = (CityViewHolder) view.getTag();
		
		int section = getSectionForPosition(position);
		
		// 定位去掉字母分栏
		if(position == getPositionForSection(section)) {
			// Rows 0 and 1 get section -1, which no char can equal, so they never show a letter
			// bar.
			holder.tvClassify.setVisibility(View.VISIBLE);
			holder.tvClassify.setText(city.getLetter());
		} else {
			holder.tvClassify.setVisibility(View.GONE);
		}
		
		if(cities.get(position).getIsLocation() == 1) {
			// 当前城市 occupies indices 0–3, the tab is index 4 and the full-width colon is index 5.
			// The color span covers index 5 to the end, and the image span draws the location icon
			// over the colon at 5–6.
			String cName = "当前城市" + "\t：" + cities.get(position).getName();
			SpannableString spannableString  = new SpannableString(cName);
			spannableString.setSpan( new ForegroundColorSpan(Color.parseColor("#33be9f")), 5, cName.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			spannableString.setSpan( new CenteredImageSpan(mContext,  R.drawable.icon_location, 2), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvName.setText(spannableString);
		} else {
			holder.tvName.setText(cities.get(position).getName());
		}
		
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The location row cannot be chosen while its cid is still -1; a tap only logs.
				if(cities.get(position).getIsLocation() == 1 && TextUtils.equals(cities.get(position).getCid(), "-1")) {
					
					BcbLogger.debug("locaton is failed!");
							
				} else {
					
					if(TextUtils.equals(cities.get(position).getCid(), "0")){
						// cid 0 reports id 0 with an empty name. Any other cid goes through
						// Integer.valueOf, which throws NumberFormatException if the cid is not
						// numeric.
						selectListener.onItemUpdated(Integer.valueOf(city.getCid()), "");
					} else {
						selectListener.onItemUpdated(Integer.valueOf(city.getCid()), city.getName());
					}
				}
				
				
			}
		});
		
		return view;
	}
	
	private class CityViewHolder {
		public TextView tvClassify;
		public TextView tvName;
	}

	public void replaceCity(CityBean model, int index) {
		// Removes and then inserts at the same index, so the size does not change; index must be
		// in range.
		cities.remove(index);
		cities.add(index, model);
		notifyDataSetChanged();
	}
	@Override
	public int getSectionForPosition(int position) {
		// Positions 0 and 1 hold the fixed entries and have no section.
		if(position > 1) {
			return cities.get(position).getLetter().charAt(0);
		} else {
			return -1;
		}
	}
	
	
	// 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	@Override
	public int getPositionForSection(int section) {

		// Starts at 2 to skip the fixed entries, and returns -1 when no city starts with that
		// char.
		for (int i = 2; i < getCount(); i++) {
			String sortStr = cities.get(i).getLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	
	@Override
	public Object[] getSections() {
		
		return null;
	}
	
	// 0：隐藏标题，1：显示标题，2：标题被下一个分类推上去
	@Override
	public int getPinnedHeaderState(int position) {
		// The two fixed rows hide the pinned header. For example, row 3 with letter B followed by
		// a C row returns 2.
		if (position < 2)
			return 0;
		// 判断该分类的首字母是否与下一个分类的首字母相同

		int section = getSectionForPosition(position);

		int nextSecPosition = position + 1;

		if (nextSecPosition < getCount() && getSectionForPosition(nextSecPosition) != section) {

			return 2;

		}

		return 1;
	}
	@Override
	public void configurePinnedHeader(View view, int position, int alpha) {
		TextView textView = (TextView)view.findViewById(R.id.tv_classify);
		// Shows the letter of the given row in the pinned header.
		textView.setText(cities.get(position).getLetter());
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Hands the first visible row to a PinnedHeaderListView so it can update its header.
		if(view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
		}
		
	}

	

	

	
	
}
