/*
 * Binds Person entries into alphabetised rows for a PinnedHeaderListView. Each row shows a letter
 * header only when it is the first row of its section, then the name and the person's phone
 * numbers joined by commas. A section is identified by the char code of the first character of
 * getLetters(). getPositionForSection finds a section's first row by scanning the list, and
 * getView compares that row with the current one to decide whether to show the header. onScroll
 * passes the first visible row to the list view, and the send button reports the row's position to
 * the listener set through setOnItemClickListener.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.Person;
import com.eldara.log.BcbLogger;
import com.eldara.master.widget.PinnedHeaderListView;

import java.util.List;

public class AddressAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
	public static final String TAG = AddressAdapter.class.getSimpleName();

	private List<Person> persons = null;
	private Context context;
	private OnValueChangeListener itemClickListener;

	public AddressAdapter(List<Person> persons, Context context) {
		this.persons = persons;
		this.context = context;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	public void setOnItemClickListener(OnValueChangeListener l) {
		this.itemClickListener = l;
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder;
		Person person = persons.get(position);
		if (convertView == null) {
			holder = new AddressViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_address_item, null);
			holder.letterText = (TextView) convertView
					.findViewById(R.id.tv_letter);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.divider = convertView.findViewById(R.id.line);
			holder.sendButton = (Button) convertView.findViewById(R.id.bt_send);
			convertView.setTag(holder);
		}
		try {
			// Both branches reach this line with the holder stored in the view's tag, either just
			// created or left by an earlier bind.
			holder = (AddressViewHolder) convertView.getTag();
			int section = getSectionForPosition(position);
			// Example: with letters "A", "A", "B", row 1 gets section 'A' (65), and
			// getPositionForSection(65) returns 0, so row 1 hides the letter and shows the
			// divider.
			if (position == getPositionForSection(section)) {
				holder.letterText.setVisibility(View.VISIBLE);
				//隐藏字母表之下的分割线
				holder.divider.setVisibility(View.GONE);
				holder.letterText.setText(persons.get(position).getLetters());
			} else {
				holder.divider.setVisibility(View.VISIBLE);
				holder.letterText.setVisibility(View.GONE);
			}
			if (persons.get(position).getName() != null) {
				holder.nameText.setText(persons.get(position).getName());
			}
			// Example: ["111", "222"] becomes "111,222"; an empty list leaves the text empty,
			// which also clears a recycled row's old numbers.
			StringBuffer phones = new StringBuffer();
			if (person.getPhone().size()>0) {
				for (int i = 0; i < person.getPhone().size(); i++) {
					if (i == person.getPhone().size()-1) {
						phones.append((String) person.getPhone().get(i));
					}else{
						phones.append((String) person.getPhone().get(i)+",");
					}
				}
			}
			holder.phoneText.setText(phones);
			// The listener is attached again on every bind so that a recycled row reports its
			// current position.
			holder.sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onValueChanged(position);
				}
			});
		} catch (Exception e) {
			// Any exception during binding is only logged, and the row is returned partly bound.
			BcbLogger.debug(TAG + ": " + e.toString());
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives the header update; other list types are ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	/**
	 * Caches the row's child views so that a recycled row needs no further findViewById calls.
	 */
	private class AddressViewHolder {
		public TextView letterText;
		public TextView nameText;
		public TextView phoneText;
		public View divider;
		public Button sendButton;
	}

	public Object[] getSections() {
		return null;
	}

	public int getSectionForPosition(int position) {
		// Returns a char code rather than an index, so "B..." gives section 66.
		return persons.get(position).getLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Linear scan over the whole list; the first match wins, entries with null letters are
		// skipped, and -1 means no row starts with that character.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = persons.get(i).getLetters();

			if (sortStr == null) {
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			// A negative position means there is no row to pin, so state 0 is returned.
			return 0;
		} else {
			int section = getSectionForPosition(position);

			// The next row is checked, so any following section counts, even when letters in
			// between are absent.
			if (position + 1 < getCount() && getSectionForPosition(position + 1) != section) {
				// 即将离开当前区间
				return 2;
			} else {
				// State 1 covers both the last row and a row whose successor has the same section.
				return 1;
			}
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		((TextView) header.findViewById(R.id.tv_letter)).setText(persons
				.get(position).getLetters());
	}

}
