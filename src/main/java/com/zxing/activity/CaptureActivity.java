package com.zxing.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fenvatia.aipim.m.base.Debug;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.control.ParseTwoDimensionalCode;
import com.zxing.db.TwoDimensionalCodeDBManager;
import com.zxing.vo.QrcodeInfo;

import scan.bcr.ch.R;

/**
 * 二维码扫描：预览相机画面，逐帧用zxing解码；名片类的二维码存入通讯录，其他的内容提示出来，然后关闭。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";
	private static final int BARCODE_TYPE_VISIT_CARD = 4001;

	private Camera mCamera;
	private MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_barcode);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Debug.e("openCamera()", e);
			Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** 解码一帧（YUV预览数据），没有找到条码就等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text;
		try {
			text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (NotFoundException e) {
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Debug.i(TAG, "decoded: " + text);
		ParseTwoDimensionalCode parser = new ParseTwoDimensionalCode();
		QrcodeInfo qrcodeInfo = parser.parseQrcodeInfo(parser.parseTwoDimensionalCodeInfo(text));
		if (qrcodeInfo.getType() == BARCODE_TYPE_VISIT_CARD) {
			new TwoDimensionalCodeDBManager(this).addContacts(qrcodeInfo);
		} else {
			Toast.makeText(this, qrcodeInfo.getResult(), Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
