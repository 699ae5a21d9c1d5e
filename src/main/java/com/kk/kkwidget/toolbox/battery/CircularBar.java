/*
 * Draws a circular progress indicator whose colors, text size, stroke width, maximum and style
 * come from XML attributes read once in the constructor. setProgress checks and stores the value
 * and asks for a redraw. onDraw then renders either a 270° gauge with a centred percentage label
 * (style 0) or a filled pie wedge starting at the top (style 1).
 */
package com.kk.kkwidget.toolbox.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.ListItemStyleables;

public class CircularBar extends View {

	private Paint paint = new Paint();
	
	private int secondaryColor;
	private int backColor;
	private int progressColor;
	private int trackFillColor;
	private int textColor;
	private float textSize;
	private float strokeWidth;
	private int maxProgress;
	private int progress;
	private boolean showText;
	private int style;
	
	public CircularBar(Context context) {
		this(context,null);
	}
	
	public CircularBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by index: 0 back color, 1 secondary color, 2 progress color, 3
		// stroke width, 4 text color, 5 text size, 6 maximum, 7 show text, 8 style. The track
		// color instead comes from a fixed color resource.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ListItemStyleables.ItemViewAttrs.circularBar);
        
        secondaryColor = typedArray.getColor(1, 0xffffffff);
        backColor = typedArray.getColor(0, 0xffff0000);
        progressColor = typedArray.getColor(2, 0xffffffff);
        trackFillColor = getResources().getColor(R.color.fill_color);
        textColor = typedArray.getColor(4, 0xff00ff00);
        textSize = typedArray.getDimension(5, 15f);
        strokeWidth = typedArray.getDimension(3, 15f);
        maxProgress = typedArray.getInteger(6, 100);
        showText = typedArray.getBoolean(7, true);
        style = typedArray.getInt(8, 0);
        typedArray.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2; 
		int centreY = getHeight() / 2;
		// Radius comes from the width only, inset by half the stroke so the stroke stays inside
		// the left and right edges; a width of 200 with a stroke of 20 gives a radius of 90.
		int radius = (int) (centre - strokeWidth / 2); 
		paint.setColor(backColor); 
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(strokeWidth); 
		paint.setAntiAlias(true);  
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Percent is truncated to an integer, so progress 37 of a maximum of 150 gives 24.
		int percent = (int)(((float)progress / (float)maxProgress) * 100);
		float textWidth = paint.measureText(percent + "%");  
		if (showText && percent != 0 && style == 0) { 
			// The baseline is moved down by half the text size to roughly centre the label
			// vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2f, centreY + textSize / 2, paint); 
		}

		
		paint.setStrokeWidth(strokeWidth); 
		paint.setColor(progressColor);  
		RectF oval = new RectF(centre - radius, centreY - radius, 
				centre + radius, centreY + radius);
		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(trackFillColor);
			// Angles run clockwise from 3 o'clock, so the track starts at 135° (lower left) and
			// spans 270° to the lower right. The progress sweep uses integer division, so progress
			// 50 of 100 sweeps 135°.
			canvas.drawArc(oval, 135f, 270f, false, paint); 
			paint.setColor(progressColor);
			canvas.drawArc(oval, 135f, (270 * progress) / maxProgress, false, paint);  
			break;
		case 1: 
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				// The wedge starts at 12 o'clock, and nothing is drawn at progress 0.
				canvas.drawArc(oval, -90, (360 * progress) / maxProgress, true, paint);  
			}
			break;
		}
		
	}
	
	/**
	 * Negative values throw and values above the maximum are clamped to it. postInvalidate lets
	 * this be called from a thread other than the UI thread.
	 */
	public final synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress >= maxProgress) {
			progress = maxProgress;
		}
		if (progress <= maxProgress) {
			this.progress = progress;
			postInvalidate();
		}
		
	}
}
