package com.volcengine.reactnative.veplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ss.ttvideoengine.TTVideoEngine;
import com.volcengine.VolcApiEngine.view.VolcViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one player render surface, a TextureView or SurfaceView picked by viewKind, and registers
 * itself in VolcViewManager under viewId. "vodLoad" is sent only once the view is both registered
 * and has a surface. For picture-in-picture, subView is moved into the activity content root and
 * restored afterwards.
 */
public class VeplayerView extends FrameLayout {
    private final static String TAG = "VeplayerView";
    private final ThemedReactContext themedReactContext;
    public String viewKind;
    public String viewId;
    private boolean hasRegister = false;
    private boolean hasLoad = false;
    public View subView;
    private SurfaceTexture surfaceTexture = null;
    private TTVideoEngine ttVideoEngine = null;

    // Picture-in-picture related fields
    private boolean mIsInPictureInPicture = false;
    private boolean mMovedToRootForPiP = false;
    private final List<View> mHiddenViews = new ArrayList<>();
    private ViewGroup mOriginalParent;
    private ViewGroup.LayoutParams mOriginalLayoutParams;

    // Debug logging is disabled
    private static void logD(String message) {
    }

    public VeplayerView(ThemedReactContext context) {
        super(context);
        themedReactContext = context;
    }

    public boolean isInPictureInPicture() {
        return mIsInPictureInPicture;
    }

    public void setViewId(String viewId) {
        // Dropping the old key keeps the manager from mapping a stale id to this view. Setting the
        // same id again just overwrites the entry.
        if (this.viewId != null && !this.viewId.equals(viewId)) {
            VolcViewManager.removeViewById(this.viewId);
        }
        this.viewId = viewId;
        VolcViewManager.putViewById(viewId, this);
        this.hasRegister = true;
        if (this.hasLoad) {
            emitOnLoad();
        }
    }

    public void setPlayerEngine(TTVideoEngine ttVideoEngine) {
        this.ttVideoEngine = ttVideoEngine;
    }

    public void setViewKind(String viewKind) {
        this.viewKind = viewKind;
        // A null viewKind throws NullPointerException here. An unknown kind leaves subView null,
        // so the picture-in-picture move is refused later.
        switch (viewKind) {
            case "TextureView":
                TextureView textureView = new TextureView(this.themedReactContext.getReactApplicationContext());
                this.subView = textureView;
                this.addView(this.subView);
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(
                            SurfaceTexture surface,
                            int width, int height) {
                        // With no engine set yet, the texture is still stored and stays readable
                        // through getSurfaceTexture.
                        if (ttVideoEngine != null) {
                            ttVideoEngine.setSurface(new Surface(surface));
                        }
                        setSurfaceTexture(surface);
                        hasLoad = true;
                        emitOnLoad();
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(
                            SurfaceTexture surface,
                            int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(
                            SurfaceTexture surface) {
                        // Returning true lets TextureView release the SurfaceTexture after this
                        // call. The surfaceTexture field keeps the reference.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(
                            SurfaceTexture surface) {

                    }
                });
                break;
            case "SurfaceView":
                SurfaceView surfaceView = new SurfaceView(this.themedReactContext.getReactApplicationContext());
                this.addView(surfaceView);
                this.subView = surfaceView;
                // A SurfaceView counts as loaded as soon as it is added, without waiting for its
                // surface to be created.
                this.hasLoad = true;
                emitOnLoad();
                break;
            default:
                break;
        }
    }

