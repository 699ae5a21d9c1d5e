/*
 * Feeds built accessibility events to NotificationAccessibilityService, then checks the
 * per-package counts NotificationBadges reports and the highlight state of BubbleTextView icons.
 * Icons come either from a started Launcher or from views that icon() adds to a plain activity's
 * LinearLayout, which is then given to NotificationBadges.attach. The mail test reads its unread
 * count from a content provider registered under the mail app's authority, and changes the
 * provider's inbox figure between queries.
 */
package com.kk.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import com.pelvozo.launcher.AppInfo;
import com.pelvozo.launcher.BubbleTextView;
import com.pelvozo.launcher.ItemInfo;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherSettingTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notifications reported by the accessibility service, and Gmail's unread inbox, show as counts on the app icons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgesTest {
    private NotificationAccessibilityService service;
    private Activity activity;
    private LinearLayout desktop;

    @Before
    public void setUp() {
        // Zeroing the three packages used here makes each test start from no count, whatever ran
        // before it.
        NotificationBadges.setCount("com.android.contacts", 0);
        NotificationBadges.setCount("com.android.phone", 0);
        NotificationBadges.setCount(NotificationBadges.GMAIL_PACKAGE, 0);
        service = Robolectric.buildService(NotificationAccessibilityService.class).create().get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        desktop = new LinearLayout(activity);
        activity.setContentView(desktop);
    }

    @Test
    public void notificationsCountOnTheLauncherIconUntilTheAppIsOpened() {
        // The contacts app, installed, is in the launcher's dock.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity"));
        Launcher launcher = LauncherSettingTest.startLauncher();
        // Two notifications from one package are expected to give a count of 2, so each event adds
        // one to the count.
        notify("com.android.contacts", 0);
        notify("com.android.contacts", 0);
        BubbleTextView contacts = iconOf(launcher.getWindow().getDecorView(), "com.android.contacts");
        assertTrue(contacts.isHighlighted());
        assertEquals(2, NotificationBadges.getCount("com.android.contacts"));

        // A window of the package coming to the front counts as the app being opened, and the test
        // expects that to clear the highlight.
        AccessibilityEvent opened = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        opened.setPackageName("com.android.contacts");
        service.onAccessibilityEvent(opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(contacts.isHighlighted());
    }

    /**
     * Depth-first search for the first BubbleTextView whose tagged item's intent, as a string,
     * contains the package name. The loop stops once a child returns a match, and a view with no
     * match below it gives null.
     */
    private static BubbleTextView iconOf(View view, String packageName) {
        if (view instanceof BubbleTextView && String.valueOf(((ItemInfo) view.getTag()).getIntent()).contains(packageName)) {
            return (BubbleTextView) view;
        }
        BubbleTextView found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = iconOf(((ViewGroup) view).getChildAt(i), packageName);
        }
        return found;
    }

    @Test
    public void gmailShowsTheUnreadConversationsOfTheInbox() {
        // The added account's name forms the labels path that GmailLabels answers for; for any
        // other path it returns no rows.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("me@example.com", "com.google"));
        GmailLabels.inboxUnread = 3;
        Robolectric.setupContentProvider(GmailLabels.class, "com.google.android.gm");
        BubbleTextView gmail = icon(NotificationBadges.GMAIL_PACKAGE);

        // No notification has come yet, so the expected count of 3 has to come from attach reading
        // the inbox's unread figure.
        NotificationBadges.attach(desktop);
        assertTrue(gmail.isHighlighted());
        assertEquals(3, NotificationBadges.getCount(NotificationBadges.GMAIL_PACKAGE));

        // The provider's figure is raised to 4 before the notification, so the expected count
        // matches the inbox after the new mail.
        GmailLabels.inboxUnread = 4;
        notify(NotificationBadges.GMAIL_PACKAGE, 0);
        assertEquals(4, NotificationBadges.getCount(NotificationBadges.GMAIL_PACKAGE));
    }

    @Test
    public void phoneNotificationsCountOnlyWithTheMissedCallIcon() {
        BubbleTextView phone = icon("com.android.phone");
        NotificationBadges.attach(desktop);

        // An ordinary call icon must leave the phone icon unhighlighted; only the missed-call icon
        // is expected to count, giving 1.
        notify("com.android.phone", android.R.drawable.stat_sys_phone_call);
        assertFalse(phone.isHighlighted());
        notify("com.android.phone", android.R.drawable.stat_notify_missed_call);
        assertEquals(1, NotificationBadges.getCount("com.android.phone"));
    }

    private BubbleTextView icon(String packageName) {
        // The component is named after the package, so the item's intent carries the package name
        // that iconOf and the badges look for.
        AppInfo app = new AppInfo();
        app.title = packageName;
        app.componentName = new ComponentName(packageName, packageName + ".Main");
        app.intent = new android.content.Intent().setComponent(app.componentName);
        BubbleTextView view = new BubbleTextView(activity);
        view.applyFromAppInfo(app);
        desktop.addView(view);
        return view;
    }

    /**
     * Builds a notification-state event with one line of text and a Notification whose small icon
     * is the given one. The tests pass 0 unless the icon itself is under test.
     */
    private void notify(String packageName, int icon) {
        Notification notification = new Notification();
        notification.icon = icon;
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.getText().add("Hi");
        event.setParcelableData(notification);
        service.onAccessibilityEvent(event);
        // Idling the main looper runs any work the service posted, so the assertions that follow
        // see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stand-in for the Gmail provider's labels of an account. */
    public static class GmailLabels extends ContentProvider {
        static int inboxUnread;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns a cursor with these five columns. An unknown path gets it empty,
            // while the labels path gets an all-mail row and an inbox row.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "canonicalName", "name", "numConversations", "numUnreadConversations"});
            if (!uri.getPath().equals("/me@example.com/labels")) {
                return c;
            }
            c.addRow(new Object[] {1, "^all", "All mail", 40, 9});
            // The inbox row, with canonical name ^i, reads the static inboxUnread on each query,
            // so a test can change its unread count between queries.
            c.addRow(new Object[] {2, "^i", "Inbox", 12, inboxUnread});
            return c;
        }

        /**
         * onCreate returns true so the provider can be queried; the other operations change
         * nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
