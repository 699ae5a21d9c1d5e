package com.pelvozo.launcher.importer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvozo.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is somewhat like a factory, it knows how to get the launcher info.
 */
public abstract class LauncherInfo {
	
	/**
	 * Authority of the source launcher's settings provider; importLayout queries its favorites and
	 * workspaceScreens tables.
	 */
	public abstract String getSettingsAuthority();
	
	public abstract String getPackageName();
	
	public abstract String getLabel();
	
	/**
	 * Returns one entry per HOME activity whose package is listed here. Unknown packages are
	 * skipped, and a package with several HOME activities yields several entries.
	 */
	public static List<LauncherInfo> listInstalled(Context context) {
		List<LauncherInfo> launchers = new ArrayList<LauncherInfo>();
		
	    Intent textIntent = new Intent(Intent.ACTION_MAIN);
	    textIntent.addCategory(Intent.CATEGORY_HOME);
	    PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(textIntent, 0);
		for (ResolveInfo info : list) {
			String pkg = info.activityInfo.packageName;
			if (TextUtils.equals(pkg, "com.android.launcher")) {
				launchers.add(new NativeLauncherInfo());
			} else if (TextUtils.equals(pkg, "com.teslacoilsw.launcher")) {
				launchers.add(new NovaLauncherInfo());
			} else if (TextUtils.equals(pkg, "com.anddoes.launcher")) {
				launchers.add(new ApexLauncherInfo());
			} else if (TextUtils.equals(pkg, "org.adw.launcher")) {
				launchers.add(new AdwLauncherInfo());
			} else if (TextUtils.equals(pkg, "com.sec.android.app.launcher")) {
				launchers.add(new SecLauncherInfo());
			}
		}
		
		return launchers;
	}
	
	/**
	 * Falls back to the bundled icon when the package icon cannot be loaded.
	 */
	public final Drawable getIcon(Context context) {
		Drawable drawable = null;
		
		PackageManager packageManager = context.getPackageManager();
		try {
			drawable = packageManager.getApplicationIcon(getPackageName());
		} catch (Exception e) { }
		
		if (drawable == null) {
			drawable = context.getResources().getDrawable(R.mipmap.ic_launcher_application);
		}
		return drawable;
	}
	
	/**
	 * Returns false only when querying or reading favorites throws. A failed screens query still
	 * lets the import continue.
	 */
	public final boolean importLayout(Context context, LauncherInfo info) {
		boolean success = false;
			
		ContentResolver resolver = context.getContentResolver();
		LayoutImporter importor = new LayoutImporter();
		try {
			Cursor cursor = resolver.query(Uri.parse("content://"+getSettingsAuthority()+"/favorites?notify=true"), null, null, null, null);
			importor.readFavorites(context, cursor, info);
		} catch (Exception e) {
	    	return false;
		}
		
		try {
			Cursor cursor = resolver.query(Uri.parse("content://"+getSettingsAuthority()+"/workspaceScreens?notify=true"), null, null, null, null);
			importor.readScreens(cursor);
		} catch (Exception e) {
			// Without a readable screens table, ranks are rebuilt from the desktop items' screen
			// numbers.
			importor.buildScreenRanks();
		}

		importor.save(context, resolver);
		success = true;
		
		return success;
	}
}
