/*
 * Shows four rotating app-recommendation icons and a more button that opens the store on its APPS
 * tab. The pick list comes from saved picks in "manual" mode, or otherwise from the BatMobiLib ad
 * library, whose AdListener callbacks fill appPicks with offers followed by the config fallback
 * picks. Every load path removes picks whose package already has a launcher activity. refreshPicks
 * binds four consecutive picks from a random start, each through an ImageLoadTask that loads the
 * icon in the background and then attaches the click action. One Handler runs rotateTask and
 * refreshTask, gated by idleTicks and currentIndex, while screen on/off, window focus,
 * attach/detach and an update broadcast start, stop or force redraws.
 */
package com.kk.kkwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.pelvozo.launcher.theme.store.KKStoreTabHostActivity;
import com.pelvozo.launcher.theme.store.config.AppPicksConfigService;
import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.util.StorageUtils;
import com.pelvozo.launcher.widget.PicksDrawable;
import com.pelvozo.launcher.widget.RecyclingImageView;
import com.kk.ad.AdAppRecommendActivity;
import com.kk.ad.AdAppRecommendActivity.PickItem;
import com.kk.ad.AdPreferences;
import com.kk.stats.AdInstallStats;
import com.kk.stats.StatsReporter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.batmobi.sdknative.AdListener;
import net.batmobi.sdknative.BatMobiLib;
import net.batmobi.sdknative.Offer;

import org.json.JSONException;

public final class PicksWidget extends WidgetFrameLayout  {

    /**
     * Static, so it is shared by every PicksWidget instance; the constructor and each load path
     * replace or refill it, and refreshPicks reads it by 1-based position.
     */
    private static ArrayList<PickItem> appPicks;
    /**
     * Config picks loaded once in the constructor; they are appended after the ad offers on
     * success and used alone when ad loading fails or cannot be parsed.
     */
    private ArrayList<PickItem> fallbackPicks = new ArrayList<PickItem>();
    private RecyclingImageView firstImage;
    private RecyclingImageView secondImage;
    private RecyclingImageView thirdImage;
    private RecyclingImageView fourthImage;
    private ImageView moreButton;
    private Animation picksAnimation;
    private AdListener adListener;

    /**
     * Shared touch listener that darkens a view while it is pressed and restores it on release or
     * cancel.
     */
    public static final OnTouchListener pressFilter = new OnTouchListener() {

        // ColorMatrix in 4x5 row order: red, green and blue keep their value plus an offset of -50
        // and alpha is unchanged, so the pressed view looks darker.
        private final float[] pressedMatrix = new float[] {
                1.0F, 0.0F, 0.0F, 0.0F, -50.0f, 0.0F,
                1.0F, 0.0F, 0.0F, -50.0f, 0.0F, 0.0F, 1.0F,
                0.0F, -50.0f, 0.0F, 0.0F, 0.0F, 1.0F,
                0.0F
        };

        // Identity ColorMatrix: every channel passes through unchanged, undoing the pressed tint.
        private final float[] normalMatrix = new float[] {
                1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F
        };

        @Override
        public final boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下时为按钮添加蒙版
                if (v instanceof ImageView) {
                    ((ImageView) v)
                            .setColorFilter(new ColorMatrixColorFilter(
                                    pressedMatrix));
                } else {
                    // For views other than ImageView the tint goes on the background drawable,
                    // which is then set back on the view.
                    v.getBackground().setColorFilter(
                            new ColorMatrixColorFilter(pressedMatrix));
                    v.setBackgroundDrawable(v.getBackground());
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {// 抬起则取消蒙版
                if (v instanceof ImageView) {
                    ((ImageView) v)
                            .setColorFilter(new ColorMatrixColorFilter(
                                    normalMatrix));
                } else {
                    v.getBackground().setColorFilter(
                            new ColorMatrixColorFilter(normalMatrix));
                    v.setBackgroundDrawable(v.getBackground());
                }

            }

            // Returns false so the event is not consumed and the click listener that ImageLoadTask
            // attaches still fires.
            return false;
        }
    };

