/*
 * Holds one launchable app's title, icon and component name, plus an open list of extra objects
 * that callers attach.
 */
package com.pelvozo.launcher.database;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public final class AppEntry {
	private String title;

	private ArrayList<Object> extras;

	private ComponentName componentName;

	private Drawable icon;

	public AppEntry(String title, Drawable icon, ComponentName componentName) {
		extras = new ArrayList<Object>();

		this.title = title;
		this.componentName = componentName;
		this.icon = icon;

		extras.clear();
	}

	public final void addExtra(Object obj) {
		extras.add(obj);
	}

	public final ComponentName getComponentName() {
		return this.componentName;
	}

	public final Drawable getIcon() {
		return this.icon;
	}

	/**
	 * Returns the live list rather than a copy, so changes a caller makes show up in this entry.
	 */
	public final ArrayList<Object> getExtras() {
		return extras;
	}

	public final String getTitle() {
		return title;
	}

}
