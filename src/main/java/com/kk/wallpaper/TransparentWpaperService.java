package com.kk.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The transparent live wallpaper: the back camera's preview behind the home screen, so the
 * screen seems to show what is behind the phone. Started as a plain service (edit mode's
 * "transparent" item), it asks the system to preview and set it.
 */
public class TransparentWpaperService extends WallpaperService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !SERVICE_INTERFACE.equals(intent.getAction())) {
            Intent preview = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            preview.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, TransparentWpaperService.class));
            preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(preview);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public Engine onCreateEngine() {
        return new CameraEngine();
    }

    /** Shows the camera preview on the wallpaper's surface while the wallpaper is visible. */
    private final class CameraEngine extends Engine {
        private Camera camera;

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                startPreview(getSurfaceHolder());
            } else {
                stopPreview();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            stopPreview();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            stopPreview();
            super.onDestroy();
        }

        private void startPreview(SurfaceHolder holder) {
            if (camera != null) {
                return;
            }
            try {
                camera = Camera.open();
                if (camera != null) {
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                }
            } catch (IOException | RuntimeException e) {
                stopPreview();
            }
        }

        private void stopPreview() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
