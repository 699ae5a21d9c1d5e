/*
 * Formats the current local time as yyyy_MM_dd_HH_mm_ss, so names built from it change once per
 * second.
 */
package com.kk.kkscreenshot.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampUtil {
	public static String formatTimestamp(){
		long l = System.currentTimeMillis();
		Date date = new Date(l);
		
		return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(date);
	}
}
