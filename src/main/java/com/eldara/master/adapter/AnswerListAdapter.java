/*
 * Binds a list of answers to rows of a list view, one row per answer: author name and avatar, a
 * verification or sex badge, title, time, a content summary, a best or recommended marker, a grade
 * icon, the first attachment thumbnail and an action area. What the action area does depends on
 * shared AppState. For the question owner it is an accept button that opens a confirm dialog and
 * then posts MASTER_ACCEPT. For anyone else it is an agree counter that is raised locally at once
 * and posted as MASTER_PRISE, with ApproveCallback undoing the change on failure. The fields
 * selectedAnswer and holder are reassigned on each bind and each click, so they only refer to the
 * row touched last.
 */
package com.eldara.master.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.AnswerBean;
import com.eldara.master.ui.ImageDetialActivity;
import com.eldara.master.ui.MasterPage;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.eldara.master.widget.HtmlUtils;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.ApproveAnswer;
import com.loopj.http.entity.BaseEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("all")
public class AnswerListAdapter extends BaseAdapter {
	/**
	 * Used as the log tag when binding a row throws.
	 */
	public static final String TAG = AnswerListAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Owned by the adapter; setAnswers copies elements into it rather than keeping the caller's
	 * list.
	 */
	private List<AnswerBean> answers;
	private OnSelectListener answerActionListener;
	private OnValueChangeListener acceptListener;
	/**
	 * Scratch reference shared by getView, the click handlers and acceptAnswer; it points at
	 * whichever row was bound or clicked most recently.
	 */
	private AnswerBean selectedAnswer;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Holder of the row bound last by getView; the accept failure callback also reads it.
	 */
	private AnswerViewHolder holder;
	/**
	 * A single instance is shared by every row's attachment thumbnail.
	 */
	private ImageLoadingListener imageLoadingListener = new FadeInImageListener();

	public AnswerListAdapter(Context context, ImageLoader imageLoader,
			DisplayImageOptions displayOptions) {
		super();
		answers = new ArrayList<AnswerBean>();
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
	}

	public void setAnswerActionListener(OnSelectListener listener) {
		answerActionListener = listener;
	}

	/**
	 * Clears and refills the list, then notifies so visible rows rebind; an empty list leaves the
	 * adapter empty, and a null list makes addAll throw.
	 */
	public void setAnswers(List<AnswerBean> answers2) {
		answers.clear();
		answers.addAll(answers2);
		notifyDataSetChanged();
	}

