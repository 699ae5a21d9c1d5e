/*
 * Turns eight child ImageViews into a single-choice pen color palette: after inflation each swatch
 * is looked up by its layout id, renumbered 0 to 7, and wired to one shared click handler that
 * frames the tapped swatch and passes the matching entry of colors to the registered
 * ColorListener.
 */
package com.kk.kkscreenshot.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvozo.launcher.R;

public class ColorPenLinearLayout extends LinearLayout {

	private ImageView[] penColorViews;
	private ColorListener colorListener;
	private int[] colors;
	public ColorPenLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Order must match penColorViews: entry i is reported when the view given id i is tapped.
		colors = new int[]{
			Color.parseColor("#ffd63410"),
			Color.parseColor("#fffcf121"),
			Color.parseColor("#ff00ffff"),
			Color.parseColor("#ff6ad919"),
			Color.parseColor("#fff64d7d"),
			Color.parseColor("#ffffa800"),
			Color.parseColor("#ff69cced"),
			Color.parseColor("#ffffffff")
		};
	}
	
	@Override
	protected void onFinishInflate() {
		penColorViews = new ImageView[8];
		penColorViews[0] =  (ImageView) findViewById(R.id.pen_color_red);
		penColorViews[1] =  (ImageView) findViewById(R.id.pen_color_yellow);
		penColorViews[2] =  (ImageView) findViewById(R.id.pen_color_blue);
		penColorViews[3] =  (ImageView) findViewById(R.id.pen_color_green);
		
		penColorViews[4] =  (ImageView) findViewById(R.id.pen_color_rose);
		penColorViews[5] =  (ImageView) findViewById(R.id.pen_color_orange);
		penColorViews[6] =  (ImageView) findViewById(R.id.pen_color_black);
		penColorViews[7] =  (ImageView) findViewById(R.id.pen_color_white);
		// All findViewById calls must run before this loop, because setId replaces each layout id
		// with the array index that onClick uses to read colors.
		for(int i = 0; i < penColorViews.length; i++){
			penColorViews[i].setOnClickListener(clickListener);
			penColorViews[i].setId(i);
		}
		super.onFinishInflate();
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The id is the index set in onFinishInflate, so it doubles as the color index; the
			// tapped swatch gets the focus frame and every other one is cleared.
			int id = v.getId();
			for(int i = 0; i < penColorViews.length; i++){
				if(i == id){
					penColorViews[i].setImageResource(R.drawable.screenshot_pen_color_focus_corner);
				}else{
					penColorViews[i].setImageDrawable(null);
				}
			}
			if(colorListener != null){
				colorListener.onColorSelected(colors[id]);
			}
		}
	};
	
	public void setColorListener(ColorListener l){
		colorListener = l;
	}
	
	public interface ColorListener{
		public void onColorSelected(int color);
	}
}
