/*
 * Wraps the native NativeOcr business-card recognizer and turns its output into BField entries on
 * a BBizcard. Native handles for the engine, the loaded image and a linked list of recognized
 * fields are kept in instance fields. Calls must follow this order: startBCR, then loadImageMem,
 * then doImageBCR, then a walk over the fields with getFieldId/getFieldText/getNextField until
 * isFieldEnd, then freeBFields, freeImage and closeBCR. The recognize entry points run that whole
 * sequence and return 1 on success, -1 when cancelled, -2 when loading or recognition fails, 3 for
 * a blurry image and 4 for an unsupported language. The recognizeMultiple variants skip startBCR
 * and use whatever engine handle is already held.
 */
package com.fenvatia.aipim.b.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.engine.ImageEngine;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.other.Setting;
import com.fenvatia.aipim.m.other.StringUtil;
import com.fenvatia.aipim.m.util.Product;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import scan.bcr.ch.NativeOcr;

/**
 * 名片结构识别引擎的封装：调用 NativeOcr 识别图片，并把识别出的字段填入 BBizcard。
 */

public class BOcrEngine {
	
	private static final String tag = BOcrEngine.class.getSimpleName();
	
	/**
	 * Set by SaveImage to the path of the last saved image, which ends in "_2" instead of ".jpg".
	 * It is static, so every instance shares it.
	 */
	public static String ocrImagePath="";
	
	/**
	 * Each of these one-element arrays is an out-parameter: the native call writes the new handle
	 * into element 0.
	 */
	protected long [] m_ppEngine;	// pointer to pointer of recognize engine
	protected long [] m_ppImage;	// pointer to pointer of image handle
	protected long [] m_ppField;	// pointer to pointer of field handle
	
	/**
	 * Copies of element 0, cached only after a native call succeeds; 0 means no handle is held.
	 */
	protected long m_pEngine;		// pointer of recognize engine
	protected long m_pImage;		// pointer of image handle
	protected long m_pField;		// pointer of first field
	/**
	 * Cursor over the native field list; 0 marks the end, which is what isFieldEnd tests.
	 */
	protected long m_pCurField;		// current field while traversing
	
	protected NativeOcr mOcr;
	private Context mContent;
	protected boolean mBeCancel;
	
	private boolean 	 OPT_PAUSE = false;
	private boolean 	 OPT_STOP = false;
	/**
	 * OPT_CANCEL is set by doCancel or setCancel and cleared at the start of each recognize call.
	 * When it is set at the end of a call, any result is replaced with -1.
	 */
	private boolean 	 OPT_CANCEL = false;

	/**
	 * Buffer reused by SaveImage to hold the null-terminated GBK path.
	 */
	private byte[] filename=null;
	private Bitmap bitmap = null;
	private Bitmap fieldBitmap = null;
	

	
	/**
	 * Only allocates the out-parameter arrays and zeroes the handles; no native resource exists
	 * until startBCR succeeds. The Context is kept so startBCR can read the license asset.
	 */
	public BOcrEngine(Context content)
	{
		m_ppEngine=new long[1];
		m_ppImage=new long[1];
		m_ppField=new long[1];
		
		m_pEngine=0;
		m_pImage=0;
		m_pField=0;
		m_pCurField=0;
		
		mOcr=new NativeOcr();
		mBeCancel=false;
mContent=content;
	}
	
	@Override
	public void finalize()
	{
		m_ppEngine = null;
		m_ppImage = null;
		m_ppField = null;
		
		mOcr = null;
		
		m_pEngine = 0;
		m_pImage = 0;
		m_pField = 0;
	}
	
	/**
	 * Reads license.info from the app assets with a single read into a 256-byte buffer, so at most
	 * 256 bytes are read. An IOException is swallowed and the buffer is left as allocated. The
	 * engine handle is cached only when the native start returns 1; any other code is returned
	 * unchanged to the caller.
	 */
	public int startBCR(String options, String dataPath, int lanuage)
	{
		int ret = 0;
		byte[] license = new byte[256];
		AssetManager am = mContent.getAssets();
		
		try {
			InputStream is = am.open("license.info");
			is.read(license);
			is.close();
		} catch(IOException e) {
		}
		Log.e("test", "b");
		ret = mOcr.startBCR(m_ppEngine, 
				StringUtil.convertUnicodeToAscii(dataPath),
				StringUtil.convertUnicodeToAscii(options),lanuage, license);
		if (ret == 1)
		{
			m_pEngine = m_ppEngine[0];
		}
		
		Log.e("test", "c");
		return ret;
	}
	
