// Stand-in for the maker's player engine (a renderer), which is not to be had: it only keeps the
// surface it is given to render on.
package com.ss.ttvideoengine;

import android.view.Surface;

public class TTVideoEngine {
    private Surface surface;

    public TTVideoEngine() {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }
}
