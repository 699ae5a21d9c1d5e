/*
 * Shows the share of memory in use as a clipped progress image plus a percentage, and on click
 * frees memory in the background and animates the result. updateProgress reads total and available
 * memory, picks one of three drawables by percentage band, sets the clip level, and saves the used
 * bytes and used fraction in the "cleanup_widget_pref" preferences. CleanTask reads those saved
 * values as the before-clean state, counts the display down from there, and then counts it up to
 * the freshly measured value. The static cleaning flag blocks further clicks until the logo copy
 * captured from the last touch has flown up and faded. A broadcast sent at the end makes
 * registered widgets refresh while visible.
 */
package com.kk.kkwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvozo.launcher.DragLayer;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.widget.ClearProgressTextView;
import com.kk.cleanupwidget.MemoryManager;

/**
 * Desktop widget that shows memory usage and frees memory on click.
 */
public final class CleanProgressWidget extends WidgetFrameLayout {

	public AnimationSet animationSet;
	private ImageView progressImage;
	private ClearProgressTextView progressText;
	private ImageView planeLogo;
	private ClipDrawable progressDrawable;
	private Bitmap iconBitmap;

	/**
	 * Static, so it is shared by every instance: set in onPreExecute, cleared when the fly-out
	 * ends or in onCleanDone.
	 */
	private static boolean cleaning = false;
	DragLayer dragLayer;

