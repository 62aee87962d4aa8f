// Stand-in for React Native's ReactPackage: a bundle of native modules handed to the builder.
package com.facebook.react;

public interface ReactPackage {
}
