package com.fenvatia.aipim.m.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件操作
 */
public class FileUtil {

	/** 删除文件，文件已不存在时也返回true */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	public static boolean exist(String path) {
		return new File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	/** 确保目录存在，不存在则创建 */
	public static boolean makeSureDirExist(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 确保文件存在
	 * @return 1：文件已存在；0：新建了空文件；-1：无法建立
	 */
	public static int makeSureFileExistEx(String path) {
		File file = new File(path);
		if (file.exists()) {
			return 1;
		}
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			return file.createNewFile() ? 0 : -1;
		} catch (IOException e) {
			Debug.e("makeSureFileExistEx", e);
			return -1;
		}
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}

	/** 读取文本文件（GBK编码，与导出的CSV一致） */
	public static String getStrFromFile(File file) throws IOException {
		return new String(getBytesFromFile(file), "GBK");
	}

	/** 以当前时间生成图片名 */
	public static String newImageName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/** 拍照原图的文件名，以"_1"结尾（图库列出"_1"结尾的原图） */
	public static String newBcrImageName() {
		return newImageName() + App.BEFORE_RECO_IMAGE_FLAG;
	}

	/** 生成图片的缩略图和Icon */
	public static void generateOtherImg(String imagePath) {
		scaleImage(imagePath, App.getThumbPathByPath(imagePath), App.THUMB_WIDTH, App.THUMB_HEIGHT);
		scaleImage(imagePath, App.getIconPathByPath(imagePath), App.ICON_WIDTH, App.ICON_HEIGHT);
	}

	/** 把图片按比例缩小到width*height之内，存为JPEG */
	private static boolean scaleImage(String srcPath, String dstPath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return false;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		try {
			makeSureDirExist(new File(dstPath).getParent());
			OutputStream os = new FileOutputStream(dstPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			os.close();
			return true;
		} catch (IOException e) {
			Debug.e("scaleImage", e);
			return false;
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * 把图库中的图片复制到应用图片目录，名为原文件名去掉扩展名加"_1"，并生成缩略图和Icon
	 * @return 1：成功；2：图片太小；3：已存在；0：不是图片或复制失败
	 */
	public static int safeCopyFilesExGal(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return 0;
		}
		if (options.outWidth < App.ICON_WIDTH || options.outHeight < App.ICON_HEIGHT) {
			return 2;
		}
		String name = filePath.substring(filePath.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		String imagePath = App.getImagePath(name + App.BEFORE_RECO_IMAGE_FLAG);
		if (exist(imagePath)) {
			return 3;
		}
		try {
			makeSureDirExist(App.getImagesDir());
			OutputStream os = new FileOutputStream(imagePath);
			os.write(getBytesFromFile(new File(filePath)));
			os.close();
		} catch (IOException e) {
			Debug.e("safeCopyFilesExGal", e);
			deleteFile(imagePath);
			return 0;
		}
		generateOtherImg(imagePath);
		return 1;
	}
}
