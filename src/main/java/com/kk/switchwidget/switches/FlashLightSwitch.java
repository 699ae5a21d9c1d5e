package com.kk.switchwidget.switches;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.kk.switchwidget.SwitchItem;
import com.pelvozo.launcher.R;

/**
 * The torch of the first camera with a flash (Android 6.0 and later). A tap switches it; the
 * icon follows the torch callback, so a torch switched elsewhere shows too. Without such a
 * camera the switch stays off.
 */
public class FlashLightSwitch extends SwitchItem {
    private ImageView view;
    private String cameraId;
    private boolean torchOn;
    private CameraManager.TorchCallback torchCallback;

    public FlashLightSwitch(Activity activity) {
        super(activity);
    }

    @Override
    public void bindImageView(ImageView view) {
        this.view = view;
        if (Build.VERSION.SDK_INT >= 23) {
            CameraManager manager = getCameraManager();
            cameraId = findFlashCamera(manager);
            torchCallback = new TorchListener();
            manager.registerTorchCallback(torchCallback, new Handler());
        }
        updateIcon();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.kk_switch_torch);
    }

    @Override
    public void onClick() {
        if (cameraId != null) {
            try {
                getCameraManager().setTorchMode(cameraId, !torchOn);
                torchOn = !torchOn;
            } catch (CameraAccessException e) {
                // camera in use by another app: the torch stays as it is
            }
            updateIcon();
        }
    }

    @Override
    public void release() {
        if (torchCallback != null) {
            getCameraManager().unregisterTorchCallback(torchCallback);
            torchCallback = null;
        }
        view = null;
    }

    private CameraManager getCameraManager() {
        return (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
    }

    private static String findFlashCamera(CameraManager manager) {
        try {
            for (String id : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            // no camera service: no torch
        }
        return null;
    }

    private void updateIcon() {
        if (view != null) {
            view.setImageResource(torchOn ? R.drawable.switch_flash_light_state_on
                    : R.drawable.switch_flash_light_state_off);
        }
    }

    /** Keeps torchOn in step with the torch of cameraId. */
    private final class TorchListener extends CameraManager.TorchCallback {
        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            if (id.equals(cameraId)) {
                torchOn = enabled;
                updateIcon();
            }
        }
    }
}
