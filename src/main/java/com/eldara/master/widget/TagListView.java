/*
 * Lays out a FlowLayout of TagView buttons built from TextRange items and reports taps to an
 * OnTagSelectedListener. addTag records the item in tagItems, and addTagView inflates R.layout.tag
 * and stores the item as the view's tag. addTagView also takes view settings from the item:
 * getEndIndex as the text colour value, getStartIndex as a background resource id, and getPosition
 * and getLength as left and right drawables. setTags replaces all items and views, and onClick
 * clears every tag's selection before notifying the listener.
 */
package com.eldara.master.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.eldara.master.R;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends FlowLayout implements View.OnClickListener {

	/** 标签样式 */
	private int textColorRes;
	private int tagBackgroundRes;

	private final List<TextRange> tagItems = new ArrayList<TextRange>();
	private final List<TagView> tagViews = new ArrayList<TagView>();

	/** 标签改变事件 */
	private OnTagSelectedListener listener;

	public interface OnTagSelectedListener {
		void onTagSelected(TagView view, TextRange ts);
	}

	public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
		this.listener = onTagSelectedListener;
	}

	public TagListView(Context context) {
		super(context);
		init();
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
	}

	@Override
	public void onClick(View view) {
		if (view instanceof TagView) {
			TextRange ts = (TextRange) view.getTag();

			// A tap does something only when the item's isSelected() is true and a listener is
			// set. Every tag is then unselected and recoloured from its own item before the tapped
			// one is passed on and turned blue.
			if (ts.isSelected()) {
				if (listener != null) {
					for (TagView tagView : tagViews) {
						tagView.setSelected(false);
						tagView.setTextColor(((TextRange) tagView.getTag()).getEndIndex());
					}
					listener.onTagSelected((TagView) view, ts);

					((TagView) view).setTextColor(getResources().getColor(R.color.blue));
				}
			}
		}
	}

	public void addTagView(TextRange ts, boolean isSelectable) {
		TagView tagView = (TagView) View.inflate(getContext(), R.layout.tag, null);
		tagView.setText(ts.getLabel() + ts.getDescription());
		tagView.setTag(ts);
		
		tagViews.add(tagView);

		if (textColorRes <= 0) {
			tagView.setTextColor(ts.getEndIndex());
		}

		if (tagBackgroundRes <= 0) {
			tagBackgroundRes = R.drawable.select_tag_bg;
		}
		tagView.setBackgroundResource(tagBackgroundRes);

		if (ts.getStartIndex() > 0) {
			tagView.setBackgroundResource(ts.getStartIndex());
		}

		if (ts.getPosition() > 0 || ts.getLength() > 0) {
			tagView.setCompoundDrawablesWithIntrinsicBounds(ts.getPosition(), 0, ts.getLength(), 0);
		}

		tagView.setOnClickListener(this);
		
		float density = getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// This is the display width minus 20dp and 30dp, each rounded. For example, 1080px at
		// density 3 gives 1080 - 60.5 - 90.5 = 929, so each tag is 185 by 92 pixels, matching
		// TagView's own size.
		int w = (int) (wm.getDefaultDisplay().getWidth() - (20.0f * density + 0.5) - (30.0f * density + 0.5));
		int h = w / 10;
		int width = w / 5;
		int height = h;
		addView(tagView, new ViewGroup.LayoutParams(width, height));
	}
	
	public void addTag(TextRange ts, boolean isSelectable) {
		tagItems.add(ts);
		addTagView(ts, isSelectable);
	}

	public void setTags(List<? extends TextRange> list) {
		setTags(list, false);
	}

	public void setTags(List<? extends TextRange> list, boolean isSelectable) {
		removeAllViews();
		tagItems.clear();
		tagViews.clear();

		for (int i = 0; i < list.size(); i++) {
			addTag(list.get(i), isSelectable);
		}
	}

}
