/*
 * Shows one row per brand; each row can expand into a sub-list of that brand's models, and tapping
 * a model returns it to the host activity. carSizes holds the brands, and carSizeGroups holds each
 * brand's models at the same index. Expansion is kept in expandedBrands and applied again on every
 * bind. The header click toggles it, and the first row with models is opened once automatically.
 * The context must be a Brands4QusetionActivity, because model clicks call its finishWithResult.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.ui.Brands4QusetionActivity;
import com.loopj.http.entity.CarSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 车型搜索栏中车型适配器
 */
public class CarSizeAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<CarSize> carSizes = null;
	/**
	 * Parallel to carSizes: carSizeGroups.get(i) holds brand i's models, so whenever groups are
	 * present both lists must have the same length.
	 */
	private  ArrayList<ArrayList<CarSize>> carSizeGroups = null;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * Set to false once the first row with a non-empty group has been auto-expanded. clearItems
	 * does not reset it, so auto-expansion happens at most once per adapter.
	 */
	private boolean firstExpand = true;
	private boolean initialFlag = true;
	/**
	 * Tracks brands by CarSize equals and hashCode rather than by row, so a recycled view opens
	 * only if its current brand is in the set.
	 */
	private HashSet<CarSize> expandedBrands = new HashSet<CarSize>();
	private CarSizeCallback callback = null;
	private DisplayImageOptions displayOptions;
	private Brands4QusetionActivity activity;
	private Brands4QusetionActivity pickerActivity;
	
	public CarSizeAdapter(Context context, LayoutInflater inflater, 
			ImageLoader imageLoader, DisplayImageOptions displayOptions) {
		this.context = context;
		this.inflater = inflater;
		// The cast throws ClassCastException if the context is not a Brands4QusetionActivity.
		this.activity = (Brands4QusetionActivity)context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
		this.carSizes = new ArrayList<CarSize>();
		this.carSizeGroups = new ArrayList<ArrayList<CarSize>>();
		this.pickerActivity = (Brands4QusetionActivity)context;
	}
	
	/**
	 * Appends without calling notifyDataSetChanged, so the caller must notify.
	 */
	public void addItems(ArrayList<CarSize> models,  ArrayList<ArrayList<CarSize>> groups) {
		this.carSizes.addAll(models);
		this.carSizeGroups.addAll(groups);
	}
	
	public void clearItems() {
		this.carSizes.clear();
		this.carSizeGroups.clear();
	}
	
	@Override
	public int getCount() {
		return this.carSizes.size();
	}

	@Override
	public Object getItem(int position) {
		return this.carSizes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	final static class CarSizeViewHolder {
		RelativeLayout header;
		LinearLayout subList;
		TextView nameView;
		ImageView icon;
	}
	
	public interface CarSizeCallback {
		
	}
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final CarSize model = this.carSizes.get(i);
		CarSizeViewHolder holder = null;
		if(view == null) {
			holder = new CarSizeViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.carsize_listview_item, null);
			holder.header = (RelativeLayout)view.findViewById(R.id.rl_car);
			holder.subList = (LinearLayout)view.findViewById(R.id.ll_carList);
			holder.nameView = (TextView)view.findViewById(R.id.tv_name);
			holder.icon = (ImageView)view.findViewById(R.id.iv_car);
			view.setTag(holder);
		}
		
		// Covers both a freshly inflated view and a recycled one.
		holder = (CarSizeViewHolder)view.getTag();
		final CarSizeViewHolder currentHolder = holder;
		
		holder.nameView.setText(carSizes.get(i).getName());
		holder.icon.setImageResource(R.drawable.icon_logo);
		imageLoader.displayImage(carSizes.get(i).getBrandUrl(), holder.icon, displayOptions);
		
		holder.subList.setVisibility(expandedBrands.contains(model) ? View.VISIBLE : View.GONE);
		// Child views are rebuilt on every bind, so a recycled row never keeps another brand's
		// models.
		holder.subList.removeAllViews();
		if(this.carSizeGroups.size() > 0) {
			final ArrayList<CarSize> sizes = this.carSizeGroups.get(i);
			if(sizes.size() > 0) {
				if(this.firstExpand){
					holder.subList.setVisibility(View.VISIBLE);
					expandedBrands.add(model);
					this.firstExpand = false;
				}
				
				for(int index = 0; index < sizes.size(); index++) {
					
					final CarSize carSize = sizes.get(index);
					// Copies the parent brand onto each model so the click result can include the
					// brand name.
					carSize.setBrandName(model.getName());
					carSize.setBrandId(model.getBrandId());
					
					View childView = this.inflater.inflate(R.layout.carsize_listview_item_item, holder.subList, false);
					RelativeLayout carLayout = (RelativeLayout)childView.findViewById(R.id.rl_carSize);
					carLayout.setBackgroundResource(R.drawable.back);
					TextView childTextView = (TextView)childView.findViewById(R.id.tv_name);
					childTextView.setText(carSize.getName());
					holder.subList.addView(childView);
					
					carLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// Example: brand X with model Y sends the title XY and the pair X,Y.
							pickerActivity.finishWithResult(carSize.getId(), carSize.getBrandName() + carSize.getName(), 
									carSize.getBrandName() + "," +carSize.getName());
						}
					});
				}
			}
		}
		
		// 点击品牌栏展开或收起车型列表
		holder.header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Open/closed state is kept per brand, so a recycled row does not carry it over. INVISIBLE
				// counts as open.
				if(currentHolder.subList.getVisibility() == View.GONE) {
					currentHolder.subList.setVisibility(View.VISIBLE);
					expandedBrands.add(model);
				} 
				else {
					currentHolder.subList.setVisibility(View.GONE);
					expandedBrands.remove(model);
				}
			}
		});
		
		return view;
	}

	
}
