// Stand-in for React Native's WritableMap.
package com.facebook.react.bridge;

public interface WritableMap {
}
