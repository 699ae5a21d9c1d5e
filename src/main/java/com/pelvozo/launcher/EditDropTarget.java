/*
 * Drop-target button that is shown only while dragging from the apps customize pane. Dropping an
 * app or component item on it opens the edit dialog for that item instead of accepting the drop.
 * Entering the target starts the cross-fade and the hover tint, and leaving without a drop
 * restores both.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class EditDropTarget extends ButtonDropTarget {
	
	/**
	 * The text colors captured after inflation, used to undo the hover tint.
	 */
	private ColorStateList textColors;
	private TransitionDrawable transition;

	public EditDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textColors = getTextColors();
		
		// Get the hover color
		Resources r = getResources();
		hoverColor =  
			r.getColor(R.color.edit_target_hover_tint);
		// The current drawable is cast to a TransitionDrawable; if it is null, the cross-fade
		// steps are skipped.
		transition = (TransitionDrawable) getCurrentDrawable();
		if (transition != null) {
			transition.setCrossFadeEnabled(true);
		}

		if ((getResources().getConfiguration().orientation 
				== Configuration.ORIENTATION_LANDSCAPE) &&
				!LauncherApp.getInstance().isLargeScreen()) {
			// Remove the text in the Phone UI in landscape
			setText("");
		}
	}
	
	@Override
	public final boolean acceptDrop(DropTarget.DragObject d) {
		// Drags of any other item type are ignored here.
		if (d.dragInfo instanceof AppInfo || d.dragInfo instanceof ComponentItemInfo) {
			// Hand the dropped item over to the edit panel
			launcher.getEditSection(null, Launcher.State.APPS_CUSTOMIZE)
					.showEditDialog((ItemInfo) d.dragInfo);
		}
		// Returning false means the item is never placed here, and clearing deferCleanup keeps its
		// cleanup from being postponed.
		d.deferCleanup = false;
		return false;
	}
	
	@Override
	public final void onDragSourceChanged(DragSource source, Object dragInfo) {
		// For drags from any other source, the whole parent container is hidden, not just this
		// button.
		active = source instanceof AppsCustomizePagedView;
		if (transition != null) {
			transition.resetTransition();
		}
		setTextColor(textColors);
		if (getParent() != null) {
			((ViewGroup) getParent()).setVisibility(active ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public final void onDragEnd() {
		super.onDragEnd();
		active = false;
	}

	@Override
	public final void onDragEnter(DropTarget.DragObject d) {
		super.onDragEnter(d);
		if (transition != null) {
			transition.startTransition(transitionDuration);
		}
		setTextColor(hoverColor);
	}
	
	@Override
	public final void onDragExit(DropTarget.DragObject d) {
		super.onDragExit(d);
		// After a completed drop the hover look is left in place until the next
		// onDragSourceChanged resets it.
		if (!d.dragComplete) {
			if (transition != null) {
				transition.resetTransition();
			}
			setTextColor(textColors);
		}
	}

}
