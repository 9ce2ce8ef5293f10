// Replacement for the maker's view registry, which is not to be had: the player views by id, for
// the engine side to look up.
package com.volcengine.VolcApiEngine.view;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class VolcViewManager {
    private static final Map<String, View> viewsById = new HashMap<>();

    public static void putViewById(String viewId, View view) {
        viewsById.put(viewId, view);
    }

    public static void removeViewById(String viewId) {
        viewsById.remove(viewId);
    }

    public static View getViewById(String viewId) {
        return viewsById.get(viewId);
    }
}
