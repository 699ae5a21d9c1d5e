/*
 * Keeps one count per package in a static map shared by all instances and paints it onto launcher
 * icons. attach() registers the new instance for ACTION_CHANGE_NOTIFICATION, seeds the
 * GMAIL_PACKAGE count from GmailUris when that read is not negative, and marks the icons once.
 * Each later broadcast clears or raises one package's count and then walks the whole root tree
 * again. detach() unregisters the receiver, but the counts stay.
 */
package com.kk.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.pelvozo.launcher.BubbleTextView;
import com.pelvozo.launcher.ItemInfo;
import com.pelvozo.launcher.gmail.GmailUris;
import com.pelvozo.launcher.util.AppUtils;

import java.util.HashMap;

/**
 * The counts shown on app icons. An app's count is the number of its notifications that
 * NotificationAccessibilityService reported since the app was last opened; Gmail's is the unread
 * conversations of the inboxes (GmailUris), or the same notification count when that cannot be
 * read. attach() shows them, as the highlight marker of each BubbleTextView under a root view.
 */
public final class NotificationBadges extends BroadcastReceiver {

    public static final String ACTION_CHANGE_NOTIFICATION = "com.pelvozo.launcher.accessibility.CHANGE_NOTIFICATION";
    static final String GMAIL_PACKAGE = "com.google.android.gm";

    /**
     * Static, so counts outlive detach and are shared by every instance; it is only touched inside
     * the synchronized getCount and setCount.
     */
    private static final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    private final View root;

    private NotificationBadges(View root) {
        this.root = root;
    }

    /** Shows the counts on the icons under root and keeps them up to date until detach. */
    public static NotificationBadges attach(View root) {
        NotificationBadges badges = new NotificationBadges(root);
        Context context = root.getContext();
        IntentFilter filter = new IntentFilter(ACTION_CHANGE_NOTIFICATION);
        AppUtils.registerReceiver(context, badges, filter);
        int unread = GmailUris.getInboxUnreadCount(context);
        // A negative read is skipped, leaving whatever count the map already holds for that
        // package.
        if (unread >= 0) {
            setCount(GMAIL_PACKAGE, unread);
        }
        badges.show(root);
        return badges;
    }

    public void detach() {
        root.getContext().unregisterReceiver(this);
    }

    /** The count shown on the icons of the package; 0 shows none. */
    public static synchronized int getCount(String packageName) {
        Integer count = counts.get(packageName);
        return count != null ? count : 0;
    }

    static synchronized void setCount(String packageName, int count) {
        // Counts of zero or below remove the entry, so the map holds only positive counts and
        // getCount's default of 0 covers everything else.
        if (count > 0) {
            counts.put(packageName, count);
        } else {
            counts.remove(packageName);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("extra_notification_package");
        if (packageName == null) {
            return;
        }
        if (intent.getBooleanExtra("extra_notification_icon_clean", false)) {
            setCount(packageName, 0);
        } else {
            // For GMAIL_PACKAGE a readable unread count replaces the stored one. For any other
            // package, or after a negative read, each broadcast adds one: a stored 3 becomes 4 and
            // a missing entry becomes 1.
            int unread = GMAIL_PACKAGE.equals(packageName) ? GmailUris.getInboxUnreadCount(context) : -1;
            setCount(packageName, unread >= 0 ? unread : getCount(packageName) + 1);
        }
        show(root);
    }

    /** Marks every app icon under view with its package's count. */
    private static void show(View view) {
        // A view that fails this test is searched further only if it is a ViewGroup, so other leaf
        // views are left alone.
        if (view instanceof BubbleTextView && view.getTag() instanceof ItemInfo) {
            Intent intent = ((ItemInfo) view.getTag()).getIntent();
            if (intent != null && intent.getComponent() != null) {
                // Items lacking an intent or component keep their earlier marker. A count of 0
                // clears the highlight with a null drawable; otherwise a fresh drawable is made on
                // each pass.
                int count = getCount(intent.getComponent().getPackageName());
                ((BubbleTextView) view).setHighlighted(count > 0,
                        count > 0 ? new CountDrawable(view.getResources(), count) : null);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                show(group.getChildAt(i));
            }
        }
    }

    /** A red disc with the count in white ("99+" above 99). */
    public static final class CountDrawable extends Drawable {
        private final String text;
        private final int size;
        private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CountDrawable(Resources res, int count) {
            // Caps the text at three characters: 150 shows "99+" and 42 shows "42".
            text = count > 99 ? "99+" : String.valueOf(count);
            float density = res.getDisplayMetrics().density;
            // A 20dp disc with 11dp text; at density 3 that is 60 px and 33 px.
            size = Math.round(20 * density);
            discPaint.setColor(0xFFE53935);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextSize(11 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            // Half the shorter side keeps the disc round whatever bounds the host sets, ignoring
            // the intrinsic size.
            canvas.drawCircle(cx, cy, Math.min(getBounds().width(), getBounds().height()) / 2f, discPaint);
            // ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs on cy instead of putting the baseline there.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            discPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the disc takes the filter; the text stays white.
            discPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
