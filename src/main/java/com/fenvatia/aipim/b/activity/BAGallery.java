/*
 * Shows the stored card images as a checkable grid. From it the user can preview one image, send
 * the checked images to recognition, import a photo from the system picker, select or clear all,
 * and delete the checked files. File-system work runs on a background thread through run(), which
 * picks its job from mThreadId: that means building the list and any missing thumbnails and icons
 * on a fresh start, and deleting files. Each job ends by posting a message to mHandler, which
 * updates the adapter on the main thread. imageList is shared by the activity, the adapter and the
 * loader, and goes into the instance-state bundle so that a recreated activity skips the directory
 * scan unless one was still running.
 */
package com.fenvatia.aipim.b.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.adapter.BGalleryAdapter;
import com.fenvatia.aipim.b.other.BImageFilter;
import com.fenvatia.aipim.b.other.ClassFileUtils;
import com.fenvatia.aipim.b.other.SrcImgPathList;
import com.fenvatia.aipim.b.view.BBizcardImageView;
import com.fenvatia.aipim.b.vo.BImage;
import com.fenvatia.aipim.b.vo.BImageList;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.engine.ImageEngine;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.statistics.ActionTypes;
import com.fenvatia.aipim.m.util.UmengUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import scan.bcr.ch.R;

/**
 * 图片查看
 *
 */
public class BAGallery extends BaseActivity implements Runnable {
	private final String mPageName = "BAGallery";
	// 线程号
	private static final int THREAD_NONE = 0x00;
	/**
	 * Background job ids, also reused as the what values of the messages that mHandler receives
	 * when a job ends.
	 */
	private static final int THREAD_LOADING_IMAGES = 0x01;
	private static final int THREAD_DELETING_IMAGES = 0x02;
	/**
	 * Must be set before a thread is started, because run() reads it to choose its job. run()
	 * resets it to THREAD_NONE first, so a thread started without a new id does nothing.
	 */
	private int mThreadId = THREAD_NONE;
	// 是否正在载入图片
	private boolean mLoadingImages = false;
	// 对话框
	private static final int DIALOG_LOADING_IMAGES = 1;
	private static final int DIALOG_DELETE_IMAGES_ALERT = 2;
	private static final int DIALOG_DELETING_IMAGES = 3;
	/**
	 * mHandler treats this what value as a change in checked state. The same value is also the
	 * request code for the image picker, matched by case 0x6F in onActivityResult.
	 */
	public static final int CHECKCHANGE = 0x6F;
	// 控件
	private ImageButton b_gallery_back;// 左上角返回按钮
	private Button gallery_recognize, gallery_get_image, gallery_selectall,
			gallery_delete;
	private GridView gallery_images;
	// 预览图片框
	private BBizcardImageView mImageView;
	/**
	 * Null until the first onWindowFocusChanged call, which is why every use checks it first.
	 */
	private PopupWindow mImagePreview;

	/**
	 * Handed to every adapter instance as well, so the adapter and the worker thread both report
	 * back through it.
	 */
	private Handler mHandler;
	
	private BGalleryAdapter mGalleryAdapter;
	// 数据
	private BImageList imageList = new BImageList();

	public BAGallery() {
		// Built in the constructor, which runs on the main thread, so the Handler is bound to the
		// main looper. Its code can therefore touch views even when the message came from the
		// worker thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case THREAD_LOADING_IMAGES:
					mLoadingImages = false;
					// A new adapter is needed because traversalImages assigns a new BImageList
					// object, while the previous adapter still refers to the old list.
					mGalleryAdapter = new BGalleryAdapter(BAGallery.this, imageList, mHandler);
					gallery_images.setAdapter(mGalleryAdapter);
					
					break;
				case THREAD_DELETING_IMAGES:
					Toast.makeText(BAGallery.this, R.string.gal_del_succeed,
							Toast.LENGTH_SHORT).show();
					// Runs after the worker has deleted the files. The checked flags are still set
					// at this point, so the adapter can drop exactly the items whose names the
					// worker read.
					mGalleryAdapter.removeCheckedImages();
					mGalleryAdapter.notifyDataSetChanged();
					break;
				case CHECKCHANGE:
					// Keeps the select-all button label in step with the checks. For example, with
					// 3 of 3 items checked it offers "unselect all"; with 2 of 3 it offers "select
					// all".
					if (imageList.getCheckedImagesCount() == imageList.size()) {
						gallery_selectall
								.setText(R.string.b_gallery_unselectall);
					} else {
						gallery_selectall.setText(R.string.b_gallery_selectall);
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_gallery);
		initView();
		// Only a fresh start scans the disk behind the loading dialog. A recreated activity reuses
		// the saved list instead, and rescans only if the scan was still running.
		if (savedInstanceState == null) {
			initData();
		} else {
			imageList = savedInstanceState.getParcelable("imageList");
			// Replaces the adapter that initView built on the empty initial list, so the grid
			// shows the restored items.
			mGalleryAdapter = new BGalleryAdapter(BAGallery.this, imageList, mHandler);
			gallery_images.setAdapter(mGalleryAdapter);
		}
	}
	
