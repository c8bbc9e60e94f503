/*
 * Sets up process-wide state when the application starts: it swaps the default package and data
 * paths for the real ones, hands the package name to Product and Setting, creates the working
 * folders, and loads the saved image-path map into SrcImgPathList. Static helpers build the image,
 * thumbnail, icon and vCard paths from SDCARD_BASE_PATH plus the folder and prefix constants,
 * apply the saved UI language to a Context, and report free external storage and network state.
 */
package com.fenvatia.aipim.m.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.fenvatia.aipim.b.other.ClassFileUtils;
import com.fenvatia.aipim.b.other.SrcImgPathList;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.Setting;
import com.fenvatia.aipim.m.util.Product;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class App extends Application {
	private static String TAG="Applcation";
	
	/** Icon相关常量 */
	public static final String ICON_FOLDER = "/icons";
	/**
	 * Carries its own leading slash, so it is appended straight after the folder with no
	 * separator.
	 */
	public static final String ICON_PREFIX = "/icon_";
	public static final int ICON_WIDTH = 80;
	public static final int ICON_HEIGHT = 60;
	
	/** 缩略图相关常量 */
	public static final String THUMB_FOLDER = "/thumbs";
	public static final String THUMB_PREFIX = "/thumb_";
	public static final int THUMB_WIDTH = 640;
	public static final int THUMB_HEIGHT = 480;
	
	/** 识别好之前和识别好之后的图片*/
	public static  final String AFTER_RECO_IMAGE_FLAG="_2";
	/**
	 * Suffixes that tell an image file before recognition from the same image after recognition.
	 */
	public static  final String BEFORE_RECO_IMAGE_FLAG="_1";

	/** 应用常量 */
	public static final String IMAGE_FOLDER = "/images_ocr";
	public static final String SPACE = " ";
	public static final String FSPACE = "  ";
	public static final String TAB = "    ";
	/**
	 * OCR类型
	 */
	public static final int OCR_TYPE_DOC = 0;
	public static final int OCR_TYPE_BCR = 1;
	public static String OCR_TYPE_KEY = "OCR_TYPE";
	/**
	 * These three defaults hold only until onCreate overwrites them with values from the running
	 * package.
	 */
	private static String APP_PACKAGE_NAME = "scan.bcr";
	private static String APP_PATH = "/data/data/scan.bcr";
	public static String FIELD_DIR = "/data/data/scan.bcr/tmp";

	/**
	 * Null until some component calls setUiHandler; the class only stores it.
	 */
	private Handler handler;

	/**
	 * Rebuilt by initsrcList; the saved map itself lives in the static SrcImgPathList.map.
	 */
	public static SrcImgPathList srcImgPathList;

	/**
	 * Computed once at class load, so every path below is fixed for the life of the process.
	 */
	public static final String SDCARD_ROOT_PATH = android.os.Environment.getExternalStorageDirectory().getPath();
	public static final String SDCARD_BASE_PATH = SDCARD_ROOT_PATH + "/ccaipim";
	/**
	 * Read at startup by initsrcList.
	 */
	public static final String SRC_IMGCONFIG_PATH=SDCARD_BASE_PATH+"/imgList.map";


	@Override
	public void onCreate() {
		super.onCreate();

		// The package name must be set before Product.init and getCfgName use it, and FIELD_DIR
		// before initDir creates it.
		APP_PACKAGE_NAME = getPackageName();
		APP_PATH = "/data/data/"+APP_PACKAGE_NAME;
		FIELD_DIR = getFilesDir()+"/tmp";

		Debug.i(TAG, "APP_PATH = " + APP_PATH);

		Product.init(APP_PACKAGE_NAME);
		Setting.CONFIG_NAME = Product.getCfgName(APP_PACKAGE_NAME);
		// initDir runs before initsrcList, whose map file sits under SDCARD_BASE_PATH.
		initDir();
		initsrcList();
		Debug.d(TAG, "onCreate()");
	}
	public  void initsrcList(){
		// Any object read back that is not a HashMap, null included, since instanceof is false for
		// null, leaves an empty map, so later code can use the map without a null check.
		srcImgPathList=new SrcImgPathList();
		Object Map=ClassFileUtils.readObjectFromFile(SRC_IMGCONFIG_PATH);
		if (Map instanceof HashMap){
			SrcImgPathList.map= (HashMap) Map;
			System.out.println("-------------------->mapsize="+ SrcImgPathList.map.size());
		}else {
			SrcImgPathList.map=new HashMap<>();
			System.out.println("----------empt---------->mapsize="+ SrcImgPathList.map.size());
		}
	}
	
	public Handler getUiHandler() {
		return handler;
	}
	public void setUiHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Debug.d(TAG, "onTerminate()");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug.d(TAG, "onConfigurationChanged(Configuration newConfig)");
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Debug.d(TAG, "onLowMemory()");
	}
	
	private void initDir(){
		// mkdirs here also creates SDCARD_BASE_PATH; the thumbs, icons and vCard folders below use
		// mkdir, which makes only the last path element, so they depend on this step running
		// first.
		File fileImg = new File(getImagesDir());
		if (!fileImg.exists()) {
			fileImg.mkdirs();
		}
		
		File fileThumb = new File(getThumbsDir());
		if(!fileThumb.exists()){
			fileThumb.mkdir();
		}
		
		File fileIcon = new File(getIconsDir());
		if(!fileIcon.exists()){
			fileIcon.mkdir();
		}
		
		File fileTmp = new File(getVCardDir());
		if(!fileTmp.exists()){
			fileTmp.mkdir();
		}

		// Lives in the app's private files dir, so it has no dependency on the external folders
		// above.
		File fieldDir = new File(FIELD_DIR);
		if(!fieldDir.exists()){
			fieldDir.mkdir();
		}
	}
	
	/**
	 * 更新应用的界面语言
	 * 
	 * 
	 */
	public static void updateUiLang(Context context){
		Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置对象
		
		Debug.i(TAG, "PreferencesBCR.getUiLanguage() = "+ PreferencesBCR.getUiLanguage(context));
		Debug.i(TAG, "Configuration.locale = "+ mConfiguration.locale.toString());
		
		// Values 1 to 4 choose a locale; anything else falls back to simplified Chinese and saves
		// 3, so the next call takes case 3 directly.
		switch (PreferencesBCR.getUiLanguage(context)) {
		case 1:	
			mConfiguration.locale = Locale.ENGLISH;
			
			break;
		case 2:
			mConfiguration.locale = Locale.JAPANESE;
			break;
		case 3:
			mConfiguration.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 4:
			mConfiguration.locale = Locale.TRADITIONAL_CHINESE;
			break;
		default:
			mConfiguration.locale = Locale.SIMPLIFIED_CHINESE;
			PreferencesBCR.saveUiLanguage(context, 3);
			break;
		}
		
		// Changes the resources of the given context only; screens already drawn keep their text
		// until they reload.
		context.getResources().updateConfiguration(mConfiguration, context.getResources().getDisplayMetrics()); //设置应用系统的当前的语言的方法
		Debug.i(TAG, "------------------------------------------------------------");
		Debug.i(TAG, "Configuration.locale = "+ mConfiguration.locale.toString());
	}

	public static String getAppPackageName(){
		return APP_PACKAGE_NAME;
	}
	public static String getAppPath(){
		return APP_PATH;
	}
	/**
	 * Built from APP_PATH, so it shows the real package only once onCreate has run.
	 */
	public static String getAppLibPath(){
		return APP_PATH+"/lib";
	}
	
	public static String getOldDatabasePath() {
		return "";
	}
	
	/**
	 * 获取应用的基本目录
	 * 
	 * @return
	 */
	public static String getBaseDir() {
		return SDCARD_BASE_PATH;
	}
	
	/**
	 * 获取应用保存图片的目录
	 * 
	 * @return
	 */
	public static String getImagesDir() {
		return SDCARD_BASE_PATH + IMAGE_FOLDER;
	}
	
	/**
	 * 获得应用保存缩略图的目录
	 * 
	 * @return
	 */
	public static String getThumbsDir(){
		return SDCARD_BASE_PATH + IMAGE_FOLDER + THUMB_FOLDER;
	}
	
	/**
	 * 获得应用保存Icon的目录
	 * 
	 * @return
	 */
	public static String getIconsDir(){
		return SDCARD_BASE_PATH + IMAGE_FOLDER + ICON_FOLDER;
	}
	
	public static String getVCardDir(){
		return SDCARD_BASE_PATH + "/vCard";
	}
	
	/**
	 * 根据图片文件名得到图片的路径
	 * 
	 * @param imageName
	 * @return
	 */
	public static String getImagePath(String imageName) {
		return SDCARD_BASE_PATH + IMAGE_FOLDER + File.separator + imageName;
	}
	
	/**
	 * 根据图片文件名得到图片缩略图的存储路径
	 * 
	 * @param imageName
	 * @return
	 */
	public static String getThumbPathByName(String imageName){
		// Example: "c.jpg" gives SDCARD_BASE_PATH + "/images_ocr/thumbs/thumb_c.jpg".
		return SDCARD_BASE_PATH + IMAGE_FOLDER + THUMB_FOLDER + THUMB_PREFIX + imageName;
	}
	
	/**
	 * 根据图片文件名获取Icon的存储路径
	 * 
	 * @param imageName
	 * @return
	 */
	public static String getIconPathByName(String imageName){
		return SDCARD_BASE_PATH + IMAGE_FOLDER + ICON_FOLDER + ICON_PREFIX + imageName;
	}
	
	/**
	 * 根据图片的完整路径获取对应的缩略图的路径
	 * 
	 * @param imagePath
	 * @return
	 */
	public static String getThumbPathByPath(String imagePath){
		// lastIndexOf returns -1 when there is no slash, so +1 gives 0 and the whole string is
		// used as the name; "/x/y/c.jpg" yields "c.jpg".
		String imageName = imagePath.substring(imagePath.lastIndexOf("/")+1);
		return getThumbPathByName(imageName);
	}
	
	/**
	 * 根据图片的完整路径获取对应的Icon的路径
	 * 
	 * @param imagePath
	 * @return
	 */
	public static String getIconPathByPath(String imagePath){
		String imageName = imagePath.substring(imagePath.lastIndexOf("/")+1);
		return getIconPathByName(imageName);
	}
	
	/**
	 * 根据图片的文件名获取对应的Icon的路径
	 * 
	 * @param imageName
	 * @return
	 */
	 public static String getIconPathByImageName(String imageName){
		 // Unlike getIconPathByName, no "icon_" prefix is added, so the two methods give different
		 // paths for one name.
		 return SDCARD_BASE_PATH + IMAGE_FOLDER + ICON_FOLDER + File.separator + imageName;
	 }
		
	/**
	 * 检查sdcard的剩余存储空间是否至少有1MB
	 * 
	 * @return
	 */
	public static boolean checkExternalMemoryAvailable(){
		// Integer division makes this false for anything under one full MiB: 1,048,575 bytes gives
		// 0, 1,572,864 gives 1. The -1 returned without a mounted card also gives 0 and so false.
		return (App.getExternalMemoryAvailableSize()/1024/1024 >= 1) ? true : false;
	}
	
	/**
	 * 获取sdcard的剩余存储空间:单位Byte
	 * 
	 * @return 返回-1表示没有SD卡,返回0表示SD卡剩余空间为0
	 */
	public static long getExternalMemoryAvailableSize() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Free size is available blocks times block size, e.g. 1000 blocks of 4096 bytes is
			// 4,096,000 bytes.
			long availableSize = availableBlocks * blockSize;
			return availableSize;
		} else {
			return -1;
		}
	}

	/**
	 * 返回SD卡存储空间总大小:单位Byte
	 * 
	 * @return
	 */
	public static long getExternalMemoryTotalSize() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// Same block arithmetic as the free-size method, but over every block of the volume.
			long totalSize = totalBlocks * blockSize;
			return totalSize;
		} else {
			return -1;
		}
	}

	/**
	 * 检查网络连接
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// Returns true as soon as any network reports CONNECTED; a null manager or null array
			// returns false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}


}
