package com.evtavo.flashlight_smartnoti;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Switches the torch of the first camera that has a flash, through camera2's CameraManager.
 */
@TargetApi(value = Build.VERSION_CODES.M)
public class FlashLightUtil_L {

	private CameraManager mCameraManager;
	private String mCameraId = null;

	public FlashLightUtil_L(Context context) {
		mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : mCameraManager.getCameraIdList()) {
				if (Boolean.TRUE.equals(mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
					mCameraId = id;
					break;
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	public void turnOnFlashLight() {
		setTorch(true);
	}

	public void turnOffFlashLight() {
		setTorch(false);
	}

	// Turns the torch off and lets go of the camera manager; a new instance is needed afterwards.
	public void terminateFlash() {
		setTorch(false);
		mCameraId = null;
		mCameraManager = null;
	}

	private void setTorch(boolean on) {
		if (mCameraId == null) {
			return;
		}
		try {
			mCameraManager.setTorchMode(mCameraId, on);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
}
