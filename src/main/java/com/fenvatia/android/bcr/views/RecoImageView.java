/*
 * Holds the path of an image file and turns it into a small JPEG thumbnail on demand. setImagePath
 * records the path and clears the cached original size. getIconByte then reads the original bounds
 * once per path, and asks ImageUtil for sample sizes aimed at roughly 60 by 80 pixels. It decodes
 * the reduced bitmap, compresses it at quality 100 and recycles it before returning.
 * setImageAngleCrop only stores an angle and rectangle; getIconByte does not read them.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class RecoImageView extends ImageView {

	private String imagePath;
	/**
	 * 0 means the original size has not been read yet for the current path.
	 */
	private int widthOrg = 0;
	private int heightOrg = 0;
	private int width = 0;
	private int height = 0;
	
	/**
	 * Holds the decoded thumbnail only while getIconByte runs; it is cleared before that method
	 * returns.
	 */
	private SoftReference<Bitmap> bitmapTemp;
	private SoftReference<Bitmap> bitmapView;
	
	
	private int angle;
	private Rect corpRect;

	public RecoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecoImageView(Context context) {
		super(context);
	}

	public RecoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void finalize() throws Throwable {
		releaseRes();
		super.finalize();
	}

	public void releaseRes() {
		if (bitmapView != null && !bitmapView.get().isRecycled()) {
			bitmapView.get().recycle();
		    bitmapView = null;
		}
	}

	public void setImagePath(String imagePath, int width, int height) {
		releaseRes();
		this.imagePath = imagePath;
		// Zeroing these forces the next getIconByte to read the new file's bounds.
		this.widthOrg = 0;
		this.heightOrg = 0;
		this.width = width;
		this.height = height;
	}

	public void setImageAngleCrop(int angle, Rect corpRect) {
		Debug.println("setImageAngleCrop()");
		this.angle = angle;
		this.corpRect = corpRect;
	}

	public byte[] getIconByte() {
		Debug.println("getIconByte()");
		// Original size is read once with bounds-only decoding and reused while non-zero, until
		// the path changes.
		if (widthOrg == 0 || heightOrg == 0) {// 获取原图片的高宽
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);// 该方法对大图片的解析很快

			widthOrg = options.outWidth;
			heightOrg = options.outHeight;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A fresh Options object carries the cached size into the ImageUtil calls below.
		options.outWidth = widthOrg;
		options.outHeight = heightOrg;

		// 缩放系数
		int heightRatio = ImageUtil
				.computeSampleSize(options, 60, 60 * 80);
		int widthRatio = ImageUtil.computeSampleSize(options, 80,
				60 * 80);

		// The larger factor wins, so the image shrinks by at least what either call asks;
		// heightRatio 4 and widthRatio 8 give 8.
		options.inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		Debug.println("options.inSampleSize = " + options.inSampleSize);

		options.inJustDecodeBounds = false;
		bitmapTemp = new SoftReference<Bitmap>(BitmapFactory
				.decodeFile(imagePath, options));
		Debug.println("options.outWidth=" + options.outWidth
				+ " <--> options.outHeight=" + options.outHeight);
		// decodeFile returns null when the file cannot be decoded, so no bytes are produced.
		if (bitmapTemp.get() == null) {
			bitmapTemp = null;
			return null;
		}

		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Quality 100 keeps full JPEG quality for the already reduced bitmap.
			bitmapTemp.get().compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();

			return outStream.toByteArray();
		} catch (IOException e) {
			Debug.e("", e);
		} finally {
			// Runs after the byte array is built, so the bitmap is recycled even when the bytes
			// are returned.
			bitmapTemp.get().recycle();
			bitmapTemp = null;
		}
		return null;
	}
}