	public AnswerBean getAnswer(int index) {
		return answers.get(index);
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an answer after setAnswers reorders
		// the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		int viewType = getItemViewType(position);
		// A row is inflated only once and its holder stored as the view tag; a recycled row gets
		// its holder back, so every branch below must set each view's state again.
		if (convertView == null) {
			holder = new AnswerViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_answer_item, null);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AnswerViewHolder) convertView.getTag();
		}
		// Any exception while binding, such as a null field in the bean, is logged and the partly
		// bound row is still returned.
		try {

			selectedAnswer = answers.get(position);

			holder.nameView.setText(HtmlUtils.parse(selectedAnswer.getUser_name()));
			holder.contentView.setText(HtmlUtils.parse(selectedAnswer
					.getAnswer_content().trim()));

			// Content type 2 shows an image placeholder label, 3 a voice label, and anything else
			// the trimmed, HTML-parsed answer text.
			if (2 == selectedAnswer.getContent_type()) {//图片类型
				holder.contentView.setText("[图片]");
			} else if (3 == selectedAnswer.getContent_type()) {
				holder.contentView.setText("[语音]");
			} else {
				holder.contentView.setText(HtmlUtils.parse(selectedAnswer
						.getAnswer_content().trim()));
			}
			// Reset to the default icon first, so a recycled row never shows the previous user's
			// avatar; an empty URL keeps the default.
			holder.avatarView.setImageResource(R.drawable.icon_none);
			if (!selectedAnswer.getAvatar_file_small().equals("")) {
				imageLoader.displayImage(selectedAnswer.getAvatar_file_small(),
						holder.avatarView, displayOptions);
			}
			// The answer is looked up again at click time, and its uid is passed as "master_id" to
			// MasterPage.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedAnswer = (AnswerBean) answers.get(position);
					Intent in = new Intent(context, MasterPage.class);
					in.putExtra("master_id", selectedAnswer.getUid());
					context.startActivity(in);
				}
			});

			// Verified status 0 picks a sex icon (1 man, 2 woman, anything else none); any other
			// status shows the verified badge.
			if (selectedAnswer.getVerified_status() == 0) {
				if (1 == selectedAnswer.getSex()) {
					holder.sexIcon.setImageResource(R.drawable.icon_man);
				} else if (2 == selectedAnswer.getSex()) {
					holder.sexIcon.setImageResource(R.drawable.icon_woman);
				} else {
					holder.sexIcon.setImageResource(R.drawable.icon_sex_none);
				}
			} else {
				holder.sexIcon.setImageResource(R.drawable.icon_v);
			}

			// A title that is blank after trimming shows the placeholder; otherwise the untrimmed
			// title is shown.
			if (selectedAnswer.getTitle().trim().equals(""))
				holder.titleView.setText("暂无");
			else
				holder.titleView.setText(selectedAnswer.getTitle());

			// add_time is in seconds; the long literal makes the product long, so 1,500,000,000 s
			// becomes 1,500,000,000,000 ms without int overflow.
			holder.timeView.setText(TimeFormatUtils.formatTime(selectedAnswer
					.getAdd_time() * 1000l));

			// Not best: recommended icon when is_good is 1, otherwise no icon. Best: best icon and
			// the action area is hidden, though the consult branch below may make it visible
			// again.
			if (selectedAnswer.getIsbestanswer() == 0) {
				if (selectedAnswer.getIs_good() == 1) {

					holder.bestIcon.setImageResource(R.drawable.img_tuijian);
				} else {
					holder.bestIcon.setImageDrawable(null);
				}
			} else {
				holder.bestIcon.setImageResource(R.drawable.icon_bg_agree);
				holder.praiseLayout.setVisibility(View.GONE);

			}

			AnswerBean.MasterGradeInfo grade_info = selectedAnswer.getGrade_info();
			// The grade icon is shown only when grade info exists with a non-empty icon URL, and
			// is hidden otherwise so recycled rows lose it.
			if (grade_info != null
					&& !TextUtils.isEmpty(grade_info.getIcon())) {
				holder.gradeIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(grade_info.getIcon(),
						holder.gradeIcon, displayOptions);
			} else {
				holder.gradeIcon.setVisibility(View.GONE);
			}


			// Only the first small attachment is shown; a click opens the first big attachment
			// under "url" with no transition animation, and the cast needs the adapter to be built
			// with an Activity context.
			if (selectedAnswer.getAttachs_small().size() > 0) {
				holder.attachImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						selectedAnswer.getAttachs_small().get(0),
						holder.attachImage, displayOptions, imageLoadingListener);
				holder.attachImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageDetialActivity.class);
						intent.putExtra("url", answers.get(position).getAttachs_big()
								.get(0));
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(0, 0);
					}
				});
			} else {
				holder.attachImage.setVisibility(View.GONE);
			}

			// A click on the whole row reports its position; setAnswerActionListener must have
			// been called before such a click.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					answerActionListener.onSelect(position);
				}
			});

			// Consult type 3 hides the whole action area.
			if (selectedAnswer.getConsult_type() != 3) {
				// For the question owner the action area becomes an accept button, visible only
				// while AppState.acceptState is 0; a successful accept sets it to 2, which hides
				// the button on every row at the next rebind.
				if (AppState.isQuestionOwner) {

					holder.praiseIcon.setVisibility(View.GONE);
					holder.praiseCountView.setText("采纳答案");
					holder.praiseLayout.setClickable(true);
					holder.praiseCountView.setTextColor(context.getResources()
							.getColorStateList(R.drawable.invite_color));
					holder.praiseLayout.setBackgroundResource(R.drawable.invite);

					if (AppState.acceptState == 0) {
						holder.praiseLayout.setVisibility(View.VISIBLE);

					} else {
						holder.praiseLayout.setVisibility(View.GONE);
					}
					holder.praiseLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The optional value listener is told first, then the confirm dialog
							// opens.
							if (acceptListener != null) {
								acceptListener.onValueChanged(position);
							}

							showAcceptDialog(position);
						}
					});

				} else {
					// For other users the area shows the agree count; once has_agree is 1 it turns
					// blue with the selected icon and stops taking clicks.
					holder.praiseLayout.setClickable(true);
					holder.praiseLayout.setVisibility(View.VISIBLE);
					holder.praiseIcon.setVisibility(View.VISIBLE);
					holder.praiseCountView.setText("认同"
							+ selectedAnswer.getAgree_count());
					if (1 == selectedAnswer.getHas_agree()) {
						holder.praiseIcon
								.setImageResource(R.drawable.prise_selected);
						holder.praiseLayout.setClickable(false);
						holder.praiseCountView.setTextColor(Color.BLUE);
					} else {
						holder.praiseCountView.setTextColor(Color
								.parseColor("#cccccc"));
						// The agree button is hidden on the user's own answers, found by comparing
						// the answer author's id with the logged-in uid.
						if (TextUtils.equals(selectedAnswer.getUser().getId(),
								MasterApplication.getUser(context).getUid())) {
							holder.praiseLayout.setVisibility(View.GONE);
						} else {
							holder.praiseIcon
									.setImageResource(R.drawable.prise_unselected);
							holder.praiseLayout.setClickable(true);
							holder.praiseLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Optimistic update: a count of 4 shows 5 right away
											// and the row becomes agreed; ApproveCallback, given
											// this position, sets it back to 4 if the request
											// fails.
											selectedAnswer = (AnswerBean) getItem(position);
											selectedAnswer
													.setAgree_count(selectedAnswer
															.getAgree_count() + 1);
											selectedAnswer.setHas_agree(1);
											answers.set(position,
													selectedAnswer);
											notifyDataSetChanged();
											HashMap<String, String> param = new HashMap<String, String>();
											param.put("answer_id",
													selectedAnswer
															.getAnswer_id());
											param.put("uid",
													MasterApplication.getUser(
															context).getUid());
											CMHttpSender sender = new CMHttpSender(
													context);
											try {
												sender.post(
														CMRequestType.MASTER_PRISE,
														param,
														new ApproveCallback(
																position));
											} catch (Exception e) {
												BcbLogger.debug("", e);
											}

										}
									});
						}
					}
				}
			} else {
				// Consult type 3 shows neither the icon nor the action area.
				holder.praiseIcon.setVisibility(View.GONE);
				holder.praiseLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
		}

		return convertView;

	}

	/**
	 * Shows a title and message confirm dialog; as handled here, button index 0 just dismisses and
	 * 1 accepts, then dismisses.
	 */
	private void showAcceptDialog(final int position) {
		String[] arrOfStr = { "提示", "您确定采纳此答案？" };
		DialogUtils.showCompleteTwoDialog(arrOfStr, context,
				new DialogUtils.OptionCallback() {

					@Override
					public void onItemClicked(AlertDialog dialog, View view,
							int which) {

						switch (which) {
						case 0:

							dialog.dismiss();
							break;
						case 1:
							acceptAnswer(position);

							dialog.dismiss();
							break;
						}
					}
				});
	}

	private void acceptAnswer(int position) {
		selectedAnswer = (AnswerBean) this.getItem(position);
		// Kept in a final local, so the callback marks this exact answer even if selectedAnswer is
		// reassigned before the response arrives.
		final AnswerBean acceptedAnswer = selectedAnswer;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("answer_id", selectedAnswer.getAnswer_id());
		param.put("uid", MasterApplication.getUser(context).getUid());
		// The question id comes from shared AppState and must be set before accepting.
		param.put("question_id", AppState.questionId);
		CMHttpSender sender = new CMHttpSender(context);
		try {
			sender.post(CMRequestType.MASTER_ACCEPT, param,
					new CMJsonCallback() {

						@Override
						public void onSuccess(String action, Object responseObj,
								Header[] headers) {

							// Only the "accept" action with a non-null response whose code is 0
							// counts; it sets acceptState to 2, so accept buttons hide, and marks
							// the answer best.
							if ("accept".equals(action)) {
								BaseEntity baseObj = (BaseEntity) responseObj;
								if (baseObj != null) {
									if (baseObj.getCode() == 0) {

										AppState.acceptState = 2;
										acceptedAnswer.setIsbestanswer(1);
										notifyDataSetChanged();
									}

								}
							}

						}

						@Override
						public void onFail(String action, int errorCode,
								String errorMsg, Header[] headers) {

							// Shows the action area in the holder field again and rebinds; getView
							// then sets each row's visibility from acceptState.
							holder.praiseLayout.setVisibility(View.VISIBLE);
							notifyDataSetChanged();
						}

					});
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/**
	 * Remembers the clicked position; it is used as an index into answers when the response
	 * arrives.
	 */
	private class ApproveCallback implements CMJsonCallback {
		private int position;

		public ApproveCallback(int p) {
			position = p;
		}

		@Override
		public void onFail(String action, int errorCode, String errorMsg,
				Header[] headers) {
			// Undoes the optimistic update: has_agree goes back to 0 and the count drops by one.
			if (context != null) {
				AnswerBean reAnswer = answers.get(position);
				reAnswer.setHas_agree(0);
				reAnswer.setAgree_count(reAnswer.getAgree_count() - 1);
				answers.set(position, reAnswer);
				notifyDataSetChanged();
			}

		}

		@Override
		public void onSuccess(String action, Object responseObj,
				Header[] headers) {
			// Success needs an ApproveAnswer with code 0; any other response goes through onFail
			// with code -100, which undoes the increment.
			if (responseObj != null
					&& responseObj instanceof ApproveAnswer) {
				ApproveAnswer baseObj = (ApproveAnswer) responseObj;
				if (baseObj.getCode() != 0) {
					onFail(action, -100, "", headers);
				} else {
					ApproveAnswer.ApproveResult result = baseObj.getResult();
					// When the server also reports setbest as 1, the answer is marked agreed and
					// best.
					if (result != null && 1 == result.getSetbest()) {
						if (context != null) {
							AnswerBean reAnswer = answers.get(position);
							reAnswer.setHas_agree(1);
							reAnswer.setIsbestanswer(1);
							answers.set(position, reAnswer);
							notifyDataSetChanged();
						}
					}
				}
			} else {
				onFail(action, -100, "", headers);
			}

		}

	}

	/**
	 * Looks up each child view once per inflated row, so recycling avoids repeated findViewById
	 * calls.
	 */
	private static class AnswerViewHolder {
		public RelativeLayout rootLayout, praiseLayout;
		public ImageView sexIcon, praiseIcon, bestIcon, attachImage, gradeIcon;
		public CircleImageView avatarView;

		public EmojiTextView nameView;
		public EmojiTextView contentView;
		public TextView timeView, titleView, praiseCountView;

		public void bindViews(View view) {

			rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
			attachImage = (ImageView) view.findViewById(R.id.iv_logo);
			avatarView = (CircleImageView) view.findViewById(R.id.iv_user);
			sexIcon = (ImageView) view.findViewById(R.id.iv_status);
			nameView = (EmojiTextView) view.findViewById(R.id.tv_name);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			contentView = (EmojiTextView) view.findViewById(R.id.tv_answer);
			bestIcon = (ImageView) view.findViewById(R.id.iv_agree);
			praiseCountView = (TextView) view.findViewById(R.id.tv_prise_count);
			praiseIcon = (ImageView) view.findViewById(R.id.iv_prise_icon);
			gradeIcon = (ImageView) view.findViewById(R.id.master_grade);
			praiseLayout = (RelativeLayout) view.findViewById(R.id.rl_prise);

		}
	}

	/**
	 * When the thumbnail loads, its width is set to keep the bitmap's aspect ratio at the current
	 * height, e.g. height 120 with an 800x600 bitmap gives 120*800/600 = 160. It fades in for 500
	 * ms only the first time a URL is seen, because the static synchronized list is shared by
	 * every instance.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = ((ImageView) view);
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				lp.width = lp.height * loadedImage.getWidth()
						/ loadedImage.getHeight();
				imageView.setLayoutParams(lp);
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}

		}
	}
}
