/*
 * Ties the sidebar panel and its edge handle together so they swap places: showing the panel hides
 * the handle, and hiding the panel shows the handle again. Each switch checks the panel's current
 * state first, so repeated show or hide calls do nothing.
 */
package com.kk.sidebar;

import android.content.Context;
import android.content.Intent;

import com.kk.sidebar.ui.HandleWindow;
import com.kk.sidebar.ui.SidebarPanel;

public final class SidebarController {
	private SidebarConfig config;
	private Context context;
    private HandleWindow handleWindow;
    private SidebarPanel overlayWindow;
    /**
     * The config singleton is created here if nothing built it earlier; both windows get this
     * controller back as their callback.
     */
    public SidebarController(Context ctx) {
    	this.context = ctx;
    	this.config = SidebarConfig.getInstance(this.context);
    	this.overlayWindow = new SidebarPanel(this.context);
    	this.overlayWindow.setCallback(this);
    	this.handleWindow = new HandleWindow(this.context);
    	this.handleWindow.setController(this);
	}
    
	public final void hideOverlay() {
    	if(overlayWindow.isShown()) {
    		handleWindow.updateVisibility(true);
    		overlayWindow.hide();
    	}
    }
    
    public final void showOverlay() {
    	if(!overlayWindow.isShown()) {
    		handleWindow.updateVisibility(false);
    		overlayWindow.show();
    	}
    }

    public final boolean isOverlayShowing() {
        return overlayWindow.isShown();
    }
    
    public final void releaseHandle() {
        handleWindow.hide();
    }
    
    public final HandleWindow getHandleWindow() {
    	return handleWindow;
    }
    
    /**
     * Only windows currently on screen are laid out again.
     */
    public final void refreshViews() {
        if(overlayWindow.isShown()) {
            overlayWindow.updateLayout();
        }
        if(handleWindow.isShowing()) {
			handleWindow.updateLayout();
        }
    }
    
    public final void sendHideOverlayBroadcast() {
		Intent intent = new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY");
		context.sendBroadcast(intent);
    }
    
    public final void onPreferenceChanged(String key) {
    	handleWindow.onPreferenceChanged(key);
    }
}
