/*
 * Builds a row of stroke-width choices from the layout's child ImageViews: each child gets a
 * generated preview dot of its width, its id is replaced by its index, and a shared click handler
 * frames the tapped child and reports its width to the StrokeWidthListener.
 */
package com.kk.kkscreenshot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvozo.launcher.R;

public class StrokeWidthLinearLayout extends LinearLayout {

	private StrokeWidthListener strokeListener;
	private ImageView[] strokeViews;
	
	public StrokeWidthLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// Every child must be an ImageView with LinearLayout params whose width and height are
		// fixed pixel sizes, because they size the preview bitmap directly.
		strokeViews = new ImageView[getChildCount()];
		for(int i = 0; i < strokeViews.length; i++){
			strokeViews[i] = (ImageView) getChildAt(i);
			LinearLayout.LayoutParams params = (LayoutParams) strokeViews[i].getLayoutParams();
			final int bmWidth = params.width;
			final int bmHeight = params.height;
			
			Bitmap strokeBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
			Canvas strokeCanvas = new Canvas(strokeBitmap);
			Paint strokePaint = new Paint();
			strokePaint.setColor(Color.BLACK);
			// Width grows by 3 per position: child 0 draws 2, child 1 draws 5, child 2 draws 8.
			strokePaint.setStrokeWidth(i * 3 + 2);
			strokeCanvas.drawPoint(bmWidth / 2.0F, bmHeight / 2.0F, strokePaint);
			strokeCanvas.save(Canvas.ALL_SAVE_FLAG);
			strokeCanvas.restore();
			
			strokeViews[i].setImageBitmap(strokeBitmap);
			strokeViews[i].setOnClickListener(clickListener);
			strokeViews[i].setId(i);
		}
		super.onFinishInflate();
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			for(int i = 0; i < strokeViews.length; i++){
				if( i == v.getId()){
					strokeViews[i].setBackgroundResource(R.drawable.screenshot_pen_color_focus_corner);
				}else{
					strokeViews[i].setBackgroundDrawable(null);
				}
			}
			if(strokeListener != null){
				// Same formula as the preview, so the reported width matches the dot the user
				// tapped.
				strokeListener.onStrokeWidthSelected(3 * v.getId() + 2);
			}
		}
	};
	
	
	public void setStrokeListener(StrokeWidthListener l){
		strokeListener = l;
	}
	
	public interface StrokeWidthListener{
		public void onStrokeWidthSelected(int strokeWidth);
	}
}
