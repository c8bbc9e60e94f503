/*
 * Shows the user's own business cards in a swipeable gallery and lets the user add, edit, delete,
 * share, rotate and mark one card as the main card. Each resume reloads the card list from
 * BizcardManager into myCards. The adapter, the buttons and the dialogs all read that list through
 * the shared index. switchView() copies the card at index into the title, the indicator and the
 * main-card checkbox. New cards come from a camera or the gallery and go to ARecognize, and the
 * list is reloaded in onResume when the user returns. vCard sharing exports on a worker thread
 * through run() and passes the file name to mHandler, which sends it from the UI thread.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.views.FlingGallery;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;

import java.io.File;
import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * 我的名片展示页面
 * 
 */
public class AMyCard extends BaseActivity implements Runnable {

    private TextView mMyName;
    private TextView mIndicator;
    private ImageButton mEdit;
    private ImageButton mDelete;
    private ImageButton mShare;
    private ImageButton mRotate;
    private CheckBox mSetMain;
    /**
     * Name of the file that the system camera is asked to write, created before the camera starts.
     * It is saved and restored with the instance state so that request 112 can still find it if
     * the activity was recreated while the camera was in front.
     */
    private String imageName;
    private MyCardAdapter mMyCardAdapter;
    private FlingGallery mGallery;
    private LinearLayout mImagesLayout;
    /**
     * Dialog ids for showDialog and onCreateDialog: the add-card chooser, the delete confirmation,
     * the share menu, and the progress dialog shown while the vCard is exported.
     */
    private static final int DIALOG_ID_ADD_MYCARD = 1;
    private static final int DIALOG_ID_DELETE = 2;
    private static final int DIALOG_ID_SHARE = 3;
    private static final int DIALOG_ID_SHARE_VCARD = 4;
    /**
     * Tells run() which background job to do. It is set on the UI thread just before the thread
     * starts, and run() resets it to THREAD_ID_NONE so that a later run() with no new job does
     * nothing.
     */
    private int mThreadId = 0;
    private static final int THREAD_ID_NONE = 0;
    private static final int THREAD_ID_SHARE_VCARD = 9;
    /**
     * Card list shown by the gallery. The code treats an entry of type -1 as the "add card" tile,
     * so a size of 1 or less means there are no real cards, and the indicator counts size() - 1.
     */
    private BizcardList myCards = new BizcardList();
    
    /**
     * Position of the card now shown in the gallery. It is reset to 0 whenever the adapter is
     * rebound and moved by the signed step that the gallery reports.
     */
    private int index = 0;
    /**
     * True while switchView() sets the checkbox in code, so that the checked-change listener does
     * not write that change back to BizcardManager.
     */
    private boolean switchView = true;

