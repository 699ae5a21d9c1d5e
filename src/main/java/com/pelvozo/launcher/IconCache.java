package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.pelvozo.launcher.desktop.ChangedIconStore;
import com.pelvozo.launcher.theme.ColorThemeConfigActivity;
import com.pelvozo.launcher.theme.effect.base.BaseFilter;
import com.pelvozo.launcher.theme.effect.preset.LayeredFilterOne;
import com.pelvozo.launcher.theme.effect.preset.OverlayFilter;
import com.pelvozo.launcher.theme.effect.preset.TintFilter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

/**
 * App icons and labels by component. Icons come from the PackageManager as bitmaps of
 * R.dimen.app_icon_size; the applied icon theme's icon (setIconTheme) replaces the app's own, the
 * colour theme makes each from the app's own, and a title or icon that the user set in the icon
 * editor (ChangedIconStore) replaces both.
 */
public class IconCache {

    /** The package name that ColorThemeConfigActivity applies the colour theme under. */
    static final String COLOR_THEME = "com.pelvozo.launcher.colortheme";

    /** A cached label and icon. */
    private static final class CacheEntry {
        Bitmap icon;
        CharSequence title;
    }

    private final Context context;
    private final PackageManager packageManager;
    private final int iconSize;
    private final HashMap<ComponentName, CacheEntry> cache = new HashMap<ComponentName, CacheEntry>();
    private final HashSet<ComponentName> pickStore = new HashSet<ComponentName>();
    private Bitmap defaultIcon;
    /** The icons of the applied icon theme by component (drawable ids of themeResources). */
    private final HashMap<ComponentName, Integer> themeIcons = new HashMap<ComponentName, Integer>();
    private Resources themeResources;
    /** Whether the colour theme is applied: the icons are made from its settings. */
    private boolean colorTheme;
    private final Random random = new Random();

    public IconCache(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        packageManager = this.context.getPackageManager();
        iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // The theme applied last (LauncherSettings.setThemePackageName).
        setIconTheme(PreferenceManager.getDefaultSharedPreferences(this.context)
                .getString("pref_theme_package_name", null));
    }