    /**
     * One receiver handles screen off, screen on and the pick-update broadcast; it is registered
     * in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                if(handler != null && rotateTask != null){
                    // Cancels any pending rotation while the screen is off.
                    handler.removeCallbacks(rotateTask);
                }
            }
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                if(handler != null && rotateTask != null){
                    // Counts a wake toward the idle threshold; refreshPicks redraws only when
                    // idleTicks is negative or above 20, or when nothing has been shown, so most
                    // screen-on posts return without changing the icons.
                    idleTicks++;
                    handler.post(rotateTask);
                }
            }
            if(intent.getAction().equals("com.pelvozo.launcher.ACTION_UPDATE_APP_PICKS")){
                if(handler != null && refreshTask != null){
                    if(AdPreferences.getMode(PicksWidget.this.context).equals("manual")){
                        // Manual mode replaces the shared list with all saved picks and then
                        // filters out installed apps.
                        appPicks = AdAppRecommendActivity.loadAllPicks(PicksWidget.this.context);
                        // drop picks whose app is already installed
                        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        PackageManager pm = PicksWidget.this.context
                                .getPackageManager();
                        // Same installed-app filter as every other load path: for each launchable
                        // activity, the first pick with that package is removed and the inner loop
                        // breaks, so at most one pick is dropped per launcher activity found.
                        List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);
                        for (ResolveInfo info : activities) {
                            String pkg = info.activityInfo.packageName;
                            if (pkg != null) {
                                for (int mm = 0; mm < appPicks.size(); mm++) {
                                    if (pkg.equals(appPicks.get(mm).packageName)) {
                                        appPicks.remove(mm);
                                        break;
                                    }
                                }
                            }
                        }
                    }else{
                        // Ad mode: the new list arrives through adListener, whose callbacks also
                        // reset idleTicks and post rotateTask.
                        loadAds(PicksWidget.this.context, adListener);
                    }

                    // -1 makes the next refreshPicks pass its gate and redraw immediately.
                    idleTicks = -1;
                    // refreshTask redraws once and does not reschedule itself, unlike rotateTask.
                    handler.post(refreshTask);
                }
            }
        }
    };

    int spare = 0;

    public PicksWidget(Context context) {
        super(context);
        // The listeners, the receiver and the load paths all read this field.
        this.context = context;
        ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.picks_widget,
                this);

        // Replaces the static list, discarding any picks a previous instance had loaded.
        appPicks = new ArrayList<PickItem>();

        firstImage = (RecyclingImageView) this.findViewById(R.id.img_1);
        secondImage = (RecyclingImageView) this.findViewById(R.id.img_2);
        thirdImage = (RecyclingImageView) this.findViewById(R.id.img_3);
        fourthImage = (RecyclingImageView) this.findViewById(R.id.img_4);
        moreButton = (ImageView) this.findViewById(R.id.img_down_onclick_5);

        // Press tint only; each slot's click listener is attached later, when its icon load
        // finishes.
        firstImage.setOnTouchListener(pressFilter);
        secondImage.setOnTouchListener(pressFilter);
        thirdImage.setOnTouchListener(pressFilter);
        fourthImage.setOnTouchListener(pressFilter);

        // Opens the store on its APPS tab and reports the click to three analytics channels.
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View view) {
                KKStoreTabHostActivity.start(PicksWidget.this.context, "APPS");
                LauncherSetting.logEventWithLabel("clickOutsideItem", "downbutton", PicksWidget.this.context);

                StatsReporter.getInstance(PicksWidget.this.context).logEvent(
                        "click_app_picks_widget_more");
                MobclickAgent.onEvent(PicksWidget.this.context, "click_app_picks_widget_more");
            }
        });

        adListener = new AdListener() {
            @Override
            public void onParseError(String errorMsg) {
                // Parse errors and load failures both fall back to the config picks alone; when
                // appPicks is null the whole update is skipped, including the redraw.
                if (appPicks != null) {
                    appPicks.clear();
                    appPicks.addAll(fallbackPicks);
                    // drop picks whose app is already installed
                    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PackageManager pm = PicksWidget.this.context
                            .getPackageManager();
                    List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);
                    for (ResolveInfo info : activities) {
                        String pkg = info.activityInfo.packageName;
                        if (pkg != null) {
                            for (int mm = 0; mm < appPicks.size(); mm++) {
                                if (pkg.equals(appPicks.get(mm).packageName)) {
                                    appPicks.remove(mm);
                                    break;
                                }
                            }
                        }
                    }

                    idleTicks = -1;
                    // idleTicks is -1, so rotateTask redraws now; because that redraw returns
                    // true, the next run is scheduled 20000 ms later.
                    handler.post(rotateTask);
                }
            }

            @Override
            public void onAdLoadSuccess(List<Offer> offerList) {
                // Offers fill the first positions and the config picks follow them.
                appPicks = AdPreferences.toPicks(offerList);
                appPicks.addAll(fallbackPicks);
                // drop picks whose app is already installed
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = PicksWidget.this.context
                        .getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);
                for (ResolveInfo info : activities) {
                    String pkg = info.activityInfo.packageName;
                    if (pkg != null) {
                        for (int mm = 0; mm < appPicks.size(); mm++) {
                            if (pkg.equals(appPicks.get(mm).packageName)) {
                                appPicks.remove(mm);
                                break;
                            }
                        }
                    }
                }

                idleTicks = -1;
                handler.post(rotateTask);
            }

            @Override
            public void onAdLoadFail(int errorCode) {
                if (appPicks != null) {
                    appPicks.clear();
                    appPicks.addAll(fallbackPicks);
                    // drop picks whose app is already installed
                    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PackageManager pm = PicksWidget.this.context
                            .getPackageManager();
                    List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);
                    for (ResolveInfo info : activities) {
                        String pkg = info.activityInfo.packageName;
                        if (pkg != null) {
                            for (int mm = 0; mm < appPicks.size(); mm++) {
                                if (pkg.equals(appPicks.get(mm).packageName)) {
                                    appPicks.remove(mm);
                                    break;
                                }
                            }
                        }
                    }

                    idleTicks = -1;
                    handler.post(rotateTask);
                }
            }
        };

        // A JSON error is only logged; construction continues and later fallbacks use whatever
        // fallbackPicks holds.
        try
        {
            AdAppRecommendActivity.loadConfigPicks(this.context, fallbackPicks, null);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // One animation instance shared by all four slots and started on all of them at the end of
        // each redraw.
        picksAnimation = AnimationUtils.loadAnimation(this.context,
                R.anim.picks_anim);

        // Initial load, which draws nothing itself; the first draw comes when onAttachedToWindow
        // posts rotateTask, which passes the gate while currentIndex is still -1.
        Runnable task = new Runnable() {

            @Override
            public final void run() {
                if(AdPreferences.getMode(PicksWidget.this.context).equals("manual")){
                    appPicks = AdAppRecommendActivity.loadAllPicks(PicksWidget.this.context);
                    // drop picks whose app is already installed
                    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PackageManager pm = PicksWidget.this.context
                            .getPackageManager();
                    List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);
                    for (ResolveInfo info : activities) {
                        String pkg = info.activityInfo.packageName;
                        if (pkg != null) {
                            for (int mm = 0; mm < appPicks.size(); mm++) {
                                if (pkg.equals(appPicks.get(mm).packageName)) {
                                    appPicks.remove(mm);
                                    break;
                                }
                            }
                        }
                    }
                }else{
                    loadAds(PicksWidget.this.context, adListener);
                }
            }
        };
        // Must stay after adListener and fallbackPicks are set, because the ad path hands
        // adListener to the library and its callbacks read fallbackPicks.
        task.run();
    }

    /**
     * On any exception, clears the ad cache and tries once more; if the retry also throws, the
     * error is swallowed, no AdListener callback may follow, and appPicks keeps its current
     * contents.
     */
    public void loadAds(Context context, AdListener adListener) {
        try {
            BatMobiLib.load(adListener, context);
        } catch (Exception e) {
            try {
                AdPreferences.clearCache(this.context);
                BatMobiLib.load(adListener, context);
            } catch (Exception e2) {
            }
        }
    }

