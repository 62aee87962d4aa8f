/*
 * Lazily created singleton that broadcasts an init event by calling onInit on each weakly held
 * InitListener2. Listeners can be added here but not removed, so each stays until it is no longer
 * strongly referenced elsewhere.
 */
package com.eldara.master.manager;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class InitNotifier {
	private static InitNotifier instance;
	private WeakHashMap<InitListener2, Void> listeners = new WeakHashMap<InitListener2, Void>();

	public static InitNotifier getInstance() {
		if (instance == null) {
			instance = new InitNotifier();
		}
		return instance;
	}

	private InitNotifier() {

		initialize();
	}

	private void initialize() {

	}

	public void addListener(InitListener2 listener) {
		this.listeners.put(listener, null);
	}

	public void notifyListeners() {
		notifyAllListeners();

	}

	protected void notifyAllListeners() {
		// A snapshot keeps additions made during a callback out of this pass.
		for (InitListener2 listener : new ArrayList<InitListener2>(
				listeners.keySet())) {
			listener.onInit();
		}
	}

	public interface InitListener2 {
		void onInit();
	}
}
