package com.pelvozo.launcher.database;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The font the user chose for launcher text. The choice is stored in the default preferences
 * under KEY_FONT as a FontRecord.serialize() string, "path;app[;style];name;category;"; with no
 * choice, or a font file that cannot be read, text uses Typeface.DEFAULT in Typeface.NORMAL.
 */
public final class FontDbSetup {

    static final String KEY_FONT = "pref_theme_select_font";

    /** The stored choice last loaded, and its typeface, so the font file is read only once. */
    private static String cachedRecord;
    private static Typeface cachedTypeface;

    private FontDbSetup() {
    }

    /** Forgets the loaded font, so the next getTypeface reads the choice afresh. */
    public static synchronized void prepare() {
        cachedRecord = null;
        cachedTypeface = null;
    }

    /** The fonts the user added, from font.db (FontDbHelper), to choose from. */
    public static List<FontRecord> getUserFonts(Context context) {
        FontDbHelper helper = new FontDbHelper(context);
        try {
            return helper.loadFonts();
        } finally {
            helper.close();
        }
    }

    /** Chooses the font for launcher text; null goes back to the default font. */
    public static void selectFont(Context context, FontRecord font) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_FONT, font != null ? font.serialize() : "").commit();
        prepare();
    }

    /** The chosen font, loaded from its file; Typeface.DEFAULT when none is chosen or usable. */
    public static synchronized Typeface getTypeface(Context context) {
        String record = readRecord(context);
        if (record.equals(cachedRecord)) {
            return cachedTypeface;
        }
        Typeface typeface = Typeface.DEFAULT;
        String path = record.split(";")[0];
        if (path.length() > 0 && new File(path).isFile()) {
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                // not a font file: keep the default
            }
        }
        cachedRecord = record;
        cachedTypeface = typeface;
        return typeface;
    }

    /**
     * The style stored with the chosen font: "bold", "italic" or "bold_italic" (any case) give
     * the Typeface constant of that name; anything else, or no style, gives Typeface.NORMAL.
     */
    public static int getTypefaceStyle(Context context) {
        String[] fields = readRecord(context).split(";");
        if (fields.length < 5) {
            return Typeface.NORMAL;
        }
        String style = fields[2].trim().toLowerCase(Locale.US);
        if (style.equals("bold")) {
            return Typeface.BOLD;
        } else if (style.equals("italic")) {
            return Typeface.ITALIC;
        } else if (style.equals("bold_italic")) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }

    private static String readRecord(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FONT, "");
    }
}
