/*
 * Lazily created singleton that stores one String and pushes it to weakly held listeners. setValue
 * saves the value and then calls onValueChanged on every listener, including when the value is
 * null.
 */
package com.eldara.master.manager;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class StringNotifier {
	private static StringNotifier instance;
	private WeakHashMap<StringListener, Void> listeners = new WeakHashMap<StringListener, Void>();
	private String value;

	private StringNotifier() {

		initialize();
	}

	public static StringNotifier getInstance() {
		if (instance == null) {
			instance = new StringNotifier();
		}
		return instance;
	}

	private void initialize() {

	}

	public interface StringListener {
		void onValueChanged(String newValue);
	}

	public void addListener(StringListener listener) {
		this.listeners.put(listener, null);
	}

	public void removeListener(StringListener listener) {
		// A null argument is skipped rather than passed to the map.
		if (listener != null) {
			this.listeners.remove(listener);
		}
	}

	public void setValue(String value) {
		this.value = value;
		notifyListeners();
	}

	/**
	 * The snapshot's last element is called first, then the others in snapshot order. Example: a
	 * snapshot [A, B, C] yields C, A, B. The empty check stops remove(size - 1) from throwing on
	 * an empty list.
	 */
	protected void notifyListeners() {
		//让最后一个listener最先更新
		ArrayList<StringListener> lis = new ArrayList<StringListener>(listeners.keySet());
		if (!lis.isEmpty()) {
			lis.remove(lis.size() - 1).onValueChanged(value);
		}
		for (StringListener listener : lis) {
			listener.onValueChanged(value);
		}
	}
}