    /**
     * Angle passed to mGallery.rotate. Each press adds 90 first, so the first press passes 0, the
     * second 90 and the third 180.
     */
    private int fromDegrees = -90;//旋转角度
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_mycard);
        // 初始化组件
        initViews();
    }

    @Override
    protected void onResume() {
        // Reloads the cards on every resume, which is how cards saved by the edit or recognize
        // screens appear after returning.
        initData();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// Reports action 1013 together with the elapsed time, sent as a decimal string through
    	// addAction.
    	addAction(1013, new StringBuilder(String.valueOf(getElapsedTime())).toString());
    	super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        imageName = savedInstanceState.getString("imageName");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("imageName", imageName);
        super.onSaveInstanceState(outState);
    }

    /**
     * 创建对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Item 0 takes a photo, and any other item picks an image from the gallery. The dialog is
        // removed after a choice, so the next showDialog builds it again.
        case DIALOG_ID_ADD_MYCARD:
            AlertDialog.Builder addMyCard = new AlertDialog.Builder(this);
            addMyCard.setTitle(R.string.mycard_add_title);
            addMyCard.setItems(R.array.mycard_add_type,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int itemSelected = which;
                            if (0 == itemSelected) {
                                // 不使用内置相机 
                                if (Setting.isSysCamera()) {
                                    try {
                                        Intent mIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        mIntent
                                                .putExtra(
                                                        "android.intent.extra.screenOrientation",
                                                        0);
                                        mIntent
                                                .putExtra(
                                                        MediaStore.EXTRA_VIDEO_QUALITY,
                                                        50);
                                        // The output file is named before launch because the
                                        // system camera only writes to EXTRA_OUTPUT and returns no
                                        // path. Case 112 in onActivityResult rebuilds the list
                                        // from this name.
                                        imageName = FileUtil.newImageName();
                                        File file = new File(App.getImagesDir(), imageName);
                                        Debug.println("path = " + imageName);
                                        Uri uri = Uri.fromFile(file);
                                        mIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT, uri);
                                        mIntent.putExtra(
                                                MediaStore.EXTRA_SIZE_LIMIT,
                                                1920000);
                                        startActivityForResult(mIntent,
                                                112);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(AMyCard.this,
                                                R.string.camera_not_installed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Intent aCamera = new Intent(AMyCard.this,
                                            ACamera.class);
                                    aCamera.putExtra("isMyCard", true);
                                    startActivityForResult(aCamera,
                                            105);
                                }
                                
                                addAction(1048, null);
                            } else {
                                try {
                                    Intent mIntent = new Intent(
                                            Intent.ACTION_PICK);
                                    mIntent.setType("image/*");
                                    startActivityForResult(mIntent,
                                            111);
                                } catch (ActivityNotFoundException e) {
                                    Debug.i("", e.getMessage());
                                }
                                
                                addAction(1049, null);
                            }

                            removeDialog(DIALOG_ID_ADD_MYCARD);
                        }
                    });
            dialog = addMyCard.create();
            break;
        case DIALOG_ID_DELETE:
            AlertDialog.Builder delete = new AlertDialog.Builder(this);
            delete.setMessage(R.string.mycard_delete_msg);
            delete.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the card in storage first, then from the in-memory list. It
                            // rebinds the adapter and resets index to 0, so the gallery and the
                            // labels start again from the first entry.
                            BizcardManager.get(AMyCard.this).deleteBizcardById(
                                    myCards.get(index).id);
                            myCards.remove(index);
                            mMyCardAdapter.notifyDataSetChanged();
                            mGallery.setAdapter(mMyCardAdapter);
                            index = 0;
                            switchView();
                            // If only the add tile is left, the add chooser opens at once,
                            // matching the rule in initData.
                            if (myCards.size() <= 1) {
                                showDialog(DIALOG_ID_ADD_MYCARD);
                            }
                        }
                    });
            delete.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialog = delete.create();
            break;

        // 分享菜单
        case DIALOG_ID_SHARE:
            AlertDialog.Builder share = new AlertDialog.Builder(this);
            share.setTitle(R.string.mycard_share_title);
            share.setItems(R.array.bizcard_share_type,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) { // 分享图片
                                ArrayList<Uri> uris = new ArrayList<Uri>();
                                // Only the current card's image is added, so the list holds at
                                // most one URI. A missing file leaves it empty, and the user gets
                                // the no-image toast.
                                File file = new File(myCards.get(index).imagePath);
                                if (file.exists()) {
                                    Uri uri = Uri.fromFile(file);
                                    uris.add(uri);
                                }
                                if (uris.size() > 0) {
                                    Intent share = new Intent(
                                            Intent.ACTION_SEND_MULTIPLE);
                                    if (uris.size() == 1) { // 发送单个图片
                                        share = new Intent(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_STREAM, uris
                                                .get(0));
                                    } else { // 发送多个图片
                                        share.putParcelableArrayListExtra(
                                                Intent.EXTRA_STREAM, uris);
                                    }
                                    share.setType("image/jpeg");
                                    startActivity(share);
                                } else { // 没有可发送的图片
                                    Toast
                                            .makeText(AMyCard.this,
                                                    R.string.bizcard_share_no_image,
                                                    Toast.LENGTH_SHORT).show();
                                }
                            } else { // 分享VCF
                                // Shows the non-cancelable progress dialog and sets mThreadId
                                // before starting the thread, so run() sees the vCard job.
                                showDialog(DIALOG_ID_SHARE_VCARD);
                                mThreadId = THREAD_ID_SHARE_VCARD;
                                new Thread(AMyCard.this).start();
                            }
                        }
                    });
            dialog = share.create();
            break;

        case DIALOG_ID_SHARE_VCARD:
            // Has no buttons and cannot be cancelled. Only run() closes it, by calling
            // dismissDialog once the export returns.
            ProgressDialog shareVCard = new ProgressDialog(this);
            shareVCard.setTitle(R.string.bizcard_image_share_vcf);
            shareVCard.setCancelable(false);
            dialog = shareVCard;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        /**
         * 从相册选取图片后返回, 复制图片并进行识别
         */
        case 111:
            // 如果操作成功
            if (resultCode == -1) {

                Uri uri = data.getData();
                // 从相册选择的文件路径及文件格式
                String filePath = "";
                String mimeType = "";
                // A content URI is resolved through the media provider, whose MIME_TYPE and DATA
                // columns give the type and the real path. An empty cursor leaves both as empty
                // strings, which the JPEG check below then rejects.
                if ("content".equals(uri.getScheme())) {
                    // 从符合条件的图片数据库中获取第一张图片
                    ContentResolver cr = this.getContentResolver();
                    String[] filePathColumn = { Media.MIME_TYPE, Media.DATA };
                    Cursor cursor = cr.query(uri, filePathColumn, null, null,
                            null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mimeType = cursor.getString(0);
                        filePath = cursor.getString(1);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // For a plain file URI, the type is guessed from the file extension. For
                    // example, "/sdcard/a.jpg" gives extension "jpg", which MimeTypeMap maps to
                    // image/jpeg.
                    filePath = uri.getPath();

                    String Extension = MimeTypeMap.getFileExtensionFromUrl(filePath); // 获得文件后缀 
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Extension);  //file 的 MiniType 
                }

                Debug.i("", "filePath: " + filePath + ";;;mimeType: "
                        + mimeType);

                // Only JPEG images are accepted. Any other type, or none, falls through to the
                // no-image toast.
                if ("image/jpeg".equals(mimeType) && filePath != null) {
                    // 判断剩余Sdcard空间是否小于图片大小
                    File file = new File(filePath);
                    long imgLength = file.length();
                    // A length of 0 (for example a path that does not exist) skips the space
                    // check. A file larger than the free external space ends the case before
                    // copying.
                    if (imgLength > 0
                            && imgLength > App.getExternalMemoryAvailableSize()) {
                        // 提示存储空间已满，无法导入图片
                        Toast.makeText(this, R.string.gal_load_error_full,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    // 从图册获取图片到应用文件夹
                    ArrayList<String> newFileName = new ArrayList<String>();
                    // Copies the picked file into the app folder. On result 1 the new name is in
                    // newFileName. Results 2 and 3 show their own messages, and any other value
                    // shows the no-image message.
                    int result = FileUtil.safeCopyFilesExGal(filePath,
                            newFileName);
                    Debug.e("result = " + result);
                    switch (result) {
                    case 1:
                        Debug.e("newFileName = " + newFileName.get(0));
                        // Sends the copied file to recognition with the my-card flag and recoType
                        // 1 under request 113. The result is not read here; the next onResume
                        // reloads the list.
                        Intent aRecognize = new Intent(this, ARecognize.class);
                        aRecognize.putExtra("imagesName", newFileName);
                        aRecognize.putExtra("isMyCard", true);
                        aRecognize.putExtra("recoType", 1);
                        startActivityForResult(aRecognize,
                                113);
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
                        Toast
                                .makeText(this, R.string.gal_load_error_no_image,
                                        Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {
                    Toast.makeText(this, R.string.gal_load_error_no_image,
                            Toast.LENGTH_SHORT).show();
                }
            }
            
            break;
        /**
         * 调用系统相机时获取系统返回路径
         */
        case 112:
            // 如果操作成功
            if (resultCode == -1) {
                // Wraps the single camera file name in a list because ARecognize takes its images
                // as a list of names.
                Intent aRecognize = new Intent(this, ARecognize.class);
                ArrayList<String> imagesName = new ArrayList<String>();
                imagesName.add(imageName);
                aRecognize.putExtra("imagesName", imagesName);
                aRecognize.putExtra("recoType", 1);
                aRecognize.putExtra("isMyCard", true);
                startActivityForResult(aRecognize,
                        113);
            }
            break;
            
        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sends the activity's touch events to the gallery so that swipes anywhere on the screen
        // change the page.
        return mGallery.onGalleryTouchEvent(event);
    }

    /**
     * 我的名片页图片展示类
     */
    @SuppressWarnings("deprecation")
    private class BizcardImage extends ImageView {

        @SuppressWarnings("deprecation")
        public BizcardImage(Context context, int position) {
            super(context);
            // 如果不是添加按钮, 则进行正常的图片加载
            if (myCards.get(position).type != -1) {
                String imgPath = myCards.get(position).imagePath;
                // A missing path or file leaves the view empty, and the constructor returns
                // without a bitmap.
                if (imgPath == null || !(new File(imgPath).exists())) {
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass: with inJustDecodeBounds set, decodeFile only fills outWidth and
                // outHeight and returns no bitmap, so the size is known before any pixels are
                // loaded.
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap b = BitmapFactory.decodeFile(imgPath, options);
                int imgWidth = options.outWidth;
                int imgHeight = options.outHeight;
                float ratewidth = 0.0f, rateheight = 0.0f;

                int dwidth = getWindowManager().getDefaultDisplay().getWidth();
                int dheight = getWindowManager().getDefaultDisplay().getHeight();
                    
                // Ratios are computed only when the image is larger than the display on some side;
                // otherwise both stay 0. For example, a 3000x2000 image on a 1080x1920 display
                // gives 2.78 and 1.04.
                if (imgWidth > dwidth || imgHeight > dheight) {
                    ratewidth = (float) imgWidth / dwidth;// x方向的缩放比例
                    rateheight = (float) imgHeight / dheight;// y方向的缩放比例
                }

                options.inJustDecodeBounds = false;
                float rate = Math.max(ratewidth, rateheight);
                // The larger ratio is cut to an int. In the example above, 2.78 becomes a sample
                // size of 2, which halves each side. A rate of 0 gives 0, which BitmapFactory
                // treats as 1 and so loads full size.
                options.inSampleSize = (int) rate;

                b = BitmapFactory.decodeFile(imgPath, options);
                setImageBitmap(b);
            }
            // 如果是添加按钮, 则显示添加提示
            else {
                setImageResource(R.drawable.bcr_mycard_addbizcard);
                setOnClickListener(mLsnAddMyCard);
            }
        }

        /**
         * 展示最后一页 -- 添加页的监听事件
         */
        private OnClickListener mLsnAddMyCard = new OnClickListener() {

            public void onClick(View v) {
                // The list includes the add tile, so a size over 3 means at least three real cards
                // are stored, and the add flow is refused.
                if (myCards.size() > 3) {
                    Toast.makeText(AMyCard.this, R.string.mycard_limit_max,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showDialog(DIALOG_ID_ADD_MYCARD);
                }
            }
        };
    }

    /**
     * 名片图片适配器类
     */
    private class MyCardAdapter extends BaseAdapter {
        public MyCardAdapter() {
        }

        /**
         * Reads the current myCards field on each call, so a reassigned list is seen after
         * notifyDataSetChanged or setAdapter.
         */
        public int getCount() {
            return myCards.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new view for every position and ignores convertView, so each page decodes
            // its image again.
            return new BizcardImage(AMyCard.this, position);
        }

        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // 标题
        mMyName = (TextView) findViewById(R.id.mycard_name);
        // 是否为首选
        mSetMain = (CheckBox) findViewById(R.id.mycard_set_main);
        // 图片集合展示
        mImagesLayout = (LinearLayout) findViewById(R.id.mycard_fling_gallery);
        // The gallery is built in code and placed inside the layout's container. Its switch
        // listener keeps index in step with the visible page.
        mGallery = new FlingGallery(this);
        // 图片集合滑动监听
        mGallery.setOnViewSwitchedListener(mLsnOnViewSwitched);
        mGallery.setPaddingWidth(5);
        mImagesLayout.addView(mGallery);
        // 指示器
        mIndicator = (TextView) findViewById(R.id.mycard_indicator);
        // 编辑按钮
        mEdit = (ImageButton) findViewById(R.id.mycard_edit);
        // 删除按钮
        mDelete = (ImageButton) findViewById(R.id.mycard_delete);
        // 分享按钮
        mShare = (ImageButton) findViewById(R.id.mycard_share);
        // 旋转按钮
        mRotate = (ImageButton) findViewById(R.id.mycard_rotate);

        // 展示首选监听
        mSetMain.setOnCheckedChangeListener(mLsnOnCheckedChange);
        mEdit.setOnClickListener(mLsnOnClick);
        mDelete.setOnClickListener(mLsnOnClick);
        mShare.setOnClickListener(mLsnOnClick);
        mRotate.setOnClickListener(mLsnOnClick);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        myCards = BizcardManager.get(this).getMyCards();
        // The adapter is created once and then only notified. It is still passed to setAdapter
        // each time so the gallery rebuilds from the new list.
        if (mMyCardAdapter == null) {
            mMyCardAdapter = new MyCardAdapter();
        } else {
            mMyCardAdapter.notifyDataSetChanged();
        }
        mGallery.setAdapter(mMyCardAdapter);
        index = 0;
        switchView();
        switchView = false;
        // With no real cards the add chooser opens at once. Otherwise any chooser still showing is
        // closed, and dismissDialog throws IllegalArgumentException if that dialog was never
        // shown, which the catch absorbs.
        if (myCards.size() <= 1) {
            showDialog(DIALOG_ID_ADD_MYCARD);
        } else {
            try {
            	dismissDialog(DIALOG_ID_ADD_MYCARD);
            } catch (IllegalArgumentException e) {
                // 可能存在找不到组件而抛出异常, 故在此捕获异常
            }
        }
    }
    
    /**
     * 校对显示页面
     */
    private void switchView() {
        // Raised for the whole method because setChecked below fires the checked-change listener
        // whenever the state changes, and the listener must then skip saving.
        switchView = true;
        // The add tile shows the page title, no indicator, and a cleared checkbox that cannot be
        // clicked.
        if (myCards.get(index).type == -1) {
            mMyName.setText(R.string.mycard_title);
            mIndicator.setText("");
            mSetMain.setChecked(false);
            mSetMain.setClickable(false);
        } else {
            Bizcard mycard = myCards.get(index);
            mMyName.setText(mycard.displayName);
            // The indicator counts real cards only. For example, index 0 in a list of 3 entries
            // shows position 1 of 2.
            mIndicator.setText(getString(R.string.mycard_indicator, index + 1,
                    myCards.size() - 1));
            if (mycard.display == 1) {
                mSetMain.setChecked(true);
            } else {
                mSetMain.setChecked(false);
            }
            mSetMain.setClickable(true);
        }
        switchView = false;
    }

    // 滑动页面监听
    private FlingGallery.OnViewSwitchedListener mLsnOnViewSwitched = new FlingGallery.OnViewSwitchedListener() {
        // 更新当前索引并刷新显示
        public void onSwitched(int action) {
            Debug.println(action);
            // The listener's action is added to index, so it works as a signed step from one page
            // to the next.
            index = index + action;
            switchView();
        }
    };

    // 首选菜单点击监听
    private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            // Writes to BizcardManager only for changes made by the user. Changes made by
            // switchView() are ignored, though they still reach addAction below.
            if (switchView != true) {
                if (checked) {
                    // Checking marks this card's id as the main card. Unchecking passes -1L, which
                    // clears the main card.
                    BizcardManager.get(AMyCard.this).setMyCardMainDisplay(
                            myCards.get(index).id);
                    Toast.makeText(AMyCard.this, R.string.mycard_set_main_yes,
                            Toast.LENGTH_SHORT).show();
                } else {
                    BizcardManager.get(AMyCard.this).setMyCardMainDisplay(-1L);
                    Toast.makeText(AMyCard.this, R.string.mycard_set_main_no,
                            Toast.LENGTH_SHORT).show();
                }
                // Reloads the list so that the display flags of all cards match storage. Without
                // this, moving to another card would show a stale checkbox.
                myCards = BizcardManager.get(AMyCard.this).getMyCards();
            }
            switchView = false;
            
            addAction(1050, null);
        }

    };

    private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            // 编辑
            case R.id.mycard_edit:
                // Edit, delete, share and rotate act only on real cards. On the add tile they only
                // report their action code.
                if (myCards.get(index).type != -1) {
                    Intent aBizcardEdit = new Intent(AMyCard.this,
                            ABizcardEdit.class);
                    // The card id is passed as a decimal string extra named bizId, and the edit
                    // screen runs under request 102.
                    aBizcardEdit.putExtra("bizId", new StringBuilder(String.valueOf(myCards.get(index).id)).toString());
                    startActivityForResult(aBizcardEdit,
                            102);
                }
                addAction(1051, null);
                break;
            // 删除
            case R.id.mycard_delete:
                if (myCards.get(index).type != -1) {
                    showDialog(DIALOG_ID_DELETE);
                }
                addAction(1052, null);
                break;
            // 分享
            case R.id.mycard_share:
                if (myCards.get(index).type != -1) {
                    showDialog(DIALOG_ID_SHARE);
                }
                addAction(1053, null);
                break;
            // 旋转
            case R.id.mycard_rotate:
                if (myCards.get(index).type != -1) {
                    fromDegrees = fromDegrees + 90;
                    mGallery.rotate(fromDegrees);
                }
                addAction(1054, null);
                break;
            default:
                break;
            }

        }
    };

    @Override
    public void run() {
        switch (mThreadId) {
        case THREAD_ID_SHARE_VCARD:
            // Cleared first so that a later run() call, with no new job set, falls to the default
            // case.
            mThreadId = THREAD_ID_NONE;

            // Replaces the current entry with a fresh copy loaded by id, so the export uses the
            // stored data rather than the copy held in memory.
            myCards.set(index, BizcardManager.get(this).getBizcardById(String.valueOf(myCards.get(index).id)));
            String filename = myCards.get(index).exportVCard();
            // The export call returns the file name, which is posted to mHandler because the send
            // intent is started on the UI thread.
            dismissDialog(DIALOG_ID_SHARE_VCARD);

            Message shareMsg = new Message();
            shareMsg.what = THREAD_ID_SHARE_VCARD;
            shareMsg.obj = filename;
            mHandler.sendMessage(shareMsg);
            break;
        default:
            break;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there even when the message comes from the worker thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int id = msg.what;
            switch (id) {
            case THREAD_ID_SHARE_VCARD:
                try {
                    // Rebuilds the full path by putting the exported name inside
                    // App.getVCardDir(), then attaches it as EXTRA_STREAM on an ACTION_SEND with
                    // the mailto data and the octet-stream type.
                    File file = new File(App.getVCardDir(), (String) msg.obj);
                    Uri data = Uri.parse("mailto:");
                    Uri uri = Uri.fromFile(file);
                    Intent shareBizcardVCF = new Intent(Intent.ACTION_SEND);
                    shareBizcardVCF.setData(data);
                    shareBizcardVCF.putExtra(Intent.EXTRA_TEXT, "");
                    shareBizcardVCF.putExtra(Intent.EXTRA_STREAM, uri);
                    shareBizcardVCF.setType("application/octet-stream");
                    startActivity(shareBizcardVCF);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AMyCard.this,
                            R.string.not_install_mail, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
            }
        };
    };
}
