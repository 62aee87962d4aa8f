/*
 * Lazily created singleton with two independent weak listener sets, one for reset and one for
 * finish. reset calls onReset on each reset listener, and notifyFinish calls onFinish on each
 * finish listener. Each pass iterates a snapshot taken at call time.
 */
package com.eldara.master.manager;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 用于通知App重置
 * 
 */
public class ShutdownNotifier {
	private static ShutdownNotifier instance;
	private WeakHashMap<ResetListener, Void> resetListeners = new WeakHashMap<ResetListener, Void>();
	private WeakHashMap<FinishListener, Void> finishListeners = new WeakHashMap<FinishListener, Void>();

	private ShutdownNotifier() {
		initialize();
	}

	public static ShutdownNotifier getInstance() {
		if (instance == null) {
			instance = new ShutdownNotifier();
		}
		return instance;
	}

	/**
	 * Registering the same listener twice keeps only one entry, because the map is keyed by
	 * listener.
	 */
	public void addFinishListener(FinishListener listener) {
		finishListeners.put(listener, null);
	}

	public void removeFinishListener(FinishListener listener) {
		finishListeners.remove(listener);
	}

	public void notifyFinish() {
		for (FinishListener listener : new ArrayList<FinishListener>(finishListeners.keySet())) {
			listener.onFinish();
		}
	}

	private void initialize() {

	}

	/**
	 * Reset listeners have no remove method here. They leave the set only once nothing else
	 * strongly references them.
	 */
	public void addResetListener(ResetListener listener) {
		resetListeners.put(listener, null);
	}

	public void reset() {

		notifyReset();
	}

	protected void notifyReset() {
		for (ResetListener listener : new ArrayList<ResetListener>(resetListeners.keySet())) {
			listener.onReset();
		}
	}

	public interface FinishListener {
		void onFinish();
	}

	public interface ResetListener {
		void onReset();
	}
}
