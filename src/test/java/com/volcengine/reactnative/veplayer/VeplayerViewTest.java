/*
 * Checks VeplayerView under Robolectric through the same manager and prop path that React Native
 * uses. setUp builds a fresh activity whose content root holds a header and a container. It
 * records every JavaScript event in events as "tag name payload", so the tests compare whole event
 * lists. create makes a view with a given tag, applies its props in the order given, and attaches
 * it to the container. idle runs the work posted to the main looper. The tests cover applying
 * props, handing over the surface, the vodLoad event, the id registry, re-adding the child, and
 * picture-in-picture. VolcViewManager keeps its entries in a static map, and each test uses its
 * own id.
 */
package com.volcengine.reactnative.veplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ss.ttvideoengine.TTVideoEngine;
import com.volcengine.VolcApiEngine.view.VolcViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VeplayerViewTest {
    private Activity activity;
    private ViewGroup root;
    private View header;
    private FrameLayout container;
    private ThemedReactContext themedContext;
    private VeplayerViewManager manager;
    /**
     * The Arguments stub's map prints as {}, so a vodLoad from tag 12 is recorded as "12 vodLoad
     * {}".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
        header = new View(activity);
        container = new FrameLayout(activity);
        // The content root starts with exactly these two children, header first. The child counts
        // of 2 and 3 asserted in the picture-in-picture tests rest on this.
        root.addView(header);
        root.addView(container);
        ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplication());
        themedContext = new ThemedReactContext(reactContext, activity);
        // The registration goes through to the application context. The lambda appends to this
        // test instance's own list.
        themedContext.registerJSModule(RCTEventEmitter.class,
                (tag, name, event) -> events.add(tag + " " + name + " " + event));
        manager = (VeplayerViewManager) new VeplayerPackage().createViewManagers(reactContext).get(0);
    }

    /**
     * props alternate name and value; an odd count throws on props[i + 1]. For example, create(13,
     * "viewKind", "TextureView", "viewId", "no-engine") applies viewKind and then viewId.
     */
    private VeplayerView create(int tag, String... props) {
        VeplayerView view = manager.createView(tag, themedContext);
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < props.length; i += 2) {
            map.put(props[i], props[i + 1]);
        }
        manager.updateProperties(view, map);
        // Props are applied before attaching, so any behaviour tied to attachment starts with the
        // id and kind already set.
        container.addView(view);
        return view;
    }

    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void packageCreatesViewAndAppliesProps() {
        assertEquals("VeplayerView", manager.getName());
        VeplayerView view = create(11, "viewKind", "SurfaceView", "viewId", "start");
        // createView set tag 11 as the view id.
        assertEquals(11, view.getId());
        assertEquals("SurfaceView", view.viewKind);
        assertSame(view, VolcViewManager.getViewById("start"));
    }

    @Test
    public void textureViewHandsSurfaceToEngineAndSendsVodLoad() {
        VeplayerView view = create(12, "viewKind", "TextureView", "viewId", "texture");
        // The created child is the view's first child and is the same object as subView.
        TextureView textureView = (TextureView) view.getChildAt(0);
        assertSame(textureView, view.subView);
        // No event comes before a surface exists, even though the id is set.
        assertEquals(List.of(), events);

        TTVideoEngine engine = new TTVideoEngine();
        ((VeplayerView) VolcViewManager.getViewById("texture")).setPlayerEngine(engine);
        SurfaceTexture texture = new SurfaceTexture(0);
        // Calling the listener by hand must give the engine a non-null Surface, let the view keep
        // this exact texture, and send exactly one vodLoad, for tag 12.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        assertNotNull(engine.getSurface());
        assertSame(texture, view.getSurfaceTexture());
        assertEquals(List.of("12 vodLoad {}"), events);
    }

    @Test
    public void textureWithoutEngineIsStillKept() {
        VeplayerView view = create(13, "viewKind", "TextureView", "viewId", "no-engine");
        SurfaceTexture texture = new SurfaceTexture(0);
        ((TextureView) view.subView).getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1, 1);
        // The texture is kept and vodLoad still goes out even though no engine was ever set.
        assertSame(texture, view.getSurfaceTexture());
        assertEquals(List.of("13 vodLoad {}"), events);
    }

    @Test
    public void surfaceViewLoadsAtOnceAndOtherKindsHaveNoChild() {
        VeplayerView surface = create(14, "viewKind", "SurfaceView", "viewId", "surface");
        // The check is on the exact class, so a subclass of SurfaceView would fail.
        assertSame(SurfaceView.class, surface.getChildAt(0).getClass());
        // A SurfaceView view sends vodLoad as soon as it is created and registered, without
        // waiting for a surface callback.
        assertEquals(List.of("14 vodLoad {}"), events);

        VeplayerView other = create(15, "viewKind", "ImageView", "viewId", "other");
        // An unknown kind gets no child and a null subView and sends no event, so events still
        // holds only tag 14's entry.
        assertEquals(0, other.getChildCount());
        assertNull(other.subView);
        assertEquals(1, events.size());
    }

    @Test
    public void vodLoadWaitsForBothRegisterAndLoadInEitherOrder() {
        // With no viewId the view is loaded but not registered, so nothing is sent; setting the id
        // afterwards sends the event. vodLoad needs both conditions, in either order.
        VeplayerView loadedFirst = create(16, "viewKind", "SurfaceView");
        assertEquals(List.of(), events);
        manager.setViewId(loadedFirst, "loaded-first");
        assertEquals(List.of("16 vodLoad {}"), events);

        // Here viewId comes first. The texture is not ready yet, so the count stays at 1 until the
        // listener call below.
        VeplayerView registeredFirst = create(17, "viewId", "registered-first", "viewKind", "TextureView");
        assertEquals(1, events.size());
        ((TextureView) registeredFirst.subView).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        assertEquals(List.of("16 vodLoad {}", "17 vodLoad {}"), events);
    }

    @Test
    public void registryFollowsIdAndAttachment() {
        VeplayerView view = create(18, "viewKind", "SurfaceView", "viewId", "old-id");
        // Changing the id must drop the old registry entry, not leave both ids pointing at the
        // view.
        manager.setViewId(view, "new-id");
        assertNull(VolcViewManager.getViewById("old-id"));
        assertSame(view, VolcViewManager.getViewById("new-id"));

        // Detaching removes the entry, and attaching again restores it under the current id.
        container.removeView(view);
        assertNull(VolcViewManager.getViewById("new-id"));
        container.addView(view);
        assertSame(view, VolcViewManager.getViewById("new-id"));
    }

    @Test
    public void resetSubViewReaddsChildOnNextLoopPass() {
        VeplayerView view = create(19, "viewKind", "SurfaceView", "viewId", "reset");
        List<String> seen = new ArrayList<>();
        // The listener records the subView's detach and attach events, so their order can be
        // checked.
        view.subView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                seen.add("attached");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                seen.add("detached");
            }
        });
        // resetSubView changes nothing at once. Only after idle is the child detached and then
        // attached again, and its parent is still the view.
        view.resetSubView();
        assertEquals(List.of(), seen);
        idle();
        assertEquals(List.of("detached", "attached"), seen);
        assertSame(view, view.subView.getParent());
    }

    @Test
    public void pictureInPictureMovesChildToRootAndBack() {
        // This sibling is already GONE and must still be GONE after leaving picture-in-picture, so
        // the restore cannot simply show every sibling.
        View hidden = new View(activity);
        hidden.setVisibility(View.GONE);
        root.addView(hidden);
        VeplayerView view = create(20, "viewKind", "TextureView", "viewId", "pip");
        // The LayoutParams are saved so the test can check that the same object is put back.
        ViewGroup.LayoutParams params = view.subView.getLayoutParams();

        view.enterPictureInPictureMode();
        // The second call must add nothing: after exit the root again holds only its three views.
        view.enterPictureInPictureMode();
        idle();
        assertSame(root, view.subView.getParent());
        // Picture-in-picture hides the header, while the container of the player view stays
        // visible.
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());

        view.exitPictureInPictureMode();
        idle();
        assertSame(view, view.subView.getParent());
        assertSame(params, view.subView.getLayoutParams());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, hidden.getVisibility());
        // The three children are header, container and hidden, which shows the subView is no
        // longer in the root.
        assertEquals(3, root.getChildCount());
    }

    @Test
    public void detachDuringPictureInPictureRestoresOnReattach() {
        VeplayerView view = create(21, "viewKind", "SurfaceView", "viewId", "pip-detach");
        view.enterPictureInPictureMode();
        // The view is detached before the posted move runs. After idle the child must still be in
        // the view and the header visible.
        container.removeView(view);
        idle();
        assertSame(view, view.subView.getParent());
        assertEquals(View.VISIBLE, header.getVisibility());

        container.addView(view);
        idle();
        assertSame(view, view.subView.getParent());
        // The count of two, header and container, shows that attaching again did not redo the move
        // into the root.
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void exitDuringLayoutPassRestoresAfterIt() {
        VeplayerView view = create(22, "viewKind", "TextureView", "viewId", "pip-layout");
        view.enterPictureInPictureMode();
        // This sibling calls exit from inside its own onLayout, so exit runs during a layout pass,
        // and the restore must have finished once the looper is idle.
        root.addView(new View(activity) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                view.exitPictureInPictureMode();
            }
        });
        idle();
        assertSame(view, view.subView.getParent());
        assertEquals(View.VISIBLE, header.getVisibility());
    }
}
