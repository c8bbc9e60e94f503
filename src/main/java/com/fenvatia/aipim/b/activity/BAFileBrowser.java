/*
 * Lets the user walk the device's directories, starting at App.SDCARD_ROOT_PATH, and pick a file
 * whose lower-cased name ends with one of the suffixes passed in the "suffix" intent extra; the
 * chosen file's full path is returned under "file_path" with RESULT_OK. The screen is built in
 * code: a read-only path field with an up button, a ListView whose EfficientAdapter reads
 * mCurFileList directly, and a cancel button. mStrCurPath is the shared state: the up button and
 * item clicks change it, then updateAll re-lists it through updateFiles and listImages and
 * refreshes the adapter. run() turns the bare filename into a full path and writes a downscaled
 * copy of large images.
 */
package com.fenvatia.aipim.b.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.engine.ImageEngine;
import com.fenvatia.aipim.m.other.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import scan.bcr.ch.R;

public class BAFileBrowser extends BaseActivity implements Runnable{

    /**
     * Passed to the analytics page start and end calls so time on this screen is tracked under one
     * name.
     */
    private final String mPageName = "BAFileBrowser";

    /**
     * Id handled by onCreateDialog, which builds a non-cancelable indeterminate progress dialog
     * for it.
     */
    private static final int DIALOG_LOAD       = 1;

    public  static final int ICON_WIDTH = 80;
    public  static final int ICON_HEIGHT = 60;

    /**
     * Suffixes are compared with endsWith against the lower-cased name, so only lower-case entries
     * can match; when the extra is absent this stays null and only directories pass the filter.
     */
    private String[] mAcceptFormats;

    private EditText mEtCurPath = null;
    /**
     * Holds the bare name of the highlighted or clicked non-directory entry, is set to null after
     * entering a directory, and is rewritten into a full path just before it is returned.
     */
    private String filename;

    private ListView mLvCurFilesView = null;

    private static final String INIT_PIC_PATH = App.SDCARD_ROOT_PATH;

    private LinearLayout mLayout = null;
    /**
     * Absolute path of the directory shown; "/" is special-cased in every join so no path gets a
     * double slash.
     */
    private String mStrCurPath = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Entries of mStrCurPath in sorted order; an index here is the same as a ListView position,
     * and updateFiles replaces the whole list rather than editing it.
     */
    private ArrayList<ImageFileInfo> mCurFileList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAcceptFormats = getIntent().getStringArrayExtra("suffix");

