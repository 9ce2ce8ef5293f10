/*
 * Runs one VeplayerView through the steps React Native would take, under Robolectric, and prints
 * what happens instead of asserting it. It builds an activity whose content root holds a header
 * and a container, and it sends JavaScript events to standard output through a registered
 * RCTEventEmitter. It creates the view with tag 7 through the package's manager and applies
 * viewKind and then viewId. It then looks the view up again by its id, gives it an engine and
 * reports the texture as ready, so the engine gets a surface. Finally it prints the root's
 * children before, during and after picture-in-picture, idling the main looper after each mode
 * change so that posted work has run first.
 */
package com.volcengine.reactnative.veplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ss.ttvideoengine.TTVideoEngine;
import com.volcengine.VolcApiEngine.view.VolcViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part for one VeplayerView and prints what comes back:
 * mvn -B test -Dtest=VeplayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class VeplayerExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        View header = new View(activity);
        FrameLayout container = new FrameLayout(activity);
        // The header sits in the content root beside the container, so the printout shows whether
        // picture-in-picture hides the siblings of the player's container.
        root.addView(header);
        root.addView(container);

        ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplication());
        ThemedReactContext themedContext = new ThemedReactContext(reactContext, activity);
        // The themed context hands this registration to its ReactApplicationContext, so the view
        // finds the emitter whichever context it asks. Each vodLoad is printed with tag 7.
        themedContext.registerJSModule(RCTEventEmitter.class, (tag, name, event) ->
                System.out.println("JS event: tag " + tag + ", " + name + " " + event));

        VeplayerViewManager manager =
                (VeplayerViewManager) new VeplayerPackage().createViewManagers(reactContext).get(0);
        // The tag becomes the view's id and is the tag that every printed event carries.
        VeplayerView view = manager.createView(7, themedContext);
        // A LinkedHashMap keeps insertion order, so viewKind reaches the view before viewId.
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("viewKind", "TextureView");
        props.put("viewId", "player-1");
        manager.updateProperties(view, props);
        container.addView(view);

        TTVideoEngine engine = new TTVideoEngine();
        ((VeplayerView) VolcViewManager.getViewById("player-1")).setPlayerEngine(engine);
        TextureView textureView = (TextureView) view.subView;
        // Calls the view's own listener directly, as the system would once the texture is ready.
        // The view should then give the engine a Surface and send vodLoad.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        System.out.println("engine surface: " + engine.getSurface());

        printRoot("before picture-in-picture", root);
        view.enterPictureInPictureMode();
        shadowOf(activity.getMainLooper()).idle();
        printRoot("in picture-in-picture", root);
        view.exitPictureInPictureMode();
        shadowOf(activity.getMainLooper()).idle();
        printRoot("after picture-in-picture", root);
    }

    /**
     * Prints each direct child of the content root with its class name. Any visibility other than
     * VISIBLE, including INVISIBLE, prints as "gone".
     */
    private static void printRoot(String when, ViewGroup root) {
        System.out.println("content root " + when + ":");
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            System.out.println("  " + child.getClass().getSimpleName()
                    + (child.getVisibility() == View.VISIBLE ? " visible" : " gone"));
        }
    }
}
