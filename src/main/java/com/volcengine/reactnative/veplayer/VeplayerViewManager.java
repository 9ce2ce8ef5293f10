/*
 * Connects React Native to VeplayerView. getName gives the component name JavaScript uses,
 * createViewInstance makes one view per React tag, and the two @ReactProp setters pass the
 * viewKind and viewId strings straight to the view. The view receives them in whatever order the
 * host applies them, and the tests show that either order must work.
 */
package com.volcengine.reactnative.veplayer;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Creates VeplayerView for React Native and applies its viewKind and viewId props.
 */
public class VeplayerViewManager extends SimpleViewManager<VeplayerView> {
    @Override
    public String getName() {
        return "VeplayerView";
    }

    @Override
    protected VeplayerView createViewInstance(ThemedReactContext context) {
        return new VeplayerView(context);
    }

    @ReactProp(name = "viewKind")
    public void setViewKind(VeplayerView view, String viewKind) {
        view.setViewKind(viewKind);
    }

    @ReactProp(name = "viewId")
    public void setViewId(VeplayerView view, String viewId) {
        view.setViewId(viewId);
    }
}