        mStrCurPath = getDefaultSysPicDir();
        mCurFileList = new ArrayList<ImageFileInfo>();
        setTitle(R.string.bcr_file_title);
        // A directory that cannot be read still gives an empty list and true; false comes only
        // from an exception before the list is allocated, such as a null path, and then no layout
        // is set.
        if (updateFiles() == true)
        {
            // The screen size must be read before initDialog, which sizes the path field and list
            // area from it.
            getScreenSize();
            initDialog();
            setContentView(mLayout);
        }
    }    

    public void getScreenSize()
    {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
    }    

    @Override
    public void onDestroy()
    {
        if( mCurFileList != null )
        {
            if (!mCurFileList.isEmpty())
            {
                mCurFileList.clear();
            }
            mCurFileList = null;
        }
        // The adapter releases its bitmaps before it is detached from the list.
        EfficientAdapter efficientAdapter = (EfficientAdapter)mLvCurFilesView.getAdapter();
        if (efficientAdapter != null)
        {
            // Called here explicitly as an ordinary method; it recycles the shared folder icon and
            // the most recently decoded file icon.
            efficientAdapter.finalize();
            mLvCurFilesView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch(id)
        {
        case DIALOG_LOAD:
            ProgressDialog loadingDlg = new ProgressDialog(this);
            dialog = loadingDlg;
            loadingDlg.setTitle(R.string.bcr_file_progressbar_load_title);
            loadingDlg.setMessage(getString(R.string.bcr_file_progressbar_load_content));
            loadingDlg.setIndeterminate(true);
            loadingDlg.setCancelable(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Clears only a list that is non-null and non-empty; a null list is ignored.
     */
    private void safeReleaseList(ArrayList<?> list)
    {
        if (list != null && !list.isEmpty())
        {
            list.clear();
        }
    }

    // 刷新文件列表
    private boolean updateFiles()
    {
        boolean flag = false;
        String curPath = mStrCurPath;
        // If listing fails, the old entries stay in place and false is returned, so callers skip
        // the refresh.
        ArrayList<ImageFileInfo> files = listImages(curPath);
        
        if(files != null)
        {
            // The old list is emptied before the swap; the adapter reads mCurFileList through the
            // outer instance on each call, so it sees the new list after notifyDataSetChanged.
            safeReleaseList(mCurFileList);
            mCurFileList = files;
            flag = true;
        }

        return flag;
    }

    /**
     * Accepts every directory, so the user can always navigate, and accepts a file only when its
     * lower-cased name ends with an accepted suffix.
     */
    class BrowserFilter implements FilenameFilter
    {

        public boolean accept(File dir, String filename)
        {
            boolean acc = false;
            String fullname = null;
            try
            {
                fullname = dir.getAbsolutePath();
                // Joining at the root must not add a slash: dir "/" and "sdcard" give "/sdcard",
                // while dir "/mnt" and "a.jpg" give "/mnt/a.jpg".
                if( fullname.equals("/"))
                {
                    fullname = fullname + filename;
                }
                else
                {
                    fullname = fullname + "/" + filename;
                }
                if (FileUtil.isDirectory(fullname))
                {
                    acc = true;
                }
                else
                {
                    // Only the name is lower-cased, so "IMG.JPG" matches a ".jpg" suffix but not
                    // ".JPG".
                    filename = filename.toLowerCase();

                    if(mAcceptFormats != null)
                    {
                        int len = mAcceptFormats.length;
                        for (int i = 0; i < len; ++i)
                        {
                            // acc takes the result of each test, so the loop stops on the first
                            // match and, with no match, acc ends false.
                            if ((acc = filename.endsWith(mAcceptFormats[i])) == true)
                            {
                                break;
                            }
                        }
                    }
                }
            }
            catch(NullPointerException e)
            {
                // A null anywhere above is logged and the entry is rejected.
                Debug.e("", e);
            }

            return acc;
        }

        public void finalize(){}
    }

    /**
     * Returns an empty list when the path is not a readable directory or nothing passes the
     * filter; it returns null only when an exception is thrown before the list is allocated.
     */
    public ArrayList<ImageFileInfo> listImages(String directory)
    {
        ArrayList<ImageFileInfo> result = null;

        try
        {
            File file = new File(directory);
            BrowserFilter filter = new BrowserFilter();

            result = new ArrayList<ImageFileInfo>();

            // listFiles returns null when the path is not a directory or cannot be read, which
            // leaves the result empty.
            File[] files = file.listFiles(filter);
            if (files != null && files.length > 0)
            {
                if (files.length > 1)
                {
                    // File ordering compares whole path strings, so directories and files are
                    // mixed and upper-case names sort before lower-case ones, e.g. "B.jpg" before
                    // "a.jpg".
                    Arrays.sort(files);
                }
                for (File f : files)
                {
                    ImageFileInfo imageFile = new ImageFileInfo();
                    imageFile.mFilename = f.getName();
                    imageFile.mIsDir = f.isDirectory();
                    result.add(imageFile);
                }
            }
        }
        catch(Exception e)
        {
            Debug.e("", e);
        }

        return result;
    }

    /**
     * Row data: the display name, whether it is a directory, and an icon path that the adapter
     * decodes for file rows.
     */
    private static class ImageFileInfo
    {
    	String iconPath;
        String mFilename;
        boolean mIsDir;
    }

    private class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Bitmap mIconDir;

        public EfficientAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            // Decoded once and shared by every directory row.
            mIconDir = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_file_dir);
        }

        public void finalize()
        {
            mInflater = null;
            safeReleaseBitmap(mIconDir);
            safeReleaseBitmap(mFileDir);
        }

        private void safeReleaseBitmap(Bitmap bitmap)
        {
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }

        public int getCount()
        {
            // Follows the outer list, so a swapped list is picked up on the next layout.
            return mCurFileList.size();
        }

        public Object getItem(int position)
        {
            // Returns the position itself rather than the entry; callers index mCurFileList with
            // it.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        Bitmap mFileDir;

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its child
            // views are cached in a ViewHolder tag so lookups are not repeated.
            if( convertView == null )
            {
                convertView = mInflater.inflate(R.layout.b_list_item_file_browser, null);
                holder = new ViewHolder();

                holder.icon = (ImageView)convertView.findViewById(R.id.file_browser_icon);
                holder.text = (TextView)convertView.findViewById(R.id.file_browser_text);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            BAFileBrowser instance = BAFileBrowser.this;

            // Guards against a position outside the current list, which can happen while the list
            // is being swapped.
            if (!instance.mCurFileList.isEmpty() && position >= 0 && position < mCurFileList.size())
            {
                holder.text.setText(instance.mCurFileList.get(position).mFilename);
                holder.text.setPadding(0, 10, 0, 10);
                // Decoded for every row, directory rows included; the field keeps only the latest
                // result, which is the one finalize releases.
                mFileDir = BitmapFactory.decodeFile(instance.mCurFileList.get(position).iconPath);
                holder.icon.setPadding(0, 10, 0, 10);
                // Directory rows show the shared folder icon; file rows show the icon just
                // decoded.
                holder.icon.setImageBitmap(mCurFileList.get(position).mIsDir ? mIconDir : 
                	mFileDir);
            }
            return convertView;
        }

        private class ViewHolder
        {
            ImageView icon;
            TextView text = null;
        }

    }

    public int getCount()
    {
        // Null-safe count used by the keyboard handler's range check.
        return mCurFileList != null ? mCurFileList.size() : 0;
    }

    /**
     * Builds the whole screen in code, top to bottom: the path row, a container holding the file
     * list, then a right-aligned cancel button; it needs mScreenWidth, mScreenHeight and
     * mCurFileList set first.
     */
    public void initDialog()
    {
        mLayout = new LinearLayout(this);

        mLayout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout linearlayout_dir = new LinearLayout(this);
        linearlayout_dir.setOrientation(LinearLayout.HORIZONTAL);
        linearlayout_dir.setGravity(Gravity.CENTER_VERTICAL);
        linearlayout_dir.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        

        // 当前目录
        mEtCurPath = new EditText(this);
        mEtCurPath.setText(mStrCurPath);
        mEtCurPath.setCursorVisible(false);
        // Width is screen width divided by 1.7 and truncated, e.g. 480 gives 282 pixels.
        mEtCurPath.setWidth((int) (mScreenWidth / 1.7));
        mEtCurPath.setSingleLine();
        // Not focusable and without a cursor, so the path field only displays the path.
        mEtCurPath.setFocusable(false);
        linearlayout_dir.addView(mEtCurPath, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 向上按钮
        ImageButton upButton = new ImageButton(this);
        upButton.setImageResource(R.drawable.b_file_upward);
        upButton.setOnClickListener(mLstUpDirectory);
        linearlayout_dir.addView(upButton, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // the up button's word, beside it; it takes no clicks
        TextView upWord = new TextView(this);
        upWord.setText(R.string.b_edit_back);
        upWord.setTextColor(0xFFFFFFFF);
        linearlayout_dir.addView(upWord, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        mLayout.addView(linearlayout_dir, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        mLayout.setBackgroundColor(0xFF000000);

        LinearLayout lineView = new LinearLayout(this);
        lineView.setOrientation(LinearLayout.HORIZONTAL);
        // The list container is 92 percent of the width and half the height: a 480x800 screen
        // gives 441 by 400, with integer division truncating.
        mLayout.addView(lineView, mScreenWidth * 92 / 100, mScreenHeight >> 1);

        // 文件列表
        mLvCurFilesView = new ListView(this);

        mLvCurFilesView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mLvCurFilesView.setMinimumHeight(150);
        mLvCurFilesView.setScrollBarStyle(0x01000000);
        // Created after mCurFileList is filled, since the adapter reads it at once.
        mLvCurFilesView.setAdapter(new EfficientAdapter(this));
        mLvCurFilesView.setOnItemClickListener(mLsnEnterDir);

        mLvCurFilesView.setOnKeyListener(mKeyListener);

        lineView.addView(mLvCurFilesView, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // 取消按钮
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.bcr_file_btn_cancel);
        cancelButton.setOnClickListener(mLstCancel);

        LinearLayout layout_Button = new LinearLayout(this);
        layout_Button.setGravity(Gravity.RIGHT);
        layout_Button.setOrientation(LinearLayout.HORIZONTAL);
        layout_Button.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout_Button.addView(cancelButton, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        mLayout.addView(layout_Button, new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT));
    }

    /**
     * Moves to the parent directory unless already at "/", e.g. "/mnt/sdcard" becomes "/mnt" and
     * "/mnt" becomes "/", then lists it again.
     */
    private OnClickListener mLstUpDirectory =  new OnClickListener() {
    	
        public void onClick(View v)
        {
            if (mStrCurPath.equals("/") == false)
            {
                try
                {
                    File file = new File(mStrCurPath);
                    mStrCurPath = file.getParent();
                    updateAll();
                }
                catch(Exception e)
                {
                    Debug.e("", e);
                }
            }
        }
    };
    
    /**
     * Shows the new path and, when listing succeeds, tells the adapter to redraw; the path text is
     * updated even when listing fails.
     */
    public void updateAll()
    {
        mEtCurPath.setText(mStrCurPath);

        if (updateFiles() == true)
        {
            ((EfficientAdapter) mLvCurFilesView.getAdapter()).notifyDataSetChanged();
        }
    }
    
    private OnClickListener mLstCancel = new OnClickListener() {
        public void onClick(View v) {
            // Closes the browser without returning a path.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    public String getDefaultSysPicDir()
    {
        return INIT_PIC_PATH;
    }

    public static String getRootDir()
    {
        return "/";
    }

    /**
     * Runs for both the press and the release of up and down, before the list's own handling; it
     * returns false so the list still moves its selection, and on the release the selection
     * already reflects the move.
     */
    private OnKeyListener mKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_DPAD_UP:
                handleKeyEvent(v);
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleKeyEvent(v);
                break;

            default:
                break;
            }
            return false;
        }
    };

    /**
     * Records the highlighted entry's bare name, or null for a directory; it does not finish the
     * screen.
     */
    private void handleKeyEvent(View v)
    {
        if( v != null )
        {
            // The cast relies on this listener being set only on the file ListView.
            ListView curView = (ListView) v;
            int position = curView.getSelectedItemPosition();
            if (position >= 0 && position < getCount())
            {
                ImageFileInfo file = mCurFileList.get(position);
                if( file != null )
                {
                    if( file.mIsDir )
                    {
                        filename = null;
                    } 
                    else 
                    {
                        filename = file.mFilename;
                    }
                }
            }
        }
    }
    
    /**
     * A directory click descends into it and refreshes the list; a file click, or a filename left
     * over from keyboard selection, finishes with the full path.
     */
    private AdapterView.OnItemClickListener mLsnEnterDir = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            BAFileBrowser instance = BAFileBrowser.this;

            if (view != null && position >= 0 && position < instance.mCurFileList.size() )
            {
                ImageFileInfo file = instance.mCurFileList.get(position);
                if (file != null)
                {
                    if (file.mIsDir)
                    {
                        // Joins without a doubled slash: "/" and "sdcard" give "/sdcard",
                        // "/sdcard" and "DCIM" give "/sdcard/DCIM".
                        if (mStrCurPath.equals("/") == false)
                        {
                            mStrCurPath = mStrCurPath + "/" + file.mFilename;
                        }
                        else
                        {
                            mStrCurPath = mStrCurPath + file.mFilename;
                        }
                        instance.mEtCurPath.setText(instance.mStrCurPath);

                        instance.updateAll();
                        // Clearing it keeps the check below from returning a name selected earlier
                        // in the old directory.
                        filename = null;
                    }
                    else
                    {
                        filename = file.mFilename;
                    }

                }
            }
            // A blank or whitespace-only name is not returned; otherwise "/sdcard" and "a.jpg"
            // give "/sdcard/a.jpg".
            if (filename != null && filename.trim().length() > 0)
            {
                String strPath = instance.mStrCurPath;
                if( strPath.equals("/") == false )
                {
                    filename = strPath + "/" + filename;
                }
                else
                {
                    filename = strPath + filename;
                }

                Intent intent = new Intent();
                intent.putExtra("file_path", filename);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
    
	/**
	 * Expects filename to hold a bare name; it turns it into a full path, then replaces it with a
	 * downscaled temporary copy when the image exceeds 1600x1200.
	 */
	@Override
    public void run(){
    	 String strPath = mStrCurPath;
         if( strPath.equals("/") == false )
         {
             filename = strPath + "/" + filename;
         }
         else
         {
             filename = strPath + filename;
         }

         // 引擎
         ImageEngine imageEngine = new ImageEngine();
         float tmp_scale;
      	 int width, height;
      	 
      	 //将图片缩小
         ImageEngine.ImageProperty imgProperty = imageEngine.getProperty(filename);
         width = imgProperty.mWidth;
         height = imgProperty.mHeight;
         
         // Scaling starts when either dimension is over the limit, even if the other is small.
         if(width > 1600 || height > 1200)
         {    
         	// Wider images are fitted to 1600 wide, e.g. 3200x2400 scales by 0.5 to 1600x1200;
         	// taller or square ones go to the other branch and are fitted to 1200 high, e.g.
         	// 2000x3000 scales by 0.4 to 800x1200.
         	if (width > height) {	// 1600x1200
      			tmp_scale = (float) 1600.0 / width;
      			// An image of exactly 1920x1080 is left unscaled and keeps its original path.
      			if (width != 1920 || height != 1080) {
      				if (imageEngine.scale(
      					filename,
      					App.getImagePath("tmp_src.jpg"),
      					1600,
      					(int) (height * tmp_scale))) {
      					// The path moves to the temporary copy only when scale reports success;
      					// otherwise the original file is used.
      					filename = App.getImagePath("tmp_src.jpg");
      				}
      			}
      		} else {
      			tmp_scale = (float) 1200.0 / height;
      			if (imageEngine
      					.scale(filename,
      							App.getImagePath("tmp_src.jpg"),
      							(int) (width * tmp_scale), 1200)) {
      				filename = App.getImagePath("tmp_src.jpg");
      			}
      		}
         }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts after the framework's resume work and ends in onPause, pairing each
        // start with an end.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    
}
