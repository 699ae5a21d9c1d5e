/*
 * Maps a shape type key to its style: 0 builds a FreeStyleShapeAdapter, 1 builds a
 * CountLimitedStyle, and any other value returns null.
 */
package com.kk.kkwidget.freestyle.util;

import android.content.Context;

public final class ShapeAdapterFactory {
	
	public static ShapeView.ShapeStyle create(Context context,int shapeType){
		ShapeView.ShapeStyle shape = null;
		switch (shapeType) {
		case 0:
			shape = new FreeStyleShapeAdapter(context);
			break;
		case 1:
			shape = new CountLimitedStyle(context);
			break;
		default:
			break;
		}
		return shape;
	}
}
