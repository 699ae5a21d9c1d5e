/*
 * Shows one recommendation tile in the tool box as a text label with an icon above it, set up from
 * XML attributes and optionally replaced by ad data stored in launcher settings. The constructor
 * decides whether the tile is hidden from three checks: whether the target app is installed,
 * whether a premium-key package is present, and whether the tile's region attribute matches the
 * device region. onFinishInflate then either hides the tile or draws its icon. loadAdData parses a
 * ";;"-separated record into the uri, target, title, label and icon, and it also runs from an
 * update broadcast received while the view is attached. Clicks run a shared delayed runnable that
 * launches the app, opens a web target or opens the uri.
 */
package com.kk.kkwidget.toolbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.ListItemStyleables;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.ImageUtils;
import com.pelvozo.launcher.util.StorageUtils;
import com.kk.ad.AdAppRecommendActivity;
import com.kk.ad.BatMobiAdService;
import com.kk.ad.DeviceUtils;

import java.util.HashMap;

public class RecommendAppView extends TextView {

    private Drawable icon;
    /**
     * Holds a package name or uri; it also keys the settings lookup and the matching of update
     * broadcasts.
     */
    private String adUri;
    private String adTitle;
    private String adTarget;

    private String region;

    private Runnable clickRunnable;

    public RecommendAppView(final Context context) {
        this(context, null);
    }

    public RecommendAppView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set in the constructor and loadAdData; only onFinishInflate turns it into visibility.
     */
    private boolean hidden;

