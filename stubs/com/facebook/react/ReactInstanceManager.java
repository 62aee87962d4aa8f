// Stand-in for React Native's ReactInstanceManager: no JS context ever starts, so back presses go straight to the host.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
	private DefaultHardwareBackBtnHandler backHandler;
	private final List<ReactPackage> packages = new ArrayList<>();

	/** The packages given to the builder, whose native modules the script side calls. */
	public List<ReactPackage> getPackages() {
		return packages;
	}

	public static Builder builder() {
		return new Builder();
	}

	public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
		backHandler = handler;
	}

	public void onHostPause(Activity activity) {
	}

	public void onHostPause() {
	}

	public void onHostDestroy(Activity activity) {
		backHandler = null;
	}

	public void destroy() {
		backHandler = null;
	}

	/** Without a JS context the press is handed back to the host, as React Native does. */
	public void onBackPressed() {
		if (backHandler != null) backHandler.invokeDefaultOnBackPressed();
	}

	public void showDevOptionsDialog() {
	}

	/** Null: the JS context never exists here. */
	public ReactContext getCurrentReactContext() {
		return null;
	}

	public static class Builder {
		private final ReactInstanceManager manager = new ReactInstanceManager();

		public Builder setApplication(Application application) {
			return this;
		}

		public Builder setJSMainModuleName(String name) {
			return this;
		}

		public Builder setJSBundleFile(String file) {
			return this;
		}

		public Builder addPackage(ReactPackage reactPackage) {
			manager.packages.add(reactPackage);
			return this;
		}

		public Builder setUseDeveloperSupport(boolean use) {
			return this;
		}

		public Builder setInitialLifecycleState(LifecycleState state) {
			return this;
		}

		public ReactInstanceManager build() {
			return manager;
		}
	}
}
