/*
 * Shows a bar of info, edit and delete drop targets while an item is dragged, and moves the
 * launcher's search bar out of the way at the same time. onFinishInflate finds the targets and
 * builds the bar's animator. setup must come next, because it registers the targets with the
 * DragController and builds the search-bar animator that every show and hide method uses.
 * Depending on a resource flag, both animators either slide by the bar height or fade alpha.
 * barVisible records that setVisible has already moved the search bar out, so drag start and end
 * leave it alone.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Manages the in-application drop target bar that appears when dragging.
 */
public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {

    /**
     * Static, so both animators of every instance share one interpolator.
     */
    private static final AccelerateInterpolator interpolator = new AccelerateInterpolator();

    private ObjectAnimator dropBarAnimator;
    /**
     * The launcher's search bar, not the workspace; null until setup runs.
     */
    private View workspace;
    private ObjectAnimator workspaceAnimator;

    private View dropTargetBar;
    private ButtonDropTarget infoTarget, editTarget, deleteTarget;
    private Drawable barBackground;
    /**
     * Set by setVisible and cleared by setHidden; while true, onDragStart and onDragEnd do not
     * animate the search bar.
     */
    private boolean barVisible;
    /**
     * Read only when useDownTransition is set; it is the distance both the bar and the search bar
     * slide.
     */
    private int barHeight;
    private boolean useDownTransition;
    /**
     * One-shot flag: markSkipHide sets it, and the next onDragEnd consumes it instead of hiding.
     */
    private boolean skipNextHide = false;

    public SearchDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Needs the targets found in onFinishInflate. Each target is both a drag listener and a drop
     * target, and the delete target is also passed to the controller separately. Playing the
     * search-bar animator forward moves it up by barHeight or fades it out; reversing it brings
     * the bar back.
     */
    public final void setup(Launcher launcher, DragController dragController) {
        dragController.addDragListener((DragController.DragListener) this);
        dragController.addDragListener((DragController.DragListener) infoTarget);
        dragController.addDragListener((DragController.DragListener) editTarget);
        dragController.addDragListener((DragController.DragListener) deleteTarget);
        dragController.addDropTarget((DropTarget) infoTarget);
        dragController.addDropTarget((DropTarget) editTarget);
        dragController.addDropTarget((DropTarget) deleteTarget);

        dragController.setDeleteDropTarget(deleteTarget);

        infoTarget.setLauncher(launcher);
        editTarget.setLauncher(launcher);
        deleteTarget.setLauncher(launcher);
        workspace = launcher.getSearchBar();
        if (useDownTransition) {
            workspaceAnimator = AnimatorHelper.ofFloat(workspace,
                    "translationY", new float[] { 0, -barHeight });
        } else {
            workspaceAnimator = AnimatorHelper.ofFloat(workspace,
                    "alpha", new float[] { 1f, 0f });
        }
        configureAnimator(workspaceAnimator, workspace);
    }

    /**
     * Duration is 200 ms times Launcher.animationScale, truncated to int; a scale of 0.5 gives 100
     * ms. The end listener drops the hardware layer that callers set just before starting or
     * reversing, so the layer lasts only while the animation plays.
     */
    private void configureAnimator(ObjectAnimator anim, final View v) {
        anim.setInterpolator(interpolator);
        anim.setDuration((int)(getAnimationDuration() * Launcher.animationScale));
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        };
        anim.addListener(listener);
    }

    /**
     * Re-reads Launcher.animationScale for the search-bar animator.
     */
    final void updateAnimationDuration() {
        if (workspaceAnimator != null) {
            workspaceAnimator.setDuration((int)(getAnimationDuration() * Launcher.animationScale));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dropTargetBar = findViewById(R.id.drag_target_bar);
        infoTarget = (ButtonDropTarget) dropTargetBar.findViewById(R.id.info_target_text);
        editTarget = (ButtonDropTarget) dropTargetBar.findViewById(R.id.edit_target_text);
        deleteTarget = (ButtonDropTarget) dropTargetBar.findViewById(R.id.delete_target_text);

        infoTarget.setSearchDropTargetBar(this);
        editTarget.setSearchDropTargetBar(this);
        deleteTarget.setSearchDropTargetBar(this);

        // In slide mode the bar starts one bar height above its place and animates down to 0;
        // otherwise it starts transparent and fades in.
        useDownTransition = getResources().getBoolean(R.bool.config_useDropTargetDownTransition);
        if (useDownTransition) {
            barHeight = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().dropTargetBarHeightPx;
            dropTargetBar.setTranslationY(-barHeight);
            dropBarAnimator = AnimatorHelper.ofFloat(dropTargetBar,
                    "translationY", new float[] { -barHeight, 0f });
        } else {
            dropTargetBar.setAlpha(0f);
            dropBarAnimator = AnimatorHelper.ofFloat(dropTargetBar,
                    "alpha", new float[] { 0f, 1f });
        }
        configureAnimator(dropBarAnimator, dropTargetBar);
    }


    /**
     * Plays both animators backwards: the drop bar leaves and the search bar returns.
     */
    public final void hide() {
        dropTargetBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        dropBarAnimator.reverse();
        workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        workspaceAnimator.reverse();
    }

    public final void setHidden(boolean hidden) {
        // Also acts while the search-bar animator is still running and a show was requested, even
        // if barVisible is already false.
        boolean delayWorkspaceHide =
                workspaceAnimator.isRunning() && !hidden;
        if (barVisible || delayWorkspaceHide) {
            // True animates the search bar back into place; false cancels the animation and snaps
            // the search bar there at once.
            if (hidden) {
                workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                workspaceAnimator.reverse(); // hide
            } else {
                workspaceAnimator.cancel();
                if (useDownTransition) {
                    workspace.setTranslationY(0f);
                } else {
                    workspace.setAlpha(1f);
                }
            }
            barVisible = false;
        }
    }

    public final void setVisible(boolean visible) {
        // Also acts while the search-bar animator is running and visible is false, even if
        // barVisible is already true.
        boolean delayWorkspaceHide =
                workspaceAnimator.isRunning() && !visible;
        if (!barVisible || delayWorkspaceHide) {
            // True animates the search bar out; false cancels the animation and snaps the search
            // bar straight to the out position.
            if (visible) {
                workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                workspaceAnimator.start(); // show
            } else {
                workspaceAnimator.cancel();
                if (useDownTransition) {
                    workspace.setTranslationY(-barHeight);
                } else {
                    workspace.setAlpha(0f);
                }
            }
            barVisible = true;
        }
    }

    /**
     * Whether the drop target bar is on screen: kept shown by setVisible, or brought in by a
     * drag and not yet fully gone.
     */
    public boolean isVisible() {
        // The bar counts as shown while any part of it is still in view: with barHeight 80,
        // translationY -20 is above -80, so this reports true.
        return barVisible || (useDownTransition ? dropTargetBar.getTranslationY() > -barHeight
                : dropTargetBar.getAlpha() > 0f);
    }

    public static int getAnimationDuration() {
        return 200;
    }

    public static int getFadeDuration() {
        return 175;
    }

    @Override
    public final void onDragStart(DragSource source, Object info) {
        // The drop bar always animates in on drag start; the search bar animates out only if
        // setVisible has not already moved it.
        dropTargetBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        dropBarAnimator.start();
        if (!barVisible) {
            workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            workspaceAnimator.start();
        }
    }

    public final void markSkipHide() {
        skipNextHide = true;
    }

    /*
     * called when drag ends
     */
    @Override
    public final void onDragEnd() {
        // After markSkipHide, this drag end leaves both views where they are and only clears the
        // flag.
        if (!skipNextHide) {
            dropTargetBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            dropBarAnimator.reverse();
            if (!barVisible) {
                workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                workspaceAnimator.reverse(); // hide
            }
        } else {
            skipNextHide = false;
        }
    }

    /**
     * Removes the background when both flags are false and restores the saved
     * background when either flag is true.
     */
    public final void updateBackground(boolean toOverview, boolean toDrag) {
        // Does nothing before setup. barBackground keeps the last removed drawable so it can be
        // restored more than once. With no current background and both flags false, nothing
        // changes.
        if (workspace != null) {
            Drawable bg = workspace.getBackground();
            if (bg != null && !toOverview && !toDrag) {
                barBackground = bg;
                workspace.setBackgroundResource(0);
            } else if (barBackground != null && (toOverview || toDrag)) {
                if (Build.VERSION.SDK_INT >= 16) {
                    workspace.setBackground(barBackground);
                } else {
                    workspace.setBackgroundDrawable(barBackground);
                }
            }
        }
    }
}
