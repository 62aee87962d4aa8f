/*
 * Lazily created singleton that holds one boolean and a set of weakly referenced listeners.
 * setState stores the value and then calls onStateChanged on every registered listener with it. A
 * listener with no other strong reference can be dropped by the garbage collector without
 * removeListener being called.
 */
package com.eldara.master.manager;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BooleanNotifier {
	private static BooleanNotifier instance = null;
	private WeakHashMap<BooleanListener, Void> listeners = new WeakHashMap<BooleanListener, Void>();
	private boolean state;

	private BooleanNotifier() {

		initialize();
	}

	public static BooleanNotifier getInstance() {

		if (instance == null) {
			instance = new BooleanNotifier();
		}

		return instance;
	}

	private void initialize() {

	}

	public interface BooleanListener {
		void onStateChanged(boolean newState);
	}

	public void setState(boolean state) {
		this.state = state;
		// Listeners are called on every call, even when the new value equals the old one.
		notifyListeners();
	}

	public void addListener(BooleanListener listener) {
		this.listeners.put(listener, null);
	}

	public void removeListener(BooleanListener listener) {
		this.listeners.remove(listener);
	}

	protected void notifyListeners() {
		// Keys are copied first, so a callback may add or remove listeners without disturbing the
		// loop. Call order follows WeakHashMap iteration and is unspecified.
		for (BooleanListener listener : new ArrayList<BooleanListener>(
				listeners.keySet())) {
			listener.onStateChanged(state);
		}
	}

}
