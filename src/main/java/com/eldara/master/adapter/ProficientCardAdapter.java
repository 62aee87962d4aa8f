/*
 * Shows a list of CmProficientMsg items as cards. replaceMessages copies the incoming messages
 * into a local list and hands them to the ProficientMsgAdapter base. getCount and getFirstMessage
 * read only that local copy. createItemView inflates or reuses a card, caching its views in a
 * holder stored as the view tag. It then fills in the sender's name and avatar, car name,
 * position, question and description, and loads an optional image through the ImageLoader given to
 * the constructor.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.carmaster.im.data.CmProficientMsg;
import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.ProficientMsgAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProficientCardAdapter extends ProficientMsgAdapter<String> {
	private Context context;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Created empty in the constructor and refilled by replaceMessages; positions in
	 * createItemView index into it.
	 */
	private List<CmProficientMsg> proficientMsgs;

	public ProficientCardAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
		super(context);
		this.context = context;
		this.proficientMsgs = new ArrayList();
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0; otherwise the count is the list size.
		if (this.proficientMsgs == null) {
			return 0;
		}
		if (this.proficientMsgs.size() < 1) {
			return 0;
		}
		return this.proficientMsgs.size();
	}

	@Override
	public void replaceMessages(List<CmProficientMsg> proficientMsgs) {
		// Clearing before addAll makes this a replace, not an append. A null argument throws
		// NullPointerException from addAll. Because the copy is separate, later changes to the
		// caller's list do not change getCount.
		this.proficientMsgs.clear();
		this.proficientMsgs.addAll(proficientMsgs);
		super.replaceMessages(proficientMsgs);
	}

	/**
	 * Returns null when no messages are held, so callers must check before use.
	 */
	public CmProficientMsg getFirstMessage() {
		if ((this.proficientMsgs == null) || (this.proficientMsgs.size() < 1)) {
			return null;
		}
		return this.proficientMsgs.get(0);
	}

	@Override
	protected View createItemView(final int position, View view, ViewGroup viewGroup) {
		ProficientViewHolder viewHolder;
		// Only a fresh view is inflated and gets a holder; a recycled view brings its holder back
		// through the tag.
		if (view == null) {
			viewHolder = new ProficientViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.fragment_export_card, viewGroup, false);
			viewHolder.avatar = ((CircleImageView) view.findViewById(R.id.iv_user));
			viewHolder.name = ((TextView) view.findViewById(R.id.tv_name));
			viewHolder.brand = ((TextView) view.findViewById(R.id.tv_brand));
			viewHolder.place = ((TextView) view.findViewById(R.id.tv_place));
			viewHolder.question = ((TextView) view.findViewById(R.id.tv_question));
			viewHolder.description = ((TextView) view.findViewById(R.id.tv_description));
			viewHolder.logo = ((ImageView) view.findViewById(R.id.iv_logo));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ProficientViewHolder) view.getTag();
		}
		// A reused view without a holder, or a position past the end, returns the view unchanged;
		// for example, position 3 with three messages.
		if ((viewHolder == null)
				|| ((proficientMsgs == null ? 0 : proficientMsgs.size()) <= position)) {
			return view;
		}
		CmProficientMsg msg = proficientMsgs.get(position);
		// A message with no sender is left unbound, so the card keeps whatever it showed before.
		if ((msg == null) || (msg.getSender() == null)) {
			return view;
		}

		BcbLogger.debug("msg content:" + msg.getMatter_desc());

		if (TextUtils.isEmpty(msg.getSender().getName())) {
			viewHolder.name.setText("");
		} else {
			viewHolder.name.setText(msg.getSender().getName());
		}

		// No load starts when the avatar URL is empty.
		if (!TextUtils.isEmpty(msg.getSender().getAvatar())) {
			this.imageLoader.displayImage(msg.getSender().getAvatar(), viewHolder.avatar, displayOptions);
		}
		// An empty car name, position or question shows the "暂无" placeholder; the description
		// below gets no placeholder.
		if (TextUtils.isEmpty(msg.getMatter_car_name())) {
			viewHolder.brand.setText("暂无");
		} else {
			viewHolder.brand.setText(msg.getMatter_car_name());
		}

		if (TextUtils.isEmpty(msg.getMatter_postion())) {
			viewHolder.place.setText("暂无");
		} else {
			viewHolder.place.setText(msg.getMatter_postion());
		}

		if (TextUtils.isEmpty(msg.getMatter_ques())) {
			viewHolder.question.setText("暂无");
		} else {
			viewHolder.question.setText(msg.getMatter_ques());
		}

		viewHolder.description.setText(msg.getMatter_desc());

		if (!TextUtils.isEmpty(msg.getMatter_url())) {
			viewHolder.logo.setVisibility(View.VISIBLE);
			// The placeholder drawable is set before the asynchronous load starts, so a recycled
			// card does not show its previous image while the new one loads.
			viewHolder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_none));
			imageLoader.displayImage(msg.getMatter_url(), viewHolder.logo, displayOptions);
		} else {
			viewHolder.logo.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Views looked up once per inflated card and cached on it through setTag.
	 */
	public class ProficientViewHolder {
		public CircleImageView avatar;
		public TextView brand;
		public TextView description;
		public ImageView logo;
		public TextView name;
		public TextView place;
		public TextView question;
	}
}
