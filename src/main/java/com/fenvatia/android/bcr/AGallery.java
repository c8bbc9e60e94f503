/*
 * Shows the stored card images as a checkable grid, where the user can import a JPEG from the
 * system picker, preview one image full-size, delete the checked images or send them on to
 * ARecognize. Slow disk work runs on a background thread that uses this activity as its Runnable.
 * mThreadId is set before the thread starts to choose between loading and deleting, and run resets
 * it. When the work ends, run posts a message with the same id to mHandler, which rebuilds or
 * updates the GalleryAdapter on the main thread, and then closes the progress dialog. imageList is
 * the list the adapter shows, and it is saved across recreation so the disk scan is not repeated
 * unless one was still running.
 */
package com.fenvatia.android.bcr;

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
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenvatia.android.bcr.adapter.GalleryAdapter;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.engine.ImageEngine;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.ImageFilter;
import com.fenvatia.android.bcr.views.BizcardImageView;
import com.fenvatia.android.bcr.vo.Image;
import com.fenvatia.android.bcr.vo.ImageList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import scan.bcr.ch.R;

public class AGallery extends BaseActivity implements Runnable {

	/**
	 * Values of mThreadId that tell run which job to do; the loading and deleting ids also serve
	 * as the Handler message codes.
	 */
	private static final int THREAD_NONE = 0;
	private static final int THREAD_LOADING_IMAGES = 1;
	private static final int THREAD_DELETING_IMAGES = 2;

	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_LOADING_IMAGES = 1;
	private static final int DIALOG_DELETE_IMAGES_ALERT = 2;
	private static final int DIALOG_DELETING_IMAGES = 3;

	private Button mGetImage;
	private Button mDelete;
	private Button mRecognize;

	private GridView mImagesView;

	private BizcardImageView mImageView;
	private PopupWindow mImagePreview;

	private GalleryAdapter mGalleryAdapter;
	/**
	 * Written just before a worker thread starts and read once by run, which resets it to
	 * THREAD_NONE.
	 */
	private int mThreadId = THREAD_NONE;
	/**
	 * True from the start of a scan until mHandler has its result; saved so that a recreated
	 * activity scans again and dismisses the restored loading dialog.
	 */
	private boolean mLoadingImages = false;

