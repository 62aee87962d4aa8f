/*
 * Lazily created singleton that sends lifecycle events to weakly held listeners. prepare and
 * release each make two passes over a fresh snapshot of the listeners: first the specific event,
 * then onTick. Every listener therefore gets its onPrepare or onRelease before any listener gets
 * onTick.
 */
package com.eldara.master.manager;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 用于维护相关组件的生命周期事件
 * 
 */
public class LifecycleNotifier {
	private static LifecycleNotifier instance;
	private WeakHashMap<LifecycleListener, Void> listeners = new WeakHashMap<LifecycleNotifier.LifecycleListener, Void>();

	private LifecycleNotifier() {
		initialize();
	}

	public static LifecycleNotifier getInstance() {
		if (instance == null) {
			instance = new LifecycleNotifier();
		}
		return instance;
	}

	private void initialize() {

	}

	/**
	 * Example with listeners A and B: A.onPrepare, B.onPrepare, then A.onTick, B.onTick, in
	 * unspecified map order. A listener added during onPrepare is picked up by the tick pass.
	 */
	public void prepare() {
		notifyPrepare();
		notifyTick();
	}

	/**
	 * Same two-pass order as prepare, with onRelease in the first pass.
	 */
	public void release() {
		notifyRelease();
		notifyTick();
	}

	public void addListener(LifecycleListener listener) {
		listeners.put(listener, null);
	}

	public void removeListener(LifecycleListener listener) {
		listeners.remove(listener);
	}

	protected void notifyPrepare() {
		for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners.keySet())) {
			listener.onPrepare();
		}
	}

	protected void notifyRelease() {
		for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners.keySet())) {
			listener.onRelease();
		}
	}

	protected void notifyTick() {
		for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners.keySet())) {
			listener.onTick();
		}
	}

	public interface LifecycleListener {
		void onTick();

		void onRelease();

		void onPrepare();
	}
}
