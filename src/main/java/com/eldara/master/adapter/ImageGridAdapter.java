/*
 * Shows a grid of local image paths, at most nine, plus a trailing add-button cell while there are
 * fewer than nine. View type 1 is an image cell with a delete icon, and type 0 is the add button.
 * bindHolder sends image positions to the base class and binds the button position directly
 * through bindImage with an empty path. The delete icon removes the clicked item unless it is the
 * last one and then notifies OnImageDeleteListener. The add button opens CmImgSelectorActivity
 * with the current items.
 */
package com.eldara.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldara.master.R;
import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends SimpleRecyclerAdapter {
    private Context context;

    private List<String> images;
    private OnImageDeleteListener listener;
    private int spacing2;
    private int itemSize2;

    public ImageGridAdapter(Context context, List data, int id) {
        super(context, data, id);
        this.context = context;
        // images is the same list object that was handed to the base class, so the size checks
        // here and the base class's items refer to one list.
        this.images = data;
        // 图片之间的间距
        this.spacing2 = context.getResources().getDimensionPixelOffset(R.dimen.px24);
        // item宽度
        int allWidth = context.getResources().getDimensionPixelOffset(R.dimen.px50) * 3;
        // Four items and three extra spacings share the screen width; for example, with 1000px
        // width, 20px spacing and 40px for px50, the size is (1000 - 60 - 120) / 4 = 205 using
        // integer division.
        itemSize2 = (context.getResources().getDisplayMetrics().widthPixels
                - spacing2 * 3 - allWidth) / 4;
    }

    @Override
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return super.createHolder(parent, viewType);
        } else {
            return CommonViewHolder.inflate(context, parent, R.layout.item_add_button);
        }
    }

    @Override
    public int getItemCount() {// 显示规则
        // Example: 9 images give 9 cells, while 4 images give 5 cells, the last being the add
        // button.
        return images.size() >= 9 ? images.size() : images.size() + 1;
    }

    @Override
    public void bindHolder(CommonViewHolder holder, int position) {
        if (images.size() >= 9) {// 已有九张图片
            super.bindHolder(holder, position);
        } else {// 不足九张图片
            if (position >= images.size()) {// 按钮
                // The button cell gets an empty path; bindImage reads its type from the position,
                // not from the path.
                bindImage(holder, "", position);
            } else {
                super.bindHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int imgSize = images.size();
        // The add button exists only below nine images and always sits at index images.size().
        if (imgSize < 9 && position >= imgSize) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void bindItem(CommonViewHolder holder, Object item, int position) {
        bindImage(holder, (String) item, position);
    }


    public void bindImage(CommonViewHolder holder, final String path, final int pos) {
        int viewType = getItemViewType(pos);
        if (viewType == 1) {// 图片
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize2, itemSize2);
            lp.leftMargin = spacing2;
            lp.topMargin = spacing2;

            ImageView queItemRaw = (ImageView) holder.findView(R.id.iv_ques_img_raw);
            ImageView delImg = (ImageView) holder.findView(R.id.iv_add_ques_del);
            queItemRaw.setLayoutParams(lp);

            Object tag = queItemRaw.getTag();
            // The tag remembers the path already displayed, so a recycled view that shows the same
            // image is not reloaded; the delete icon is also made visible only when the path
            // changes.
            if (!path.equals(tag)) {// 图片不相同时加载图片
                delImg.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("file://" + path, queItemRaw);
                queItemRaw.setTag(path);
            }

            holder.setOnItemClickListener(R.id.iv_add_ques_del, new SimpleRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (getItems().size() > 1) {// 至少一张
                        // position comes from getAdapterPosition at click time, so it stays
                        // correct after earlier removals.
                        removeItem(position);
                        if (listener != null) {
                            listener.onDelete(position);
                        }
                    } else {
                        ToastUtils.showToast(context, "最少选择一张图片！");
                    }
                }
            });

        } else if (viewType == 0) {
            holder.setOnClickListener(R.id.iv_ques_img_raw, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity for this cast; the current item list is
                    // passed to the selector.
                    CmImgSelectorActivity.start(20, 9, true, (ArrayList<String>) getItems(),
                            "", 0, (Activity) context, null);
                }
            });
        }
    }

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.listener = listener;
    }


    public interface OnImageDeleteListener {
        void onDelete(int position);
    }
}
