// Stand-in for React Native's ReactRootView: an empty FrameLayout (no JS engine runs here).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
	public ReactRootView(Context context) {
		super(context);
	}

	public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
	}

	public void unmountReactApplication() {
	}
}