    Context context;

    /**
     * Start position of the previous redraw, 1-based; a new random start equal to it is stepped
     * back so consecutive redraws start elsewhere, except when there is only one pick.
     */
    private int lastIndex = 0;
    /**
     * 1-based position of the next pick to bind; it is -1 only before the first redraw, and that
     * value forces refreshPicks to draw.
     */
    private int currentIndex = -1;
    /**
     * Bound to the looper of the thread that constructs the widget; every post and removeCallbacks
     * here goes through this one handler, so both tasks run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        // Gaining focus adds one idle tick and posts rotateTask; losing focus cancels any pending
        // rotation.
        if(hasWindowFocus){
            if (handler != null) {
                if (rotateTask != null) {
                    idleTicks++;
                    handler.post(rotateTask);
                }
            }
        }else{
            if (handler != null) {
                if (rotateTask != null) {
                    handler.removeCallbacks(rotateTask);
                }
            }
        }
    };

    @Override
    protected final void onAttachedToWindow() {
        // First draw: currentIndex is -1 on a new widget and idleTicks is -1 after a detach, so
        // this post redraws in both cases.
        if (handler != null) {
            if (rotateTask != null) {
                handler.post(rotateTask);
            }
        }

        // Screen on and off drive rotation, and the custom update action forces a reload; all
        // three go to screenReceiver.
        IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.context.registerReceiver(screenReceiver, onFilter);
        this.context.registerReceiver(screenReceiver, offFilter);
        
        IntentFilter updateFilter = new IntentFilter("com.pelvozo.launcher.ACTION_UPDATE_APP_PICKS");
        this.context.registerReceiver(screenReceiver, updateFilter);

        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        if (handler != null) {
            if (rotateTask != null) {
                handler.removeCallbacks(rotateTask);
            }
            if (refreshTask != null) {
                handler.removeCallbacks(refreshTask);
            }
        }
        // unregisterReceiver drops the receiver from every filter it was registered with in
        // onAttachedToWindow.
        this.context.unregisterReceiver(screenReceiver);
        // Reset so the next attach redraws straight away.
        idleTicks = -1;

        super.onDetachedFromWindow();
    }

    /**
     * Keeps rotating only while refreshPicks actually redraws. After a redraw idleTicks is 0, so a
     * run 20000 ms later returns false and the chain ends until idleTicks is reset to -1 or climbs
     * past 20.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public final void run() {
            if (refreshPicks()) {
                handler.postDelayed(rotateTask, 20000);
            }
        }
    };

    /**
     * One-shot redraw posted by the update broadcast; it never reschedules itself.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public final void run() {
            refreshPicks();
        }
    };

    /**
     * Gate counter for refreshPicks: -1 forces a redraw, 0 to 20 blocks one once something has
     * been shown, and above 20 allows one. Screen-on and focus gains add one; each redraw sets it
     * back to 0.
     */
    private int idleTicks = -1;