	/**
	 * Touch point relative to the logo's top-left corner, recorded on ACTION_DOWN and used to
	 * place the floating copy.
	 */
	private int offsetX;
	private int offsetY;
	private ImageView floatingIcon;
	private int downX;
	private int downY;
	/**
	 * Time of the last scheduled refresh; -1 makes the first visibility always schedule one.
	 */
	private long lastCleanTime = -1;
	private Handler handler = new Handler();
	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};
	/**
	 * Raw screen coordinates minus local ones, giving the widget's on-screen origin for the
	 * ACTION_DOWN touch.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	View clearView;
	Context context;

	public CleanProgressWidget(final Context context) {
		super(context);

		this.context = context;
		// The context must be a Launcher, or this cast throws.
		dragLayer = ((Launcher)context).getDragLayer();

		final View view = LayoutInflater.from(context).inflate(R.layout.clear_loading, null);
		addView(view);

		clearView = view.findViewById(R.id.clear_view);

		progressImage = (ImageView) view.findViewById(R.id.iv_progress);
		// The iv_progress image must hold a ClipDrawable, since its level is driven from 0 to
		// 10000.
		progressDrawable = (ClipDrawable) progressImage.getDrawable();
		progressText = (ClearProgressTextView) findViewById(R.id.clear_progress);
		planeLogo = (ImageView) findViewById(R.id.plane_logo);

		planeLogo.setVisibility(View.VISIBLE);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks during a running clean are ignored.
				if (!cleaning) {
					final IconBounceRunnable iconBounceAnimRunnable = new IconBounceRunnable(CleanProgressWidget.this);
					// Any exception here, such as a missing handler, is swallowed so the cleanup
					// still starts.
					try {
						((Activity) context).getWindow().getDecorView()
								.getHandler().removeCallbacks(iconBounceAnimRunnable);
						((Activity) context).getWindow().getDecorView()
								.getHandler().postDelayed(iconBounceAnimRunnable, Launcher.CLICK_ANIMATION_DELAY);
					} catch (Exception ignore) {

					}

					startClean();
					com.umeng.analytics.MobclickAgent.onEvent(CleanProgressWidget.this.context, "Cleaner_clickDesktop");
				}

			}
		});
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == VISIBLE) {
			final long currentTime = System.currentTimeMillis();
			// Refreshes at most once per 5 seconds: visible at t=0 schedules a refresh one second
			// later, visible again at t=3000 schedules none, and only a scheduled refresh moves
			// lastCleanTime.
			if (currentTime - lastCleanTime > 5000L) {
				if (handler != null && mRefreshRunnable != null) {
					handler.postDelayed(mRefreshRunnable, 1000);
				}
				lastCleanTime = currentTime;
			}
			AppUtils.registerReceiver(context, updateReceiver, new IntentFilter("com.pelvozo.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
		} else {
			if (handler != null && mRefreshRunnable != null) {
				handler.removeCallbacks(mRefreshRunnable);
			}
			// Unregistering a receiver that is not registered throws, and that is swallowed here
			// and on detach.
			try {
				context.unregisterReceiver(updateReceiver);
			} catch (Exception e) {
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		updateProgress();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			context.unregisterReceiver(updateReceiver);
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "com.pelvozo.launcher.ACTION_KK_BOOST_CLEAR_UPDATA")) {
				updateProgress();
			}
		}
	};

	/**
	 * Used fraction = (total - available) / total, e.g. 4000 MB total and 1000 MB free gives 0.75,
	 * so 75 percent. That selects the mid drawable (51 to 85; 50 or less uses min, above 85 uses
	 * full) and sets clip level 7500 of 10000.
	 */
	public void updateProgress() {
		long totalMemorySize = MemoryManager.getTotalMemory();
		long remainMemorySize = MemoryManager.getAvailableMemory(context);
		float progress = (float) (totalMemorySize - remainMemorySize)
				/ totalMemorySize;
		progressText.setProgress(Math.round(progress * 100));

		if (Math.round(progress * 100) <= 50) {
			progressImage.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_min));
			progressDrawable = (ClipDrawable) progressImage.getDrawable();
		} else if (Math.round(progress * 100) > 50 && Math.round(progress * 100) <= 85) {
			progressImage.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_mid));
			progressDrawable = (ClipDrawable) progressImage.getDrawable();
		} else if (Math.round(progress * 100) > 85) {
			progressImage.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_full));
			progressDrawable = (ClipDrawable) progressImage.getDrawable();
		}

		if(progressDrawable == null) return;
		progressDrawable.setLevel(Math.round(progress * 100) * 100);

		// The used byte count goes under "RemainMemorySize" and the fraction under "progress";
		// CleanTask reads both as the before-clean values.
		SharedPreferences sp = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
		sp.edit().putLong("RemainMemorySize", totalMemorySize - remainMemorySize).commit();
		sp.edit().putFloat("progress", progress).commit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is recorded; every event is still passed on so the click listener
		// works.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// Touch position minus logo position minus the logo's parent position, which
				// requires the logo's parent to be a FrameLayout.
				offsetY = downY - planeLogo.getTop() - ((FrameLayout)(planeLogo.getParent())).getTop() ;
				offsetX = downX - planeLogo.getLeft() - ((FrameLayout)(planeLogo.getParent())).getLeft() ;
				dragOffsetX = (int) (ev.getRawX()-downX);
				dragOffsetY = (int) (ev.getRawY()-downY);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * floatingIcon must already exist, created in CleanTask.onPreExecute. The copy rises 400
	 * pixels and fades out over one second, then onCleanDone hides it.
	 */
	public void animateOut() {
		floatingIcon.setVisibility(View.VISIBLE);
		floatingIcon.setAlpha(1f);


		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -400);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(1000);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				onCleanDone();
				cleaning = false;
			}
		});
		floatingIcon.startAnimation(animationSet);
	}

	public void onCleanDone() {
		if (floatingIcon != null && floatingIcon.getParent() != null) {
			floatingIcon.setVisibility(View.GONE);
		}
		cleaning = false;
		// Owners of the premium key, or users who already visited the store page, never see the
		// recommendation or advance its counter.
		if (AppUtils.hasPremiumKey(context, "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY")
				|| AppUtils.hasVisitedStorePage(context, "play.google.com/store/apps/developer?id=ExampleDeveloper")) {
			return;
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int recommendCount = sp.getInt("pref_clearview_recommend_count", 0);
		// The recommendation popup is shown on every tenth clean
		if ( recommendCount % 10 == 0) {
			View view = LayoutInflater.from(context).inflate(R.layout.cleaner_recomend_view, null);
			ImageView  google = (ImageView) view.findViewById(R.id.cleaner_goto_google);
			ImageView close = (ImageView) view.findViewById(R.id.cleaner_close);
			close.setOnClickListener(new RecommendCloseListener(this, view));
			google.setOnClickListener(new RecommendStoreListener(this, view));
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
			alphaAnimation.setDuration(300);
			// The popup sits on the drag layer until one of its two listeners removes it.
			dragLayer.addView(view);
			view.startAnimation(alphaAnimation);
			com.umeng.analytics.MobclickAgent.onEvent(context, "boost_popup_for_kk_cleaner");
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int count = sharedPreferences.getInt("pref_clearview_recommend_count", 0);
		// The counter is raised after the check, so a count of 0 shows the popup and saves 1.
		sharedPreferences.edit().putInt("pref_clearview_recommend_count", count+1).commit();
	}

	/**
	 * 清理后台的任务
	 */
	protected void startClean() {
		// An AsyncTask runs only once, so each clean gets a new instance.
		new CleanTask().execute();
	}
	
	/**
	 * Cleaning and measuring run on a worker thread; onPreExecute and onPostExecute run on the UI
	 * thread and drive the animation.
	 */
	final class CleanTask extends AsyncTask {

		/**
		 * Starts as the saved fraction (0 to 1); the animation then overwrites it with whole
		 * percentages.
		 */
		float progressValue;
		/**
		 * The saved used byte count from before the clean, compared with usedMemory to work out
		 * how much was freed.
		 */
		long remainMemory;
		String label1 = "";
		String label2 = "";

		Runnable animRunnable;
		
		long totalMemory = 0 ;
		long usedMemory = 0 ;
		
		@Override
		protected Object doInBackground(Object... params) {
			return cleanAndMeasure();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is always the Integer 0 returned by cleanAndMeasure.
			super.onPostExecute((Integer) result);

			SharedPreferences sp = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
			// Any value other than -1 lets the running animation switch from counting down to
			// counting up.
			targetProgress = ((float) usedMemory)
					/ totalMemory;
			sp.edit().putFloat("progress", targetProgress).commit();

			if (progressDrawable != null  && animRunnable != null) {
				// If the count-down already reached 0 while targetProgress was -1, the runnable
				// stopped reposting itself. This post restarts it for the count-up.
				// Any pending post is removed first so only one chain runs.
				progressImage.removeCallbacks(animRunnable);
				progressImage.postDelayed(animRunnable, 20);
			}
			sp.edit().putLong("RemainMemorySize", usedMemory).commit();
		}

		@Override
		protected void onPreExecute() {

			SharedPreferences sp = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
			progressValue = sp.getFloat("progress", 0);
			remainMemory = sp.getLong("RemainMemorySize", 0);

			cleaning = true;
			// Copies the logo's drawing cache into its own bitmap so the cache can be destroyed
			// right after.
			planeLogo.setDrawingCacheEnabled(true);
			iconBitmap = Bitmap.createBitmap(planeLogo.getDrawingCache());
			planeLogo.destroyDrawingCache();
			// The floating view is reused across cleans and added to the drag layer only once.
			if (floatingIcon == null) {
				floatingIcon = new ImageView(context.getApplicationContext());
			}
			floatingIcon.setImageBitmap(iconBitmap);
			DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0,0);
			lp.width = iconBitmap.getWidth();
			lp.height = iconBitmap.getHeight();
			// This equals raw touch X minus offsetX, i.e. the logo's left edge on screen; e.g. raw
			// 300 with offsetX 20 gives 280.
			lp.x = downX - offsetX + dragOffsetX;
			lp.y = downY - offsetY + dragOffsetY;
			lp.customPosition = true;
			floatingIcon.setLayoutParams(lp);
			if (floatingIcon.getParent() == null) {
				dragLayer.addView(floatingIcon);
			}
			// It stays hidden until animateOut shows it.
			floatingIcon.setVisibility(View.INVISIBLE);

			// E.g. a saved fraction of 0.72 starts the count-down at 72.
			downCounter = Math.round(progressValue * 100);
			upCounter = 0;
			// -1 marks that the measured value is not known yet.
			targetProgress = -1;
			if (progressDrawable != null) {
				// Counts the progress down to zero, then up to the measured value once it is known
				animRunnable = new Runnable() {
					@Override
					public void run() {
						// Each 20 ms tick lowers the value by one. Drawables swap at 85 (to mid)
						// and at 50 (to min), checked before the decrement.
						if (downCounter > 0) {
							if (downCounter == 50) {
								progressImage.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_min));
								progressDrawable = (ClipDrawable) progressImage.getDrawable();
							}
							if (downCounter == 85) {
								progressImage.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_mid));
								progressDrawable = (ClipDrawable) progressImage.getDrawable();
							}
							downCounter--;
							progressValue = downCounter;
							progressDrawable.setLevel(downCounter * 100);
							progressText.setProgress(downCounter);
							progressImage.postDelayed(this, 20);

						} else if(targetProgress != -1){
							if (upCounter < Math.round(targetProgress * 100)) {
								upCounter++;
								progressValue = upCounter;
								if (upCounter == 50) {
									progressImage.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_mid));
									progressDrawable = (ClipDrawable) progressImage.getDrawable();
								}
								if (upCounter == 85) {
									progressImage.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_full));
									progressDrawable = (ClipDrawable) progressImage.getDrawable();
								}
								progressDrawable.setLevel(upCounter * 100);
								progressText.setProgress(upCounter);
								progressImage.postDelayed(this, 20);

							} else {
								
								// Shifting right by 20 converts bytes to whole megabytes.
								float usedSizeInMB = (usedMemory >> 20);
								// Freed megabytes = used before minus used after; e.g. 3000 MB
								// before and 2600 MB after gives 400, and 0 or less shows the
								// nothing-freed toast.
								int clearedSize = (int) ((remainMemory>> 20) - usedSizeInMB);
								animateOut();
								
								
								if (clearedSize <= 0) {
									Toast.makeText(context, R.string.cleaner_widget_toast_have_nothing_to_release, Toast.LENGTH_SHORT).show();
								} else {
									String toastText = context.getString(R.string.cleaner_widget_toast_have_release, clearedSize);
									Toast.makeText(context, toastText,Toast.LENGTH_SHORT).show();
								}
								// Registered widgets receive this and call updateProgress.
								context.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
								progressImage.removeCallbacks(this);
							}
						}
					}
				};
				// The first tick runs after 600 ms.
				progressImage.postDelayed(animRunnable, 600);
			}

			super.onPreExecute();
		}

		int downCounter, upCounter;
		float targetProgress;

		/**
		 * Runs on the worker thread and measures memory only after the clean, so usedMemory
		 * reflects the freed state.
		 */
		private Integer cleanAndMeasure() {
			MemoryManager.cleanMemory(context);
			totalMemory = MemoryManager.getTotalMemory();
			usedMemory = totalMemory
					- MemoryManager.getAvailableMemory(context);
			return 0;
		}

	}
}
