/*
 * Binds Java calls to a native library that is loaded when the class initialises, and keeps a
 * static progress counter and cancel flag. The native methods pass engine handles and image or
 * field pointers as long values, strings as byte arrays, and extra values through int or long
 * arrays. Progress updates reach Java through the static Progress callback, and reset restores the
 * counter and flag before a new run.
 */
package scan.bcr.ch;

import com.fenvatia.aipim.m.base.Debug;

public class NativeOcr 
{
	private static final String TAG = "NativeOcr";  
	
    private static final String LIB = "ocrengine";  
    
    /**
     * Both fields are static, so every instance and every engine handle shares one counter and one
     * cancel flag.
     */
    private static int mProgress = 0;
    private static boolean mCancel = false;
    
    static {  	
        // Exception and UnsatisfiedLinkError are both caught and logged, so class initialisation
        // still succeeds when the library cannot load, but each native method then throws
        // UnsatisfiedLinkError when called.
        try {  
            System.loadLibrary(LIB);  
        } catch (Exception e) {  
            Debug.e(LIB, e);  
        } catch (UnsatisfiedLinkError e) {  
            Debug.e(LIB, e);  
        }  
    } 
    
	
	public void finalize()
	{
	}
	
    public static void reset()
    {
    	mProgress = 0;
    	mCancel = false;
    }

    public static int  getProgress()
    {
    	return mProgress;
    }

    // Called by the native engine; a non-zero second argument adds to the current progress.
    public static int Progress(int func, int progress)
    {
	    // With mProgress at 10, Progress(5, 1) gives 15, while Progress(40, 0) sets it to exactly
	    // 40.
	    if (0 != progress)
	    {
	    	mProgress += func;
	    }
	    else
	    {
	    	mProgress  = func;
	    }

    	// The counter is updated before the cancel check, so a cancelled run still records the
    	// step and then resets both fields to zero and false before returning 0. Without a cancel,
    	// the return value is 1.
    	if (mCancel)
    	{
    		reset();
    		return 0;
    	}
    	return 1;
    }
    
    
    public native  void setProgressFunc(long nHandle, boolean go);
    
    public native   int  imageChecking(long  nHandle, long  nDataPtr, int  nEngineId);
    
    public native   int  closeBCR(long[] iObjHeader);
    
    public native   long  loadImageMem(long  nHandle, long  nYDataPtr,  int  nWidth, int  nHeight, int nChannel);
    
    public native   int  startBCR(long[]  iObjHeader, byte[]  szServerURL, byte[] szPass, int  nEngineId);
    
    public native   int  startBCR(long[]  iObjHeader, byte[]  szServerURL, byte[] szPass, int  nEngineId, byte[]  szServType);
    
    public native   int   doImageBCR(long  nHandle, long  pImg, long[] iResultPtr);
    
    public native   int   doImageBCR(long   nHandle, long   imgPtr, long[]  nImgResultPtr,  byte[]  szOCRData);
    
    public native   int   ImageConvert(long   nHandle,  long pImg, int color);
    
    public native   int    HistEqualizationForRGB(long   nHandle);
    
    public native   long   GetBcrPerspectiveImg(long   nHandle, byte[]  szXMLData, long  pImg);
    
    public native   int    GetCropAndDeskewInfo(long  nHandle, long  pImg, int[]  pCropInfo, long pImgResult);
    
    public native   int    CompressionJpg(long   nHandle, int  nImageId);
    
    public native   int   freeImage(long nHandle, long[]  state);
    
    public  native   long   SaveImage(long   nHandle, long   pImg, byte[]  szPathName, int  nID);
    
    public  native   long   SaveImage(long   nHandle, long    pImg, byte[]  szPathName, int  nID, int color);
    
    public native  int  CodeConvert(long   nHandle, byte[]  szServerURL, int UnicodeFlag);
    
    public native   int   getFieldId(long   nFieldPtr);
    
    public native   int   getFieldRect(long   nFieldPtr, int[]  nPos);
    
    /**
     * The length argument is passed along with the buffer szFiledName, so the two must agree when
     * a caller changes either one.
     */
    public native   int   getFieldText(long   nFieldPtr, byte[]  szFiledName,  int  nFiledNameLen);
    
    public native   long   getNextField(long   nFieldPtr);
    
    public native   int   getLastErr(long  nHandle, byte[] szErr, int  nErrLen);
    
    public native   long   getYData(byte[]  szYData, int  nWidth, int  nHeight);
    
    public native   int    setoption(long   nHandle, byte[]  szOptionName, byte[] szOptionValue);
    
    public native   int    getPinYin(long  nFieldPtr, byte[]  szPiny, int  nPinyLen);
    
    public native  int    hasPinYin(long  nFieldPtr);
    
    public native   void  freeBField(long  nHandle, long   iResultPtr, int  nPageType);
    
    public native   int    getVersionString(byte[]  szVer, int  nOffset);
    
    /**
     * This lower-case codeConvert is a separate native symbol from CodeConvert above, and the two
     * differ in parameter names only.
     */
    public native   int     codeConvert(long   nHandle, byte[]  szFiledValue, int  Unicode);
    public native   int     DoLineOCR(long   nHandle, long   nOutputResultPtr,  byte[]  szInputInfo, int  Unicode);
}
