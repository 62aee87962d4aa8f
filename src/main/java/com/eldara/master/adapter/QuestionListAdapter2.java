/*
 * A ListView adapter for questions whose rows depend on listType. Type 0 hides the ask button,
 * shows nonzero points and makes every row tappable. Other types show the ask button with a
 * grabbed or grab label and a price string, and only type 1 shows a new-energy tag. In those types
 * a row is tappable only when its mechanic_uid is not "0" and matches the user from
 * MasterApplication.getUser. Questions build up through addQuestions and are dropped by clear, and
 * both calls refresh the list. Row taps and ask-button taps both report the position to the
 * OnSelectListener. Thumbnail taps open ImageDetialActivity with the matching large image URL.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.model.NewEnergyBean;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ImageDetialActivity;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("all")
public class QuestionListAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * Used as the log tag when binding fails.
	 */
	public static final String TAG = QuestionListAdapter2.class.getSimpleName();

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Picks the row layout mode described for getView; it starts at 0. Change it before the list
	 * binds, or call notifyDataSetChanged after, because rows only read it while binding.
	 */
	private int listType = 0;

	/**
	 * Each adapter has its own listener object, but the set of URIs already faded in is static and
	 * shared by every instance.
	 */
	private ImageLoadingListener loadingListener = new FadeInImageListener();
	private List<QuestionBean> questions = new ArrayList<QuestionBean>();

	public QuestionListAdapter2(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	/**
	 * Must be non-null by the time a tappable row or an active ask button is tapped, because those
	 * handlers call it directly.
	 */
	private OnSelectListener clickListener;

	public void setClickListener(OnSelectListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Appends to the current questions; call clear first to replace them.
	 */
	public void addQuestions(List<QuestionBean> questions) {
		this.questions.addAll(questions);
		this.notifyDataSetChanged();
	}

	public void clear() {
		this.questions.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * A position outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public QuestionBean getQuestion(int position) {
		return this.questions.get(position);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when questions are cleared and added again.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		QuestionViewHolder holder;
		// Only a fresh view is inflated and gets its views looked up; a recycled view brings its
		// holder back through the tag.
		if (view == null) {
			holder = new QuestionViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.activity_new_question_item, viewGroup, false);
			holder.root = (RelativeLayout) view.findViewById(R.id.rl_root); 
			holder.avatar = (CircleImageView) view.findViewById(R.id.iv_user);
			holder.questionImages = (LinearLayout) view.findViewById(R.id.ll_ques_img);
			holder.energyLayout = (LinearLayout) view.findViewById(R.id.ll_new_energy);
			holder.name = (EmojiTextView) view.findViewById(R.id.tv_name);
			holder.time = (TextView) view.findViewById(R.id.tv_time);
			holder.points = (TextView) view.findViewById(R.id.tv_points);
			holder.type = (ImageView) view.findViewById(R.id.iv_type);
			holder.sex = (ImageView) view.findViewById(R.id.iv_sex);
			holder.status = (ImageView) view.findViewById(R.id.iv_status);
			holder.question = (EmojiTextView) view.findViewById(R.id.tv_question);
			holder.askButton = (Button) view.findViewById(R.id.bt_ask);
			holder.energyIcon=(ImageView) view.findViewById(R.id.iv_newenergycar_icon);
			holder.energy=(TextView) view.findViewById(R.id.tv_energy);
			view.setTag(holder);
		} else {
			holder = (QuestionViewHolder) view.getTag();
		}
		try {
			// The ask button is hidden only in type 0; every other type shows it.
			if (listType == 0) {
				holder.askButton.setVisibility(View.GONE);
			} else {
				holder.askButton.setVisibility(View.VISIBLE);
			}
			final QuestionBean question = this.questions.get(position);
			UserBean user = question.getUser();
			final String user_name = user.getUser_name();
			holder.name.setText(user_name);
			// Cancelling any load still pending on a recycled avatar stops a slow load for the
			// previous question from landing on this row after the placeholder is set.
			imageLoader.cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.icon_none);
			// The test reads avatar_file but the load uses avatar_file_small. A null avatar_file
			// throws into the catch, and the rest of the row keeps its recycled state.
			if (!user.getAvatar_file().equals("")) {
				imageLoader.displayImage(user.getAvatar_file_small(), holder.avatar, displayOptions, loadingListener);
			}
			holder.time.setText(TimeFormatUtils.formatShortDateTime(question.getAdd_time()));
			final String mechanic_uid = question.getMechanic_uid();

			// Can be null. Then the ask-button label is not set, and in non-zero types the row
			// stays untappable.
			UserBean currentUser = MasterApplication.getUser(MasterApplication.getInstance());

			List<String> attachs_small = question.getAttachs_small();
			// removeAllViews clears thumbnails left by a recycled row before new ones are added. A
			// null attachs_small list throws into the catch.
			if (attachs_small.size() > 0) {// 小图片添加
				holder.questionImages.setVisibility(View.VISIBLE);
				holder.questionImages.removeAllViews();
				int index = 0;
				for (final String url : attachs_small) {
					ImageView imageView = (ImageView) View.inflate(holder.questionImages.getContext(), R.layout.item_imageview, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); // Layout params for ImageView
					// Each thumbnail is sized and given a minimum of the px124 dimension, with a
					// right margin of 26 raw pixels between thumbnails.
					params.width = (int) holder.questionImages.getResources().getDimension(R.dimen.px124);
					params.height = (int) holder.questionImages.getResources().getDimension(R.dimen.px124);
					params.setMargins(0, 0, 26, 0);
					imageView.setScaleType(ImageView.ScaleType.FIT_START);
					imageView.setMinimumHeight(holder.questionImages.getResources().getDimensionPixelSize(R.dimen.px124));
					imageView.setMinimumWidth(holder.questionImages.getResources().getDimensionPixelSize(R.dimen.px124));
					imageView.setContentDescription(null);
					imageView.setLayoutParams(params);
					holder.questionImages.addView(imageView);
					imageLoader.displayImage(url, imageView, displayOptions);
					// The index is copied into a final value for the tap handler. The large image
					// is taken from attachs_big at the same index, so the two lists must line up;
					// for example, the third thumbnail opens attachs_big.get(2).
					final int imageIndex = index;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The later cast means the context given to the constructor must be an
							// Activity. overridePendingTransition(0, 0) turns off the open
							// animation.
							Intent intent = new Intent(context, ImageDetialActivity.class);
							intent.putExtra("url", question.getAttachs_big().get(imageIndex));
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(0, 0);
						}
					});
					index++;
				}
			} else {
				holder.questionImages.setVisibility(View.GONE);
			}
			// In type 0, points show only when nonzero; for example, 5 points shows "5积分" in blue.
			if (listType == 0) { 
				if (question.getPoint() != 0) { 
					holder.points.setVisibility(View.VISIBLE);
					holder.points.setTextColor(context.getResources().getColor(R.color.blue));
					holder.points.setText(question.getPoint() + "积分");
				} else {
					holder.points.setVisibility(View.GONE);
				}
			} else {
				// The label is "已抢到" when mechanic_uid equals the current user's uid and "抢答"
				// otherwise. With no current user, the button keeps its recycled label.
				if(currentUser!=null){
				if (TextUtils.equals(mechanic_uid, currentUser.getUid())) {
					holder.askButton.setTextColor(context.getResources().getColor(R.color.white_50));
					holder.askButton.setText("已抢到");
				} else {
					holder.askButton.setTextColor(context.getResources().getColor(R.color.white));
					holder.askButton.setText("抢答");
				}
				}
				// Outside type 0 the price string is shown as given, and an empty one hides the
				// points view.
				String consult_price_for_me_string = question.getConsult_price_for_me_string();
				if (!TextUtils.isEmpty(consult_price_for_me_string)) {
					holder.points.setVisibility(View.VISIBLE);
					holder.points.setText(consult_price_for_me_string);
				} else {
					holder.points.setVisibility(View.GONE);
				}
			}
			// The new-energy layout is hidden in every type except 1, and in type 1 when the
			// question has no tag.
			if (listType == 1) {
			NewEnergyBean question_meta_tag = question.getQuestion_meta_tag();
			if(question_meta_tag==null){
				holder.energyLayout.setVisibility(View.GONE);
			}else{
				holder.energyLayout.setVisibility(View.VISIBLE);
				holder.energy.setText((question_meta_tag.getLabel()).getText());
				// Color.parseColor throws IllegalArgumentException for a colour string it cannot
				// parse, which ends binding in the catch.
				holder.energy.setTextColor(Color.parseColor(question_meta_tag.getLabel().getColor()));
				// The icon is loaded through the global ImageLoader singleton with default
				// options, not through the injected loader and displayOptions.
				ImageLoader.getInstance().displayImage(question_meta_tag.getIcon().getUrl(), holder.energyIcon);
			}
			}else{
				holder.energyLayout.setVisibility(View.GONE);
			}
			// Worked case: listType 1, mechanic_uid "42" and current uid "42" gives the back
			// drawable and a tap listener. With uid "7", or mechanic_uid "0", the row turns white
			// and its listener is removed.
			if (listType == 0 || (currentUser != null && !TextUtils.equals(mechanic_uid, "0")&&TextUtils.equals(mechanic_uid, currentUser.getUid()))) {
				holder.root.setBackgroundResource(R.drawable.back);
				holder.root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onSelect(position);
					}
				});
			} else {
				holder.root.setBackgroundResource(R.color.white);
				holder.root.setOnClickListener(null);
			}
			// The ask button responds only while mechanic_uid is "0"; otherwise its listener is
			// removed so a recycled button does not keep an old handler. It reports the same
			// position as a row tap, so the listener cannot tell the two apart.
			if (TextUtils.equals(mechanic_uid, "0")) {
				holder.askButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onSelect(position);
					}
				});
			} else {
				holder.askButton.setOnClickListener(null);
			}
			// Set last, so an exception earlier in binding leaves the recycled question text in
			// place.
			holder.question.setText(question.getQuestion_content().trim());
		} catch (Exception e) {
			// Any binding failure is only logged, and the partly bound view is still returned.
			BcbLogger.debug(TAG, e);
		}
		return view;
	}

	/**
	 * View references looked up once per inflated row and reused whenever the row is recycled.
	 */
	private class QuestionViewHolder {
		public EmojiTextView name;
		public CircleImageView avatar;
		public TextView time;
		public LinearLayout questionImages;
		public RelativeLayout root;
		public TextView points;
		public ImageView type;
		public ImageView sex;
		public ImageView status; 
		public TextView energy;
		public ImageView energyIcon;
		public EmojiTextView question;
		public LinearLayout energyLayout;
		public Button askButton;
	}

	/**
	 * Fades an image in only the first time its URI finishes loading. Later loads of the same URI
	 * show with no animation, across all adapter instances. The list is wrapped in
	 * Collections.synchronizedList so each call to it is synchronized.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 milliseconds, and the URI is recorded afterwards so it is
					// not faded again.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
