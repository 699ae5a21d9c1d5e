/*
 * Sidebar section that shows used and free memory with a progress bar, plus a button that frees
 * memory. onShow() starts MemoryRefreshTask to read the figures in the background and fill in the
 * texts and bar; onHide() cancels it. The button runs MemoryCleanTask unless one is already
 * running. Its ticker first counts the bar down to zero every 15 ms, then climbs to the new level
 * once onPostExecute sets targetProgress, and finally shows a toast with the megabytes released.
 * progress and remainBytes are shared by both tasks and are saved to preferences after each
 * cleanup.
 */
package com.kk.slidingmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.DisplayUtil;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FontDbSetup;
import com.kk.cleanupwidget.MemoryFormatter;
import com.kk.cleanupwidget.MemoryManager;

import java.util.HashMap;

public class CleanupToolView extends BaseContainer {

	/**
	 * The bar animation runnable; onPostExecute reposts it so the climb starts without waiting.
	 */
	Runnable progressTicker;
	/**
	 * Used fraction of total memory, from 0 to 1, taken from the last refresh or cleanup.
	 */
	float progress;
	/**
	 * Set to -1 while a cleanup runs, then to the new used fraction once it ends, which lets the
	 * ticker climb to it.
	 */
	float targetProgress;
	/**
	 * Used bytes from the last reading; a cleanup measures what it released against this value.
	 */
	long remainBytes;
	private Context context;
	private TextView usedMemView;
	private TextView freeMemView;
	private ProgressBar progressBar;
	/**
	 * True from onPreExecute to onPostExecute; a click during that time starts no new cleanup.
	 */
	private boolean cleaning;
	private MemoryRefreshTask refreshTask;

	public CleanupToolView(Context context) {
		super(context);
		initView(context);
	}

	public CleanupToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			inflater.inflate(R.layout.cleaner_widget_base, this);
			View fastCleanBtn = findViewById(R.id.part_fastclean);
			usedMemView = (TextView) findViewById(R.id.used_mem);
			freeMemView = (TextView) findViewById(R.id.last_mem);

			Typeface typeface = FontDbSetup.getTypeface(this.context);
			if (typeface != null) {
				int style = FontDbSetup.getTypefaceStyle(this.context);
				usedMemView.setTypeface(typeface, style);
				freeMemView.setTypeface(typeface, style);
			}

			if (Launcher.screenSize != null) {
				Resources resources = getResources();
				DisplayMetrics metrics = resources.getDisplayMetrics();
				LinearLayout mainFrame = (LinearLayout) findViewById(R.id.main_frame);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainFrame
						.getLayoutParams();
				int padding = resources
						.getDimensionPixelSize(R.dimen.sidebar_app_icon_size);
				// Widens both side margins by a tenth of the screen width left over after five
				// icon sizes and a 21 dp pad. For example, a 1080 px screen with 144 px icons and
				// a 63 px pad gives (1080 - 783) / 10, so 29 px is added on each side.
				int leftPadding = DisplayUtil.pxFromDp(21.0F, metrics);
				float totalWidth = Launcher.screenSize.x;
				int space = (int) ((totalWidth - (5 * padding + leftPadding)) / 10.0F);
				layoutParams.setMargins(layoutParams.leftMargin + space,
						layoutParams.topMargin,
						space + layoutParams.rightMargin,
						layoutParams.bottomMargin);
				mainFrame.setLayoutParams(layoutParams);
			}

			progressBar = (ProgressBar) findViewById(R.id.memory_progress);

			fastCleanBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!cleaning)
						startCleanup();
					// The analytics event is sent on every click, even when a cleanup is already
					// running.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "clickCleaner");
					com.umeng.analytics.MobclickAgent.onEvent(CleanupToolView.this.context, "Sidebar",
							map);
				}
			});

		} catch (Exception ex) {
		}

	}

	final class MemoryCleanTask extends AsyncTask<Integer, Integer, Integer> {
		String freeText;
		String usedText;
		long totalBytes;
		long freedBytes;
		int countdownPercent;
		int rampPercent;
		/** The used bytes before this cleanup, which the toast compares with. */
		long startBytes;

		@Override
		protected Integer doInBackground(Integer... params) {
			return cleanMemory();
		}

		/**
		 * Releases memory through MemoryManager and then reads total and available memory.
		 * freedBytes ends up holding the used bytes after the release (total minus available), and
		 * both texts are formatted from these figures.
		 */
		private Integer cleanMemory() {
			MemoryManager.releaseMemory(context);
			totalBytes = MemoryManager.getTotalMemory();
			freedBytes = totalBytes - MemoryManager.getAvailableMemory(context);
			usedText = MemoryFormatter.formatSize(freedBytes);
			freeText = MemoryFormatter.formatSize(MemoryManager.getAvailableMemory(context));
			return 0;
		}

		/**
		 * Runs on the UI thread before the background work. It copies remainBytes into startBytes
		 * as the baseline for the toast, sets cleaning, and starts the bar ticker.
		 */
		@Override
		protected void onPreExecute() {
			// 如果未初始化，从preferences 中读取上次结果
			SharedPreferences preferences = context.getSharedPreferences(
					"cleanup_widget_pref", Context.MODE_PRIVATE);
			if (progress == 0.0f) {
				progress = preferences.getFloat("progress", 0.0f);
			}
			if (remainBytes == 0L) {
				remainBytes = preferences.getLong("RemainMemorySize", 0L);
			}
			startBytes = remainBytes;
			cleaning = true;
			targetProgress = -1.0f;
			// For example, a progress of 0.62 gives 62 steps down, about 0.93 s at 15 ms per step.
			this.countdownPercent = Math.round(progress * 100.0f);
			this.rampPercent = 0;
			// 动画效果
			if (progressBar != null) {
				progressTicker = new Runnable() {
					@Override
					public void run() {
						// down to zero
						if (countdownPercent > 0) {
							countdownPercent--;
							progressBar.setProgress(countdownPercent);
							progressBar.postDelayed(this, 15L);
						} else if (targetProgress != -1.0f) {
							if (rampPercent < Math.round(targetProgress
									* 100.0f)) {
								rampPercent++;
								progressBar.setProgress(rampPercent);
								progressBar.postDelayed(this, 15L);
							} else {
								// Shifting right by 20 turns bytes into whole megabytes. For
								// example, 1500 MB used before and 1200 MB after gives a toast of
								// 300 MB released; 0 or less shows the nothing-to-release toast.
								float usedMegs = freedBytes >> 20;
								int releaseMegs = (int) ((startBytes >> 20)
										- usedMegs);
								if (releaseMegs <= 0) {
									Toast.makeText(
											context,
											R.string.cleaner_widget_toast_have_nothing_to_release,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											context.getString(
													R.string.cleaner_widget_toast_have_release,
													releaseMegs),
											Toast.LENGTH_SHORT).show();
								}
								progressBar.removeCallbacks(this);
							}
						}
					}
				};
				progressBar.postDelayed(progressTicker, 15L);
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (usedMemView != null) {
				usedMemView.setText(context.getString(
						R.string.cleaner_widget_memory_used, usedText));
			}
			if (freeMemView != null) {
				freeMemView.setText(context.getString(
						R.string.cleaner_widget_memory_free, freeText));
			}
			// 保存当前值
			SharedPreferences preferences = context.getSharedPreferences(
					"cleanup_widget_pref", Context.MODE_PRIVATE);
			// For example, 1.2 GB used of 3 GB gives 0.4, so the ticker climbs to 40.
			float p = 1.0f * this.freedBytes / this.totalBytes;
			preferences.edit().putFloat("progress", p).commit();
			progress = p;
			targetProgress = progress;
			if (progressBar != null && progressTicker != null) {
				// Removing the runnable first means only one copy is queued when it is posted
				// again.
				progressBar.removeCallbacks(progressTicker);
				progressBar.postDelayed(progressTicker, 15L);
			}
			preferences.edit()
					.putLong("RemainMemorySize", this.freedBytes).commit();
			// This becomes the baseline against which the next cleanup measures what it released.
			remainBytes = this.freedBytes;
			cleaning = false;
		}
	}

	/**
	 * Reads memory off the UI thread and shows it without animation. freeBytes holds used bytes
	 * (total minus available), and that value also becomes the new remainBytes baseline.
	 */
	final class MemoryRefreshTask extends AsyncTask<Integer, Integer, Integer> {
		private String freeText;
		private String usedText;
		private long totalBytes;
		private long freeBytes;

		@Override
		protected Integer doInBackground(Integer... params) {
			totalBytes = MemoryManager.getTotalMemory();
			freeBytes = totalBytes - MemoryManager.getAvailableMemory(context);
			usedText = MemoryFormatter.formatSize(freeBytes);
			freeText = MemoryFormatter.formatSize(MemoryManager.getAvailableMemory(context));
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (usedMemView != null) {
				usedMemView.setText(context.getString(
						R.string.cleaner_widget_memory_used, usedText));
			}
			if (freeMemView != null) {
				freeMemView.setText(context.getString(
						R.string.cleaner_widget_memory_free, freeText));
			}
			if (progressBar != null) {
				// For example, 2 GB used of 4 GB sets the bar to 50.
				float p = 1.0f * this.freeBytes / this.totalBytes;
				progress = p;
				remainBytes = this.freeBytes;
				progressBar.setProgress(Math.round(p * 100.0f));
			}
		}
	}

	protected final void startCleanup() {
		new MemoryCleanTask().execute();
	}

	@Override
	public void onShow() {
		super.onShow();
		refreshTask = new MemoryRefreshTask();
		refreshTask.execute();
	}

	@Override
	public void onHide() {
		super.onHide();
		if (refreshTask != null) {
			// With cancel(true), onPostExecute does not run, so a hidden section is not updated.
			refreshTask.cancel(true);
			refreshTask = null;
		}
	}

	@Override
	public void onReady() {
		super.onReady();
	}
}
