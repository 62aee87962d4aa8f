/*
 * Shows install orders as rows in a ListView, each row reporting taps back as a list position.
 * Orders are appended by addOrders and dropped by clearOrders, and both refresh the list at once.
 * getView builds a row on first use and caches its text views in a ViewHolder stored as the view's
 * tag. Recycled rows reuse that holder, so every bind must reset or overwrite each field. The
 * scroll callbacks are implemented with empty bodies.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnIndexChangeListener;
import com.eldara.master.listener.OnSelectListener;
import com.loopj.http.entity.OrderResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("all")
public class InstallOrderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Backing list, changed in place; the positions handed to listeners index into it.
     */
    private List<OrderResult> orders = new ArrayList<OrderResult>();
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OnSelectListener itemClickListener;
    /**
     * Target for long presses; while null, a long press is still consumed but reported to no one.
     */
    private OnIndexChangeListener itemLongClickListener;

    public static final String TAG = InstallOrderAdapter.class
            .getSimpleName();

    public InstallOrderAdapter(Context context, ImageLoader imageLoader,
                               DisplayImageOptions displayOptions) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    public void setItemClickListener(OnSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends after the rows already present, so successive pages accumulate until clearOrders. A
     * null list makes ArrayList.addAll throw.
     */
    public void addOrders(List<OrderResult> results) {
        orders.addAll(results);

        notifyDataSetChanged();
    }

    public void clearOrders() {
        orders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay tied to an order after the list is
        // cleared and refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View retView = convertView;
        // A null convertView means a new row: inflate it against the parent without attaching,
        // look up its views once and keep them in the tag. Otherwise the holder cached on the
        // recycled row is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            retView = LayoutInflater.from(context).inflate(
                    R.layout.activity_install_order_item, parent, false);
            holder.root = (RelativeLayout) retView.findViewById(R.id.rl_root);
            holder.carModel = (TextView) retView.findViewById(R.id.tv_carmodel);
            holder.target = (TextView) retView.findViewById(R.id.tv_target);
            holder.location = (TextView) retView.findViewById(R.id.tv_location);
            holder.address = (TextView) retView.findViewById(R.id.tv_address);
            holder.installDemand = (TextView) retView
                    .findViewById(R.id.tv_install_demand);
            holder.price = (TextView) retView.findViewById(R.id.tv_price);
            retView.setTag(holder);
        } else {
            holder = (ViewHolder) retView.getTag();
        }
        // Any exception while binding is logged and swallowed, so the row is still returned,
        // possibly only partly filled.
        try {
            final OrderResult order = orders.get(position);
            if (order != null) {
                // The listeners are recreated on every bind so that the captured position matches
                // the order now shown in a recycled row.
                holder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onSelect(position);
                        }
                    }
                });
                holder.root.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (itemLongClickListener != null) {
                            itemLongClickListener.onIndexChanged(position);
                        }
                        // Returning true consumes the long press, so a normal click is not also
                        // delivered.
                        return true;
                    }
                });
                // These four fields are set only when their data is present, so they are blanked
                // first. Without this, a recycled row would keep the previous order's text.
                // Address and demand need no reset because both branches below set them.
                holder.price.setText("");
                holder.carModel.setText("");
                holder.target.setText("");
                holder.location.setText("");
                if (!TextUtils.isEmpty(order.getMoney())) {
                    holder.price.setText(order.getMoney() + "元");
                }
                if (!TextUtils.isEmpty(order.getAddress())) {
                    holder.address.setText(order.getAddress());
                } else {
                    // With no address, a fixed prompt is shown instead of leaving the field blank.
                    holder.address.setText("请联系车主预约地点");
                }
                if (TextUtils.isEmpty(order.getReason())) {
                    holder.installDemand.setText("无");
                } else {
                    holder.installDemand.setText("" + order.getReason());

                }

                if (!TextUtils.isEmpty(order.getCar())) {
                    holder.carModel.setText("" + order.getCar());
                }

                if (!TextUtils.isEmpty(order.getType_desc())) {
                    holder.target.setText(order.getType_desc());
                }
                // The distance is taken as metres. Unparseable text is logged and leaves it at 0,
                // which the next check treats as no distance, so the location stays blank.
                if (!TextUtils.isEmpty(order.getDistance())) {
                    String distanceStr = order.getDistance();
                    float distance = 0.00f;
                    try {
                        distance = Float.parseFloat(distanceStr);
                    } catch (Exception e) {
                        BcbLogger.debug("", e);
                    }
                    if (distance != 0f) {
                        float km = distance / 1000;
                        // Under one kilometre the value is shown in metres. For example, "850"
                        // gives km 0.85, whose int part is 0; it is formatted as "850.0" and the
                        // ".0" is cut off, giving "850" plus the metre suffix.
                        if ((int) km == 0) {
                            String strDis = new DecimalFormat(".0")
                                    .format(distance);
                            if (strDis.endsWith(".0")) {
                                strDis = strDis.substring(0, strDis.indexOf("."));
                            }
                            holder.location.setText("距您" + strDis + "m");
                        } else {
                            // From one kilometre up, one decimal is kept. For example, "1234"
                            // gives 1.234 km, formatted as "1.2"; "2000" gives "2.0", trimmed to
                            // "2".
                            String strDis = new DecimalFormat(".0")
                                    .format(km);
                            if (strDis.endsWith(".0")) {
                                strDis = strDis.substring(0, strDis.indexOf("."));
                            }
                            holder.location.setText("距您" + strDis + "km");
                        }
                    }
                }
            }

        } catch (Exception e) {
            BcbLogger.debug("", e);
        }

        return retView;
    }

    /**
     * Scroll state changes have no effect on this adapter.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Per-row cache of view lookups, kept in the row view's tag.
     */
    private class ViewHolder {
        RelativeLayout root;
        TextView carModel;
        TextView target;
        TextView location;
        TextView address;
        TextView installDemand;
        TextView price;
    }


}
