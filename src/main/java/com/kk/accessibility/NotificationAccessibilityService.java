/*
 * Turns accessibility events into broadcasts that tell a launcher which app has a notification to
 * show or clear. A window-state change sends a clear request for the app whose window changed, and
 * a notification event sends that notification's small icon id, text and large bitmap. The
 * ignorePhoneEvent flag links the two paths: a forwarded missed-call notification sets it, so the
 * next phone window change does not clear that notification. The static connected flag tracks
 * whether the system has bound the service.
 */
package com.kk.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;


public class NotificationAccessibilityService extends AccessibilityService {

	/**
	 * True from onServiceConnected until onUnbind, onInterrupt or stop; it is static so callers
	 * can read it without a service instance.
	 */
	public static boolean connected;
	// Set when a phone notification was forwarded, so the next phone window change does not clear it
	private boolean ignorePhoneEvent = false;

	@Override
	public boolean onUnbind(Intent intent) {
		connected = false;
		return super.onUnbind(intent);
	}

	@Override
	protected void onServiceConnected() {
		connected = true;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			try {
				String packageName = (String) event.getPackageName();
				// Consumes the flag, so only the first phone window change after a forwarded
				// missed call is skipped; later ones send the clear broadcast as usual.
				if (packageName.equals("com.android.phone") && ignorePhoneEvent) {
					ignorePhoneEvent = false;
				} else {
					Intent clearIntent = new Intent("com.pelvozo.launcher.accessibility.CHANGE_NOTIFICATION");
                clearIntent.putExtra("extra_notification_package", packageName);
					clearIntent.putExtra("extra_notification_icon_clean", true);
					getApplicationContext().sendBroadcast(clearIntent);
				}
			} catch (Exception e) {
			}
		} else if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			String packageName = (String) event.getPackageName();
			Parcelable data = event.getParcelableData();
			if (data instanceof Notification) {
				Notification notification = (Notification) data;
				try {
					int icon = notification.icon;
					// From the phone package only missed-call notifications are forwarded; any
					// other icon returns without a broadcast and leaves the flag unchanged.
					if (packageName.equals("com.android.phone")) {
						if (icon == android.R.drawable.stat_notify_missed_call) {
							ignorePhoneEvent = true;
						} else {
							return;
						}
					}

					Bitmap largeIcon = notification.largeIcon;

					Intent intent = new Intent("com.pelvozo.launcher.accessibility.CHANGE_NOTIFICATION");
						intent.putExtra("extra_notification_package", packageName);
					intent.putExtra("extra_notification_icon_id", icon);
					intent.putExtra("extra_notification_text", event.getText().toString());
					// The large bitmap goes in a nested Bundle under extra_notification, and the
					// notification may have none.
					Bundle bundle = new Bundle();
					bundle.putParcelable("extra_notification_large_bitmap", largeIcon);
					intent.putExtra("extra_notification", bundle);
					getApplicationContext().sendBroadcast(intent);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onInterrupt() {
		connected = false;
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, NotificationAccessibilityService.class);
		context.startService(intent);
	}

	public static void stop(Context context) {
		Intent intent = new Intent(context, NotificationAccessibilityService.class);
		connected = false;
		context.stopService(intent);
	}

}
