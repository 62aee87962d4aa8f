// Stand-in for React Native's ReactContext: the JS module lookup.
package com.facebook.react.bridge;

public abstract class ReactContext {
	public abstract <T> T getJSModule(Class<T> moduleInterface);
}
