/*
 * Lazily created singleton that stores the current user and sends user events to weakly held
 * listeners. Each public action maps to one notify pass: setUser to onUserLogin, logout to
 * onUserLogout, requestUpdate to onUserUpdate, and changeRegion to onRegion.
 */
package com.eldara.master.manager;

import android.util.Log;

import com.eldara.log.BcbLogger;
import com.eldara.master.model.UserBean;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserNotifier {
	private static UserNotifier instance;
	private WeakHashMap<UserListener, Void> listeners = new WeakHashMap<UserNotifier.UserListener, Void>();
	private UserBean user;

	private UserNotifier() {

		initialize();
	}

	public static UserNotifier getInstance() {
		if (instance == null) {
			instance = new UserNotifier();
		}
		return instance;
	}

	private void initialize() {

	}

	public void requestUpdate() {
		notifyUserUpdate();
	}

	/**
	 * The user is cleared before listeners run, so no later login notification can carry the old
	 * user.
	 */
	public void logout() {
		user = null;
		notifyLogout();
	}

	/**
	 * The user is stored first, and every listener then receives it through getUser. If null is
	 * passed, the listeners receive null.
	 */
	public void setUser(UserBean user) {
		 this.user = user;
		notifyLogin();
	}
	
	public void changeRegion() {
		notifyRegion();
	}

	public interface UserListener {
		void onUserUpdate();
		void onUserLogin(UserBean user);
		void onUserLogout();
		void onRegion();
	}

	public void addListener(UserListener listener) {
		this.listeners.put(listener, null);
	}

	public void removeListener(UserListener listener) {
		this.listeners.remove(listener);
	}

	protected void notifyLogout() {
		for (UserListener listener : new ArrayList<UserListener>(listeners.keySet())) {
			listener.onUserLogout();
		}
	}
	
	/**
	 * Only this pass wraps each callback in a try/catch, so one throwing listener is logged and
	 * the rest still run. In the other passes, an exception ends the loop and reaches the caller.
	 */
	protected void notifyUserUpdate() {
		ArrayList<UserListener> arrayList = new ArrayList<UserNotifier.UserListener>(listeners.keySet());
		int i = 0;
		Log.i("UserUpdate", "----start-----------");
		for(UserListener listener : arrayList) {
			// The pre-increment numbers listeners from 1, so each log line matches one callback.
			Log.i("UserUpdate", "" + (++i));
			try {
				listener.onUserUpdate();
			} catch (Throwable e) {
				BcbLogger.debug("UserUpdate", e);
			}
		}
		Log.i("UserUpdate", "++++++++++end++++++++");
	}

	protected void notifyLogin() {
		for (UserListener listener : new ArrayList<UserListener>(listeners.keySet())) {
			listener.onUserLogin(getUser());
		}
	}
	
	protected void notifyRegion(){
		for(UserListener listener:new ArrayList<UserNotifier.UserListener>(listeners.keySet())){
			listener.onRegion();
		}
	}

	private UserBean getUser() {
		return user;
	}
}
