/*
 * Lets the user draw freehand strokes over a background image on a SurfaceView, keeping each
 * stroke as its own Path and Paint pair. onTouchEvent builds strokes from touch events and
 * repaints through redraw, which draws the background (narrowed horizontally when its height
 * differs from the surface) and then the first pathCount strokes. undo and redo only move
 * pathCount within the stored lists, and PathCountListener is told the new count. exportBitmap
 * renders the visible strokes at background-image scale and merges them onto a copy of the
 * background.
 */
package com.kk.kkscreenshot.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 画图SurfaceView
 */
public class PaintSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	/** 当画笔笔锋集合中的笔锋数量变化时，此接口向外部提供通知 */
	public static interface PathCountListener {
		/**
		 * 笔锋数量变化时调用
		 * 
		 * @param pathIndex
		 *            当前笔锋坐标
		 * @param pathCount
		 *            目前笔锋集合中笔锋数量
		 */
		void onPathCountChanged(int pathIndex, int pathCount);
	}

	private SurfaceHolder surfaceHolder = getHolder();
	private Canvas surfaceCanvas;

	private Bitmap backgroundBitmap;
	/**
	 * Holds the background's full size as (0, 0, width, height), so right and bottom are its width
	 * and height; set by setBackgroundBitmap.
	 */
	private Rect bitmapRect = new Rect();//位图大小
	/**
	 * Target area for the background when its height differs from the surface; computed once in
	 * redraw and reused by exportBitmap.
	 */
	private Rect cropRect = null;

	private boolean isDrawing;
	private Paint paint = new Paint();
	private Path path = new Path();
	private final Rect dirtyRect = new Rect();
	private int color = Color.RED;//画笔颜色 
	private float strokeWidth = 5;//笔画宽度
	private float lastX;
	private float lastY;
	private float midX;
	private float midY;
	/**
	 * Number of strokes currently shown; paths and paints may hold more, and entries from
	 * pathCount on are undone strokes that redo can restore.
	 */
	private int pathCount = 0;//路径总数

	private List<Paint> paints = new ArrayList<Paint>();
	private List<Path> paths = new ArrayList<Path>();

	private PathCountListener listener;

	public PaintSurfaceView(Context context) {
		super(context);
	}

	public PaintSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 添加了回调者，因为它是个SurfaceView，需要通过回调surface才能实例化
		surfaceHolder.addCallback(this);
	}

	public void setPathCountListener(PathCountListener l) {
		this.listener = l;
	}

	/**
	 * 绘制带画笔的Canvas
	 * 
	 * @param canvas
	 *            指定的Canvas
	 */
	private void drawPaths(Canvas canvas) {
		for (int i = 0; i < this.pathCount; i++) {
			canvas.drawPath(this.paths.get(i), this.paints.get(i));
		}
	}

	/** 重绘 */
	private void redraw() {
		try {
			// 锁定整个Canvas
			this.surfaceCanvas = surfaceHolder.lockCanvas(null);
			// lockCanvas gives null while no surface exists, for example before surfaceCreated, so
			// nothing is drawn then.
			if (this.surfaceCanvas == null) {
				return;
			}

			if (this.backgroundBitmap != null) {

				if (cropRect == null) {
					// 计算图片的长宽比
					Rect rect = surfaceHolder.getSurfaceFrame();
					if (rect != null) {
						// With the frame starting at 0, this is how many pixels taller the image
						// is than the surface.
						float offsetH = bitmapRect.bottom - rect.bottom;
						if (offsetH != 0) {
							// Example: a 1080x1920 image on a 1080x1776 surface gives offsetH 144
							// and margin 144*1080/1920/2 = 40.5, truncated to 40, so cropRect is
							// (40, 0, 1040, 1776), which keeps the image's width-to-height ratio.
							int margin = (int) (offsetH * bitmapRect.right / bitmapRect.bottom / 2);
							cropRect = new Rect(rect.left + margin, rect.top,
									rect.right - margin, rect.bottom);
							rect.set(rect.left + margin, rect.top, rect.right
									- margin, rect.bottom);
						}
					}
				}
				// When the heights match, cropRect stays null and the image is stretched over the
				// whole surface frame.
				if (cropRect == null) {
					surfaceCanvas.drawBitmap(this.backgroundBitmap,
							this.bitmapRect, surfaceHolder.getSurfaceFrame(),
							new Paint());
				} else {
					surfaceCanvas.drawBitmap(this.backgroundBitmap,
							this.bitmapRect, cropRect, new Paint());
				}
			}

			drawPaths(this.surfaceCanvas);
		} catch (Exception e) {
		} finally {
			// Runs even after a swallowed exception, so a canvas that was locked is unlocked and
			// posted.
			if (this.surfaceCanvas != null)
				surfaceHolder.unlockCanvasAndPost(this.surfaceCanvas);
		}
	}

	/** 使用捕获的事件坐标来响应绘图 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			this.isDrawing = true;

			// Each stroke gets a fresh Paint so later setColor or setStrokeWidth calls do not
			// change strokes already drawn.
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(this.strokeWidth);
			this.paint.setColor(this.color);

			this.path = new Path();
			// Inserting at pathCount places the new stroke right after the visible ones; undone
			// strokes stay in the lists behind it, so paths.size() can exceed pathCount and redo
			// can still bring them back.
			this.paints.add(this.pathCount, this.paint);
			this.paths.add(this.pathCount, this.path);
			this.pathCount++;

			if (this.listener != null) {
				this.listener.onPathCountChanged(this.pathCount,
						this.paths.size());
			}

			float eventX = event.getX();
			float eventY = event.getY();
			this.lastX = eventX;
			this.lastY = eventY;

			this.path.moveTo(eventX, eventY);

			// 刷新范围 分别为左、上、右、下
			this.dirtyRect.set((int) eventX, (int) eventY, (int) eventX,
					(int) eventY);

			// The midpoint starts at the touch-down point so the first move's dirty area begins
			// here.
			this.midX = eventX;
			this.midY = eventY;

			// 使View变脏（Dirty）并重绘
			invalidate();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (this.isDrawing) {
				Rect tempRect = null;

				float eventX = event.getX();
				float eventY = event.getY();

				float previousX = this.lastX;
				float previousY = this.lastY;

				float dx = Math.abs(eventX - previousX);
				float dy = Math.abs(eventY - previousY);

				// Moves under 3 pixels on both axes are ignored, and lastX and lastY stay put
				// until the finger has travelled far enough.
				if (dx >= 3 || dy >= 3) {
					tempRect = this.dirtyRect;

					// 分别为左、上、右、下
					this.dirtyRect.set((int) this.midX, (int) this.midY,
							(int) this.midX, (int) this.midY);

					// The segment ends halfway between the previous and current touch points, with
					// the previous point as control, which smooths the joins; for example previous
					// (10, 10) and current (14, 10) end the segment at (12, 10).
					float cX = (eventX + previousX) / 2;
					float cY = (eventY + previousY) / 2;

					this.midX = cX;
					this.midY = cY;

					// 创建连续的路径，用来模拟流畅的手绘笔画
					this.path.quadTo(previousX, previousY, cX, cY);

					// The dirty area covers the old midpoint, the control point and the new
					// midpoint, the three points that bound this quadratic segment.
					this.dirtyRect.union((int) previousX, (int) previousY,
							(int) previousX, (int) previousY);
					this.dirtyRect.union((int) cX, (int) cY, (int) cX, (int) cY);

					this.lastX = eventX;
					this.lastY = eventY;

					// 重绘
					redraw();
				}

				// tempRect refers to dirtyRect itself, so the invalidated area is the one just
				// grown above.
				if (tempRect != null) {
					invalidate(tempRect);
				}
			} else {
				result = super.onTouchEvent(event);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (this.isDrawing) {
				this.isDrawing = false;

				invalidate();
			} else {
				result = super.onTouchEvent(event);
			}
			break;
		}
		default: {
			result = super.onTouchEvent(event);
			break;
		}
		}

		return result;
	}

	/** 向外部提供一个设置画笔颜色的方法 */
	public void setColor(int color) {
		this.color = color;
	}

	/** 向外部提供一个设置笔锋粗细的方法 */
	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	/** 设置背景图 */
	public void setBackgroundBitmap(Bitmap image) {
		// A null image finishes the hosting screen, which requires the context to be an Activity.
		this.backgroundBitmap = image;

		if (this.backgroundBitmap != null) {
			this.bitmapRect.set(0, 0, this.backgroundBitmap.getWidth(),
					this.backgroundBitmap.getHeight());
		} else {
			((Activity) getContext()).finish();
		}
	}

	/** 向外部提供一个撤销的方法 */
	public void undo() {
		// Only the visible count drops; the stroke objects stay in the lists for redo.
		if (this.pathCount > 0) {
			this.pathCount--;

			redraw();

			if (this.listener != null) {
				this.listener.onPathCountChanged(this.pathCount,
						this.paths.size());
			}
		}
	}

	/** 向外部提供一个恢复的方法 */
	public void redo() {
		// Redo is possible only while undone strokes remain after pathCount.
		if (this.pathCount < this.paths.size()) {
			this.pathCount++;

			redraw();

			if (this.listener != null) {
				this.listener.onPathCountChanged(this.pathCount,
						this.paths.size());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Paints the background and any strokes as soon as the surface can be locked.
		redraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public Bitmap exportBitmap() {
		// Strokes are drawn at view size on a transparent bitmap so they can be scaled to the
		// background image's own pixel size; backgroundBitmap must already be set.
		Bitmap targetBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		drawPaths(canvas);
		Matrix matrix = new Matrix();
		Bitmap screenPipeBitmap;
		if(cropRect == null){
			// Maps view pixels to image pixels, e.g. a 540x960 view over a 1080x1920 image scales
			// by 2 on both axes.
			matrix.postScale(
					(float) backgroundBitmap.getWidth() / getWidth(),
					(float) backgroundBitmap.getHeight() / getHeight());

			screenPipeBitmap = Bitmap.createBitmap(targetBitmap, 0, 0,
					this.getWidth(), this.getHeight(), matrix, true);
		}else{
			// With a narrowed background the scale maps the crop area's size, not the whole view,
			// onto the image.
			matrix.postScale(
					(float) backgroundBitmap.getWidth() / (cropRect.right - cropRect.left),
					(float) backgroundBitmap.getHeight() / (cropRect.bottom - cropRect.top));
			screenPipeBitmap = Bitmap.createBitmap(targetBitmap, cropRect.left, cropRect.top,
					cropRect.right,
					cropRect.bottom,
					matrix, true);
		}
		Bitmap merge = Bitmap.createBitmap(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mergeCanvas = new Canvas(merge);
		// The background goes first and the scaled stroke layer over it at the origin, so the
		// result has the background image's size.
		mergeCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
		mergeCanvas.drawBitmap(screenPipeBitmap, 0, 0, null);
		mergeCanvas.save(Canvas.ALL_SAVE_FLAG);
		mergeCanvas.restore();

		return merge;
	}
}