	/**
	 * Passes the raw frame to native code and returns the native pointer it produces; no instance
	 * state changes.
	 */
	public long getYData(byte[] data, int width, int height)
	{
		long 		pColor = 0;
		pColor = mOcr.getYData(data, width, height);
		return pColor;
	}
	
	/**
	 * Zeroes both copies of the handle so later calls such as setProgressFunc see 0 and skip the
	 * native call.
	 */
	public void closeBCR()
	{
		if (m_ppEngine != null && mOcr != null)
		{
			mOcr.closeBCR(m_ppEngine);
			m_ppEngine[0] = 0;
			m_pEngine = 0;
		}
	}
	
	/**
	 * A zero image pointer returns false without calling native code. m_pEngine is passed through,
	 * so startBCR must have succeeded first.
	 */
	public boolean loadImageMem(long mImage, int width, int height, int componet)
	{
		boolean ret = false; 
		
		if (mImage !=0)
		{
			m_pImage = mOcr.
				loadImageMem(m_pEngine, mImage, width, height, componet);
			if (m_pImage != 0) {
				m_ppImage[0] = m_pImage;
				ret = true;
			}
		}
		
		return ret;
	}
	/**
	 * Builds a fresh ".jpg" path under images_ocr and creates the directory if needed. It then has
	 * native code write the loaded image there and renames the file to drop the extension and add
	 * "_2". For example, ".../x.jpg" becomes ".../x_2".
	 */
	public void SaveImage(ImageEngine ieMgr, long m_pImage2){
		
		ocrImagePath="";
		ocrImagePath=App.SDCARD_BASE_PATH + "/images_ocr" + "/" + FileUtil.newImageName() + ".jpg";
		File f=new File(App.SDCARD_BASE_PATH + "/images_ocr" + "/");
		if(!f.exists()){
			f.mkdirs();
		}
		StringBuffer s=new StringBuffer(ocrImagePath);
		// The appended '0' is a single byte in GBK, so overwriting the last encoded byte with 0
		// below leaves a C-style null-terminated path.
		s.append('0');
		
	
	try {
	
		filename = s.toString().getBytes("gbk");
		
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	};
	filename[filename.length-1]=0;

	mOcr.SaveImage(m_pEngine,m_pImage,filename,1,30);	
	File fimage=new File(ocrImagePath);
	if(fimage.exists()){
		fimage.renameTo(new File(ocrImagePath.substring(0,ocrImagePath.length()-4)+"_2"));
	}
	// ocrImagePath is switched to the "_2" form even when the file did not exist and no rename
	// happened.
	ocrImagePath=ocrImagePath.substring(0,ocrImagePath.length()-4)+"_2";
	}
	/**
	 * Clears mBeCancel and, when the setting is on, sets the "-aic" option before recognition. The
	 * perspective image and SaveImage run whatever the status is.
	 */
	public boolean doImageBCR(ImageEngine ieMgr)
	{
		boolean ret = false;

		
		mBeCancel = false;
		if (Setting.is86DetectionOn()) {
			mOcr.setoption(m_pEngine, StringUtil.convertToUnicode("-aic"), null);
		}

		int status = mOcr.doImageBCR(m_pEngine, m_pImage, m_ppField);
		GetBcrPerspectiveImg("");
		SaveImage(ieMgr, m_pImage);

		// Status 1 caches the head of the field list and puts the cursor on it. Status 3 marks the
		// run as abandoned. Any other status returns false and leaves the field pointers as they
		// were.
		if (status == 1)//识别成功
		{
			m_pField = m_ppField[0];
			m_pCurField = m_pField;
			ret = true;
		}
		else if (status == 3)//主动放弃识别
		{
			mBeCancel = true;
		}
		Debug.e("m_pField = " + m_pField);

		return ret;
	}
	
	/**
	 * Same as the overload above, except that pathSave is passed to native recognition as a
	 * null-terminated GBK path. It does not call GetBcrPerspectiveImg itself; the recognize
	 * callers do that first.
	 */
	public boolean doImageBCR(ImageEngine ieMgr,String pathSave)
	{
		boolean ret = false;
		mBeCancel = false;
		if (Setting.is86DetectionOn()) {
			mOcr.setoption(m_pEngine, StringUtil.convertToUnicode("-aic"), null);
		}

		
		StringBuffer s=new StringBuffer(pathSave);
		s.append('0');
		byte[] filename = null;
		try {
			filename = s.toString().getBytes("gbk");
		} catch (Exception e) {
			e.printStackTrace();
		}
		filename[filename.length-1]=0;

		Debug.i("BOcrEngine", "----------------------->before doImageBcr");
		
		int status = mOcr.doImageBCR(m_pEngine, m_pImage, m_ppField,filename);
		Debug.i("BOcrEngine", "----------------------->after doImageBcr");
		
		SaveImage(ieMgr, m_pImage);

		if (status == 1)//识别成功
		{
			m_pField = m_ppField[0];
			m_pCurField = m_pField;
			ret = true;
			
		}
		else if (status == 3)//主动放弃识别
		{
			mBeCancel = true;
		}
		Debug.e("m_pField = " + m_pField);


		return ret;
	}
	
