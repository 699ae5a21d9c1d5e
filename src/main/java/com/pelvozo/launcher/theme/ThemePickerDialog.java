/*
 * Builds and shows a list dialog of theme choices and hands the chosen item to a caller's
 * listener. In its default mode the list holds a single theme-store entry whose package field is
 * "more". After showThemeApps it instead lists installed activities that answer five theme intents
 * or categories, mostly one entry per package. An ArrayAdapter renders the icon and label of each
 * item, and a click on the dialog's list dismisses it and calls the listener. Package queries and
 * row inflation use the application context, while the dialog itself is built on the caller's
 * context.
 */
package com.pelvozo.launcher.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.LauncherApplication;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThemePickerDialog {
    
    public static int resultFlags = 196609;
    private final int itemLimit = Integer.MAX_VALUE;
    // 0 = theme store entry only
    // 1 = all installed theme packages
    private int mode = 0;
    private Context context;
    private LayoutInflater inflater;
    
    
    public ThemePickerDialog(){
    }
    
    /**
     * Switches later show calls to the installed-packages list. Nothing in this class sets the
     * mode back to 0.
     */
    public final void showThemeApps() {
        mode =  1;
    }
    
    /**
     * Offers the Play Store page of the key package, and Cancel just closes.
     */
    protected final void showPremiumDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HoloLightAlertDialog);
        builder.setTitle(R.string.kk_launcher_prime)
                .setMessage(context.getString(R.string.premium_dialog_msg))
                .setPositiveButton(R.string.premium_dialog_playstore, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                AppUtils.gotoPlayStore(context, "com.pelvozo.launcher.prokey");
            }
        })
                .setNegativeButton(R.string.cancel, null);
        builder.show();
    }
    
    /**
     * ctx is used for the dialog builder and the prime-key check. The list content comes from the
     * application context.
     */
    public final void show(final Context ctx, final ThemeSelectionListener listener) {
        context = LauncherApplication.getAppContext();
        // The inflater is kept in a field because ThemeItemAdapter.getView uses it, so show must
        // run before any row is drawn.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        PackageManager pm = context.getPackageManager();
        // Capacity 5 is only a starting size, and the list grows as results are added.
        final ArrayList<ThemeItem> items = new ArrayList<ThemeItem>(5);
        final Resources res = context.getResources();
                    
        if (mode == 0) {
                items.add(new ThemeItem(res.getDrawable(
                        R.drawable.ic_more_theme), context.getString(R.string.theme_store),
                        "more"));
        } else if (mode == 1) { // show native theme packages
                // First source: activities answering this action. Its results skip the duplicate
                // check, so two activities from one package give two entries.
                List<ResolveInfo> themes = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0);
                Iterator<ResolveInfo> it = themes.iterator();
                for(; it.hasNext(); ) {
                    ResolveInfo r = it.next();
                    items.add(new ThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName));
                }

                // Later sources skip any package already listed, so the first source to report a
                // package decides its icon and label. For example, a package answering both this
                // action and the previous one keeps the earlier entry.
                themes = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
                for (int i = 0; i < themes.size(); i++) {
                    ResolveInfo r = themes.get(i);
                    ThemeItem tItem = new ThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
                    if (!containsTheme(items, tItem)) {
                        items.add(tItem);
                    }
                }

                themes = pm.queryIntentActivities(new Intent("com.pelvozo.launcher.themes"), 0);
                for (int i = 0; i < themes.size(); i++) {
                    ResolveInfo r = themes.get(i);
                    ThemeItem tItem = new ThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
                    if (!containsTheme(items, tItem)) {
                        items.add(tItem);
                    }
                }
                
                // Icon packs are found by a category on ACTION_MAIN rather than by their own
                // action.
                Intent iconsIntent = new Intent(Intent.ACTION_MAIN);
                iconsIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
                
                themes = pm.queryIntentActivities(iconsIntent, 0);
                for (int i = 0; i < themes.size(); i++) {
                    ResolveInfo r = themes.get(i);
                    ThemeItem tItem = new ThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
                    if (!containsTheme(items, tItem)) {
                        items.add(tItem);
                    }
                }
                
                iconsIntent = new Intent(Intent.ACTION_MAIN);
                iconsIntent.addCategory("com.anddoes.launcher.THEME");
                themes = pm.queryIntentActivities(iconsIntent, 0);
                for (int i = 0; i < themes.size(); i++) {
                    ResolveInfo r = themes.get(i);
                    ThemeItem tItem = new ThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
                    if (!containsTheme(items, tItem)) {
                        items.add(tItem);
                    }
                }
        }
         
        // The adapter wraps the same items list the click handler indexes, so positions match.
        ThemeItemAdapter adapter = new ThemeItemAdapter(context, items);
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx,
                R.style.HoloLightAlertDialog);
        builder.setTitle(R.string.pref_icon_theme_title);

        // No click listener is passed here. Clicks are handled by the listener set on the dialog's
        // ListView below.
        builder.setAdapter(adapter, null);
        
        final AlertDialog dialog = builder.create();
        // create() already builds the list, so the listener can be attached before show. The null
        // check covers a dialog with no list.
        final ListView list = dialog.getListView();
        if (list != null) {
            list.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public final void onItemClick(final AdapterView<?> l,
                        final View v, final int position, final long id) {
                    // premium-only positions require the prime key
                    if (position > Integer.MAX_VALUE - 1) {
                        if (AppUtils.hasPrimeKey(ctx, "com.pelvozo.launcher.prokey",
                                "com.pelvozo.launcher.PREMIUN_KEY")) {
                            dialog.dismiss();
                            listener.onSelected(items.get(position));
                        } else {
                            showPremiumDialog(ctx);
                        }
                        
                    } else {
                        // Dismisses the dialog first, then passes the ThemeItem at the clicked
                        // position to the listener.
                        dialog.dismiss();
                        listener.onSelected(items.get(position));
                    }
                }
            });
        }
        
        dialog.show();
    }
    
    /**
     * Linear scan by package name. TextUtils.equals compares by content and accepts nulls.
     */
    private static boolean containsTheme (final ArrayList<ThemeItem> themes, final ThemeItem theme) {
        for (final ThemeItem t: themes) {
            if (TextUtils.equals(t.getPackageName(), theme.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Receives the chosen ThemeItem typed as Object, so the caller has to cast it.
     */
    public interface ThemeSelectionListener {
        public void onSelected(Object themeItem);
    }
    
    /**
     * An inner, non-static class, so each item is tied to the ThemePickerDialog instance that
     * created it.
     */
    public final class ThemeItem {
        
        private Drawable icon;
        private String label;
        private String packageName;
        
        public ThemeItem(final Drawable icon, final String label, final String pkg) {
            this.icon = icon;
            this.label = label;
            packageName = pkg;
        }
        
        public final Drawable getIcon() {
            return this.icon;
        }

        /**
         * Drops the icon so later binds show an empty image. The adapter calls this when the
         * icon's bitmap has been recycled.
         */
        public final void clearIcon() {
            this.icon = null;
        }

        public final String getLabel() {
            return this.label;
        }
        
        public final String getPackageName() {
            return this.packageName;
        }
    }
    
    /**
     * Binds ThemeItems to icon_text_item rows and reuses convertView when one is given.
     */
    private final class ThemeItemAdapter extends ArrayAdapter<ThemeItem> {
        
        private int itemLayout = R.layout.icon_text_item;

        public ThemeItemAdapter(final Context ctx, final List<ThemeItem> objects) {
            super(ctx, R.layout.icon_text_item, objects);
        }
        
        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = null;
            
            view = (convertView != null? convertView : 
                inflater.inflate(itemLayout, null, false));
            ThemeItem item = getItem(position);
            
            ((TextView)view.findViewById(R.id.text)).setText(item.getLabel());
            ImageView iv = (ImageView)view.findViewById(R.id.icon);
            // The image is cleared first so a reused row never keeps the previous item's icon when
            // none is set below.
            iv.setImageDrawable(null);
            try{
                // A recycled bitmap cannot be drawn, so such an icon stays empty and is removed
                // from the item, while any other drawable, including null, is set as is.
                // Exceptions while binding are swallowed, and the row is still returned with its
                // text.
                if (!(item.getIcon() instanceof BitmapDrawable)
                        || !((BitmapDrawable)item.getIcon()).getBitmap().isRecycled()) {
                    iv.setImageDrawable(item.getIcon());
                } else {
                    item.clearIcon();
                }
            } catch (Exception e) {
            }
            
            return view;
        }
    }
}
