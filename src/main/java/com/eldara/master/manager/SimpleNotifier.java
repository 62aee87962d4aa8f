/*
 * Lazily created singleton that keeps weakly referenced SimpleListener instances. The listener
 * interface declares no methods.
 */
package com.eldara.master.manager;

import java.util.WeakHashMap;

public class SimpleNotifier {
	private static SimpleNotifier instance;
	private WeakHashMap<SimpleListener, Void> listeners = new WeakHashMap<SimpleNotifier.SimpleListener, Void>();

	private SimpleNotifier() {

		initialize();
	}

	public static SimpleNotifier getInstance() {
		if (instance == null) {
			instance = new SimpleNotifier();
		}
		return instance;
	}

	private void initialize() {

	}

	public interface SimpleListener {

	}

	public void addListener(SimpleListener listener) {
		this.listeners.put(listener, null);
	}

	
}
