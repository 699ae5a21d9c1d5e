package com.pelvozo.launcher.gmail;

import android.net.Uri;

public final class GmailUris {
	
	public static final class LabelUris {

		public static Uri labelsFor(String email) {
			StringBuilder uriString = new StringBuilder();
			uriString.append("content://com.google.android.gm/").append(email).append("/labels");
			return Uri.parse(uriString.toString());
		}
		
	}
}
