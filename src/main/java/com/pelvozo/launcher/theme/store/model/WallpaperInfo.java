package com.pelvozo.launcher.theme.store.model;

import java.io.Serializable;

/**
 * One online wallpaper: the full image's url, the local file of its thumbnail and a description.
 * Passed to the viewer as the Intent extra "wallpaper_data".
 */
public class WallpaperInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String localPath;
    public String description;
}
