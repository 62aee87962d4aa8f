/*
 * Singleton that keeps four separate weakly keyed listener sets and one strongly held
 * StateListener. Each add method feeds exactly one set. Each notify method walks a snapshot of
 * only that set and calls its single callback, so the four sets never affect each other. The
 * StateListener slot is separate and is reached only through notifyListener.
 */
package com.eldara.master.manager;

import com.eldara.master.listener.OnActionListener;
import com.eldara.master.listener.OnCancelListener;
import com.eldara.master.listener.OnConfirmListener;
import com.eldara.master.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ResourceNotifier {
	private static ResourceNotifier instance;
	private WeakHashMap<OnRefreshListener, Void> refreshables = new WeakHashMap<OnRefreshListener, Void>();
	private WeakHashMap<OnCancelListener, Void> flushables = new WeakHashMap<OnCancelListener, Void>();
	private WeakHashMap<OnActionListener, Void> resettables = new WeakHashMap<OnActionListener, Void>();
	private WeakHashMap<OnConfirmListener, Void> syncables = new WeakHashMap<OnConfirmListener, Void>();
	/**
	 * The StateListener is a strong reference, unlike the sets. It stays until setListener
	 * replaces it, and passing null clears it.
	 */
	private StateListener listener;

	public static ResourceNotifier getInstance() {
		if (instance == null) {
			instance = new ResourceNotifier();
		}
		return instance;
	}

	/**
	 * Callers of notifyRefreshables reach these listeners through onRefresh2.
	 */
	public void addRefreshable(OnRefreshListener r) {
		refreshables.put(r, null);
	}

	/**
	 * Listeners stored here receive onCancel from notifyFlushables.
	 */
	public void addFlushable(OnCancelListener f) {
		flushables.put(f, null);
	}

	/**
	 * Listeners stored here receive onAction from notifyResettables.
	 */
	public void addResettable(OnActionListener a) {
		resettables.put(a, null);
	}

	/**
	 * Listeners stored here receive onConfirm from notifySyncables.
	 */
	public void addSyncable(OnConfirmListener c) {
		syncables.put(c, null);
	}

	public void setListener(StateListener s) {
		listener = s;
	}

	/**
	 * When no listener has been set, this does nothing.
	 */
	public void notifyListener() {
		if (listener != null)
			listener.onEvent();
	}

	public void notifyRefreshables() {
		for (OnRefreshListener refreshable : new ArrayList<OnRefreshListener>(
				refreshables.keySet())) {
			refreshable.onRefresh2();
		}
	}

	public void notifyFlushables() {
		for (OnCancelListener flushable : new ArrayList<OnCancelListener>(
				flushables.keySet())) {
			flushable.onCancel();
		}
	}

	public void notifyResettables() {
		for (OnActionListener resettable : new ArrayList<OnActionListener>(
				resettables.keySet())) {
			resettable.onAction();
		}
	}

	public void notifySyncables() {
		for (OnConfirmListener syncable : new ArrayList<OnConfirmListener>(
				syncables.keySet())) {
			syncable.onConfirm();
		}
	}

	public interface StateListener {
		void onEvent();
	}
}
