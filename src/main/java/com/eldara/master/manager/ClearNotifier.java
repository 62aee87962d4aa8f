/*
 * Lazily created singleton that broadcasts a clear event. notifyListeners passes straight to
 * notifyAllListeners, which calls onClear on each listener held at that moment. Listeners are
 * weakly held keys, so an unreferenced one can vanish without removeListener.
 */
package com.eldara.master.manager;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ClearNotifier {
	private static ClearNotifier instance;
	private WeakHashMap<ClearListener, Void> listeners = new WeakHashMap<ClearListener, Void>();

	public static ClearNotifier getInstance() {
		if (instance == null) {
			instance = new ClearNotifier();
		}
		return instance;
	}

	private ClearNotifier() {

		initialize();
	}

	private void initialize() {
	}

	public void addListener(ClearListener listener) {
		this.listeners.put(listener, null);
	}

	public void removeListener(ClearListener listener) {
		this.listeners.remove(listener);
	}

	public void notifyListeners() {
		notifyAllListeners();

	}

	protected void notifyAllListeners() {
		// Iterating a snapshot lets a callback unregister itself without invalidating the
		// iteration.
		for (ClearListener listener : new ArrayList<ClearListener>(
				listeners.keySet())) {
			listener.onClear();
		}
	}

	public interface ClearListener {
		void onClear();
	}
}