    public void resetSubView() {
        if (this.subView instanceof SurfaceView) {
            final SurfaceView surfaceView = (SurfaceView) this.subView;
            // Removing and re-adding on the next UI loop pass forces the surface view through a
            // fresh attach and layout.
            this.post(new Runnable() {
                @Override
                public void run() {
                    VeplayerView.this.removeView(surfaceView);
                    VeplayerView.this.addView(surfaceView);
                    surfaceView.requestLayout();
                    surfaceView.invalidate();
                }
            });
        } else if (this.subView instanceof TextureView) {
            final TextureView textureView = (TextureView) this.subView;
            this.post(new Runnable() {
                @Override
                public void run() {
                    VeplayerView.this.removeView(textureView);
                    VeplayerView.this.addView(textureView);
                    textureView.requestLayout();
                    textureView.invalidate();
                }
            });
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    public void emitOnLoad() {
        // Both setViewId and the surface setup call this, so the event goes out on whichever of
        // the two happens second. A later setViewId call after loading sends it again.
        if (this.hasLoad && this.hasRegister) {
            // The payload is empty and is delivered to JS against this view's React tag from
            // getId.
            WritableMap event = Arguments.createMap();
            ((ReactContext) this.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(this.getId(), "vodLoad", event);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removes the registry entry, so it is put back on every attach.
        if (this.viewId != null) {
            VolcViewManager.putViewById(this.viewId, this);
        }

        // When view is attached, check if we need to restore from PiP
        if (mMovedToRootForPiP && !mIsInPictureInPicture) {
            // This handles picture-in-picture ending while detached. onDetachedFromWindow cleared
            // mIsInPictureInPicture but left mMovedToRootForPiP set.
            logD("View re-attached after PiP, restoring views");
            // Defer restoration
            this.post(new Runnable() {
                @Override
                public void run() {
                    restoreViews();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.viewId != null) {
            VolcViewManager.removeViewById(this.viewId);
        }

        // If view is detached while in PiP mode, leave PiP mode and restore the views on the next
        // loop pass, even if the view is never re-attached
        if (mIsInPictureInPicture) {
            // Only when the view still belongs to an activity
            if (getActivity() != null) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreViews();
                    }
                });
            }
            // Cleared at once, while mMovedToRootForPiP stays set, so the next attach still runs
            // restoreViews.
            mIsInPictureInPicture = false;
        }
    }

    /**
     * Enter picture-in-picture mode
     */
    public void enterPictureInPictureMode() {
        if (mIsInPictureInPicture) {
            logD("Already in picture-in-picture mode, ignoring");
            return;
        }

        logD("Entering picture-in-picture mode");
        // The flag is set even if the move below is refused (no activity, content root or
        // subView). A later exit then takes the not-moved branch of restoreViews.
        mIsInPictureInPicture = true;

        // Hide other views and move player view to root
        hideOtherViewsAndMoveToRoot();

        // Request layout update
        requestLayout();
    }

    /**
     * Exit picture-in-picture mode
     */
    public void exitPictureInPictureMode() {
        if (!mIsInPictureInPicture) {
            logD("Not in picture-in-picture mode, ignoring");
            return;
        }

        logD("Exiting picture-in-picture mode");
        mIsInPictureInPicture = false;

        // Restore other views and move player view back to original parent
        restoreViews();

        // Request layout update
        requestLayout();
    }

    /**
     * Get the Activity from context
     */
    private Activity getActivity() {
        Context context = getContext();
        // Walks base contexts until an Activity is found. It returns null when the chain ends at a
        // context that is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Hide all other views and move the player view to the root content view
     */
    public void hideOtherViewsAndMoveToRoot() {
        // Check if already moved to root to avoid duplicate operations
        if (mMovedToRootForPiP) {
            logD("Already moved to root for PiP, skipping");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            android.util.Log.w(TAG, "Cannot move to root: activity is null");
            return;
        }

        // Get the root content view (android.R.id.content)
        final ViewGroup rootContent = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        if (rootContent == null) {
            android.util.Log.w(TAG, "Cannot move to root: root content is null");
            return;
        }

        // Get the subView (the actual video view)
        final View subView = this.subView;
        if (subView == null) {
            android.util.Log.w(TAG, "Cannot move to root: subView is null");
            return;
        }

        // Save the original parent if it's a ViewGroup
        if (subView.getParent() instanceof ViewGroup) {
            // Normally this VeplayerView, since setViewKind adds subView here. The same
            // LayoutParams instance is reused on restore.
            mOriginalParent = (ViewGroup) subView.getParent();
            mOriginalLayoutParams = subView.getLayoutParams();
            logD("Saved original parent: " + mOriginalParent.getClass().getSimpleName());
        }

        // Hides the other root children and moves the subView to the root content
        Runnable moveToRootRunnable = new Runnable() {
            @Override
            public void run() {
                // Hide all other views in the root layout
                for (int i = 0; i < rootContent.getChildCount(); i++) {
                    // Only direct children of the content root are examined. Views already GONE or
                    // INVISIBLE are not recorded, so restoring never makes them visible.
                    View child = rootContent.getChildAt(i);
                    // A root child that is or contains this view or subView stays visible.
                    if (child != null && !isViewInPlayerHierarchy(child)) {
                        if (child.getVisibility() == View.VISIBLE) {
                            mHiddenViews.add(child);
                            child.setVisibility(View.GONE);
                            logD("Hidden view: " + child.getClass().getSimpleName());
                        }
                    }
                }

                // Remove subView from its current parent
                if (subView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) subView.getParent()).removeView(subView);
                    logD("Removed subView from parent");
                }

                // Add subView to root content view
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // MATCH_PARENT fills the content area. Added as the last child, it draws above its
                // siblings.
                rootContent.addView(subView, layoutParams);
                mMovedToRootForPiP = true;
                logD("Player view moved to root and other views hidden for PiP");
            }
        };

        // If we're currently in a layout pass, defer the operation
        if (rootContent.isInLayout()) {
            // During a layout pass the move is posted. Until it runs, mMovedToRootForPiP is still
            // false and nothing is hidden.
            rootContent.post(moveToRootRunnable);
        } else {
            moveToRootRunnable.run();
        }
    }

    /**
     * Restore other views and move the player view back to its original parent
     */
    public void restoreViews() {
        logD("restoreViews() called - mMovedToRootForPiP: " + mMovedToRootForPiP + ", subView: " + (subView != null));

        // Views hidden by a move whose flag never got set are still made visible here.
        if (!mMovedToRootForPiP) {
            logD("Not moved to root for PiP, skipping restore");
            // Still restore hidden views even if not moved to root
            if (!mHiddenViews.isEmpty()) {
                logD("Restoring hidden views anyway (count: " + mHiddenViews.size() + ")");
                for (View view : mHiddenViews) {
                    view.setVisibility(View.VISIBLE);
                }
                mHiddenViews.clear();
            }
            return;
        }

        final View subView = this.subView;
        if (subView == null) {
            android.util.Log.w(TAG, "Cannot restore: subView is null");
            return;
        }

        // Get current parent
        ViewParent currentParent = subView.getParent();
        logD("Current subView parent: " + (currentParent != null ? currentParent.getClass().getSimpleName() : "null"));
        logD("Original parent: " + (mOriginalParent != null ? mOriginalParent.getClass().getSimpleName() : "null"));

        // First, remove from current parent if it's a ViewGroup
        if (currentParent instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) currentParent;
            // Defer the whole restore during a layout pass, as subView can't be re-added while it
            // still has a parent
            if (vg.isInLayout()) {
                vg.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreViews();
                    }
                });
                return;
            }
            vg.removeView(subView);
            logD("Removed subView from current parent");
        }

        // Now add to the correct parent
        // If original parent was VeplayerView itself, add directly to VeplayerView
        // Otherwise, add to the original parent ViewGroup
        if (subView.getParent() != this) {
            if (mOriginalParent == this) {
                // Original parent was VeplayerView, add directly
                if (mOriginalLayoutParams != null) {
                    addView(subView, mOriginalLayoutParams);
                    logD("Added subView directly to VeplayerView with original params");
                } else {
                    addView(subView);
                    logD("Added subView directly to VeplayerView without params");
                }
            } else if (mOriginalParent != null) {
                // Original parent was a different ViewGroup
                if (mOriginalLayoutParams != null) {
                    mOriginalParent.addView(subView, mOriginalLayoutParams);
                    logD("Added subView to original parent with original params");
                } else {
                    mOriginalParent.addView(subView);
                    logD("Added subView to original parent without params");
                }
            }
        }

        // Restore visibility of all hidden views
        for (View view : mHiddenViews) {
            // Entries are only views that were VISIBLE when hidden. The list is emptied after this
            // loop so a later restore does not touch them again.
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        int restoredCount = mHiddenViews.size();
        mHiddenViews.clear();

        // Reset state
        mMovedToRootForPiP = false;
        // Clearing these makes the next hideOtherViewsAndMoveToRoot save a fresh parent and
        // params.
        mOriginalParent = null;
        mOriginalLayoutParams = null;

        // Post layout update to ensure views are properly laid out
        this.post(new Runnable() {
            @Override
            public void run() {
                if (subView != null) {
                    subView.requestLayout();
                    subView.invalidate();
                }
                requestLayout();
                invalidate();
                logD("Layout refresh requested after restore");
            }
        });

        logD("Views restored after PiP (restored " + restoredCount + " hidden views)");
    }

    /**
     * Check if a view is in the player's view hierarchy
     */
    private boolean isViewInPlayerHierarchy(View view) {
        // True for subView, this view, any ancestor of this view, or any group whose subtree
        // contains this view.
        if (view == this.subView || view == this) {
            return true;
        }
        // Check if view is an ancestor of this VeplayerView
        ViewParent parent = this.getParent();
        while (parent instanceof View) {
            if (parent == view) {
                return true;
            }
            parent = ((View) parent).getParent();
        }
        // Check if view contains this VeplayerView
        if (view instanceof ViewGroup) {
            // Reached only for views that are not ancestors. It does a full recursive search of
            // the group, so cost grows with that subtree's size.
            return isViewInSubtree((ViewGroup) view, this);
        }
        return false;
    }

    /**
     * Check if targetView is in the subtree of viewGroup
     */
    private boolean isViewInSubtree(ViewGroup viewGroup, View targetView) {
        // Depth-first search. Recursion depth equals the depth of the hierarchy under viewGroup.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child == targetView) {
                return true;
            }
            if (child instanceof ViewGroup) {
                if (isViewInSubtree((ViewGroup) child, targetView)) {
                    return true;
                }
            }
        }
        return false;
    }
}
