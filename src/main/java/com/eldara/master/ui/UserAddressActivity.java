/*
 * Reads the phone contacts, groups the numbers by display name and builds one Person per name with
 * an index letter, sorted A to Z with "#" last. The sorted list feeds AddressAdapter, which also
 * serves as the scroll listener for the pinned headers. A tap on a row's send button calls
 * onValueChanged, which opens an SMS to all of that person's numbers with the invite code.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.database.Cursor;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.adapter.AddressAdapter;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.Person;
import com.eldara.master.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The address book, sorted by the first letter of each name; a row's send button texts that
 * contact the invite code ("code") passed in by InviteFriendActivity.
 */
public class UserAddressActivity extends BaseActivity implements OnValueChangeListener {
	private String inviteCode;
	private List<Person> persons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		inviteCode = getIntent().getStringExtra("code");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.address_title);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		persons = readContacts();
		AddressAdapter adapter = new AddressAdapter(persons, this);
		adapter.setOnItemClickListener(this);
		PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
	}

	private List<Person> readContacts() {
		// A LinkedHashMap keeps contacts in cursor order and merges rows with the same name, so
		// one person can hold several numbers.
		Map<String, List<String>> phones = new LinkedHashMap<String, List<String>>();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!phones.containsKey(name)) {
					phones.put(name, new ArrayList<String>());
				}
				// Spaces are removed from each number before it is stored.
				phones.get(name).add(cursor.getString(1).replace(" ", ""));
			}
			cursor.close();
		}
		// Han characters are turned into Latin and then plain ASCII, so a Chinese name gets the
		// initial of its romanized form.
		Transliterator latin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		List<Person> list = new ArrayList<Person>();
		for (Map.Entry<String, List<String>> e : phones.entrySet()) {
			// An empty name is given "#" before transliteration; the result is trimmed and
			// upper-cased, and only its first character is used.
			String letters = latin.transliterate(TextUtils.isEmpty(e.getKey()) ? "#" : e.getKey()).trim().toUpperCase();
			// Anything that does not start with A to Z, such as a name beginning with a digit, is
			// filed under "#".
			if (letters.isEmpty() || letters.charAt(0) < 'A' || letters.charAt(0) > 'Z') {
				letters = "#";
			}
			list.add(new Person(e.getKey(), letters.substring(0, 1), e.getValue()));
		}
		Collections.sort(list, new Comparator<Person>() {
			@Override
			public int compare(Person a, Person b) {
				// Equal letters compare as 0, and the sort is stable, so same-letter contacts keep
				// cursor order; "#" sorts after every letter, so "#" against "B" gives 1.
				return a.getLetters().equals(b.getLetters()) ? 0 : "#".equals(a.getLetters()) ? 1
						: "#".equals(b.getLetters()) ? -1 : a.getLetters().compareTo(b.getLetters());
			}
		});
		return list;
	}

	/** The send button of row {@code position}: an SMS to the contact's numbers with the invite code. */
	@Override
	public void onValueChanged(int position) {
		// Numbers are joined with ";" into one smsto address: numbers 123 and 456 give
		// "smsto:123;456".
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", persons.get(position).getPhone())));
		sms.putExtra("sms_body", getString(R.string.invite_sms, inviteCode));
		startActivity(sms);
	}
}