	@Override
	protected void onResume() {
		//记录用户行为
		MobileProbe.onEventBegin(this, ActionTypes.ActionNameMap.get(1016));
		// The size check makes an empty gallery show "select all", because otherwise 0 checked of
		// 0 items would count as all checked.
		if (imageList != null && imageList.size() != 0
				&& imageList.getCheckedImagesCount() == imageList.size()) {
			gallery_selectall.setText(R.string.b_gallery_unselectall);
		} else {
			gallery_selectall.setText(R.string.b_gallery_selectall);
		}
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		//记录用户行为
		MobileProbe.onEventEnd(this, ActionTypes.ActionNameMap.get(1016));
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (mImageView != null)
			mImageView.release();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that onCreate can rebuild the grid without another directory scan.
		outState.putParcelable("imageList", imageList);
		outState.putBoolean("loadingImages", mLoadingImages);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The loading dialog has been restored above, so the new scan can dismiss it.
		if (savedInstanceState.getBoolean("loadingImages")) {
			mLoadingImages = true;
			mThreadId = THREAD_LOADING_IMAGES;
			new Thread(BAGallery.this).start();
		}
	}

	/**
	 * 处理按钮响应事件
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_gallery_back:
				// Frees the preview image view before leaving, as onDestroy also does.
				if (mImageView != null)
					mImageView.release();
				finish();
				break;
			case R.id.gallery_recognize:
				// # 执行识别内容之前，先判断是否选择了名片，如果选中的名片数量为0，
				// 则弹出Toast，提示“请选择需要识别的名片”
				ArrayList<String> recoImagesName = mGalleryAdapter
						.getCheckedImagesName();
				// Source paths travel with the names to the recognition screen.
				ArrayList<String> recoSrcImagPath = mGalleryAdapter.getCheckedSrcImagesPathName();
				if (recoImagesName.size() != 0) {
					// 将图片名称传到识别列表
					Intent aRecognize = new Intent(BAGallery.this,BARecognize.class);
					aRecognize.putExtra("imagesName", recoImagesName);
					aRecognize.putExtra("imagesPath",recoSrcImagPath);
					int recoType;

					// One checked image gives recoType 1 and 2 to 10 give recoType 2. For 11 or
					// more the limit toast is shown and the break leaves the switch, so no
					// activity is started.
					if (recoImagesName.size() == 1) {
						recoType = BARecognize.RECO_TYPE_SINGLE;
						aRecognize.putExtra("recoType", recoType);
					} else if (recoImagesName.size() > 1
							&& recoImagesName.size() < 11) {
						recoType = BARecognize.RECO_TYPE_MULTI;
						aRecognize.putExtra("recoType", recoType);
					} else {
						Toast.makeText(BAGallery.this,
								R.string.camera_images_limit,
								Toast.LENGTH_SHORT).show();
						break;
					}
					// 如果预览组件正在显示，则尝试隐藏
					if (mImagePreview != null && mImagePreview.isShowing()) {
						mImagePreview.dismiss();
					}
					// Result codes 101 and 105 from this request are handled under case 0x71 in
					// onActivityResult.
					BAGallery.this.startActivityForResult(aRecognize, 0x71);
				} else {
					Toast.makeText(
							BAGallery.this,
							getResources().getString(
									R.string.gal_nocheckcard),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.gallery_get_image: //从照片导入
				try {
					Intent mIntent = new Intent(Intent.ACTION_PICK);
					mIntent.setType("image/*");
					if (mImagePreview != null && mImagePreview.isShowing()) {
						mImagePreview.dismiss();
					}
					// CHECKCHANGE (0x6F) is used here as the request code, and the picked file is
					// handled in onActivityResult.
					BAGallery.this.startActivityForResult(mIntent, CHECKCHANGE);
				} catch (Exception e) {
					// A failure to start the picker is logged and the screen stays as it is.
					Debug.e("", e);
				}
				break;
			case R.id.gallery_selectall:
				int checknum = imageList.getCheckedImagesCount();
				// Toggles all items. For example, with 2 of 5 checked everything becomes checked;
				// with 5 of 5 checked everything is cleared.
				if (checknum != imageList.size()) {
					imageList.selectAll();
					gallery_selectall
							.setText(R.string.b_gallery_unselectall);
				} else {
					imageList.cancleAll();
					gallery_selectall.setText(R.string.b_gallery_selectall);
				}
				mGalleryAdapter.notifyDataSetChanged();
				break;
			case R.id.gallery_delete:
				int deleteImagesCount = mGalleryAdapter
						.getCheckedImagesCount();
				if (deleteImagesCount != 0) {
					// The confirmation dialog is offered only while the images directory exists;
					// otherwise the user sees the delete-failed toast.
					if (new File(App.getImagesDir()).exists()) {
						showDialog(DIALOG_DELETE_IMAGES_ALERT);
					} else {
						Toast.makeText(BAGallery.this,
								getResources()
										.getString(R.string.gal_del_failed),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BAGallery.this,
							getResources().getString(R.string.gal_nocheckcard),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 控件初始化
	 * 
	 */
	private void initView() {
		// 控件
		b_gallery_back = (ImageButton) this.findViewById(R.id.b_gallery_back);
		gallery_recognize = (Button) this.findViewById(R.id.gallery_recognize);
		gallery_get_image = (Button) this.findViewById(R.id.gallery_get_image);
		gallery_selectall = (Button) this.findViewById(R.id.gallery_selectall);
		gallery_delete = (Button) this.findViewById(R.id.gallery_delete);
		gallery_images = (GridView) this.findViewById(R.id.gallery_images);
		// 绑定监听
		b_gallery_back.setOnClickListener(listener);
		gallery_recognize.setOnClickListener(listener);
		gallery_get_image.setOnClickListener(listener);
		gallery_selectall.setOnClickListener(listener);
		gallery_delete.setOnClickListener(listener);
		// 预览图片
		gallery_images.setOnItemClickListener(mLsnOnItemClick);
		// 预览图片框
		mImageView = new BBizcardImageView(BAGallery.this);
		mImageView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Built on the initial empty list so that the grid has an adapter before loading ends. The
		// handler replaces it later.
		mGalleryAdapter = new BGalleryAdapter(BAGallery.this, imageList, mHandler);
		gallery_images.setAdapter(mGalleryAdapter);
	}

