/*
 * Lists service reports followed by one "add" footer row. View type 1 is a report and type 0 the
 * footer. Each report row shows a title numbered by position, its content, and a nested
 * four-column grid of its pictures; the grid's height is computed from the picture count. The grid
 * and the title are rebuilt only when the row's RecyclerView tag holds a different report object.
 * Delete clicks and footer clicks are forwarded to listeners, if any have been set.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.loopj.http.entity.ServiceReportData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:服务报告列表
 */
public class ReportAdapter extends SimpleRecyclerAdapter {

    private Context context;

    private DisplayImageOptions options;

    //第一张图片之前的间距
    private int spacing3;
    /**
     * Same width formula as ImageGridAdapter: four items share the screen width after three
     * spacings and three px50 margins are subtracted.
     */
    private int itemSize3;
    private OnReportDeleteListener deleteListener;
    private OnAddClickListener addListener;

    public ReportAdapter(Context context, List<ServiceReportData> data, int id, DisplayImageOptions options) {
        super(context, data, id);
        this.context = context;
        this.options = options;

        // 服务报告图片之间的间距
        this.spacing3 = context.getResources().getDimensionPixelOffset(R.dimen.px24);
        // item宽度
        int allWidth3 = context.getResources().getDimensionPixelOffset(R.dimen.px50) * 3;
        itemSize3 = (context.getResources().getDisplayMetrics().widthPixels
                - spacing3 * 3 - allWidth3) / 4;
    }

    @Override
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return super.createHolder(parent, viewType);
        } else if (viewType == 0) {
            return CommonViewHolder.inflate(context, parent, R.layout.activity_footer_button);
        }
        // getItemViewType only yields 0 or 1, so this return is not reached.
        return null;
    }

    @Override

    public void bindHolder(CommonViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // 服务报告列表
            super.bindHolder(holder, position);
        } else {
            // 添加服务报告按钮
            bindReport(holder, null, position);
        }
    }

    @Override
    public int getItemCount() {
        // One footer row is always added, so an empty list still shows the add button.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 reports, positions 0 and 1 are type 1 and position 2 is the footer.
        return position >= items.size() ? 0 : 1;
    }

    @Override
    public void bindItem(CommonViewHolder holder, Object item, int position) {
        bindReport(holder, (ServiceReportData) item, position);
    }

    public void bindReport(CommonViewHolder holder, ServiceReportData report, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            RecyclerView rvImg = (RecyclerView) holder.findView(R.id.recycler_img);
            TextView tvReportDta = (TextView) holder.findView(R.id.tv_report_data);
            TextView tvName = (TextView) holder.findView(R.id.tv_name);

            Object tag = rvImg.getTag();
            // An identity check: the same object skips the rebuild, while an equal but distinct
            // object rebuilds. When the rebuild is skipped, the delete listener and title from the
            // earlier bind stay in place.
            if (tag != report) {
                holder.setOnItemClickListener(R.id.iv_del, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        if (deleteListener != null) {
                            // pos is read by getAdapterPosition at click time rather than captured
                            // at bind time.
                            deleteListener.onDelete(pos);
                        }
                    }
                });

                // The picture field may be a list or a single string; any other type leaves the
                // grid empty.
                Object images = report.getPic();
                ArrayList<String> data = new ArrayList<>();
                if (images instanceof List) {
                    data.addAll((List<String>) images);
                } else if (images instanceof String) {
                    data.add((String) images);
                }
                // Rounds up to whole rows of four: 5 pictures give 2 rows, and 0 pictures give 0
                // rows, so the height is just spacing3.
                int line = (data.size() + 3) / 4;
                // Example: with spacing 20 and item size 200, 2 rows give 20 + 220 × 2 = 460px.
                int height = spacing3 + (spacing3 + itemSize3) * line;
                rvImg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                // The title is 1-based, for example "服务报告1" (service report 1) for position 0.
                tvName.setText("服务报告" + (position + 1));
                tvReportDta.setText(report.getContent().trim());
                rvImg.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
                rvImg.setAdapter(new ImageGridAdapter2(context, data, R.layout.item_create_ques, options));
                // Set only after the grid is built, so the tag check above skips later rebinds of
                // the same report.
                rvImg.setTag(report);// 标记
            }
        } else if (viewType == 0) {
            TextView tvBtn = (TextView) holder.findView(R.id.tv_btn);
            tvBtn.setText("添加");
            tvBtn.setSelected(true);
            // The footer's listener is reattached on every bind; a null addListener makes the
            // click do nothing.
            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        addListener.onAdd();
                    }
                }
            });
        }
    }

    public void setOnReportDeleteListener(OnReportDeleteListener l) {
        this.deleteListener = l;
    }

    public void setOnAddClickListener(OnAddClickListener l) {
        this.addListener = l;
    }

    public interface OnReportDeleteListener {
        void onDelete(int pos);
    }

    public interface OnAddClickListener {
        void onAdd();
    }

}
