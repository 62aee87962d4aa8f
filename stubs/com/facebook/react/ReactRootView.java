// Stand-in for React Native's ReactRootView: an empty FrameLayout (no JS engine runs here).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
	public ReactRootView(Context context) {
		super(context);
	}

	private ReactInstanceManager manager;
	private String moduleName;
	private Bundle appProperties;

	/**
	 * This only stores its arguments, so no JS app starts or renders, unlike React Native.
	 */
	public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
		this.manager = manager;
		this.moduleName = moduleName;
		this.appProperties = initialProperties;
	}

	public void unmountReactApplication() {
		manager = null;
	}

	public ReactInstanceManager getReactInstanceManager() {
		return manager;
	}

	public String getJSModuleName() {
		return moduleName;
	}

	public Bundle getAppProperties() {
		return appProperties;
	}
}
