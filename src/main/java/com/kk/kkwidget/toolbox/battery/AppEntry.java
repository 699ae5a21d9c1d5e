/*
 * Wraps one launchable activity, taken from a ResolveInfo, as an entry in a checkable app list,
 * with a map of named flags and a label and icon that load lazily. loadLabel and getIcon each
 * check whether the app's APK file still exists, and they share the sourceAvailable flag.
 * loadLabel sets that flag to true when the file is present, and getIcon returns its cached icon
 * unchanged only while the flag is true. isEnabled asks the package manager for the component's
 * current state on every call.
 */
package com.kk.kkwidget.toolbox.battery;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class AppEntry{
    /**
     * Holds named boolean flags. A repeated key overwrites the earlier value, and getOptions
     * returns this same map, so changes a caller makes to it show up here.
     */
    private Map<String, Boolean> options;

    private final File apkFile;
    
    private ResolveInfo resolveInfo;
    
    private final ApplicationInfo appInfo;
    
    private PackageManager packageManager;
    
    private String label;
    
    private Drawable icon;
    
    private boolean checked,sourceAvailable;
    
    private final StartupFragment.AppListHost host;

    
    public AppEntry(StartupFragment.AppListHost host, ResolveInfo resolveInfo, PackageManager packageManager){
        this.packageManager = packageManager;
        this.host = host;
        this.resolveInfo = resolveInfo;
        appInfo = resolveInfo.activityInfo.applicationInfo;
        apkFile = new File(appInfo.sourceDir);
        options=new HashMap<String,Boolean>();
    }
    
    public final void setOption(String key, boolean value){
        options.put(key, value);  
    }
    
    public final Map<String, Boolean> getOptions() {
        return this.options; 
    }


    public final ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public final String getLabel() {
        return label;
    }

    public final String getPackageName() {
        return appInfo.packageName;
    }
    
    public final String getClassName(){
        return resolveInfo.activityInfo.name;
    }

    /**
     * When the APK is gone, returns the system default app icon instead. The cached icon is reused
     * only while sourceAvailable is true; otherwise the file is checked again and the icon
     * reloaded. The first load leaves the flag false, so unless loadLabel has already set it, the
     * second call loads the icon once more and sets the flag.
     */
    public final Drawable getIcon() {
        if (icon == null) {
            if (apkFile.exists()) {
                icon = appInfo.loadIcon(host.packageManager);
                return icon;
            } else {
                sourceAvailable = false;
            }
        } else if (sourceAvailable) {
            return icon;
        } else if (apkFile.exists()) {
            sourceAvailable = true;
            icon = appInfo.loadIcon(host.packageManager);
            return icon;
        }
        return host.getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    public String toString() {
        return label;
    }

    public final boolean isEnabled(){
        boolean enabled = true;
        // Built from the activity's own package and class name, so it reports on this one activity
        // rather than the whole application.
        ComponentName componentName =new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        try {
            // An explicit enabled or disabled setting overrides the manifest. With the default
            // state, the manifest's enabled value decides. Any other state, or an exception,
            // leaves the result true.
            int state = packageManager.getComponentEnabledSetting(componentName);
            if(PackageManager.COMPONENT_ENABLED_STATE_DISABLED == state){
                enabled = false;
            }else if(PackageManager.COMPONENT_ENABLED_STATE_ENABLED == state){
                enabled = true;
            }else if(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == state){
                enabled=resolveInfo.activityInfo.enabled;
            }
        } catch (Exception ex) {
            System.out.print(ex);
        }
        return enabled;
    }  
    
    final void loadLabel(Context context) {
        // Reloads while no label is cached or the APK was last seen missing, so an app that is
        // reinstalled gets its real label on a later call.
        if (this.label == null || !this.sourceAvailable) {
            if (!this.apkFile.exists()) {
                this.sourceAvailable = false;
                // While the APK is missing, the package name stands in for the label.
                this.label = this.appInfo.packageName;
                return;
            }
            this.sourceAvailable = true;
            CharSequence label = this.appInfo.loadLabel(context.getPackageManager());
            if (label != null) {
                this.label = label.toString();
                return;
            }
            this.label = this.appInfo.packageName;
        }
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }
}
