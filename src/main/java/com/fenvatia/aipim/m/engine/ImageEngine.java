package com.fenvatia.aipim.m.engine;

import com.fenvatia.aipim.m.base.Debug;

/**
 * 图像引擎：读入图片交给识别引擎，并生成缩略图。
 * 解码与缩放由 libocrengine 的本地方法完成；getDataEx() 返回的图像句柄即 NativeOcr.loadImageMem 所取的数据。
 */
public class ImageEngine {

	private static final String TAG = "ImageEngine";

	private static boolean sLoaded = false;

	static {
		try {
			System.loadLibrary("ocrengine");
			sLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Debug.e(TAG, e);
		}
	}

	public static class ImageProperty {
		public int mWidth;
		public int mHeight;
	}

	private int mComponent = 3;	// 每个像素的字节数：1 灰度，3 彩色
	private int mQuality = 90;	// 缩略图的 JPEG 质量
	private long mImage = 0;
	private int[] mSize = new int[2];

	public boolean init(int component, int quality) {
		mComponent = component;
		mQuality = quality;
		return sLoaded;
	}

	public boolean load(byte[] data, String name) {
		return open(data, null, name);
	}

	public boolean load(String path) {
		return open(null, path, path);
	}

	private boolean open(byte[] data, String path, String name) {
		finalize();
		mImage = read(data, path, mComponent, mSize);
		if (mImage == 0) {
			Debug.e(TAG + ": cannot read image " + name);
		}
		return mImage != 0;
	}

	public int getWidth() {
		return mSize[0];
	}

	public int getHeight() {
		return mSize[1];
	}

	public int getComponent() {
		return mComponent;
	}

	public long getDataEx() {
		return mImage;
	}

	/**
	 * 把图片 src 缩小到 width x height 以内，存为 JPEG 文件 dst。
	 */
	public boolean scale(String src, String dst, int width, int height) {
		return resize(src, dst, width, height, mQuality);
	}

	public ImageProperty getProperty(String path) {
		ImageProperty property = new ImageProperty();
		int[] size = new int[2];
		if (header(path, size)) {
			property.mWidth = size[0];
			property.mHeight = size[1];
		}
		return property;
	}

	@Override
	public void finalize() {
		if (mImage != 0) {
			free(mImage);
			mImage = 0;
		}
	}

	private static native long read(byte[] data, String path, int component, int[] size);

	private static native void free(long image);

	private static native boolean resize(String src, String dst, int width, int height, int quality);

	private static native boolean header(String path, int[] size);
}
