package com.fenvatia.aipim.b.other;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drives the back camera for BACamera: preview, focus, flash, and the shot, which is saved in the
 * images folder and reported through the Handler: what == 1 with obj = the image name on success,
 * what == 0 on failure.
 */
public class CameraManager {

	private Handler mHandler;
	private Camera mCamera;
	/** Set from the shutter until the shot is saved, so that a tap-to-focus cannot drop it. */
	private boolean mTakingPicture = false;

	public CameraManager(Context context, Handler handler) {
		mHandler = handler;
	}

	public void openCamera(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		mCamera.setPreviewDisplay(holder);
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mTakingPicture = false;
		}
	}

	/** Starts the preview, or restarts it after a shot. */
	public void initDisplay() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	/** Takes the largest preview size that fits the (landscape) surface. */
	public void setPreviewSize(int width, int height) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size best = null;
		for (Camera.Size size : params.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height
					&& (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		if (best != null) {
			params.setPreviewSize(best.width, best.height);
			mCamera.setParameters(params);
		}
	}

	/** Focuses, then takes the picture. */
	public void requestFocuse() {
		mTakingPicture = true;
		try {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					camera.takePicture(null, null, mPictureCallback);
				}
			});
		} catch (RuntimeException e) {
			Debug.e("requestFocuse()", e);
			mTakingPicture = false;
			mHandler.sendEmptyMessage(0);
		}
	}

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			mTakingPicture = false;
			String imageName = FileUtil.newBcrImageName();
			try {
				FileOutputStream out = new FileOutputStream(App.getImagePath(imageName));
				out.write(data);
				out.close();
				mHandler.obtainMessage(1, imageName).sendToTarget();
			} catch (Exception e) {
				Debug.e("onPictureTaken()", e);
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	public boolean isSupportFlash(String mode) {
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(mode);
	}

	public String getDefaultFlashMode() {
		return mCamera.getParameters().getFlashMode();
	}

	/** The mode after mode in the cycle auto, on, off that this camera offers; null without a flash. */
	public String getNextFlashMode(String mode) {
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		List<String> cycle = Arrays.asList(Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
				Camera.Parameters.FLASH_MODE_OFF);
		for (int i = 1; modes != null && i <= cycle.size(); i++) {
			String next = cycle.get((cycle.indexOf(mode) + i) % cycle.size());
			if (modes.contains(next)) {
				return next;
			}
		}
		return null;
	}

	public void setCameraFlashMode(String mode) {
		if (isSupportFlash(mode)) {
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(mode);
			mCamera.setParameters(params);
		}
	}

	public boolean isSupportFocusArea() {
		return mCamera.getParameters().getMaxNumFocusAreas() > 0;
	}

	/** Focuses on the area around the touch, mapped to the camera's -1000..1000 square. */
	public void requestFocusArea(MotionEvent event, SurfaceView view) {
		if (mCamera == null || mTakingPicture) {
			return;
		}
		int x = (int) (event.getX() * 2000 / view.getWidth()) - 1000;
		int y = (int) (event.getY() * 2000 / view.getHeight()) - 1000;
		Rect rect = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000),
				Math.min(x + 100, 1000), Math.min(y + 100, 1000));
		Camera.Parameters params = mCamera.getParameters();
		params.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
		mCamera.setParameters(params);
		mCamera.cancelAutoFocus();
		mCamera.autoFocus(null);
	}
}
