/*
 * Runs a background service that captures the screen when the device is shaken, and opens a
 * preview for each new screenshot file. On creation it marks itself open in shared preferences,
 * posts an ongoing notification, watches the Pictures/Screenshots directory, registers a shake
 * detector and starts a root shell on a separate thread. A shake does one of two things: when this
 * app's own activity is on top, it broadcasts an event; otherwise it writes a screencap command
 * into the shell. The observer then sees the written file and shows it. Each handled shake
 * restarts a five-minute timer, and when that timer runs out the service stops.
 */
package com.kk.kkscreenshot.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelvozo.launcher.R;
import com.kk.kkscreenshot.KKScreenShotActivity;
import com.kk.kkscreenshot.ScreenShotShow;
import com.kk.kkscreenshot.util.ScreenMetrics;
import com.kk.kkscreenshot.util.ScreenshotStorage;
import com.kk.kkscreenshot.util.ShakeListener;
import com.kk.kkscreenshot.util.TimestampUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class ScreenShotService extends Service {
	public static String screenShotAction = new StringBuilder().append(ScreenShotService.class.getName()).append(".ScreenShot").toString();
	/**
	 * Preference that is set true in onCreate and set false when the service stops, so readers can
	 * tell whether the service is running.
	 */
	public static String prefOpenKey = "pref_screenshot_isopen";
	/**
	 * Set by the shake callback before each capture. True means the top task belongs to this
	 * package, and takeScreenshot then broadcasts instead of capturing.
	 */
	public static boolean sIsTopSelf = false;
	/**
	 * Full path of the last matching file the observer saw. It is written by the observer's event
	 * callback and read by ShowScreenshotTask when that task runs.
	 */
	private String lastScreenshotPath = "";
	private Notification notification;
	/**
	 * Runs when the idle timer expires: it broadcasts the stop action, clears the open flag, then
	 * stops this service, which leads to onDestroy.
	 */
	private Runnable stopTask = new Runnable() {
		public final void run() {
			sendBroadcast(new Intent("com.kk.kkscreenshot.ACTION_STOP_SCREENSHOT_SERVICE"));
			prefs.edit().putBoolean(prefOpenKey, false).commit();
			Intent intent = new Intent(ScreenShotService.this, ScreenShotService.class);
			stopService(intent);
		}
	};
	/**
	 * Created while the service is being constructed, so the stop task is posted to and runs on
	 * that thread's looper.
	 */
	private Handler handler = new Handler();
	
	private SharedPreferences prefs;
	private ScreenshotObserver fileObserver;
	private ShakeListener shakeListener;
	private ShakeListener.OnShakeListener shakeCallback = new ShakeListener.OnShakeListener() {
		public final void onShake() {
			// While a capture is marked in progress, shakes are ignored and the stop timer is not
			// reset.
			if (!isCaptureing) {
				try {
					sIsTopSelf = false;
					
					ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  
					// Only the first task returned is examined, and its top activity decides the
					// branch below.
					ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;  
					// 判断顶层Activity 是否是本应用, 是则直接发送通知 不截屏      
					if (TextUtils.equals(topActivity.getPackageName(), getPackageName())) {
						sIsTopSelf = true;
					}
					takeScreenshot();   
			
				} catch (Exception e) {
					isCaptureing = false;
					e.printStackTrace();
				}
				// Each handled shake pushes the automatic stop back by another five minutes.
				resetStopTimer();
			}
		};
	};
	private Process shellProcess;
	/**
	 * Set true once a capture command has run or the in-app event has been broadcast, and false on
	 * failure. While it is true, the shake callback does nothing.
	 */
	public static boolean isCaptureing = false;
	
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		ScreenMetrics.readMetrics(this);
		isCaptureing = false;
		// Opened with MODE_MULTI_PROCESS so that readers in other processes reload the open flag
		// written here.
		prefs = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);
		prefs.edit().putBoolean(prefOpenKey, true).commit();
	
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("Exemplar Screenshot started");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, KKScreenShotActivity.class), 0);
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.mipmap.ic_launcher_home);
		builder.setWhen(0L);
		builder.setTicker("ScreenShot");
		notification = builder.build();
		// These flags make the notification non-dismissable and let it alert only when it is first
		// posted.
		notification.flags = (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR);
		
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(10, notification);
		
		// Builds the same directory as ScreenshotStorage.screenshotDir, which is where the
		// screencap command writes, so the observer sees the service's own captures as well as
		// other files.
		String str = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!str.endsWith("/")) {
			str = str + "/";
		}
		str = str + "Pictures/Screenshots";
		File dir = new File(str);
		// The directory is created before watching starts so the observer has an existing path to
		// watch.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		fileObserver = new ScreenshotObserver(str + "/");
		fileObserver.startWatching();
		shakeListener = new ShakeListener(this);
		shakeListener.setListener(shakeCallback);	
		
		// 初始化Shell进程
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Opened off the main thread. takeScreenshot destroys this process and
					// replaces it after every capture.
					shellProcess = Runtime.getRuntime().exec("su", null, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		resetStopTimer();
	}
	
	/**
	 * Releases the observer, the sensor registration, the pending stop and the shell, and clears
	 * the open flag, so the flag reads false however the service ended.
	 */
	public void onDestroy() {
		if (fileObserver != null) {
			fileObserver.stopWatching();
			fileObserver = null;
		}
		if (shakeListener != null) {
			shakeListener.setListener(null);
			shakeListener.unregister();
			shakeListener = null;
		}
		if (handler != null && stopTask != null) {
			handler.removeCallbacks(stopTask);
		}
		prefs.edit().putBoolean(prefOpenKey, false).commit();
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10);
		
		if (shellProcess != null) {
			shellProcess.destroy();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Removes any pending stopTask before posting a new one, so at most one stop is queued; it
	 * fires 300000 ms, that is five minutes, after the latest call.
	 */
	protected final void resetStopTimer() {
		if (handler != null && stopTask != null) {
			handler.removeCallbacks(stopTask);
			handler.postDelayed(stopTask, 300000L);
		}
	}
	
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected final void takeScreenshot() {
		OutputStream os = null;
		// When this app is on top, it broadcasts an event for its activity and logs an analytics
		// event without taking a screenshot.
		if (sIsTopSelf) {
			sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_SCREEN_SHOT_MYACTIVITY_EVENT"));

			isCaptureing = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "KKScreenShot__ShakeKKApp");
			
			com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "Sidebar", map);
		} else {
			try {
				// 截屏
				os = shellProcess.getOutputStream();
				// The command writes a PNG named kkscreenshot plus the current second's timestamp
				// into the watched directory, so the observer's name filter accepts it.
				String cmd = "/system/bin/screencap -p "+ ScreenshotStorage.screenshotDir + "kkscreenshot" + TimestampUtil.formatTimestamp() + ".png";
				os.write(cmd.getBytes("ASCII"));
				os.flush();
				// Closing stdin gives the shell end of input, so it runs the command and exits.
				// waitFor returns once that has happened, and the spent process is then destroyed
				// and replaced by a new one.
				os.close();
				shellProcess.waitFor();
				shellProcess.getInputStream().close();
				shellProcess.getErrorStream().close();
				shellProcess.destroy();
				// 重新初始化shell进程
				shellProcess = Runtime.getRuntime().exec("su", null, null);
				
				isCaptureing = true;
				// 记录日志
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "KKScreenShot__ShakeOtherApps");
				
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "Sidebar", map);
				
			} catch (Exception e) {
				// Any failure here, including one while starting the new shell, leaves the capture
				// marked as not in progress.
				isCaptureing = false;
				e.printStackTrace();
			} finally {
				if(os!=null) {
				    try {
					    os.close();
				    } catch (Exception e) {
				    }
		        }
			}
		}
	}

	/**
	 * Watches the screenshot directory and opens a preview after a matching file has finished
	 * being written.
	 */
	final class ScreenshotObserver extends FileObserver {
		private String path = "";
		private Handler handler;
		private Runnable showTask;
		
		public ScreenshotObserver(String dirPath) {
			super(dirPath, 10);
			path = dirPath;
			showTask = new ShowScreenshotTask();
			handler = new Handler();
		}
		
		public final void onEvent(int event, String name) {
			// Only files whose names start with Screenshot or kkscreenshot count. A null name,
			// which is reported for events on the directory itself, is ignored.
			if(name == null || (!name.startsWith("Screenshot") && !name.startsWith("kkscreenshot"))){
				return;
			}
			// The path is updated before the event type is checked, so the delayed preview shows
			// whichever matching file was touched last.
			lastScreenshotPath = new StringBuilder().append(path).append(name).toString();
			switch (event) {
			case FileObserver.MODIFY:
				// Each further write cancels a pending preview, so it does not open on a file that
				// is still being written.
				handler.removeCallbacks(showTask);
				break;
			case FileObserver.CLOSE_WRITE:
				// The preview is shown 500 ms after the file is closed; a MODIFY event inside that
				// window cancels it.
				handler.postDelayed(showTask, 500);
				// Only system screenshots are logged here; the service's own captures are logged
				// in takeScreenshot.
				if(name.startsWith("Screenshot")){
					HashMap<String, String> log = new HashMap<String, String>();
					log.put("type", "KKScreenShot__SystemScreenshot");
				
					com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "Sidebar", log);
				}
				break;
			}
		}
	}
	
	/**
	 * Starts the preview activity with the last observed path. NEW_TASK is required because the
	 * activity is started from a service context rather than an activity.
	 */
	final class ShowScreenshotTask implements Runnable {
		public final void run() {
			Intent intent = new Intent(getApplicationContext(), ScreenShotShow.class);
			intent.putExtra("filePath", lastScreenshotPath);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
