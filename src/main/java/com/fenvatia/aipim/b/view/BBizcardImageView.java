package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.fenvatia.aipim.m.base.Debug;

/**
 * 显示名片图片：按角度旋转，缩放到视图大小
 */
public class BBizcardImageView extends ImageView {
	private Bitmap mBitmap;

	public BBizcardImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public BBizcardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * 载入图片，缩放到屏幕大小
	 */
	public void load(String path, int degrees) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		load(path, degrees, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 载入图片，旋转degrees度后缩放到width*height之内
	 */
	public void load(String path, int degrees, int width, int height) {
		release();
		if (width <= 0 || height <= 0) {
			load(path, degrees);
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = degrees % 180 == 0 ? opts.outWidth : opts.outHeight;
		int h = degrees % 180 == 0 ? opts.outHeight : opts.outWidth;
		opts.inSampleSize = 1;
		while (w / (opts.inSampleSize * 2) >= width && h / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			Debug.e("BBizcardImageView: cannot decode " + path);
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		float scale = Math.min((float) width / w * opts.inSampleSize, (float) height / h * opts.inSampleSize);
		if (scale < 1) {
			matrix.postScale(scale, scale);
		}
		mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (mBitmap != bitmap) {
			bitmap.recycle();
		}
		setImageBitmap(mBitmap);
	}

	/**
	 * 释放图片
	 */
	public void release() {
		setImageDrawable(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	@Override
	public void finalize() {
		release();
	}
}
