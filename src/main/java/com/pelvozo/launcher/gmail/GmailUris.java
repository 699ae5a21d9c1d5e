package com.pelvozo.launcher.gmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class GmailUris {
	
	public static final class LabelUris {

		public static Uri labelsFor(String email) {
			StringBuilder uriString = new StringBuilder();
			uriString.append("content://com.google.android.gm/").append(email).append("/labels");
			return Uri.parse(uriString.toString());
		}
		
	}

	/**
	 * Unread conversations in the inboxes (label "^i") of all Google accounts, read from the
	 * Gmail provider; -1 when no account's labels can be read.
	 */
	public static int getInboxUnreadCount(Context context) {
		int total = -1;
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(LabelUris.labelsFor(account.name), null, null, null, null);
				if (cursor == null) {
					continue;
				}
				int nameIndex = cursor.getColumnIndexOrThrow("canonicalName");
				int unreadIndex = cursor.getColumnIndexOrThrow("numUnreadConversations");
				while (cursor.moveToNext()) {
					if ("^i".equals(cursor.getString(nameIndex))) {
						total = Math.max(total, 0) + cursor.getInt(unreadIndex);
					}
				}
			} catch (RuntimeException e) {
				// no Gmail provider, or no permission to read it
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return total;
	}
}