    /**
     * Returns true only when it redrew. It picks a random 1-based start in 1..size, steps it back
     * if it equals lastIndex, then binds four consecutive picks, wrapping from size+1 to 1. A
     * position missing from the list throws IndexOutOfBoundsException, which is caught, so that
     * slot keeps its old image.
     */
    private boolean refreshPicks() {
        if (idleTicks < 0 || idleTicks > 20 || currentIndex == -1) {
            idleTicks = 0;

            // Clears any press tint left on the slots before the new icons appear.
            firstImage.setColorFilter(null);
            secondImage.setColorFilter(null);
            thirdImage.setColorFilter(null);
            fourthImage.setColorFilter(null);

            // nextInt needs a positive bound, so an empty list uses 1; with no picks every get
            // below throws and is caught, leaving all four slots unchanged.
            int rand = new Random().nextInt(appPicks.size() <= 0 ? 1
                    : appPicks.size()) + 1;
            // Example: with size 6 and lastIndex 3, a draw of 3 becomes 2, and a draw of 1 with
            // lastIndex 1 becomes 6; with size 1, a draw of 1 becomes 1 again.
            if (rand == lastIndex) {
                if (rand == 1) {
                    rand = appPicks.size();
                } else {
                    rand = rand - 1;
                }
            }
            currentIndex = rand;

            lastIndex = rand;
            // Example with size 3 and start 2: the slots get positions 2 and 3, then wrap to 1 and
            // 2, so with fewer than four picks some repeat.
            for (int i = 1; i <= 4; i++) {
                if (currentIndex == (appPicks.size() + 1)) {
                    // restart display from the first slide
                    currentIndex = 1;
                }
                try {
                    // Positions are 1-based, hence the minus one.
                    PickItem item = appPicks.get(currentIndex - 1);

                    if (i == 1) {
                        bindImage(firstImage, item);
                    } else if (i == 2) {
                        bindImage(secondImage, item);
                    } else if (i == 3) {
                        bindImage(thirdImage, item);
                    } else if (i == 4) {
                        bindImage(fourthImage, item);
                    }
                } catch (IndexOutOfBoundsException e) {

                }
                currentIndex++;
            }

            firstImage.startAnimation(this.picksAnimation);
            secondImage.startAnimation(this.picksAnimation);
            thirdImage.startAnimation(this.picksAnimation);
            fourthImage.startAnimation(this.picksAnimation);

            return true;
        }
        return false;
    }

    /**
     * Cancels the load still pending for this slot, found through the view's tag, so a slower
     * earlier load cannot overwrite the new icon; AsyncTask skips onPostExecute for a cancelled
     * task.
     */
    private void bindImage(RecyclingImageView image, PickItem item) {

        if (image.getTag() != null
                && image.getTag() instanceof ImageLoadTask) {
            final ImageLoadTask task = (ImageLoadTask) image.getTag();
            task.cancel(true);
        }

        final ImageLoadTask loadTask = new ImageLoadTask(image, item);
        image.setTag(loadTask);
        // The empty String array is ignored by doInBackground.
        loadTask.execute(new String[0]);
    }

    /**
     * Loads a pick's icon in the background, then on the UI thread attaches the click action and
     * sets the image. The view is held weakly so a pending load does not keep a removed slot
     * alive.
     */
    final class ImageLoadTask extends AsyncTask {
        final WeakReference<RecyclingImageView> imageRef;
        PickItem item;

