// Stand-in for React Native's ViewManager (the host program): creates native views for React tags
// and applies JavaScript props through the manager's @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Host side: creates the view and gives it the React tag as its id. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /** Host side: calls the setter annotated with each prop's name, in the props' order. */
    public void updateProperties(T view, Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method method : getClass().getMethods()) {
                ReactProp reactProp = method.getAnnotation(ReactProp.class);
                if (reactProp != null && reactProp.name().equals(prop.getKey())) {
                    try {
                        // The raw value is passed to the setter as given, with no type conversion
                        // or default for null, as React Native's setters apply.
                        method.invoke(this, view, prop.getValue());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("prop " + prop.getKey(), e);
                    }
                }
            }
        }
    }
}
