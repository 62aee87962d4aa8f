package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.jakewharton.rxbinding2.view.RxView;
import com.loopj.http.entity.CarBrand;
import com.loopj.http.entity.CarSeries;
import com.loopj.http.entity.GradeInfo;
import com.loopj.http.entity.NoticeResultData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

/**
 * Notice list adapter. A listType of 3 shows the mechanic grade icon, and a listType of 4 shows
 * the user's car series instead.
 */
@SuppressLint("InflateParams")
public class NoticeListAdapter extends BaseAdapter {

	public static final String TAG = NoticeListAdapter.class.getSimpleName();

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private List<NoticeResultData> notices;
	private int listType = 0;

	public NoticeListAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions, int listType) {
		this.listType = listType;
		this.notices = new ArrayList<NoticeResultData>();
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
	}

	private OnSelectListener clickListener;

	public void setClickListener(OnSelectListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Replaces the contents by copying, so the caller's list is not shared. A null argument throws
	 * NullPointerException.
	 */
	public void setNotices(List<NoticeResultData> notices) {
		this.notices.clear();
		this.notices.addAll(notices);
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the current notices. A null argument throws NullPointerException.
	 */
	public void appendNotices(List<NoticeResultData> notices) {
		this.notices.addAll(notices);
		this.notifyDataSetChanged();
	}

	public NoticeResultData getNotice(int position) {
		return this.notices.get(position);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Parse failures and missing views are logged and swallowed, leaving the row partly bound.
		try {
			NoticeViewHolder holder;
			if (view == null) {
				// Inflating with a null parent means the layout_ attributes on the item's root are
				// not applied.
				view = LayoutInflater.from(context).inflate(R.layout.notice_new_item, null);
				holder = new NoticeViewHolder();
				holder.bindViews(view);
				view.setTag(holder);
			} else { // get holder back... much faster than inflate
				holder = (NoticeViewHolder) view.getTag();
			}

			final NoticeResultData notice = notices.get(position);
			// A null entry returns the recycled view as it was.
			if (notice == null) {
				return view;
			}

			// The placeholder is set before the load so a recycled row does not show another
			// user's avatar.
			holder.avatar.setImageResource(R.drawable.icon_none);
			if (!TextUtils.isEmpty(notice.getUser_avatar_small())) {
				// Uses cachedOptions rather than the options passed to the constructor.
				imageLoader.displayImage(notice.getUser_avatar_small(), holder.avatar, cachedOptions);
			}

			if (!TextUtils.isEmpty(notice.getUser_name())) {
				holder.name.setText(notice.getUser_name());
			} else {
				holder.name.setText("未知");
			}

			// last_appended_at must be a numeric string, or NumberFormatException ends the bind.
			long time = Long.parseLong(notice.getLast_appended_at());
			holder.date.setText(TimeFormatUtils.formatShortDateTime(time));
			// unread_count must parse as an int. Any positive count shows both the badge and the
			// waiting icon.
			if (Integer.parseInt(notice.getUnread_count()) > 0) {
				holder.unreadBadge.setVisibility(View.VISIBLE);
				holder.waitAnswer.setVisibility(View.VISIBLE);
			} else {
				holder.waitAnswer.setVisibility(View.GONE);
				holder.unreadBadge.setVisibility(View.GONE);
			}

			// listType 3 always hides the waiting icon. The grade icon is shown only when both the
			// mechanic and the grade info exist.
			if (listType == 3) {
				holder.waitAnswer.setVisibility(View.GONE);

				NoticeResultData.MechanicInfo mechanic = notice.getMechanic();
				if (mechanic != null) {
					GradeInfo grade_info = mechanic.getGrade_info();
					if (grade_info != null) {
						holder.grade.setVisibility(View.VISIBLE);
						holder.carSeries.setVisibility(View.GONE);
						holder.grade.setImageResource(R.drawable.icon_shenfen_weixiu);
						ImageLoader.getInstance().displayImage(grade_info.getIcon(), holder.grade, cachedOptions);
					}
				}
			} else if (listType == 4) {
				// 显示用户的汽车系列
				holder.unreadBadge.setVisibility(View.GONE);
				holder.grade.setVisibility(View.GONE);
				holder.carSeries.setVisibility(View.VISIBLE);
				// With both brand and series present the text reads brand-series, for example "A"
				// and "B" give "A-B". With no car_info the text is left from the previous binding.
				CarSeries car_info = notice.getCar_info();
				if (car_info != null) {
					CarBrand brand = car_info.getBrand();
					if (brand != null) {
						String brand_name = brand.getName();
						String series_name = car_info.getCname();
						holder.carSeries.setText(brand_name + "-" + series_name);
					} else {
						if (!TextUtils.isEmpty(car_info.getCname())) {
							holder.carSeries.setText(car_info.getCname());
						} else {
							holder.carSeries.setText("未知");
						}
					}
				}
			}
			holder.brief.setText(notice.getContent());

			// throttleFirst drops further taps for one second after the first tap. clickListener
			// is read at tap time.
			RxView.clicks(holder.rootLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
				@Override
				public void accept(Object o) throws Exception {
					clickListener.onSelect(position);
				}
			});
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		return view;
	}

	static class NoticeViewHolder {
		public CircleImageView avatar;
		public TextView name;
		public TextView date;
		public ImageView unreadBadge;
		public TextView carSeries;
		public ImageView grade;
		public ImageView waitAnswer;
		public TextView brief;
		public RelativeLayout rootLayout;

		public void bindViews(View view) {
			avatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
			name = (TextView) view.findViewById(R.id.tv_user_name);
			date = (TextView) view.findViewById(R.id.tv_date);
			carSeries = (TextView) view.findViewById(R.id.tv_car_series);
			unreadBadge = (ImageView) view.findViewById(R.id.tv_user_not_read_num);
			grade = (ImageView) view.findViewById(R.id.tv_grade);
			waitAnswer = (ImageView) view.findViewById(R.id.iv_wait_answer);
			brief = (TextView) view.findViewById(R.id.tv_personal_msg_brief);
			rootLayout = (RelativeLayout) view.findViewById(R.id.rl_personal_item_root);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so these options exist before any bind.
	 * They cache in memory and on disk.
	 */
	protected DisplayImageOptions cachedOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
}