	/**
	 * Images shown by the grid, highest file name first after a scan; traversalImages replaces it
	 * and onCreate restores it from saved state.
	 */
	private ImageList imageList = new ImageList();

	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gallery_get_image: {
				try {
					// Request 111 comes back in onActivityResult, where the picked file is checked
					// and copied.
					Intent mIntent = new Intent(Intent.ACTION_PICK);
					mIntent.setType("image/*");
					startActivityForResult(mIntent, 111);
				} catch (Exception e) {
					Debug.e("", e);
				}
				break;
			}
			case R.id.gallery_delete: {
				// Deleting needs at least one checked image and an existing images directory; only
				// then is the confirm dialog shown, and that dialog starts the delete.
				int deleteImagesCount = mGalleryAdapter.getCheckedImagesCount();
				if (deleteImagesCount == 0) {
					Toast.makeText(
							AGallery.this,
							AGallery.this.getResources().getString(
									R.string.gal_nocheckcard),
							Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(App.getImagesDir());
					if (!file.exists()) {
						Toast.makeText(
								AGallery.this,
								AGallery.this.getResources().getString(
										R.string.gal_del_failed),
								Toast.LENGTH_SHORT).show();
					} else {
						showDialog(DIALOG_DELETE_IMAGES_ALERT);
					}
				}
				break;
			}
			case R.id.gallery_recognize: {
				ArrayList<String> recoImagesName = mGalleryAdapter
						.getCheckedImagesName();
				if (recoImagesName.size() == 0) {
					Toast.makeText(
							AGallery.this,
							AGallery.this.getResources().getString(
									R.string.gal_nocheckcard),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent aRecognize = new Intent(AGallery.this,
							ARecognize.class);
					aRecognize.putExtra("imagesName", recoImagesName);
					// One image gives recoType 1 and two to ten give recoType 2; eleven or more
					// show the limit toast and break before ARecognize is started, so 11 checked
					// names launch nothing.
					if (recoImagesName.size() == 1) {
						aRecognize.putExtra("recoType", 1);
					} else if (recoImagesName.size() > 1
							&& recoImagesName.size() < 11) {
						aRecognize.putExtra("recoType", 2);
					} else {
						Toast.makeText(AGallery.this,
								R.string.camera_images_limit,
								Toast.LENGTH_SHORT).show();
						break;
					}
					// Request 113 returns in onActivityResult, which clears the checks.
					AGallery.this.startActivityForResult(aRecognize, 113);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mLsnOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Debug.println("click which on" + position);

			// The preview reads from external storage, so nothing is shown without it.
			if (!App.checkExternalMemoryAvailable()) {
				Toast.makeText(AGallery.this.getBaseContext(),
						R.string.sdcard_error, Toast.LENGTH_SHORT).show();
				return;
			}

			File file = new File(App
					.getImagePath(imageList.get(position).imageName));

			// Only an image file still on disk is loaded, sized to the grid, and shown in the
			// centred popup.
			if (file.exists()) {
				mImageView.load(App.getImagePath(imageList.get(position).imageName), 0, mImagesView.getWidth(), mImagesView.getHeight());
				mImagePreview.showAtLocation(mImagesView, Gravity.CENTER, 0, 0);
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// traversalImages replaced imageList with a new object, so a fresh adapter is built
			// here; the adapter from initView still holds the old list.
			case THREAD_LOADING_IMAGES: {
				mLoadingImages = false;
				mGalleryAdapter = new GalleryAdapter(AGallery.this, imageList);
				mImagesView.setAdapter(mGalleryAdapter);
				break;
			}
			case THREAD_DELETING_IMAGES: {
				Toast.makeText(AGallery.this,
						R.string.gal_del_succeed, Toast.LENGTH_SHORT).show();
				// The worker thread has already deleted the files; this drops the checked entries
				// from the grid.
				mGalleryAdapter.removeCheckedImages();
				mGalleryAdapter.notifyDataSetChanged();
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_gallery);

		initView();

		// A fresh start scans the disk; a recreated activity reuses the parcelled list and skips
		// the scan unless one was still running.
		if (savedInstanceState == null) {
			initData();
		} else {
			imageList = savedInstanceState.getParcelable("imageList");
			mGalleryAdapter = new GalleryAdapter(this, imageList);
			mImagesView.setAdapter(mGalleryAdapter);
		}
	}

	@Override
	protected void onPause() {
		// Records the elapsed time under action code 1016 before pausing.
		addAction(1016,
				new StringBuilder(String.valueOf(getElapsedTime())).toString());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the preview view before the activity is torn down.
		mImageView.release();
		super.onDestroy();
	}
	   @Override
	    protected void onSaveInstanceState(Bundle outState) {
		   
		   // Pairs with onCreate, which reads the same key back.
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
			new Thread(this).start();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOADING_IMAGES: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(getResources().getString(
					R.string.gal_dialog_prepare_files_title));
			progressDialog.setMessage(getResources().getString(
					R.string.gal_dialog_prepare_files_content));
			progressDialog.setIndeterminate(true);
			// Loading can't be cancelled; the dialog closes only when run calls dismissDialog.
			progressDialog.setCancelable(false);
			break;
		}
		case DIALOG_DELETE_IMAGES_ALERT: {
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
			deleteDialog.setTitle(R.string.gal_dialog_del_files_title);
			deleteDialog.setMessage(R.string.gal_del_dialog_msg);
			deleteDialog.setPositiveButton(R.string.gal_del_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// mThreadId must be set before the thread starts, because run reads it
							// to pick the delete job.
							showDialog(DIALOG_DELETING_IMAGES);
							mThreadId = THREAD_DELETING_IMAGES;
							new Thread(AGallery.this).start();
						}
					});
			deleteDialog.setNegativeButton(R.string.gal_del_dialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = deleteDialog.create();
			break;
		}
		case DIALOG_DELETING_IMAGES: {
			ProgressDialog deletingDialog = new ProgressDialog(this);
			deletingDialog.setTitle(getResources().getString(
					R.string.gal_dialog_del_files_title));
			deletingDialog.setMessage(getResources().getString(
					R.string.gal_dialog_del_files_content));
			deletingDialog.setIndeterminate(true);
			deletingDialog.setCancelable(true);
			dialog = deletingDialog;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 111: {
			if (resultCode == RESULT_OK) {
				String filePath = "";
				String mimeType = "";

				// A content URI is looked up in the media store for its MIME type and file path;
				// any other URI is taken as a file path, and its type is guessed from the
				// extension.
				Uri uriData = data.getData();
				String scheme = uriData.getScheme();

				if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					ContentResolver localContentResolver = getContentResolver();
					String[] columns = { Media.MIME_TYPE, Media.DATA };
					Cursor cursor = localContentResolver.query(uriData, columns,
							null, null, null);

					// A null or empty cursor leaves filePath and mimeType empty, so the file is
					// rejected below as not an image.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						mimeType = cursor.getString(0);
						filePath = cursor.getString(1);
					}
					if (cursor != null) {
						cursor.close();
					}
				} else {
					filePath = uriData.getPath();
					String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
					mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(extension);
				}

				Debug.i("", "filePath: " + filePath + ";;;mimeType: " + mimeType);

				// Only JPEG files are accepted; every other type gets the no-image message.
				if ("image/jpeg".equals(mimeType) && filePath != null) {
					File aFile = new File(filePath);
					long imgLength = aFile.length();
					// A file larger than the free external space is refused before copying; a zero
					// length skips this check.
					if (imgLength > 0
							&& imgLength > App.getExternalMemoryAvailableSize()) { // 图片大于卡容
						Toast.makeText(this, R.string.gal_load_error_full, Toast.LENGTH_LONG).show();
						return;
					}
					// Result 1 adds the name after the last slash to the grid, so dir/a.jpg gives
					// a.jpg; results 2 and 3 show their own messages, and any other value shows
					// the no-image message.
					int copyRet = FileUtil.safeCopyFilesExGal(filePath);
					switch (copyRet) {
					case 1: {
						int index = filePath.lastIndexOf('/');
						String imageName = filePath.substring(index + 1);
						mGalleryAdapter.addImageName(imageName);
						mGalleryAdapter.notifyDataSetChanged();
						break;
					}
					case 2: {
						Toast.makeText(this, R.string.gal_load_error_small,
								Toast.LENGTH_SHORT).show();
						break;
					}
					case 3: {
						Toast.makeText(this, R.string.gal_load_error_exists,
								Toast.LENGTH_SHORT).show();
						break;
					}
					default: {
						Toast.makeText(this, R.string.gal_load_error_no_image,
								Toast.LENGTH_SHORT).show();
						break;
					}
					}
				} else {
					Toast.makeText(this, R.string.gal_load_error_no_image,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case 113: {
			// After recognition the checks are always cleared; result 101 first drops grid entries
			// whose files no longer exist.
			if (resultCode == 101) {
				// recognize中的图片不存，删除这些图片
				mGalleryAdapter.clearNotExistImages();
			}
			mGalleryAdapter.clearChecked();
			mGalleryAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Rebuilt on every focus change so the popup's height follows the grid's measured height,
		// which is known only after layout.
		mImagePreview = new PopupWindow(mImageView,
				LinearLayout.LayoutParams.FILL_PARENT, mImagesView.getHeight());
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the preview is shown, any key only closes it and is consumed.
		if (mImagePreview.isShowing()) {
			mImagePreview.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {

		mGetImage = (Button) findViewById(R.id.gallery_get_image);
		mDelete = (Button) findViewById(R.id.gallery_delete);
		mRecognize = (Button) findViewById(R.id.gallery_recognize);

		mImagesView = (GridView) findViewById(R.id.gallery_images);

		mImageView = new BizcardImageView(this);
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		mGetImage.setOnClickListener(mLsnOnClick);
		mDelete.setOnClickListener(mLsnOnClick);
		mRecognize.setOnClickListener(mLsnOnClick);
		mImagesView.setOnItemClickListener(mLsnOnItemClick);

		// An adapter over the empty list keeps the grid usable until the scan result replaces it.
		mGalleryAdapter = new GalleryAdapter(this, imageList);
		mImagesView.setAdapter(mGalleryAdapter);

	}

	private void initData() {

		// The loading dialog stays up until run dismisses it.
		showDialog(DIALOG_LOADING_IMAGES);
		mLoadingImages = true;
		mThreadId = THREAD_LOADING_IMAGES;
		new Thread(this).start();

	}

	private void loadingImages() {

		// Nothing is scanned unless the images, thumbs and icons directories all exist or can be
		// created.
		if (FileUtil.makeSureDirExist(App.getImagesDir())
				&& FileUtil.makeSureDirExist(App.getThumbsDir())
				&& FileUtil.makeSureDirExist(App.getIconsDir())) {

			if (traversalImages() && imageList != null) {

				ImageEngine engine = new ImageEngine();

				// An exception ends the loop, so the remaining images get no new thumbs or icons.
				try {
					for (int i = 0; i < imageList.size(); i++) {
						String name = imageList.get(i).imageName;
						if (name == null || name.length() < 1) {
							continue;
						}

						// Missing 640x480 thumbs and 80x60 icons are made from the full image;
						// existing ones are kept, so a rescan only fills gaps.
						String thumbPath = App.getThumbPathByName(name);
						String imagePath = App.getImagePath(name);
						// Make sure thumbs existed.
						if (!FileUtil.exist(thumbPath)) {
							if (engine.scale(imagePath, thumbPath, 640, 480)) {
							}
						}

						String iconPath = App.getIconPathByName(name);
						if (!FileUtil.exist(iconPath)) {
							if (engine.scale(imagePath, iconPath, 80, 60)) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				engine.finalize();

			}
		}

	}

	private boolean traversalImages() {
		boolean result = true;
		String directory = App.getImagesDir();
		if (imageList != null) {
			imageList.clear();
			imageList = null;
		} else {
			imageList = new ImageList();
		}
		try {
			File file = new File(directory);
			ImageFilter filter = new ImageFilter();
			imageList = new ImageList();
			// Names are sorted ascending and then walked from the end, so the list holds the
			// highest name first; for example, a, c, b gives c, b, a.
			String[] imgs = file.list(filter);
			// An empty or unreadable directory still counts as success and leaves an empty list.
			if (imgs == null || imgs.length <= 0) {
				return result;
			}
			if (imgs.length > 1) {
				Arrays.sort(imgs);
			}
			for (int i = imgs.length - 1; i >= 0; i--) {
				// 过滤文件size为0的文件
				File f = new File(directory + "/" + imgs[i]);
				// Empty files are left out of the list.
				if (f.length() > 0) {
					imageList.add(new Image(imgs[i]));
				}
			}
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
			// Any exception makes the scan report failure, so loadingImages builds no thumbs.
			result = false;
		}
		return result;
	}

	@Override
	public void run() {
		// Each job clears mThreadId, posts its id to mHandler so the grid changes on the main
		// thread, then closes its dialog.
		switch (mThreadId) {
		case THREAD_LOADING_IMAGES: {
			mThreadId = THREAD_NONE;
			loadingImages();
			mHandler.sendEmptyMessage(THREAD_LOADING_IMAGES);
			dismissDialog(DIALOG_LOADING_IMAGES);
			break;
		}
		case THREAD_DELETING_IMAGES: {
			mThreadId = THREAD_NONE;
			// Uses the adapter's checked names as they stand when the thread runs.
			ArrayList<String> deleteImages = mGalleryAdapter
					.getCheckedImagesName();
			for (int i = 0; i < deleteImages.size(); i++) {
				String imagename = deleteImages.get(i);
				// The full image is deleted only when both its icon and its thumb were deleted;
				// otherwise the image file stays.
				if (FileUtil.deleteFile(App.getIconPathByName(imagename))
						&& FileUtil.deleteFile(App
								.getThumbPathByName(imagename))) {
					FileUtil.deleteFile(App.getImagePath(imagename));
				}
			}
			mHandler.sendEmptyMessage(THREAD_DELETING_IMAGES);
			dismissDialog(DIALOG_DELETING_IMAGES);
			break;
		}
		default:
			break;
		}
	}
}
