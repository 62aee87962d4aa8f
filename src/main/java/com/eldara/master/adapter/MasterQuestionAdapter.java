/*
 * Binds one question row in a generic list adapter. It picks a free badge image or a reward text,
 * and labels the question as solved or unsolved. It also fills in the time, answer count and
 * question text, and makes the row root report its position to a tap listener and a long-press
 * listener. Both listeners are read when the gesture happens, so one set after binding still takes
 * effect. Any exception while binding is logged and the question text is blanked.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.listener.OnIndexChangeListener;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.widget.EmojiTextView;
import com.loopj.http.entity.MasterQuesionDataBean;

import java.util.List;

public class MasterQuestionAdapter extends GenericListAdapter<MasterQuesionDataBean> {

	/**
	 * Kept so colour resources can be looked up for the status label.
	 */
	private Context context3;

	public MasterQuestionAdapter(Context context, int layoutId, List items) {
		super(context, layoutId, items);
		this.context3 = context;
	}

	/**
	 * Gets the row position when the row root is tapped; while it is null, taps do nothing.
	 */
	private OnSelectListener clickListener;

	public void setClickListener(OnSelectListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void bindView(CommonViewHolder holder, MasterQuesionDataBean questionDataBean, int position) {
		try {
			

			// 0 免费 
			
			int has_reward = questionDataBean.getHas_reward();
			TextView tv_reward = (TextView) holder.findView(R.id.tv_reward);
			ImageView rewardIv = (ImageView) holder.findView(R.id.iv_reward);
			int settle_type = questionDataBean.getSettle_type();  
			// Each branch sets the visibility of both the badge image and the reward text, so a
			// recycled row never keeps the badge left over from its last item.
			if (has_reward == 0) {
				
				rewardIv.setImageResource(R.drawable.icon_free_label);
				rewardIv.setVisibility(View.VISIBLE);
				tv_reward.setVisibility(View.GONE);
			} else { 	
				// settle_type only picks the reward background: 0 picks the point-reward
				// background, and any other value picks the plain reward one.
				if(settle_type == 0){
					tv_reward.setBackgroundResource(R.drawable.bg_point_reward);
				}else{
					tv_reward.setBackgroundResource(R.drawable.bg_reward);
				}
				String reward = questionDataBean.getReward();
				rewardIv.setVisibility(View.GONE);
				tv_reward.setText(reward);
				tv_reward.setVisibility(View.VISIBLE);
			}

			LinearLayout root = (LinearLayout) holder.findView(R.id.ll_root);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickListener != null) {
						clickListener.onSelect(position);
					}
				}
			});
			root.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickListener != null) {
						longClickListener.onIndexChanged(position);
					}
					// Returning true consumes the long press, so the row's tap listener does not
					// also fire for it.
					return true;
				}
			});
			TextView tv_status = (TextView) holder.findView(R.id.tv_status);
			int best_answer = questionDataBean.getBest_answer();
			
			// Status "0" always reads as unsolved. Any other status reads as solved only when
			// best_answer is nonzero; for example, status "1" with best_answer 0 still shows "未解决"
			// in the price colour.
			if ("0".equals(questionDataBean.getStatus())) {
				tv_status.setTextColor(context3.getResources().getColor(R.color.price));
				tv_status.setText("未解决");
			} else {  
				if (best_answer == 0) {
					tv_status.setTextColor(context3.getResources().getColor(R.color.price));
					tv_status.setText("未解决");
				} else {
					tv_status.setTextColor(context3.getResources().getColor(R.color.blue));
					tv_status.setText("已解决");
				}
			}
			holder.setText(R.id.tv_time, TimeFormatUtils.relativeTimeFromSeconds(questionDataBean.getAdd_time()));
			holder.setText(R.id.tv_answerCount, String.valueOf(questionDataBean.getAnswer_count()));
			EmojiTextView tv_question = (EmojiTextView) holder.findView(R.id.tv_question);
			// A null question content throws here and ends in the catch below.
			tv_question.setText(questionDataBean.getQuestion_content().trim());

		} catch (Exception e) {
			// Views set before the failure keep their new values; only the question text is reset
			// to empty.
			BcbLogger.debug("", e);
			((TextView) holder.findView(R.id.tv_question)).setText("");
		}
	}

	/**
	 * Gets the row position when the row root is long-pressed; while it is null, long presses are
	 * consumed with no effect.
	 */
	private OnIndexChangeListener longClickListener;

}
