package com.pelvozo.launcher.theme.store.model;

/**
 * One entry of a store grid: a launcher theme or a locker theme, online or installed. The views
 * fill different fields for the same thing: the display name is name (themes), label (installed
 * lockers) or themeNameEn (online lockers); "current" is applied, selected or installed; the
 * new/hot badge is hotTag or tag (1 new, 2 hot).
 */
public class ThemeInfo {
    public String packageName;
    public String name;
    public String label;
    public String themeNameEn;
    /** Local preview file of an online entry. */
    public String iconPath;
    public String previewUrl;
    public boolean applied;
    public boolean selected;
    public boolean installed;
    public int position;
    public int hotTag;
    public int tag;

    /** The display name under whichever field the view filled. */
    public String displayName() {
        if (name != null) {
            return name;
        }
        return label != null ? label : themeNameEn;
    }

    /** Whether the entry is the current one, under whichever flag the view set. */
    public boolean isCurrent() {
        return applied || selected || installed;
    }
}
