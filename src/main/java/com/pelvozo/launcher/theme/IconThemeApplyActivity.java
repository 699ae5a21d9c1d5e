/*
 * Asks the user to confirm applying a theme package and, on confirmation, records it as the
 * launcher theme. onCreate reads the package, display name and style from the starting intent and
 * shows a confirm dialog at once. Cancel just finishes, while Confirm runs applyTheme, returns
 * RESULT_OK and finishes. applyTheme posts its work to the main thread: it saves the name and
 * package, broadcasts them, and sets a wallpaper when the theme package names one. When the
 * activity is destroyed it ends its own process.
 */
package com.pelvozo.launcher.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.pelvozo.launcher.LauncherApplication;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class IconThemeApplyActivity extends Activity {
    
    private String packageName;
    private String themeName;
    private String themeStyle;
    AlertDialog.Builder dialogBuilder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("com.pelvozo.launcher.theme.EXTRA_PKG");
            // This must follow the packageName assignment, because getThemeName falls back to that
            // field to look up the label.
            themeName = getThemeName(intent);
            themeStyle = intent.getStringExtra("com.pelvozo.launcher.theme.EXTRA_STYLE");
        }
        
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.icon_theme_apply_dialog_title);
        dialogBuilder.setMessage(getString(R.string.icon_theme_apply_dialog_msg, themeName));
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                applyTheme();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialogBuilder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Resolves the display name in order: EXTRA_NAME, then the installed application's label, then
     * an empty string. A package that is not installed is logged and falls through to the empty
     * string.
     */
    private String getThemeName(Intent intent) {
        String name = intent.getStringExtra("com.pelvozo.launcher.theme.EXTRA_NAME");
        if (name == null && packageName != null) {
            PackageManager pm = getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                name = pm.getApplicationLabel(ai).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (name == null) {
            name = "";
        }
        return name;
    }
    
    /**
     * Does nothing without a package. Otherwise the work runs later on this thread's looper, after
     * the dialog click handler has returned.
     */
    protected final void applyTheme() {
        if (packageName != null) {
            // Apply package changes
            Handler handler = new Handler();
            handler.post(new Runnable() {
                
                @Override
                public final void run() {
                    LauncherSettings.setThemeName(IconThemeApplyActivity.this, themeName);
                    LauncherSettings.setThemePackageName(IconThemeApplyActivity.this, packageName);
                    // The launcher, in its own process, takes the theme and shows its icons.
                    sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_APPLY_THEME")
                            .putExtra("EXTRA_THEME_PKG", packageName).putExtra("EXTRA_THEME_NAME", themeName));
                    // set default wallpaper from theme if exist
                    try {
                        Context themeContext = 
                                createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                        Resources themeRes = themeContext.getResources();
                        String wallpaperId = "theme_wallpaper";    // The ID of the string holding the wallpaper name
                        // getIdentifier returns 0 when no such resource exists, hence both > 0
                        // checks. For example, a theme_wallpaper string "bg" leads to a lookup of
                        // drawable "bg".
                        int resId = themeRes.getIdentifier(wallpaperId, "string", packageName);
                        if (resId > 0) {
                            wallpaperId = themeRes.getString(resId);
                            resId = themeRes.getIdentifier(wallpaperId, "drawable", packageName); // drawable wallpaper
                            if (resId > 0) {
                                // set wallpaper if the value is provided and is valid
                            	AppUtils.setWallpaper(LauncherApplication.getAppContext(), themeRes, resId);
                            }
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        // Kills the process hosting this activity as it is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }
}
