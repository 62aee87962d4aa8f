/*
 * Shows brands grouped under letter headings, with each row binding a name and an image loaded
 * through the shared loader. SectionIndexer methods decide that only the first row of each letter
 * shows its heading, so models must already be sorted by sort letters for each letter to appear
 * once. Callers fill or empty the list with addModels and clearModels and must call
 * notifyDataSetChanged themselves.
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

public class BrandListAdapter extends BaseAdapter  implements SectionIndexer {
	private List<SortModel> models = null;
	  private Context context;
	  private DisplayImageOptions displayOptions;
	  private ImageLoader imageLoader;
	  private ImageLoadingListener fadeListener = new FadeInImageListener();
	  private int selectedPosition = -1;
	public BrandListAdapter(Context context,
			ImageLoader imageLoader, DisplayImageOptions displayOptions){

		this.context= context;
		this.imageLoader= imageLoader;
		this.displayOptions= displayOptions;
		models = new ArrayList<SortModel>();
		
	}
	public void setSelectedPosition(int p){
		this.selectedPosition = p;
	}
	/**
	 * Appends without notifying the list view; the caller must call notifyDataSetChanged
	 * afterward.
	 */
	public void addModels(List<SortModel> models){
		this.models.addAll(models);
	}
	public void clearModels(){
		this.models.clear();
	}
	public SortModel getModel(int position){
		return this.models.get(position);
	}
	@Override
	public int getCount() {
		
		return models.size();
	}
	
	@Override
	public Object getItem(int position) {
		
		return models.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		SortModel model = models.get(position);
		
		// The child views are looked up once per inflated row and kept in the tag for recycled
		// rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.brands_listview_items, null);
			
			holder.rootView = (LinearLayout) convertView.findViewById(R.id.root);
			holder.classifyView = (TextView) convertView.findViewById(R.id.tv_classify);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.carView = (ImageView) convertView.findViewById(R.id.iv_car);
			holder.lineView = (ImageView) convertView.findViewById(R.id.iv_line);
			holder.classifyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_classify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int section = getSectionForPosition(position);

		// A heading shows only on the first index of a section; with sort letters A, A, B, rows 0
		// and 2 get headings and row 1 shows the divider line instead.
		if (position == getPositionForSection(section)) {
			holder.classifyView.setVisibility(View.VISIBLE);

			holder.classifyView.setText(model.getSortLetters());
			holder.classifyLayout.setVisibility(View.VISIBLE);
		
			holder.lineView.setVisibility(View.GONE);
			
		} else {
			holder.classifyView.setVisibility(View.GONE);
			holder.classifyLayout.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.VISIBLE);
		}
		
		String imageUrl = model.getImageUrl();
		holder.nameView.setText(this.models.get(position).getName());
		// Reset to the placeholder before loading, so a recycled row does not show another brand's
		// image.
		holder.carView.setImageResource(R.drawable.icon_none);
		imageLoader.displayImage(imageUrl, holder.carView, displayOptions,fadeListener);

		return convertView;
	}
	

	private class ViewHolder {
		public LinearLayout rootView;
		public TextView classifyView;
		public TextView nameView;
		public ImageView carView,lineView;
		public RelativeLayout classifyLayout;
		
	}
	
	
	@Override
	public int getSectionForPosition(int position) {
		
		// The section is the character code of the first sort letter, for example 'B' gives 66;
		// sort letters must not be empty.
		return models.get(position).getSortLetters().charAt(0);
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose upper-cased first letter equals the
		// section, or -1 when none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = models.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	@Override
	public Object[] getSections() {
		// Returns no section objects.
		return null;
	}
	
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the fade runs once per URL across every instance of this adapter.
		 */
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = ((ImageView) view);
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}

		}
	}
}