    /**
     * Takes the app icons from an icon theme package from now on: those its res/xml/appfilter
     * names (item component="ComponentInfo{pkg/cls}" drawable="name", as the icon packs of the
     * theme intents that ThemePickerDialog lists write it). The colour theme makes the icons from
     * its settings; the other built-in themes, which are no packages, leave the apps' own icons.
     * Empties the cache, so icons are made again.
     */
    public synchronized void setIconTheme(String packageName) {
        cache.clear();
        themeIcons.clear();
        themeResources = null;
        colorTheme = COLOR_THEME.equals(packageName);
        if (packageName == null) {
            return;
        }
        try {
            Resources res = packageManager.getResourcesForApplication(packageName);
            int xml = res.getIdentifier("appfilter", "xml", packageName);
            if (xml == 0) {
                return;
            }
            XmlResourceParser parser = res.getXml(xml);
            try {
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    String component = type == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "component") : null;
                    if (component != null && component.startsWith("ComponentInfo{") && component.endsWith("}")) {
                        ComponentName cn = ComponentName.unflattenFromString(component.substring(14, component.length() - 1));
                        int id = res.getIdentifier(parser.getAttributeValue(null, "drawable"), "drawable", packageName);
                        if (cn != null && id != 0) {
                            themeIcons.put(cn, id);
                        }
                    }
                }
            } finally {
                parser.close();
            }
            themeResources = res;
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            // Not installed or unreadable: the apps keep their own icons.
            themeIcons.clear();
        }
    }

    /** The icon of a launcher activity, with the user's override; null when none can be made. */
    public Drawable getIcon(ResolveInfo info) {
        if (info == null || info.activityInfo == null) {
            return null;
        }
        Bitmap bitmap = cacheLocked(componentOf(info.activityInfo), info, null).icon;
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /** The icon of an activity (a shortcut-creating one, say), or the default icon. */
    public Drawable getIcon(ActivityInfo info) {
        Drawable drawable = null;
        if (info != null) {
            try {
                drawable = info.loadIcon(packageManager);
            } catch (RuntimeException e) {
                drawable = null;
            }
        }
        return drawable != null ? drawable : getDefaultIcon();
    }

    /** The components marked as picks (recommended apps); empty until some are marked. */
    public Collection<ComponentName> getPickStore() {
        return pickStore;
    }

    /** The icon of apps whose own icon cannot be loaded. */
    public Drawable getDefaultIcon() {
        return new BitmapDrawable(context.getResources(), getDefaultIconBitmap());
    }

    public synchronized Bitmap getDefaultIconBitmap() {
        if (defaultIcon == null) {
            defaultIcon = createIconBitmap(packageManager.getDefaultActivityIcon());
        }
        return defaultIcon;
    }

    /**
     * Puts the user's new icon and title for a component into the cache. A null bitmap keeps
     * the cached icon, a null title the cached title.
     */
    public synchronized void updateIcon(ComponentName component, Bitmap icon, String title) {
        if (component == null) {
            return;
        }
        CacheEntry entry = cache.get(component);
        if (entry == null) {
            entry = cacheLocked(component, resolve(component), null);
            cache.put(component, entry);
        }
        if (icon != null) {
            entry.icon = createIconBitmap(new BitmapDrawable(context.getResources(), icon));
        }
        if (title != null) {
            entry.title = title;
        }
    }

    /** Drops what is cached for a package's components, so they are loaded again. */
    public synchronized void removePackage(String packageName) {
        Iterator<ComponentName> it = cache.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().getPackageName().equals(packageName)) {
                it.remove();
            }
        }
    }

    /**
     * Fills the app's title and iconBitmap from the cache, loading them from the ResolveInfo on
     * a miss. labelCache, when given, keeps labels across calls.
     */
    public synchronized void getTitleAndIcon(AppInfo application, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        CacheEntry entry = cacheLocked(application.componentName, info, labelCache);
        application.title = entry.title;
        application.iconBitmap = entry.icon;
    }

    /** The icon bitmap of a component, resolving it through the PackageManager on a miss. */
    public synchronized Bitmap getIconBitmap(ComponentName component) {
        return cacheLocked(component, resolve(component), null).icon;
    }

    /** The label of a component, resolving it through the PackageManager on a miss. */
    public synchronized CharSequence getTitle(ComponentName component) {
        return cacheLocked(component, resolve(component), null).title;
    }

    private ResolveInfo resolve(ComponentName component) {
        synchronized (this) {
            if (cache.containsKey(component)) {
                return null;
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(component);
        try {
            return packageManager.resolveActivity(intent, 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized CacheEntry cacheLocked(ComponentName component, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        CacheEntry entry = cache.get(component);
        if (entry != null) {
            return entry;
        }
        entry = new CacheEntry();
        if (info != null && info.activityInfo != null) {
            Object key = component;
            if (labelCache != null && labelCache.containsKey(key)) {
                entry.title = labelCache.get(key);
            } else {
                entry.title = info.loadLabel(packageManager);
                if (labelCache != null && entry.title != null) {
                    labelCache.put(key, entry.title);
                }
            }
            Drawable drawable = null;
            try {
                drawable = info.activityInfo.loadIcon(packageManager);
            } catch (RuntimeException e) {
                drawable = null;
            }
            entry.icon = drawable == null ? null : colorTheme ? createColorThemeIcon(drawable) : createIconBitmap(drawable);
        }
        if (entry.title == null && component != null) {
            entry.title = component.getShortClassName();
        }
        Integer themed = themeIcons.get(component);
        if (themed != null) {
            try {
                entry.icon = createIconBitmap(themeResources.getDrawable(themed, null));
            } catch (Resources.NotFoundException e) {
                // The app's own icon stays.
            }
        }
        if (entry.icon == null) {
            entry.icon = getDefaultIconBitmap();
        }
        applyOverride(component, entry);
        // Components that cannot be resolved are not kept, so an app installed later is found.
        if (info != null) {
            cache.put(component, entry);
        }
        return entry;
    }

    /** Applies the title and icon that the user set for the component in the icon editor. */
    private void applyOverride(ComponentName component, CacheEntry entry) {
        if (component == null) {
            return;
        }
        try {
            ChangedIconStore store = ChangedIconStore.getInstance(context);
            // The icon editor stores the edited title under the "icon path" key, and it writes
            // that key before it saves an icon file.
            String title = store.getIconPath(component.getPackageName(), component.getClassName());
            if (title == null) {
                return;
            }
            if (title.length() > 0) {
                entry.title = title;
            }
            Bitmap icon = ChangedIconStore.loadIconBitmap(component.getPackageName(), component.getClassName());
            if (icon != null) {
                entry.icon = createIconBitmap(new BitmapDrawable(context.getResources(), icon));
            }
        } catch (RuntimeException e) {
            // An unreadable override leaves the app's own title and icon.
        }
    }

    synchronized boolean isColorTheme() {
        return colorTheme;
    }

    /**
     * The colour theme's icon (ColorThemeConfigActivity's settings): the app's icon at
     * pref_color_app_icon_scale on the chosen colour (a random one of its palette when
     * pref_color_theme_color_random is set), which fills the below layer's shape or, with none,
     * the whole icon; the mask layer cuts it out, the upon layer goes on top and the chosen filter
     * ("0" is none) is applied last.
     */
    private Bitmap createColorThemeIcon(Drawable drawable) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int[] palette = ColorThemeConfigActivity.colorPalette;
        int color = prefs.getBoolean("pref_color_theme_color_random", false)
                ? palette[random.nextInt(palette.length)] : prefs.getInt("pref_color_theme_color", Color.WHITE);
        int size = Math.max(1, iconSize);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        if (!drawLayer(canvas, prefs, "below", paint)) {
            canvas.drawColor(color);
        }
        int inset = (int) (size * (1 - prefs.getFloat("pref_color_app_icon_scale", 0.85f)) / 2);
        canvas.drawBitmap(createIconBitmap(drawable), null, new Rect(inset, inset, size - inset, size - inset),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        drawLayer(canvas, prefs, "mask", paint);
        drawLayer(canvas, prefs, "upon", new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);
        BaseFilter filter;
        switch (prefs.getString("pref_color_theme_filter", "0")) {
            case "1":
                filter = new TintFilter();
                break;
            case "2":
                filter = new OverlayFilter();
                break;
            case "3":
                filter = new LayeredFilterOne();
                break;
            default:
                return bitmap;
        }
        return filter.apply(bitmap);
    }

    /**
     * Draws the colour theme's layer (below, mask or upon) that its setting names, the drawable
     * color_theme_<layer>_<value>, over the whole canvas; false for "none".
     */
    private boolean drawLayer(Canvas canvas, SharedPreferences prefs, String layer, Paint paint) {
        Resources res = context.getResources();
        int id = res.getIdentifier("color_theme_" + layer + "_" + prefs.getString("pref_color_theme_" + layer, "none"),
                "drawable", context.getPackageName());
        Bitmap bitmap = id != 0 ? BitmapFactory.decodeResource(res, id) : null;
        if (bitmap == null) {
            return false;
        }
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        return true;
    }

    private static ComponentName componentOf(ActivityInfo info) {
        return new ComponentName(info.packageName, info.name);
    }

    /**
     * Draws the drawable, centred and scaled to fit, into a square bitmap of the icon size.
     */
    Bitmap createIconBitmap(Drawable drawable) {
        int size = Math.max(1, iconSize);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int w = size;
        int h = size;
        if (width > 0 && height > 0) {
            float ratio = (float) width / height;
            if (width > height) {
                h = (int) (size / ratio);
            } else if (height > width) {
                w = (int) (size * ratio);
            }
        }
        int left = (size - w) / 2;
        int top = (size - h) / 2;
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        canvas.setBitmap(null);
        return bitmap;
    }
}
