/*
 * Shows a full-screen live preview from the front camera, with the screen kept on and the
 * orientation fixed. onCreate prepares the window and registers this activity as the surface
 * callback. The camera is opened in surfaceCreated and stopped and released in surfaceDestroyed,
 * so the shared camera field is non-null only while the surface exists.
 */
package com.kk.slidingmenu;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class KKtoolsMirrorActivity extends Activity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_kktools_mirror);

        surfaceView = (SurfaceView) findViewById(R.id.kktools_mirror_surfaceview);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is needed for a camera preview below API 11 and is ignored on
        // later levels.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The null check keeps a repeated surfaceCreated from opening the camera twice; any error
        // while opening or starting the preview shows the unsupport toast instead of crashing.
        if (camera == null) {
            int cameraId = AppUtils.getFrontCameraId();
            try {
                if (cameraId != -1) {
                    camera = Camera.open(cameraId);
                    camera.setDisplayOrientation(90);
                }
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                Toast.makeText(this, R.string.unsupport, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Releasing here frees the camera whenever the surface goes away, for example when the
            // activity leaves the screen.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        surfaceView = null;
    }

}