        public ImageLoadTask(RecyclingImageView image, PickItem item) {
            this.item = item;
            imageRef = new WeakReference<RecyclingImageView>(image);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            Bitmap bitmap = null;
            // A null item yields a null bitmap without touching storage or the network.
            if (item == null) {
                return null;
            }
            bitmap = loadBitmap(item);
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // Null once the slot view has been collected, in which case the result is dropped.
            RecyclingImageView image = imageRef.get();
            if (image != null) {
                if (((bitmap != null) || (item != null) || (!item.iconDefaultUrl.isEmpty()))) {
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            LauncherSetting.logEventWithLabel("clickOutsideItem", item.title,
                                    PicksWidget.this.context);

                            // A non-empty callbackUrl marks an ad pick: manual mode opens it
                            // directly, and otherwise the click is reported to the ad library with
                            // the offer id as text.
                            if ((item.callbackUrl != null) && (!"".equals(item.callbackUrl))) {
                                if(AdPreferences.getMode(PicksWidget.this.context)
                                        .equals("manual")){
                                    AdAppRecommendActivity.openPickItem(PicksWidget.this.context, item);
                                }else{
                                    Context context = PicksWidget.this.context;
                                    BatMobiLib.onClickBatMobi(item.batMobiOfferId + "", context);
                                }

                                StatsReporter.getInstance(PicksWidget.this.context).logEvent(
                                        "click_app_picks_widget_bat_ad");
                                MobclickAgent.onEvent(PicksWidget.this.context,
                                        "click_app_picks_widget_bat_ad");
                                AdInstallStats.getInstance(PicksWidget.this.context).recordStat(
                                        item.packageName, 4);
                            } else {
                                AdAppRecommendActivity.openPickItem(PicksWidget.this.context, item);

                                StatsReporter.getInstance(PicksWidget.this.context).logEvent(
                                        "click_app_picks_widget_kk");
                                MobclickAgent.onEvent(PicksWidget.this.context,
                                        "click_app_picks_widget_kk");
                                AdInstallStats.getInstance(PicksWidget.this.context).recordStat(
                                        item.packageName, 4);
                            }
                        }
                    });
                }
                // With no bitmap, iconDefaultUrl is looked up as a drawable resource name in this
                // package; getIdentifier returns 0 when no such resource exists, so the generic
                // launcher icon is used instead.
                if ((bitmap == null) && (item != null)) {
                    // fall back to a bundled drawable, or the default app icon
                    int i = R.mipmap.ic_launcher_application;
                    if (item.iconDefaultUrl != null) {
                        int identifier = getResources().getIdentifier(
                                item.iconDefaultUrl, "drawable",
                                PicksWidget.this.context.getPackageName());
                        if (identifier > 0) {
                            i = identifier;
                        }
                    }
                    bitmap = ((BitmapDrawable) getResources().getDrawable(
                        i)).getBitmap();
                }
                image.setImageDrawable(new PicksDrawable(getResources(),
                        bitmap));
            }
        }
    }

    /**
     * Runs on the AsyncTask background thread. A local icon file takes precedence over
     * downloading. An OutOfMemoryError triggers a GC request and any other exception is dropped;
     * both return null, so the caller shows a fallback icon.
     */
    private static Bitmap loadBitmap(PickItem item) {
        Bitmap bitmap1 = null;
        try {

            if (StorageUtils.fileExists(item.iconPath) == true) {
                bitmap1 = loadLocalBitmap(item);
            } else if (item.iconUrl != null) {
                bitmap1 = AppPicksConfigService.downloadIcon(item.iconUrl,
                        item.packageName, item.iconChanged);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {

        }
        return bitmap1;
    }

    /**
     * Returns the decoded file or null. A file that cannot be decoded is deleted, so fileExists
     * fails next time and loadBitmap downloads from iconUrl instead.
     */
    private static Bitmap loadLocalBitmap(PickItem item) {
        Bitmap bitmap = null;
        try {
            final String packageName = item.packageName;
            final String path = item.iconPath;

            // load from cache dir
            bitmap = loadCachedBitmap(path);
            if (bitmap != null) {
                return bitmap;
            }

            if (bitmap == null) {
                // have to delete cached icon
                StorageUtils.deleteFile(path);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    /**
     * Returns the decodeFile result unchanged; on a null decode the file is removed here as well
     * as by the caller.
     */
    private static Bitmap loadCachedBitmap(String path) {
        Bitmap bitmap1 = BitmapUtils.decodeFile(path);
        if (bitmap1 == null) {
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception e) {
            }
        }
        return bitmap1;
    }

}