    public RecommendAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                ListItemStyleables.ItemViewAttrs.recommendAppView, defStyle, 0);
        // The attribute indices follow ListItemStyleables.ItemViewAttrs.recommendAppView: 0 is the
        // uri, 1 the icon, 2 the region and 3 the target.
        adUri = a.getString(0);// adUri
        if (adUri != null) {
            hidden = AppUtils.isAppInstalled(getContext(), adUri);
        }
        icon = a.getDrawable(1);
        if (a.hasValue(3)) {
            adTarget = a.getString(3);
        }
        String adInfo = null;
        // Only these five uri keys pull stored ad info. Any other uri leaves adInfo null, so the
        // region check below is skipped and the tile stays visible unless its app is installed.
        if ("kk_ad_dianxin".equals(adUri)) {
            adInfo = SettingsHelper.LauncherSettings.getRecommendAdInfo(getContext(), 0);
        } else if ("kk_ad_yahoo".equals(adUri)) {
            adInfo = SettingsHelper.LauncherSettings.getRecommendAdInfo(getContext(), 1);
        } else if ("kk_ad_snapdeal".equals(adUri)) {
            adInfo = SettingsHelper.LauncherSettings.getRecommendAdInfo(getContext(), 2);
        } else if ("kk_ad_india_first".equals(adUri)) {
            adInfo = SettingsHelper.LauncherSettings.getIndiaAdInfo(getContext(), 0);
        } else if ("kk_ad_india_second".equals(adUri)) {
            adInfo = SettingsHelper.LauncherSettings.getIndiaAdInfo(getContext(), 1);
        }
        if (a.hasValue(2)) {
            region = a.getString(2);
        }
        a.recycle();

        if (region != null && !hidden && adInfo != null) {
            // An installed premium-key package hides the tile.
            if (AppUtils.isPackageActionAvailable(getContext(),
                    "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY")) {
                hidden = true;
            }
            loadAdData(adInfo);
            String defaultRegion = DeviceUtils.getRegion(context);
            // The tile is shown only in three cases: region "us" on a "us" device, region "in" on
            // an "in" device, or region "other" on a device in neither region. For example, region
            // "in" on a "us" device is hidden.
            if (!(region.equals("us") && defaultRegion.equals(region))
                    && !(region.equals("in") && defaultRegion.equals(region))
                    && !(region.equals("other") && (!defaultRegion.equals("us")
                    && !defaultRegion.equals("in")))) {
                hidden = true;
            }
        }
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The runnable is built once and reused, and it reads the fields when it runs, so
                // data loaded later by loadAdData is used by the next click. Reusing the same
                // instance also lets removeCallbacks cancel a pending click before reposting, so
                // rapid taps within CLICK_DELAY act once.
                if (clickRunnable == null) clickRunnable = new Runnable() {

                    public void run() {
                        // With a target, the installed package named by adUri is launched first.
                        // If it has no launch intent, or starting it throws, both the pick-url
                        // opener and the plain url opener run with the target and title.
                        if (adTarget != null) {

                            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(adUri);
                            if (intent != null) {

                                try {
                                    getContext().startActivity(intent);
                                    return;
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }

                            String countryCode = DeviceUtils.getCountryCode(context);
                            AdAppRecommendActivity.openPickUrl((Activity) context, countryCode, adTarget, adTitle,
                                    1);
                            AdAppRecommendActivity.openUrl(context, adTarget, adTitle);
                        } else if (adUri != null) {
                            // Only this one store developer uri logs an analytics event before it
                            // is opened.
                            if (TextUtils.equals(adUri,
                                    "play.google.com/store/apps/developer?id=ExampleStudio")) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("type", getResources().getString(
                                        R.string.app_kk_locker_name));
                                com.umeng.analytics.MobclickAgent.onEvent(context, "clickToolBoxItem", map);
                            }
                            AppUtils.openUri(getContext(), adUri);
                        }
                    }
                };
                Runnable r = clickRunnable;
                ((Activity) context).getWindow().getDecorView()
                        .getHandler().removeCallbacks(r);
                ((Activity) context).getWindow().getDecorView()
                        .getHandler().postDelayed(r, Launcher.CLICK_DELAY);
            }
        });

    }

    /**
     * Expects exactly six fields after splitting. String.split drops trailing empty strings, so a
     * record whose sixth field is empty yields five and is ignored. Nothing changes unless the
     * cached icon file for the uri exists.
     */
    private void loadAdData(String info) {
        // 格式: uri;;target;;?;;title;;text;;?
        String[] data = info.split(";;");
        if (data.length == 6) {
            String iconPath = BatMobiAdService.getIconPath(data[0]);
            if (StorageUtils.fileExists(iconPath)) {
                Bitmap bmp = ImageUtils.loadBitmap(iconPath);
                icon = new BitmapDrawable(bmp);

                adUri = data[0];
                adTarget = data[1];
                adTitle = data[3];
                setText(data[4]);
                updateIcon();
                // The installed check is redone for the new uri, but visibility follows it only
                // when this runs before onFinishInflate.
                if (adUri != null) {
                    hidden = AppUtils.isAppInstalled(getContext(), adUri);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (hidden) {
            setVisibility(View.GONE);
        } else {
            updateIcon();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is wrapped so that any exception is swallowed and the view still attaches.
        try {
            AppUtils.registerReceiver(getContext(), updateReceiver, new IntentFilter("recommend_ad_updata_action"));
        } catch (Exception e) {
            // do nothing
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException; the
        // catch absorbs it so the detach completes.
        try {
            getContext().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            // do nothing
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only BitmapDrawable icons are drawn; other drawable types leave the current compound
     * drawables as they are. The bitmap passes through BitmapUtils.createIconDrawable, gets bounds
     * of a square kk_tool_box_more_icon_size on a side, and is placed above the text.
     */
    private void updateIcon() {
        if (icon != null) {
            if (icon instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                Drawable d = BitmapUtils.createIconDrawable(getContext(), bitmap,
                        1);
                d.setBounds(
                        0,
                        0,
                        getContext().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.kk_tool_box_more_icon_size),
                        getContext().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.kk_tool_box_more_icon_size));
                setCompoundDrawables(null, d, null, null);
            }
        }
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("recommend_ad_updata_action".equals(intent.getAction())
                    && intent.getExtras() != null) {
                String uri = intent.getExtras().getString("extra_ad_uri");
                // Only broadcasts that name the tile's current adUri apply. Once a load replaces
                // adUri, later updates must carry the new uri.
                if (uri != null && uri.equals(adUri)) {
                    String message = "同步更新Toolbox的广告" + uri;
                    String info = intent.getExtras().getString("extra_ad_info");
                    if (info != null) {
                        loadAdData(info);
                    }
                }
            }
        }
    };
}