	private OnItemClickListener mLsnOnItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Debug.println("click which on" + position);
			// 预览图片
			// 检查SD卡状态是否可用
			if (!App.checkExternalMemoryAvailable()) {
				Toast.makeText(BAGallery.this.getBaseContext(),
						R.string.sdcard_error, Toast.LENGTH_SHORT).show();
			} else {
				// 文件存在时显示预览
				if (new File(App.getImagePath(imageList.get(position).imageName))
						.exists()) {
					// Scales the image to the grid's current width and height, so the preview
					// fills the grid's area.
					mImageView
					.load(App.getImagePath(imageList.get(position).imageName),
							0, gallery_images.getWidth(), gallery_images
							.getHeight());
					// Before the first focus change there is no popup, so the image is loaded but
					// not shown.
					if (mImagePreview != null && gallery_images != null) {
						mImagePreview.showAtLocation(gallery_images,
								Gravity.CENTER, 0, 0);
					}
				}
			}
		}
	};

	/*
	 * 初始化数据
	 */
	private void initData() {
		// 打开载入对话框
		showDialog(DIALOG_LOADING_IMAGES);
		// 开启线程加载图片
		mLoadingImages = true;
		mThreadId = THREAD_LOADING_IMAGES;
		// The new thread runs run(), which reads mThreadId, so the id assignment above must come
		// first.
		new Thread(BAGallery.this).start();
	}

	/**
	 * 载入图片
	 */
	private void loadingImages() {
		// 创建目录
		if (FileUtil.makeSureDirExist(App.getImagesDir())
				&& FileUtil.makeSureDirExist(App.getThumbsDir())
				&& FileUtil.makeSureDirExist(App.getIconsDir())) {
			// 遍历图片
			if (traversalImages() && imageList != null) {
				// 生成缩略图与icon
				ImageEngine imageEngine = new ImageEngine();
				// Reached only when the images, thumbs and icons directories all exist and the
				// scan succeeded. For each listed image it makes a 640x480 thumbnail and an 80x60
				// icon when missing. An exception stops the loop for the remaining images, but the
				// engine is still finalized below.
				try {
					for (int i = 0; i < imageList.size(); i++) {
						String s = imageList.get(i).imageName;
						Log.d("imageName", s);
						// Skips null or empty names so that no paths are built from them.
						if (s == null || s.length() < 1) {continue;	}
						String thumbPath = App.getThumbPathByName(s);
						String imagePath = App.getImagePath(s);
						// Thumbnails that already exist are kept, so later starts skip the
						// scaling.
						if (!FileUtil.exist(thumbPath)) {
							Log.d("come", "1==>"+imagePath);
							if (imageEngine.scale(imagePath, thumbPath, 640, 480)) {
								Log.d("come", "2");
							}
						}
						String iconPath = App.getIconPathByName(s);
						if (!FileUtil.exist(iconPath)) {
							// Same scheme as the thumbnail, at icon size 80x60.
							imageEngine.scale(imagePath, iconPath, 80, 60);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Called explicitly once the loop is done, whether the loop finished or was cut
				// short by a caught exception.
				imageEngine.finalize();
			}
		}
	}

	/*
	 * 遍历图片 
	 * 通过图片文件形成BImageList 
	 * 前提条件是图片目录下有图（缺少的icon由loadingImages生成）
	 */
	private boolean traversalImages() {
		// Returns false only when an exception is thrown. A missing or empty directory still
		// returns true, with an empty list.
		boolean result = true;
		String directory = App.getImagesDir();
		// Whichever branch runs, a new list is assigned below before anything is added.
		if (imageList != null) {
			// 释放资源
			imageList.clear();
			imageList = null;
		} else {
			imageList = new BImageList();
		}
		try {
			File file = new File(directory);
			BImageFilter filter = new BImageFilter();
			imageList = new BImageList();
			// File.list returns null when the directory is missing or cannot be read, which the
			// check below treats like an empty directory.
			String[] imgs = file.list(filter);
			if ((imgs != null) && (imgs.length > 0)) {
				if (imgs.length > 1) {
					// Sorted ascending, then walked from the end, so the list ends up in
					// descending name order. For example, a, b, c becomes c, b, a.
					Arrays.sort(imgs);
				}
				for (int i = imgs.length - 1; i >= 0; i--) {
					// An image is listed when its file exists; loadingImages makes its missing icon.
					if (new File(directory + "/" + imgs[i]).exists()) {
						imageList.add(new BImage(imgs[i]));
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public void run() {
		// Runs on the worker thread. The job is chosen by the id set just before the thread was
		// started.
		switch (mThreadId) {
		case THREAD_LOADING_IMAGES:
			mThreadId = THREAD_NONE;
			// 载入图片
			loadingImages();
			// 更新adapter
			mHandler.sendEmptyMessage(THREAD_LOADING_IMAGES);
			// 关闭载入对话框
			dismissDialog(DIALOG_LOADING_IMAGES);
			break;
		case THREAD_DELETING_IMAGES:
			mThreadId = THREAD_NONE;
			// 获得被选名称
			ArrayList<String> deleteImages = mGalleryAdapter
					.getCheckedImagesName();
			// 从文件系统删除图片及其相关文件
			for (int i = 0; i < deleteImages.size(); i++) {
				String imagename = deleteImages.get(i);
				// The icon, the thumbnail and the image file are each deleted on their own.
				FileUtil.deleteFile(App.getIconPathByName(imagename));
				FileUtil.deleteFile(App.getThumbPathByName(imagename));
				FileUtil.deleteFile(App.getImagePath(imagename));
				// Drops this image's source-path entry and rewrites the whole map to the config
				// file, once for each deleted image that had an entry.
				if (SrcImgPathList.getValues(imagename) != null) {
					SrcImgPathList.removeValues(imagename);
					ClassFileUtils.writeObjectToFile(SrcImgPathList.map, App.SRC_IMGCONFIG_PATH);
					System.out.println("-------------------->mapsize="
							+ SrcImgPathList.map.size());
				}
			}
			// Sent only after every file has been handled, so the list and the disk agree when the
			// handler runs.
			mHandler.sendEmptyMessage(THREAD_DELETING_IMAGES);
			// 关闭进度对话框
			dismissDialog(DIALOG_DELETING_IMAGES);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Creates the dialog for each id that showDialog uses. Loading cannot be cancelled by the
		// user, while the deleting progress dialog can.
		Dialog dialog;
		switch (id) {
		case DIALOG_LOADING_IMAGES:
			ProgressDialog dialogLoadingImages = new ProgressDialog(
					BAGallery.this);
			dialog = dialogLoadingImages;
			dialogLoadingImages.setTitle(getResources().getString(
					R.string.gal_dialog_prepare_files_title));
			dialogLoadingImages.setMessage(getResources().getString(
					R.string.gal_dialog_prepare_files_content));
			dialogLoadingImages.setIndeterminate(true);
			dialogLoadingImages.setCancelable(false);
			break;
		case DIALOG_DELETE_IMAGES_ALERT:
			// 自定义提示框
			View viewDeleteConfirm = LayoutInflater.from(this).inflate(
					R.layout.b_main_edit_delete, null);
			// A custom confirmation dialog built from its own layout, closed by tapping outside or
			// by the cancel button.
			dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setContentView(viewDeleteConfirm);
			dialog.setCanceledOnTouchOutside(true);
			((TextView) viewDeleteConfirm.findViewById(R.id.dialog_title))
					.setText(R.string.gal_dialog_del_files_title);
			((LinearLayout) viewDeleteConfirm
					.findViewById(R.id.dialog_msg_layout)).setVisibility(View.VISIBLE);
			((TextView) viewDeleteConfirm.findViewById(R.id.dialog_msg))
					.setText(R.string.gal_del_dialog_msg);
			// 确认删除按钮
			TextView b_main_delete_confirm_save = (TextView) viewDeleteConfirm
					.findViewById(R.id.b_main_delete_save);
			b_main_delete_confirm_save.setText(R.string.gal_del_dialog_ok);
			// 取消删除按钮
			TextView b_main_delete_confirm_cancle = (TextView) viewDeleteConfirm
					.findViewById(R.id.b_main_delete_cancle);
			b_main_delete_confirm_cancle.setText(R.string.gal_del_dialog_cancel);
			// 绑定监听
			b_main_delete_confirm_save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the confirmation for the progress dialog, then sets the job id before
					// starting the worker thread that deletes the files.
					dismissDialog(DIALOG_DELETE_IMAGES_ALERT);
					showDialog(DIALOG_DELETING_IMAGES);
					mThreadId = THREAD_DELETING_IMAGES;
					new Thread(BAGallery.this).start();
				}
			});
			b_main_delete_confirm_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_DELETE_IMAGES_ALERT);
				}
			});
			break;
		case DIALOG_DELETING_IMAGES:
			ProgressDialog dialogDeletingImages = new ProgressDialog(
					BAGallery.this);
			dialogDeletingImages.setTitle(this.getResources().getString(
					R.string.gal_dialog_del_files_title));
			dialogDeletingImages.setMessage(this.getResources().getString(
					R.string.gal_dialog_del_files_content));
			dialogDeletingImages.setIndeterminate(true);
			dialogDeletingImages.setCancelable(true);
			dialog = dialogDeletingImages;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/*
	 * 弹出更新识别引擎dialog
	 */
	private void showUpdateEngineDialog() {
		// Shown when recognition returns result code 105. The positive button opens a market
		// search for this app's own package name, and a toast is shown when no installed app can
		// handle that intent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.b_group_tishi));
		builder.setMessage(getResources().getString(
				R.string.reco_dialog_blur_3));
		builder.setPositiveButton(getResources().getString(
				R.string.b_group_queding),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://search?q=pname:"
								+ getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(
									BAGallery.this,
									getString(R.string.about_no_install_market),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The negative button's listener does nothing, so the dialog just closes.
		builder.setNegativeButton(
				getResources().getString(R.string.bizcard_edit_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * 处理返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x6F is the photo picker started by gallery_get_image; 0x71 is the recognition screen.
		switch (requestCode) {
		case 0x6F:
			if (RESULT_OK == resultCode) {
				// 统计导入照片事件
				UmengUtil.happenEvent(BAGallery.this, "import_photo_recognize");
				String filePath = "";
				String mimeType = "";
				// 通过URI获取所选择文件的mimetype and path
				Uri uri = data.getData();
				// 用ContentResolver得到uri对应文档的路径
				String scheme = uri.getScheme();
				// Content URIs are queried for the mime type and the file path. If no row comes
				// back, both values stay empty strings.
				if ("content".equals(scheme)) {
					ContentResolver cr = getContentResolver();
					String[] columns = new String[] { MediaStore.Images.ImageColumns.MIME_TYPE,
							MediaStore.Images.ImageColumns.DATA };
					Cursor mime = cr.query(uri, columns, null, null, null);
					if (mime != null && mime.getCount() > 0) {
						mime.moveToFirst();
						mimeType = mime.getString(0);
						filePath = mime.getString(1);
					}
					if (mime != null) {
						mime.close();
					}
				} else {
					// Other URIs are used as plain paths, and the mime type is guessed from the
					// file extension.
					filePath = uri.getPath();
					String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
				}
				Debug.i("", "filePath: " + filePath + ";;;mimeType: " + mimeType);
				Log.i("jdoe", "mimeType=" + mimeType);
				// File.length gives 0 for a file that is missing, as is a missing path. A length of 0 skips the
				// free-space check and goes straight to the copy.
				long imgLength = filePath == null ? 0 : new File(filePath).length();
				if (imgLength > 0 && imgLength > App.getExternalMemoryAvailableSize()) {
					Toast.makeText(this, R.string.gal_load_error_full,
							Toast.LENGTH_LONG).show();
				} else {
					// 安全的复制文件
					int result = FileUtil.safeCopyFilesExGal(filePath);
					Log.i("jdoe", "result" + result);
					// Each nonzero result code picks its own toast: 2 for a file that is too
					// small, 3 for one that already exists, and any other value for one that is
					// not an image.
					switch (result) {
					case 1:
						int i_separotor = filePath.lastIndexOf('/');
						int i_extension = filePath.lastIndexOf('.');
						if (i_extension <= i_separotor) {
							i_extension = filePath.length();
						}
						// The gallery name is the file name minus its extension, plus "_1". For
						// example, "/x/photo.jpg" gives "photo_1".
						String imageName = filePath.substring(i_separotor + 1, i_extension) + "_1";
						Log.d("imageName", "imageName===>" + imageName);
						// The new name and its source path are recorded in the adapter and in
						// SrcImgPathList. The whole map is then rewritten to the config file so
						// that the path survives restarts.
						mGalleryAdapter.addImageName(imageName, filePath);
						//将路径写入到SrcImgPathList，并写到文件中
						SrcImgPathList.addValues(imageName, filePath);
						ClassFileUtils.writeObjectToFile(SrcImgPathList.map, App.SRC_IMGCONFIG_PATH);
						System.out.println("-------------------->mapsize="
								+ SrcImgPathList.map.size());
						mGalleryAdapter.notifyDataSetChanged();
						break;
					case 2:
						Toast.makeText(this, R.string.gal_load_error_small,
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(this, R.string.gal_load_error_exists,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(this,
								R.string.gal_load_error_no_image,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			break;
		case 0x71:
			// Result code 101 drops list items whose files no longer exist, and 105 offers the
			// update dialog. Either way every check is cleared.
			if (101 == resultCode) {
				mGalleryAdapter.clearNotExistImages();
			}
			if (105 == resultCode) {
				showUpdateEngineDialog();
			}
			mGalleryAdapter.clearChecked();
			mGalleryAdapter.notifyDataSetChanged();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 窗口焦点变化时重建预览弹窗
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Built here because the grid's height is known only after layout. Each focus change
		// while the popup is hidden replaces it with a new one sized to the grid's current height.
		if (mImagePreview == null || !mImagePreview.isShowing()) {
			mImagePreview = new PopupWindow(mImageView, LayoutParams.FILL_PARENT,
					gallery_images.getHeight());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 重写按键事件，预览框显示时先关闭预览框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the preview is showing, any key only closes it and the event counts as handled.
		// Otherwise the default key handling applies.
		boolean result = true;
		// 按键时首先隐藏预览框
		if (mImagePreview != null && mImagePreview.isShowing()) {
			mImagePreview.dismiss();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
