/*
 * Custom ImageView that turns an image file on disk into JPEG bytes, after decoding the file at a
 * reduced sample size. setImagePath stores the path and clears the cached original size.
 * getIconByte() then reads the file's bounds once, uses the larger of two sample sizes from
 * ImageUtil, decodes, compresses into a byte array and recycles the temporary bitmap.
 * getIconByte(String) does the same for any path, and it clears the cached size before and after
 * so that no size is shared with the stored path.
 */
package com.fenvatia.aipim.m.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class RecoImageView extends ImageView {
	private String imagePath;
	private SoftReference<Bitmap> bitmapView; // 显示导览图片
	private SoftReference<Bitmap> bitmapTemp; // 临时
	/**
	 * Original pixel size read from the file header; zero means not yet read, which makes
	 * getIconByte() decode the bounds again.
	 */
	private int widthOrg = 0;
	private int heightOrg = 0;
	private int width = 0;
	private int height = 0;
	private int angle;
	private Rect corpRect;

	public RecoImageView(Context context) {
		super(context);
	}

	public RecoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	protected void finalize() throws Throwable {
		releaseRes();
		super.finalize();
	}

	/**
	 * 资源释放
	 */
	public void releaseRes() {
		if(bitmapView != null)
			if (!bitmapView.get().isRecycled()) {
				bitmapView.get().recycle();  
				bitmapView = null;
			}
	}

	/**
	 * Zeroing the cached size makes the next getIconByte() read the bounds of the new file instead
	 * of reusing those of the previous one.
	 */
	public void setImagePath(String mSrcLocalPath, int width, int height) {
		releaseRes();
		imagePath = mSrcLocalPath;
		widthOrg = 0;
		heightOrg = 0;
		this.width = width;
		this.height = height;
	}
	
	public void setImageAngleCrop(int angle, Rect corpRect){
		Debug.println("setImageAngleCrop()");
		this.angle = angle;
		this.corpRect = corpRect;
	}
	public byte[] getIconByte() {

		Debug.println("getIconByte()");
		// 获取图片实际宽、高
		if (widthOrg == 0 || heightOrg == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			widthOrg = options.outWidth;
			heightOrg = options.outHeight;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The known size is copied into a fresh Options so that computeSampleSize can work from
		// outWidth and outHeight.
		options.outWidth = widthOrg;
		options.outHeight = heightOrg;
		int inSampleSizeHeight = ImageUtil.computeSampleSize(options, 60, 4800);
		int inSampleSizeWidth = ImageUtil.computeSampleSize(options, 80, 4800);
		// The larger factor wins, so the stricter of the two limits applies; for example, 2 for
		// height and 4 for width gives inSampleSize 4.
		options.inSampleSize = inSampleSizeHeight > inSampleSizeWidth ? inSampleSizeHeight : inSampleSizeWidth;
		Log.i("bitmap", String.valueOf(options.inSampleSize));
		Debug.println("options.inSampleSize = " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		bitmapTemp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(imagePath, options));

		Debug.println("options.outWidth=" + options.outWidth + " <--> " + "options.outHeight=" + options.outHeight);
		ByteArrayOutputStream baos = null;
		byte[] iconByte = null;
		try {
			baos = new ByteArrayOutputStream();
			// If decoding failed, get() is null, nothing is written, and toByteArray returns a
			// zero-length array rather than null.
			if(bitmapTemp != null && bitmapTemp.get() != null)
				bitmapTemp.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
			iconByte = baos.toByteArray();
			if (baos != null)
				baos.close();
		} catch (IOException e) {
			Debug.e("", e);
		}
		finally{
			// Recycled in finally so the pixel memory is freed whether or not compression
			// succeeded; the returned bytes live in their own array.
			if(bitmapTemp != null && bitmapTemp.get() != null){
				bitmapTemp.get().recycle();
				bitmapTemp = null;
			}
		}
		return iconByte;
	}
	

	public byte[] getIconByte(String path) {

		Debug.println("getIconByte()");
		// Forces the bounds to be read from this path rather than reused from the stored image.
		widthOrg = 0;
		heightOrg = 0;
		// 获取图片实际宽、高
		if (widthOrg == 0 || heightOrg == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			widthOrg = options.outWidth;
			heightOrg = options.outHeight;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = widthOrg;
		options.outHeight = heightOrg;
		int inSampleSizeHeight = ImageUtil.computeSampleSize(options, 60, 4800);
		int inSampleSizeWidth = ImageUtil.computeSampleSize(options, 80, 4800);
		options.inSampleSize = inSampleSizeHeight > inSampleSizeWidth ? inSampleSizeHeight : inSampleSizeWidth;
		// Cleared again so a later getIconByte() re-reads the stored imagePath instead of using
		// this file's size.
		widthOrg = 0;
		heightOrg = 0;
		Debug.println("options.inSampleSize = " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		bitmapTemp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(path, options));

		Debug.println("options.outWidth=" + options.outWidth + " <--> " + "options.outHeight=" + options.outHeight);
		byte[] iconByte = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// When decoding returns null, get() is null and the NullPointerException below leaves
			// iconByte null.
			bitmapTemp.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
			baos.close();
			// Reading after close still works because closing a ByteArrayOutputStream has no
			// effect on its buffer.
			iconByte = baos.toByteArray();
		}catch(NullPointerException e){
			Debug.e("", e);
		}catch (IOException e) {
			Debug.e("", e);
			Log.d("doc", "d  " + e);
		} 
		finally{
			try{
				bitmapTemp.get().recycle();
				bitmapTemp = null;
			}catch(NullPointerException e){
			}
			
		}
		return iconByte;
	}
}
