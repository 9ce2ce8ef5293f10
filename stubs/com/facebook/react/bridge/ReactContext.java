// Stand-in for React Native's ReactContext (the host program): a context that hands out the
// JavaScript modules the host registered.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules = new HashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    /** Host side: the module that receives calls made to JavaScript through this interface. */
    public <T> void registerJSModule(Class<T> moduleInterface, T module) {
        jsModules.put(moduleInterface, module);
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        // An interface that was never registered gives null here, while React Native builds a
        // JavaScript proxy for it.
        return moduleInterface.cast(jsModules.get(moduleInterface));
    }
}
