/*
 * Holds a process-wide snapshot of screen metrics and total device memory in static fields, so
 * other code can read them without a Context. The fields keep their default zero or null values
 * until loadDisplayMetrics runs, and each call overwrites all of them.
 */
package com.pelvozo.launcher.theme.store.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 显示信息
 */
public final class DisplayInfo {

	/**
	 * 当前密度
	 */
	public static float density;

	/**
	 * 像素密度
	 */
	public static int densityDpi;

	/**
	 * 屏幕高度
	 */
	public static int screenHeight;

	/**
	 * 屏幕宽度
	 */
	public static int screenWidth;
	/**
	 * 字体缩放因子
	 */
	public static float scaledDensity;

	/**
	 * x方向pixel密度
	 */
	public static float xdpi;

	/**
	 * y方向pixel密度
	 */
	public static float ydpi;
	
	/**
	 * 总内存，单位为千字节
	 */
	public static Long totalMemory;

	/**
	 * 加载显示信息
	 */
	public static void loadDisplayMetrics(final Context context) {
		// Every value comes from the resources of the given context, so the snapshot reflects that
		// context's configuration at the moment of the call.
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		density = displayMetrics.density;
		densityDpi = displayMetrics.densityDpi;
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		scaledDensity = displayMetrics.scaledDensity;
		xdpi = displayMetrics.xdpi;
		ydpi = displayMetrics.ydpi;
		// The memory read is done here, so the memory value is refreshed together with the screen
		// values.
		totalMemory=readTotalMemory();
	}
	@SuppressLint("UseValueOf")
	private static Long readTotalMemory(){
		    String memoryLine = null;
		    String dir = "/proc/meminfo";   
		    BufferedReader br = null;
		    try {   
		        br = new BufferedReader(new FileReader(dir), 8);   
		        String line = br.readLine();    
		        if(line != null){   
		            memoryLine = line;   
		        }   
		    } catch (Exception e) { 
		        e.printStackTrace();   
		    } finally {
		        if(br != null){
		            try {   
		                br.close();   
		            } catch (Exception e) {   
		                e.printStackTrace();   
		            }
		        }
		    }   
		    // Takes the text between the first ':' and the first 'k' and trims it. For example,
		    // "MemTotal:  2048000 kB" gives "2048000", which becomes 2048000.
		    return new Long(memoryLine.substring(memoryLine.indexOf(":") + 1,    
		            memoryLine.indexOf("k")).trim());  
	}

}