	public boolean isCancel()
	{
		//识别被放弃或被外部取消时为真
		return mBeCancel || OPT_CANCEL;
	}
	
	/**
	 * Releases the native image through the out-array and then zeroes both copies of the handle.
	 */
	public void freeImage()
	{
		if (mOcr != null)
		{
			mOcr.freeImage(m_pEngine, m_ppImage);
			m_ppImage[0] = 0;
			m_pImage = 0;
		}
	}
	
	/**
	 * Only zeroes the Java-side field pointers, with no native call. This ends any traversal,
	 * because isFieldEnd becomes true.
	 */
	public void freeBFields()
	{
		if (mOcr != null)
		{
			m_ppField[0] = 0;
			m_pField = 0;
			m_pCurField = 0;
		}
	}
	
	/**
	 * Only status 2 from the image check (mode 0) counts as blurry. If mOcr is null, the status
	 * stays 0 and the method returns false.
	 */
	public boolean isBlurImage()
	{
		int status = 0;
		
		if (mOcr != null)
		{
			status = mOcr.imageChecking(m_pEngine, m_pImage, 0);
		}
		
		if (status == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Reads the current field, so it must not be called once isFieldEnd is true.
	 */
	public int getFieldId()
	{
		long nFieldID;
		
		nFieldID = m_pCurField;
		
		return mOcr.getFieldId(nFieldID);
	}
	
	/**
	 * The first matching test wins. When keyLanguage is 3 and ocrLanguage is 2, native code
	 * converts the buffer in place and the Big5 decoder runs. Otherwise ocrLanguage 3, 4 and 6
	 * each pick their own converter, and everything else decodes as GBK. For example, ocrLanguage
	 * 2 with keyLanguage 1 falls through to GBK. Text longer than the 256-byte buffer cannot be
	 * returned.
	 */
	public String getFieldText(int ocrLanguage, int keyLanguage)
	{
		long nFieldID;
		byte[] byteTextArray = new byte[256];
		nFieldID = m_pCurField;
		String szText ="";
		
		mOcr.getFieldText(nFieldID, byteTextArray, 256);
	
		if(keyLanguage ==3 && ocrLanguage == 2)
		{
			mOcr.codeConvert(m_pEngine, byteTextArray, keyLanguage);
			szText = StringUtil.convertBig5ToUnicode(byteTextArray);
		}else if ( ocrLanguage == 3) {
			szText = StringUtil.convertAscIIToUnicode(byteTextArray);
		} else if (ocrLanguage == 4) {
			szText = StringUtil.convertAscIIToUnicodeRS(byteTextArray);
		}  else if (ocrLanguage == 6) {
			szText = StringUtil.convertAscIIToUnicodeJP(byteTextArray);
		} else {
			szText = StringUtil.convertGbkToUnicode(byteTextArray);
		}
		return szText;
	}
	
	/**
	 * The native call fills four ints in the order left, top, right, bottom.
	 */
	public Rect getFieldRect()
	{
		Rect rect = new Rect();
		long nFieldID;
		int[] arrayRect = new int[4];
		
		nFieldID = m_pCurField;
		
		mOcr.getFieldRect(nFieldID, arrayRect);
		
		rect.left = arrayRect[0];
		rect.top = arrayRect[1];
		rect.right = arrayRect[2];
		rect.bottom = arrayRect[3];
		
		return rect;
	}
	
	/**
	 * Does nothing at the end of the list, so calling it repeatedly never passes 0 to native code.
	 */
	public void getNextField()
	{
		if (!isFieldEnd()) {
			m_pCurField = mOcr.getNextField(m_pCurField);
		}
	}

	/**
	 * Only a native result of 1 counts as having pinyin.
	 */
	public boolean hasPinYin()
	{
		long nFieldID;
		boolean ret = false;
		int result; 
		
		nFieldID = m_pCurField;
		
		result = mOcr.hasPinYin(nFieldID);
		
		if (result == 1)
		{
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Always decodes as GBK, whatever the recognition language.
	 */
	public String getPinYin()
	{
		long nFieldID;
		byte[] text = new byte[256];
		String pinyin;
		
		nFieldID = m_pCurField;
		 
		mOcr.getPinYin(nFieldID, text, 256);
		
		pinyin = StringUtil.convertGbkToUnicode(text);
		
		return pinyin;
	}
	
	public boolean isFieldEnd()
	{
		return (m_pCurField==0);
	}

	
	/**
	 * Skipped when no engine has been started or the engine was already closed.
	 */
	public void setProgressFunc(boolean on)
	{
		if (m_pEngine != 0 && mOcr != null)
		{
			mOcr.setProgressFunc(m_pEngine, on);
		}
	}
	
	
	/**
	 * Only sets the flag. The recognize methods check it at the blur branch and again at the end,
	 * but they clear it on entry, so a cancel made before a call starts is lost.
	 */
	public void doCancel()
	{
		OPT_CANCEL = true;
	}
	
	/**
	 * Static, so it reads the native progress and is not tied to any instance or engine.
	 */
	public static int getProgress()
	{
		return NativeOcr.getProgress();
	}
	
	/**
	 * Walks from the current cursor to the end of the list and appends a BField for each id in the
	 * switch. Ids not listed, such as 2 or 13, add nothing but still advance the cursor. The
	 * cursor is used up, so a second call adds only the defaults. Existing entries in
	 * mBizcard.fields are kept. The method returns false only when mBizcard is null.
	 */
	public boolean fields2Bizcard(BBizcard mBizcard, int ocrLanguage, int keyLanguage)
	{
		BField f;
		boolean ret = true;
if(mBizcard!=null){
		while (!isFieldEnd()) 
		{	
			
			f = null;
			Log.i("fieldtrace", "getFieldId()000="+getFieldId());
			// getFieldId is called twice per field, once for the log and once here. Cases 4, 5 and
			// 6 also read the text twice.
			switch (getFieldId()) {
			case 1:
				f = new BField(1, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 4:
				Log.i("fieldtrace", "BFID_DESIGNATIONbbb="+getFieldText(ocrLanguage, keyLanguage));
				f = new BField(4, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 5:
				Log.i("fieldtrace", "BFID_TITLEbbb="+getFieldText(ocrLanguage, keyLanguage));
				f = new BField(5, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 6:
				Log.i("fieldtrace", "BFID_DEPARTMENTbbb="+getFieldText(ocrLanguage, keyLanguage));
				f = new BField(6, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 7:
				f = new BField(7, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 8:
				f = new BField(8, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 9:
				f = new BField(9, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 10:
				f = new BField(10, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 11:
				f = new BField(11, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 12:
				f = new BField(12, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 14:
				f = new BField(14, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 15:
				f = new BField(15, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 16:
				f = new BField(16, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 17:
				f = new BField(17, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 18:
				f = new BField(18, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 20:
				f = new BField(20, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 21:
				f = new BField(21, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 26:
				f = new BField(26, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 28:
				f = new BField(28, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 37:
				f = new BField(37, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 38:
				f = new BField(38, 
						getFieldText(ocrLanguage, keyLanguage));
				break;
			case 39:
				f = new BField(39, 
						getFieldText(ocrLanguage, keyLanguage));
				break;	
			}

			if (f != null)
			{
				mBizcard.fields.add(f);
			}
			getNextField();
		}
		CheckDefaultField(mBizcard, ocrLanguage, keyLanguage);
		}
else
{
	ret=false;
}
		return ret;
	}
	/**
	 * 为缺少的几种字段（16、20、7、6、4）补上内容为空的字段。
	 * 
	 * @param mBizcard
	 * @param ocrLanguage
	 * @param keyLanguage
	 * @return
	 */
	private BBizcard CheckDefaultField(BBizcard mBizcard, int ocrLanguage, int keyLanguage)
	{
		int index = 0;
		
		// When the search finds no match, index ends equal to size(), so the >= test below means
		// "missing". The five checks append in the order 16, 20, 7, 6, 4. For example, [1,7]
		// becomes [1,7,16,20,6,4].
		for(index = 0; index < mBizcard.fields.size();index++)
		{
			if(mBizcard.fields.get(index).type == 16)
			{
				break;
			}
		}
		
		if(index >= mBizcard.fields.size())
		{
			BField f = new BField(16, "");
			mBizcard.fields.add(f);
		}
		
		for(index = 0; index < mBizcard.fields.size();index++)
		{
			if(mBizcard.fields.get(index).type == 20)
			{
				break;
			}
		}
		
		if(index >= mBizcard.fields.size())
		{
			BField f = new BField(20, "");
			mBizcard.fields.add(f);
		}
		
		for(index = 0; index < mBizcard.fields.size();index++)
		{
			if(mBizcard.fields.get(index).type == 7)
			{
				break;
			}
		}
		
		if(index >= mBizcard.fields.size())
		{
			BField f = new BField(7, "");
			mBizcard.fields.add(f);
		}
		
		for(index = 0; index < mBizcard.fields.size();index++)
		{
			if(mBizcard.fields.get(index).type == 6)
			{
				break;
			}
		}
		
		if(index >= mBizcard.fields.size())
		{
			BField f = new BField(6, "");
			mBizcard.fields.add(f);
		}
		
		for(index = 0; index < mBizcard.fields.size();index++)
		{
			if(mBizcard.fields.get(index).type == 4)
			{
				break;
			}
		}
		
		if(index >= mBizcard.fields.size())
		{
			BField f = new BField(4, "");
			mBizcard.fields.add(f);
		}
		
		return mBizcard;
	}
	
	/**
	 * Passes m_pImage, so an image must already be loaded through loadImageMem.
	 */
	public void histEqualizationForRGB()
	{
		mOcr.HistEqualizationForRGB(m_pImage);
	}
	
	/**
	 * Native code fills the rectangle. angle is passed by value, so the caller's variable never
	 * changes. rectxx is only logged, and it uses integer division: 250 gives 2.
	 */
	public void getCropAndDeskewInfo(Rect rect , long angle)
	{
		int[] rectRedressed = new int[4];
		mOcr.GetCropAndDeskewInfo(m_pEngine,m_pImage, rectRedressed,angle);
		rect.left = rectRedressed[0];
		rect.top = rectRedressed[1];
		rect.right = rectRedressed[2];
		rect.bottom = rectRedressed[3];
		
		long rectxx = angle/100;
		
		Debug.println("getCropAndDeskewInfo --> x1 ="+rect.left + ";;" +"y1 ="+rect.top+";;" +"x2 ="+rect.right + ";;" +"y2 ="+rect.bottom);
		Debug.println("getCropAndDeskewInfo --> angleOut ="+rectxx);
		
	}
	
	public void setPause(boolean pause)
	{
		OPT_PAUSE = pause;
		
	}
	
	public void setStop(boolean stop)
	{
		OPT_STOP = stop;
	}
	
	public void setCancel(boolean cancel)
	{
		OPT_CANCEL = cancel;
	}
	
	/**
	 * 检测OCR引擎是否可用
	 * @param ocrLanguage
	 * @return 可用：返回true，不可用则false
	 */
	public boolean checkOcrEngine(int ocrLanguage) {
		
		boolean ret = false;
		
		// The language is checked first; only after that does a real engine start get tried. The
		// ImageEngine is finalized on both branches, and closeBCR runs only when the start
		// succeeded. The result is true only if the engine started and the image engine
		// initialized.
		if(checkOcrLanguage(ocrLanguage))
		{
			int status = 1;
			final BOcrEngine bocr = this;
	    	//新建结构识别库,判断是否能正常启动
	    	status = bocr.startBCR(App.getAppLibPath() + "/ScanBcr_mob.cfg", 
	    			App.getAppLibPath(), ocrLanguage);
	    	
	    	if(status == 1)
	    	{
	    		//初始化图像引擎，判断是否可用
	    		ImageEngine imageEngine = new ImageEngine();
	            boolean bInit = imageEngine.init(1, 90);
	    		if(bInit)
	    		{
	    			imageEngine.finalize();
	    			
	    			ret = true;
	    		}
	            else
	            {
	            	imageEngine.finalize();
	            }
	    		bocr.closeBCR();
	    	}
		}
    	
    	return ret;
	}
	
	/**
	 * 检测OCR引擎是否支持此识别语种
	 * @param ocrLanguage
	 * @return 不支持返回：false，支持：true
	 */
	public static boolean checkOcrLanguage(int ocrLanguage)
	{
		boolean ret = false;
		
		// Allowed languages by REG_MARK: 3 allows {1,3}, 11 allows {1,4}, 12 allows {1,2,6} and
		// any other value allows {1,2,3}. For example, language 6 is rejected unless REG_MARK is
		// 12.
		if (Product.REG_MARK == 3)
		{
			if(ocrLanguage == 1
			|| ocrLanguage == 3)
			{
				ret = true;
			}
		}
		else if (Product.REG_MARK == 11)
		{
			if(ocrLanguage == 1
			|| ocrLanguage == 4)
			{
				ret = true;
			}
		}
		else if (Product.REG_MARK == 12)
		{
			if(ocrLanguage == 1
			|| ocrLanguage == 2
			|| ocrLanguage == 6)
			{
				ret = true;
			}
		}
		else
		{
			if(ocrLanguage == 1
			|| ocrLanguage == 2
			|| ocrLanguage == 3)
			{
				ret = true;
			}
		}
		
		return ret;
	}
	/**
	 * 普通识别（图片数据在内存中）
	 * @param buf
	 * @param ocrLanguage
	 * @param keyLanguage
	 * @param blurDetection
	 * @param mBizcard
	 * @param mOcrHandler
	 * @param pathImport
	 * @param pathSave
	 * @return
	 */
	public int recognize(byte[] buf,int ocrLanguage, int keyLanguage, boolean blurDetection, BBizcard mBizcard,Handler mOcrHandler,String pathImport, String pathSave)
	{
		Debug.i("OcrAdapter", "识别中。。。");
		OPT_CANCEL = false;
		// Remaps language ranges before the check: 30–39 becomes 3 and 20–29 becomes 2, so 25
		// becomes 2. The ranges do not overlap, so the order of the two tests does not matter.
		if(ocrLanguage >29 && ocrLanguage<40){
			ocrLanguage = 3;
		}
		if(ocrLanguage >19 && ocrLanguage<30){
			ocrLanguage = 2;
		}
		// Returns 4 before anything is started, so there is nothing to release.
		if(!checkOcrLanguage(ocrLanguage))
		{
			return 4;
		}
		
	    final BOcrEngine bocr = this;
	    int retCode;

	    Log.e("test", "a");
	    	//新建结构识别库
	    	retCode = bocr.startBCR(App.getAppLibPath() + "/ScanBcr_mob.cfg", 
	    			App.getAppLibPath(), ocrLanguage);
	    	Log.e("test", "e");
	    	// If startBCR fails, its own return code becomes the result, apart from the final
	    	// cancel override.
	    	if(retCode == 1)
	    	{
	    		ImageEngine imageEngine = new ImageEngine();
	    		boolean bInit = imageEngine.init(3, 100);
	    		// The result defaults to -2, so any failure below returns -2 unless a cancel is
	    		// seen. This covers init, load, loadImageMem, recognition without a cancel, and a
	    		// null card.
	    		retCode = -2;
	    		if(bInit)
	    		{
	    			if(imageEngine.load(buf,pathImport)){
	    				int width = imageEngine.getWidth();
		    			int height = imageEngine.getHeight();
		    			int component = imageEngine.getComponent();
		    			long pYUV = imageEngine.getDataEx();
		    			
		    			boolean isOK = bocr.loadImageMem(pYUV, width, height, component);
		    			if(isOK)
		    			{
							// 启动进度条 
							bocr.setProgressFunc(true);
							
							// A blurry image releases the image, the image engine and the native
							// engine, then returns early. The result is -1 if a cancel arrived
							// during the check and 3 otherwise.
							if(blurDetection && bocr.isBlurImage() && !OPT_CANCEL)
							{
								// 释放引擎
								bocr.freeImage();
								imageEngine.finalize();
								bocr.closeBCR();
								
								if(OPT_CANCEL)
									return -1;
								else
									return 3;
							}
							
							bocr.GetBcrPerspectiveImg("");
							
							//执行结构识别
							if (bocr.doImageBCR(imageEngine, pathSave))
							{
								if(bocr.fields2Bizcard(mBizcard, 
										ocrLanguage, keyLanguage))
								{
									retCode = 1;
								}
								
								bocr.freeBFields();
							}
							//执行失败 
							else if (bocr.isCancel())
							{
								retCode = -1;
								bocr.freeBFields();
							}
		    			}
	    			}
	    			else
	    			{
	    				retCode = -2;
	    			}
	    		}
	    		
	    		// These cleanup steps run on every path after the engine starts. Calling
	    		// freeBFields a second time only zeroes pointers that are already zero.
	    		bocr.freeBFields();
				// 释放图片
				bocr.freeImage();
	    		imageEngine.finalize();//释放掉图像引擎
	    	}

			// 释放引擎
			bocr.closeBCR();
		
	    if( OPT_CANCEL )//如果在等待结果过程中取消，则结果随即丢弃
	    		retCode = -1;
		return retCode;
	
	}
	
		/**
		 * Same flow as the overload above, except the image is loaded from the file at pathImport
		 * and pathImport is also what doImageBCR receives. The parameter order differs: pathSave
		 * comes before pathImport.
		 */
		public int recognize(int ocrLanguage, int keyLanguage, boolean blurDetection, BBizcard mBizcard,Handler mOcrHandler,String pathSave, String pathImport)
		{
			Debug.i("OcrAdapter", "识别中。。。");
			OPT_CANCEL = false;
			if(ocrLanguage >29 && ocrLanguage<40){
				ocrLanguage = 3;
			}
			if(ocrLanguage >19 && ocrLanguage<30){
				ocrLanguage = 2;
			}
			if(!checkOcrLanguage(ocrLanguage))
			{
				return 4;
			}
			
		    final BOcrEngine bocr = this;
		    int retCode;

		    Log.e("test", "a");
		    	//新建结构识别库
		    	retCode = bocr.startBCR(App.getAppLibPath() + "/ScanBcr_mob.cfg", 
		    			App.getAppLibPath(), ocrLanguage);
		    	Log.e("test", "e");
		    	if(retCode == 1)
		    	{
		    		ImageEngine imageEngine = new ImageEngine();
		    		boolean bInit = imageEngine.init(3,100);
		    		retCode = -2;
		    		if(bInit)
		    		{
		    			if(imageEngine.load(pathImport))
		    			{
		    				int width = imageEngine.getWidth();
		    				int height = imageEngine.getHeight();
		    				int component = imageEngine.getComponent();
		    				long pYUV = imageEngine.getDataEx();
		    			
		    				boolean isOK = bocr.loadImageMem(pYUV, width, height, component);
		    				if(isOK)
		    				{
								// 启动进度条 
								bocr.setProgressFunc(true);
							
								if(blurDetection && bocr.isBlurImage() && !OPT_CANCEL)
								{
									// 释放引擎
									bocr.freeImage();
									imageEngine.finalize();
									bocr.closeBCR();
								
									if(OPT_CANCEL)
										return -1;
									else
										return 3;
								}
							
								bocr.GetBcrPerspectiveImg("");
							
								//执行结构识别
								if (bocr.doImageBCR(imageEngine,pathImport))
								{
									if(bocr.fields2Bizcard(mBizcard, 
											ocrLanguage, keyLanguage))
									{
										retCode = 1;
									}
								
									bocr.freeBFields();
								}
								//执行失败 
								else if (bocr.isCancel())
								{
									retCode = -1;
									bocr.freeBFields();
								}
		    				}
		    			}
		    			else
		    			{
		    				retCode = -2;
		    			}
		    		}
		    		
		    		bocr.freeBFields();
					// 释放图片
					bocr.freeImage();
		    		            
		    		imageEngine.finalize();//释放掉图像引擎
		    	}

				// 释放引擎
				bocr.closeBCR();
			
		    if( OPT_CANCEL )//如果在等待结果过程中取消，则结果随即丢弃
		    		retCode = -1;
			return retCode;
		     
		}
		
	 /**
	  * With "" the encoded bytes are just "0", which becomes the single byte 0, an empty C string.
	  * Needs both an engine and a loaded image.
	  */
	 public void GetBcrPerspectiveImg(String pathSave)
		{
		    StringBuffer s=new StringBuffer(pathSave);
			s.append('0');
			byte[] filename = null;
			try {
				filename = s.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			filename[filename.length-1]=0;
			
			 mOcr.GetBcrPerspectiveImg(m_pEngine, filename, m_pImage);
		}
	
	/**
	 * Does no language remap or check and never calls startBCR; it uses the engine handle already
	 * held. On the normal path it leaves the engine open for the next image. Only the blur branch
	 * calls closeBCR.
	 */
	public int recognizeMultiple(byte[] buf, int ocrLanguage, int keyLanguage,boolean blurDetection, 
			BBizcard mBizcard, Handler mOcrHandler,
			String pathImport, String pathSave) {
		
		Debug.i("OcrAdapter", "识别中。。。");
		OPT_CANCEL = false;
		int flag = -2;
		ImageEngine imageEngine = new ImageEngine();
		boolean bInit = imageEngine.init(3, 100);
		if (bInit && imageEngine.load(buf, pathImport)) {
			int width = imageEngine.getWidth();
			int height = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long pYUV = imageEngine.getDataEx();


			// 获得输入的照片数据

			boolean isOK = loadImageMem(pYUV, width, height, component);

			if (isOK) {

				// 启动进度条
				setProgressFunc(true);
				if (blurDetection && isBlurImage() && !OPT_CANCEL)
				{
					// 释放引擎
					freeImage();
					imageEngine.finalize();
					closeBCR();
					return OPT_CANCEL ? -1 : 3;
				}
				GetBcrPerspectiveImg("");
				// 执行结构识别

				if (doImageBCR(imageEngine,pathSave)) {

					if (fields2Bizcard(mBizcard, ocrLanguage, keyLanguage)) {
						flag = 1;
					}

					freeBFields();

				}
				// 执行失败
				else {

					if (isCancel()) {
						flag = -1;
						freeBFields();

					}
				}

			}
		}

		freeBFields();

		freeImage();// 释放图片

		imageEngine.finalize();// 释放掉图像引擎

		// A cancel seen at the end overrides any result. Otherwise the result is 1 on success, -1
		// for a cancelled recognition and -2 for the rest.
		return OPT_CANCEL ? -1 : flag;
	}
	
	
	/**
	 * Same as the byte-array variant, except the image is read from the file at pathImport, which
	 * is also the path doImageBCR receives.
	 */
	public int recognizeMultiple(int ocrLanguage, int keyLanguage,boolean blurDetection, 
			BBizcard mBizcard, Handler mOcrHandler,
			String pathSave, String pathImport) {
		
		Debug.i("OcrAdapter", "识别中。。。");
		OPT_CANCEL = false;
		int flag = -2;
		ImageEngine imageEngine = new ImageEngine();
		boolean bInit = imageEngine.init(3, 100);
		if (bInit && imageEngine.load(pathImport))
		{
			int width = imageEngine.getWidth();
			int height = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long pYUV = imageEngine.getDataEx();


			// 获得输入的照片数据

			boolean isOK = loadImageMem(pYUV, width, height, component);

			if (isOK) {

				// 启动进度条
				setProgressFunc(true);
				if (blurDetection && isBlurImage() && !OPT_CANCEL)
				{
					// 释放引擎
					freeImage();
					imageEngine.finalize();
					closeBCR();
					return OPT_CANCEL ? -1 : 3;
				}
				GetBcrPerspectiveImg("");
				// 执行结构识别

				if (doImageBCR(imageEngine,pathImport)) {

					if (fields2Bizcard(mBizcard, ocrLanguage, keyLanguage)) {
						flag = 1;
					}

					freeBFields();

				}
				// 执行失败
				else {

					if (isCancel()) {
						flag = -1;
						freeBFields();

					}
				}

			}
		}

		freeBFields();

		freeImage();// 释放图片

		imageEngine.finalize();// 释放掉图像引擎

		return OPT_CANCEL ? -1 : flag;
	}
	
	/**
	 * Applies the language remap and check, but starts no engine. The image engine is initialized
	 * with (1, 90) rather than (3, 100).
	 */
	public int recognizeMulti(byte[] buf,int ocrLanguage, int keyLanguage,
			boolean blurDetection, BBizcard mBizcard,
			Handler mOcrHandler,
			String pathImport, String pathSave) {
		OPT_CANCEL = false;


		
		int flag = -2;
		if (ocrLanguage > 29 && ocrLanguage < 40) {
			ocrLanguage = 3;
		}
		if (ocrLanguage > 19 && ocrLanguage < 30) {
			ocrLanguage = 2;
		}

		if (!checkOcrLanguage(ocrLanguage)) {
			flag = 4;
		}

		else {
			ImageEngine imageEngine = new ImageEngine();

			boolean bInit = imageEngine.init(1, 90);

			if (bInit && imageEngine.load(buf, pathImport)) {
				int width = imageEngine.getWidth();
				int height = imageEngine.getHeight();
				int component = imageEngine.getComponent();
				long pYUV = imageEngine.getDataEx();

				// 获得输入的照片数据
				boolean isOK = this.loadImageMem(pYUV, width, height,component);

				if (isOK) {

					// 启动进度条
					setProgressFunc(true);
					// Unlike the other variants, this blur check does not test OPT_CANCEL first
					// and leaves the native engine open.
					if (blurDetection && isBlurImage()) {

						// 释放图片
						freeImage();
						imageEngine.finalize();
						return OPT_CANCEL ? -1 : 3;
					}

					GetBcrPerspectiveImg("");
					// 执行结构识别

					if (doImageBCR(imageEngine,pathSave)) {

						if (fields2Bizcard(mBizcard, ocrLanguage, keyLanguage)) {
							flag = 1;
						}

						freeBFields();

					}
					// 执行失败
					else {

						if (isCancel()) {
							flag = -1;
							freeBFields();

						}
					}

					freeImage();// 释放图片

				}
			}

			imageEngine.finalize();// 释放图像引擎

			// The cancel override applies only when the language was supported, so an unsupported
			// language returns 4 even after a cancel.
			flag = OPT_CANCEL ? -1 : flag;
		}
		return flag;
	}
}
