package com.eldara.master.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.eldara.master.R;
import com.eldara.master.ui.ImageSelectActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scanned images of ImageSelectActivity; a tap hands the index to the activity, which keeps
 * selectionMap.
 */
public class ImageSelectAdapter extends GenericListAdapter<String> {
	public static Map<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>();

	public ImageSelectAdapter(Context context, List<String> paths) {
		super(context, R.layout.item_image_select, paths);
		selectionMap.clear();
		for (int i = 0; i < paths.size(); i++) {
			selectionMap.put(i, false);
		}
	}

	@Override
	public void bindView(CommonViewHolder holder, String path, final int position) {
		ImageLoader.getInstance().displayImage("file://" + path, (ImageView) holder.findView(R.id.iv_img));
		// Unboxing means an index with no entry, such as one added after construction, throws
		// NullPointerException.
		holder.findView(R.id.iv_check).setVisibility(selectionMap.get(position) ? View.VISIBLE : View.GONE);
		// The cast means the adapter works only when its context is an ImageSelectActivity.
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageSelectActivity) context).onItemSelected(position);
			}
		});
	}
}
