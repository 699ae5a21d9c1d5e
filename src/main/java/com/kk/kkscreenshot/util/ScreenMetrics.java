package com.kk.kkscreenshot.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenMetrics {
	/** 屏幕宽度
	*/
	public static int screenWidth = 0;
	/** 屏幕高度
	*/
	public static int screenHeight = 0;
	/** dp转换系数
	*/
	public static float density = 0.0F;
	/** dpi
	*/
	public static int densityDpi = 0;
	public static float scale = 0.0F;
	
	public static void readMetrics(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		density = displayMetrics.density;
		densityDpi = displayMetrics.densityDpi;
		// The ratio is computed in float. For example, 1080 px at 480 dpi gives
		// 2.25, and with a density of 3.0 the scale becomes 2.25.
		if ((float) screenWidth / densityDpi > density) {
			scale = density;
		} else {
			scale = (float) screenWidth / densityDpi;
		}
	}
}
