package com.pelvozo.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.pelvozo.launcher.database.FontDbSetup;

/**
 * The grid metrics of the home screen on this device: the desktop rows and columns chosen in
 * the settings, cell and icon sizes worked out from the display, the dock and the label font.
 */
public class DeviceProfile {

    /** Orientations of setOrientation. */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    /** Label size in sp. */
    private static final float LABEL_TEXT_SIZE = 12f;
    /** Dock cells per dock page. */
    private static final int HOTSEAT_CELLS = 5;

    // The grid chosen in the settings; LauncherSetting writes these while its dialogs are open.
    public int portraitRows;
    public int portraitColumns;
    public int landscapeRows;
    public int landscapeColumns;
    public int folderRows;
    public int folderColumns;
    /** The app drawer grid. */
    public float cellRows;
    public float cellColumns;

    public boolean isLandscape;
    /** Desktop columns in the current orientation. */
    public int numColumns;
    public int cellWidth;
    public int cellHeight;
    public int pagePadding;
    /** Space above the icon inside a cell. */
    public int topPadding;
    public int folderIconTopMargin;
    public int folderIconSize;
    public int dropTargetBarHeightPx;
    public int hotseatCellCount;
    public float numHotseatIcons;
    public float hotseatEdgeMargin;
    public float hotseatMarginScale;
    public float hotseatTopOffset;
    /** Width of the content area in the wide (tablet landscape) layout, and its least margin. */
    public int wideWidth;
    public int wideMinWidth;

    /** Label size in sp; 0 means fallbackTextSize * 0.0001 is used instead. */
    public float textSize;
    public float fallbackTextSize;
    /** The label font chosen by the user (Typeface.DEFAULT when none is). */
    public Typeface typeface;
    public int typefaceStyle;

    private final int iconSizePx;
    private final int hotseatBarHeightPx;
    private final int portraitWidthPx;
    private final int portraitHeightPx;
    private final int statusBarHeightPx;
    private final int smallestWidthDp;

    public DeviceProfile(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        float density = dm.density > 0 ? dm.density : 1f;

        portraitWidthPx = Math.min(dm.widthPixels, dm.heightPixels);
        portraitHeightPx = Math.max(dm.widthPixels, dm.heightPixels);
        smallestWidthDp = config.smallestScreenWidthDp > 0 ? config.smallestScreenWidthDp
                : (int) (portraitWidthPx / density);
        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeightPx = statusBarId > 0 ? res.getDimensionPixelSize(statusBarId) : (int) (24 * density);

        iconSizePx = res.getDimensionPixelSize(R.dimen.app_icon_size);
        pagePadding = (int) (8 * density);
        topPadding = (int) (4 * density);
        folderIconTopMargin = topPadding;
        folderIconSize = iconSizePx;
        dropTargetBarHeightPx = (int) (48 * density);

        hotseatCellCount = HOTSEAT_CELLS;
        numHotseatIcons = HOTSEAT_CELLS;
        hotseatEdgeMargin = 2 * density;
        hotseatMarginScale = 1f;
        hotseatTopOffset = 0f;
        hotseatBarHeightPx = iconSizePx + (int) (24 * density);

        // Folder divides this by 10000 when textSize is 0.
        fallbackTextSize = LABEL_TEXT_SIZE * 10000f;
        typeface = FontDbSetup.getTypeface(context);
        typefaceStyle = FontDbSetup.getTypefaceStyle(context);

        readGrid(context);
        setOrientation(config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT);
    }

    /**
     * Reads the grid sizes and the font scale that SettingsHelper.LauncherSettings writes
     * (setPortraitRows, setLandscapeRows, setFolderRows, setCellRows, setFontScale...) from
     * the default preferences, under the same keys. A new install gets the integers
     * config_desktop_grid_new_row/column, as LauncherApplication stores them.
     */
    private void readGrid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        portraitRows = positive(prefs.getInt("pref_desktop_rows",
                res.getInteger(R.integer.config_desktop_grid_new_row)));
        portraitColumns = positive(prefs.getInt("pref_desktop_columns",
                res.getInteger(R.integer.config_desktop_grid__new_column)));
        // Landscape turns the portrait grid on its side unless it was set.
        landscapeRows = positive(prefs.getInt("pref_desktop_rows_land", portraitColumns));
        landscapeColumns = positive(prefs.getInt("pref_desktop_columns_land", portraitRows));
        folderRows = positive(prefs.getInt("pref_folder_rows", portraitRows));
        folderColumns = positive(prefs.getInt("pref_folder_columns", portraitColumns));
        cellRows = positive(prefs.getInt("pref_drawer_rows", portraitRows));
        cellColumns = positive(prefs.getInt("pref_drawer_columns", portraitColumns));
        float fontScale = prefs.getFloat("pref_font_scale", 1f);
        textSize = LABEL_TEXT_SIZE * (fontScale > 0 ? fontScale : 1f);
    }

    private static int positive(int value) {
        return Math.max(1, value);
    }

    /**
     * Works the cell size out for an orientation (0 landscape, 1 portrait), from the rows and
     * columns of that orientation and the space the status bar, drop bar and dock leave.
     */
    public void setOrientation(int orientation) {
        isLandscape = orientation == ORIENTATION_LANDSCAPE;
        int width = isLandscape ? portraitHeightPx : portraitWidthPx;
        int height = isLandscape ? portraitWidthPx : portraitHeightPx;
        int numRows = isLandscape ? landscapeRows : portraitRows;
        numColumns = isLandscape ? landscapeColumns : portraitColumns;

        // In landscape the dock stands at the side, in portrait below the pages.
        int availableWidth = width - 2 * pagePadding - (isLandscape ? hotseatBarHeightPx : 0);
        int availableHeight = height - statusBarHeightPx - dropTargetBarHeightPx - 2 * pagePadding
                - (isLandscape ? 0 : hotseatBarHeightPx);
        cellWidth = Math.max(1, availableWidth / Math.max(1, numColumns));
        cellHeight = Math.max(1, availableHeight / Math.max(1, numRows));

        wideWidth = width;
        wideMinWidth = 2 * pagePadding;
    }

    /** True on large screens held in landscape, where folders are centred in a wide area. */
    public boolean isWideLayout() {
        return isLandscape && smallestWidthDp >= 600;
    }

    /**
     * The size in pixels of an item spanning spanX by spanY cells; scaled leaves the page
     * padding around it.
     */
    public int[] estimateItemSize(int spanX, int spanY, boolean scaled) {
        int width = spanX * cellWidth;
        int height = spanY * cellHeight;
        if (scaled) {
            width = Math.max(0, width - 2 * pagePadding);
            height = Math.max(0, height - 2 * pagePadding);
        }
        return new int[] { width, height };
    }
}
