// Stand-in for React Native's WritableMap (the host program): a payload sent to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap {
}
