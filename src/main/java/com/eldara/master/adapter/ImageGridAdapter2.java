/*
 * Shows a list of image URLs as a grid of square thumbnails, each sized so that four fit across
 * the screen width. It reuses the row layout and binding flow of SimpleRecyclerAdapter, hides the
 * delete icon in every cell, and loads each URL through the shared ImageLoader singleton with the
 * options given at construction.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldara.master.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageGridAdapter2 extends SimpleRecyclerAdapter<String> {
    private DisplayImageOptions displayOptions;
    private int itemSpacing;
    private int itemSize4;

    public ImageGridAdapter2(Context context, List<String> list, int layoutResId, DisplayImageOptions displayOptions) {
        super(context, list, layoutResId);
        this.displayOptions = displayOptions;
        itemSpacing = context.getResources().getDimensionPixelOffset(R.dimen.px24);
        int marginSize = context.getResources().getDimensionPixelOffset(R.dimen.px50);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Same formula as SimpleRecyclerAdapter, with integer division: for a 1080 px screen, 20
        // px spacing and 40 px margin, (1080 - 60 - 120) / 4 = 225 px per side.
        itemSize4 = (screenWidth - itemSpacing * 3 - marginSize * 3) / 4;
    }

    @Override
    public void bindItem(CommonViewHolder holder, String item, int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize4, itemSize4);
        params.rightMargin = itemSpacing;
        params.topMargin = itemSpacing;
        ImageView imageView = (ImageView) holder.findView(R.id.iv_ques_img_raw);
        ImageView cancelView = (ImageView) holder.findView(R.id.iv_add_ques_del);
        cancelView.setVisibility(View.GONE);
        imageView.setLayoutParams(params);
        // The tag holds the URL last loaded into this view, so rebinding the same item skips a
        // reload and its flicker; item must be non-null here because equals is called on it.
        if (!item.equals(imageView.getTag())) {
            ImageLoader.getInstance().displayImage(item, imageView, displayOptions);
            imageView.setTag(item);
        }
    }
}
