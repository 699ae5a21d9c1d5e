/*
 * Returns the package names of installed applications whose flags carry FLAG_SYSTEM, in the order
 * the package manager lists them.
 */
package com.kk.kkwidget.toolbox.battery;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class PackageLister{
    public static ArrayList<String> getSystemPackageNames(PackageManager manager) {
        // Passing 0 asks for no extra metadata, since only the flags and package name are read.
        List<ApplicationInfo> packages = manager.getInstalledApplications(0);
        List<ApplicationInfo> systemPackages = new ArrayList<ApplicationInfo>();
        systemPackages.clear();
        for (ApplicationInfo packageInfo: packages) {
            // A bit test, so other flags set alongside FLAG_SYSTEM don't affect the match.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemPackages.add(packageInfo);
            }
        } 
        ArrayList<String> list = new ArrayList<String>();
        for(ApplicationInfo packageInfo: systemPackages) {
            list.add(packageInfo.packageName);
        }
        return list;
    }
}
