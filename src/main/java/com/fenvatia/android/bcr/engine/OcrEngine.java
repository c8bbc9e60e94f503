/*
 * Wraps a native business-card OCR engine. It starts the engine, hands it an image prepared by
 * ImageEngine and runs recognition. It then walks the resulting chain of fields, copies selected
 * ones into a Bizcard, and releases fields, image and engine. Native handles are kept as longs,
 * and m_pCurField is a shared cursor that every per-field getter reads. recognize runs the whole
 * sequence including engine start and close, while recognizeMulti expects an engine already
 * started. Cancellation comes either from the native status or from an external flag, and either
 * one turns the result into RECOG_CANCEL.
 */
package com.fenvatia.android.bcr.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;

import com.fenvatia.android.Product;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.other.StringUtil;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import scan.bcr.ch.NativeOcr;

/**
 * 描述：OCR引擎处理类。<br>
 * 使用方法：<br>
 * 1.startBCR()，启动识别引擎<br>
 * 2.loadImageMem()，将ImageEngine处理后的BitMap数据表示回传；<br>
 * 3.doImageBCR(),并获取到返回值后，调用isCancel()，确定是否由于用户中断导致识别还是结果为空<br>
 * 4.getCropAndDeskewInfo()，不必须，获取矫正信息<br>
 * 5.freeImage()，必须，释放识别过程中加载的图像信息<br>
 * 6.fields2Bizcard()，可选，将识别结果填充到Bizcard中<br>
 * 7.freeBFields()，必须，释放识别提取的OCR字段信息(如果本调用的返回值不为空)<br>
 * 8.closeBCR()，必须， 释放识别引擎。<br>
 */
public class OcrEngine {
	/** 载入识别引擎所需要的最小图片宽度 */
	public final static int MIN_WIDTH_LIMIT = 1024;
	/** 载入识别引擎所需要的最小图片高度 */
	public final static int MIN_HEIGHT_LIMIT = 720;

	/** 识别结果：未识别 */
	public final static int RECOG_NONE = 0;
	/** 识别结果：识别成功 */
	public final static int RECOG_OK = 1;
	/** 识别结果：图像过小，无法识别 */
	public final static int RECOG_SMALL = 2;
	/** 识别结果：图像模糊，无法识别 */
	public final static int RECOG_BLUR = 3;
	/** 识别结果：引擎不支持当前语言识别 */
	public final static int RECOG_LANGUAGE = 4;
	/** 识别结果：模糊时，使用OCR结果 */
	public final static int RECOG_BLUR_TIP = 5;
	/** 识别结果：裁切倾斜 */
	public final static int RECOG_CROP_DESKEW = 6;
	/** 识别结果：用户中止 */
	public final static int RECOG_CANCEL = -1;
	/** 识别结果：识别失败 */
	public final static int RECOG_FAIL = -2;

	/** BFID_TYPE Begin >>> */
	public final static int BFID_NON = 0; // 未定义的field
	/**
	 * Field ids returned by getFieldId; fields2Bizcard copies only a subset of them, so ids such
	 * as the name parts, the ADD_* address parts, bank data, BFID_EXTRA and BFID_MEMO are skipped
	 * there.
	 */
	public final static int BFID_NAME = 1; // 姓名
	public final static int BFID_NAME_FIRST = 2; // 名
	public final static int BFID_NAME_LAST = 3; // 姓
	public final static int BFID_DESIGNATION = 4; // 职位
	public final static int BFID_TITLE = 5; // 职衔
	public final static int BFID_DEPARTMENT = 6; // 部门
	public final static int BFID_COMPANY = 7; // 公司名称
	public final static int BFID_ADDRESS = 8; // 完整的公司地址
	public final static int BFID_POSTCODE = 9; // 邮政编码
	public final static int BFID_CITY = 10; // 公司地址_城市
	public final static int BFID_STATE = 11; // 公司地址_州
	public final static int BFID_COUNTRY = 12; // 公司地址_国家
	public final static int BFID_POBOX = 13; // 邮政信箱
	public final static int BFID_TEL = 14; // 公司电话
	public final static int BFID_TELH = 15; // 家庭电话
	public final static int BFID_HP = 16; // 手机
	public final static int BFID_DID = 17; // 直紧电话
	public final static int BFID_FAX = 18; // 传真
	public final static int BFID_PAGER = 19; // 传呼
	public final static int BFID_EMAIL = 20; // 电子邮件
	public final static int BFID_WEB = 21; // 网络地址
	public final static int BFID_TAXCODE = 22; // 税务号码
	public final static int BFID_ACCOUNT = 23; // 账号
	public final static int BFID_BANK = 24; // 银行名称
	public final static int BFID_CHEQUE = 25; // 支票信息
	public final static int BFID_CABLE = 26; // 电报
	public final static int BFID_TELEX = 27; // 电传
	public final static int BFID_ICQ = 28; // ICQ
	public final static int BFID_ADD_COUNTRY = 29; // address -- 国家和省份
	public final static int BFID_ADD_PROVINCE = 30; // address -- 省份
	public final static int BFID_ADD_CITY = 31; // address -- 市/区
	public final static int BFID_ADD_STREET = 32; // address -- 街道，镇
	public final static int BFID_ADD_BUILDING = 33; // address -- 大楼
	public final static int BFID_ADD_NO = 34; // address -- 门牌号
	/** 没有对应的表述可以放 */
	public final static int BFID_EXTRA = 35; // extra for misc infos
	public final static int BFID_MEMO = 36; // memo
	/** BFID_TYPE End <<< */

	/** 输出语言_关闭 */
	public final static int OCR_LAN_NIL = 0;
	/** 输出语言_英文 */
	public final static int OCR_LAN_ENGLISH = 1;
	/** 输出语言_中文 */
	public final static int OCR_LAN_CHINESE = 2;
	/** 输出语言_欧洲 */
	public final static int OCR_LAN_EUROPEAN = 3;
	/** 输出语言_俄文 */
	public final static int OCR_LAN_RUSSIAN = 4;
	/** 输出语言_日文 */
	public final static int OCR_LAN_JAPAN = 6;
	/** 输出语言_中欧 */
	public final static int OCR_LAN_CENTEURO = 7;

	/** OCR输出代码_不进行转换 */
	public final static int OCR_CODE_NIL = 0;
	/** OCR输出代码_简体 */
	public final static int OCR_CODE_GB = 1;
	/** OCR输出代码_繁体 */
	public final static int OCR_CODE_B5 = 2;
	/** OCR输出代码_简体转繁体 */
	public final static int OCR_CODE_GB2B5 = 3;

	/** OCR引擎的本地调用封装类 **/
	protected NativeOcr mOcr = null;
	/**
	 * Each one-element array is an out-parameter: the native call writes a handle into index 0,
	 * and the matching m_p field below caches that value for later calls; both are reset to 0 when
	 * the resource is released.
	 */
	protected long m_ppEngine[] = null;
	protected long m_ppImage[] = null;
	protected long m_ppField[] = null;
	protected long m_pEngine = 0;
	protected long m_pImage = 0;
	protected long m_pField = 0;
	/**
	 * Starts at m_pField after a successful doImageBCR and is advanced by getNextField; 0 marks
	 * the end of the chain, which isFieldEnd tests.
	 */
	protected long m_pCurField = 0; // current used for m_pField;

	/** 标识OCR过程是否被外部取消 */
	protected boolean mBeCancel = false;

	/** 外部暂停识别标识 */
	private boolean OPT_PAUSE = false;
	/** 外部停止识别标识 */
	private boolean OPT_STOP = false;
	/** 外部取消识别标识 */
	private boolean OPT_CANCEL = false;

	/** Upgrade:增加图片处理节点调整 */
	private Bitmap bitmap = null;
	/** Upgrade:增加图片处理节点调整 */
	private Bitmap fieldBitmap = null;

	/**
	 * 构造方法
	 */
	public OcrEngine() {
		// The arrays are created once and reused for every start, load and recognize cycle, so one
		// instance can run recognize repeatedly.
		this.m_ppEngine = new long[1];
		this.m_ppImage = new long[1];
		this.m_ppField = new long[1];

		mOcr = new NativeOcr();
	}

	/**
	 * Only drops references and zeroes cached handles; it makes no native release call, so
	 * closeBCR, freeImage and freeBFields must still be called explicitly.
	 */
	@Override
	public void finalize() {
		this.m_ppEngine = null;
		this.m_ppImage = null;
		this.m_ppField = null;

		mOcr = null;

		this.m_pEngine = 0;
		this.m_pImage = 0;
		this.m_pField = 0;
	}

	/**
	 * 启动引擎
	 * 
	 * @param cfgPath
	 *            识别配置文件目录
	 * @param libPath
	 *            识别相关库所在目录
	 * @param language
	 *            语言<br>
	 *            0-off <br>
	 *            1-English，2-Chinese，3-EU, 4-Russian, 5-Thai, 6-Japan, 7-EU_CZ
	 * @return true|false 识别引擎启动是否成功标志
	 */
	public boolean startBCR(String cfgPath, String libPath, int language) {
		// Both paths go through StringUtil.convertUnicodeToAscii, and the native call takes the
		// library path before the config path, the reverse of this method's parameter order.
		boolean ret = false;
		// 返回1：成功
		int i = mOcr.startBCR(this.m_ppEngine, StringUtil.convertUnicodeToAscii(libPath), StringUtil
				.convertUnicodeToAscii(cfgPath), language);
		// Only a return of 1 counts as success; any other value leaves m_pEngine as it was.
		if (i == 1) {
			this.m_pEngine = this.m_ppEngine[0];
			ret = true;
		}

		return ret;
	}

	/**
	 * 获取内存图像数据
	 * 
	 * @param data
	 * @param width
	 * @param height
	 * @return
	 */
	public long getYData(byte[] data, int width, int height) {
		// Passes straight through to the native layer; the returned value is not stored in any
		// field here, so the caller owns it.
		return mOcr.getYData(data, width, height);
	}

	/**
	 * 释放识别引擎
	 */
	public void closeBCR() {
		// Does nothing after finalize has nulled these; a second call otherwise reaches the native
		// close again with the slot already zeroed.
		if (this.m_ppEngine != null && mOcr != null) {
			mOcr.closeBCR(this.m_ppEngine);

			this.m_ppEngine[0] = 0;
			this.m_pEngine = 0;
		}
	}

	/**
	 * 载入图片
	 * 
	 * @param src
	 *            图片数据
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param colorNum
	 *            颜色域：每个像素点字节数
	 * @return true/false
	 */
	public boolean loadImageMem(long src, int width, int height, int colorNum) {
		boolean ret = false;

		// A zero source pointer is rejected without touching the native engine, leaving m_pImage
		// unchanged.
		if (src != 0) {
			// Needs m_pEngine from a successful startBCR; colorNum is bytes per pixel, e.g. 3 for
			// 24-bit colour.
			this.m_pImage = mOcr.loadImageMem(m_pEngine, src, width, height, colorNum);
			if (this.m_pImage != 0) {
				ret = true;
				m_ppImage[0] = this.m_pImage;
			}
		}

		return ret;
	}

	/** BCR IMAGE >>> */

	/**
	 * 识别图像
	 * 
	 * @return
	 */
	public boolean doImageBCR() {
		boolean ret = false;

		// Cleared here so a cancel reported by an earlier run does not leak into isCancel for this
		// one.
		mBeCancel = false;

		if (Setting.is86DetectionOn()) {
			mOcr.setoption(m_pEngine, StringUtil.convertToUnicode("-aic"), null);
		}
		// Status 1 means m_ppField[0] holds the head of a field chain, and status 3 is treated as
		// an in-engine cancel. Any other status returns false with mBeCancel still false, so
		// isCancel then reflects only OPT_CANCEL.
		int status = mOcr.doImageBCR(m_pEngine, m_pImage, this.m_ppField);
		if (status == 1) {
			ret = true;
			// Head and cursor both start at the first field; freeBFields later releases from
			// m_pField, so the cursor can move without losing the head.
			m_pField = m_ppField[0];
			m_pCurField = m_pField;
		} else if (status == 3) {
			mBeCancel = true;
		}

		Debug.e("m_pField = " + m_pField);

		return ret;
	}

	/**
	 * True if the native run reported a cancel or doCancel/setCancel set the external flag.
	 */
	public boolean isCancel() {
		return this.mBeCancel || OPT_CANCEL;
	}

	/**
	 * 释放图片
	 */
	public void freeImage() {
		if (mOcr != null) {
			// The array lets the native side clear the slot; the Java copies are zeroed too, so
			// later calls see a 0 image handle.
			mOcr.freeImage(this.m_pEngine, this.m_ppImage);

			this.m_ppImage[0] = 0;
			this.m_pImage = 0;
		}
	}

	/** BCR IMAGE <<< */

	/** BCR FIELD >>> */

	/**
	 * 释放字段
	 */
	public void freeBFields() {
		if (mOcr != null) {
			// Frees from the chain head m_pField, not the cursor, so it still works after
			// fields2Bizcard has walked to the end.
			mOcr.freeBField(this.m_pEngine, this.m_pField, 0);

			this.m_ppField[0] = 0;
			this.m_pField = 0;
			this.m_pCurField = 0;
		}
	}

	/**
	 * 检测图片模糊度
	 * 
	 * @return true:模糊 false:正常
	 */
	public boolean isBlurImage() {
		boolean ret = false;

		if (mOcr != null) {
			// Only a check result of 2 counts as blurred; without a native wrapper the method
			// reports not blurred.
			if (mOcr.imageChecking(this.m_pEngine, this.m_pImage, 0) == 2) {
				ret = true;
			} else {
				ret = false;
			}
		}

		return ret;
	}

	public int getFieldId() {
		// All per-field getters read the current cursor, so they describe whichever field
		// getNextField last moved to.
		long pField = m_pCurField;
		return mOcr.getFieldId(pField);
	}

	/**
	 * 
	 * @param outLang
	 *            1-English, 2-Chinese, 3-EU, 4-Russian, 5-Thai, 6-Japan, 7-EU_CZ
	 * @return
	 */
	public String getFieldText(int outLang, int outCode) {
		// Decoding is chosen from both arguments: outLang 2 with outCode 3 is decoded as Big5,
		// outLang 3 as ASCII, and every other pair, including Chinese with outCode 1, as GBK.
		long pField = m_pCurField;
		// Fixed 256-byte buffer whose length is passed to the native call, so longer text is
		// limited to what fits.
		byte[] text = new byte[256];
		mOcr.getFieldText(pField, text, text.length);

		// If the language is Chinese,and code is GB to BIG5.
		if (outCode == OCR_CODE_GB2B5 && OCR_LAN_CHINESE == outLang) {
			// The engine converts the buffer in place, and the same array is then decoded as Big5.
			mOcr.codeConvert(m_pEngine, text, outCode);
			return StringUtil.convertBig5ToUnicode(text);
		} // If the language is other languages.
		else if (outLang == OCR_LAN_EUROPEAN) {
			return StringUtil.convertAscIIToUnicode(text);
		} else {
			return StringUtil.convertGbkToUnicode(text);
		}
	}

	public Rect getFieldRect() {
		Rect rect = new Rect();
		long pField = m_pCurField;

		int[] positions = new int[4];
		// Filled as left, top, right, bottom in that order; values may come back negative, which
		// fields2Bizcard folds with Math.abs.
		mOcr.getFieldRect(pField, positions);
		rect.left = positions[0];
		rect.top = positions[1];
		rect.right = positions[2];
		rect.bottom = positions[3];

		return rect;
	}

	public void getNextField() {
		// At the end of the chain the cursor stays 0, so extra calls change nothing.
		if (!isFieldEnd()) {
			m_pCurField = mOcr.getNextField(m_pCurField);
		}
	}

	public boolean hasPinYin() {
		boolean ret = false;
		long pField = m_pCurField;

		// Only a native return of 1 means a pinyin reading exists for the current field.
		int i = mOcr.hasPinYin(pField);
		if (i == 1) {
			ret = true;
		}

		return ret;
	}

	public String getPinYin() {
		long pField = m_pCurField;
		byte[] text = new byte[256];
		// Always decoded as GBK, whatever output language getFieldText was given.
		mOcr.getPinYin(pField, text, text.length);
		return StringUtil.convertGbkToUnicode(text);
	}

	public boolean isFieldEnd() {
		return m_pCurField == 0;
	}

	/** BCR FIELD <<< */

	/** BCR PROGRESS >>> */

	/**
	 * 装载/卸载 进度函数
	 * 
	 * @param flag
	 *            true:设置回掉 false:忽略回掉
	 */
	public void setProgressFunc(boolean flag) {
		// Ignored until startBCR has set an engine handle.
		if (m_pEngine != 0 && mOcr != null) {
			mOcr.setProgressFunc(m_pEngine, flag);
		}
	}

	/**
	 * 发出中止识别命令
	 */
	public void doCancel() {
		// Only sets the Java flag, which isCancel and the end of recognize/recognizeMulti read;
		// each recognize call clears it at its start.
		this.OPT_CANCEL = true;
	}

	/**
	 * 获取识别进度
	 * 
	 * @return 识别进度
	 */
	public static int getProgress() {
		// Static: reads progress held by the native layer, not tied to this instance's engine
		// handle.
		return NativeOcr.getProgress();
	}

	/** BCR PROGRESS <<< */

	/**
	 * 解析OCR识别结果OCR_Field字段,并填充到Bizcard中.
	 * 
	 * @param bizcard
	 *            待填充的Bizcard对象
	 * @param lang
	 *            输出语言
	 * @param code
	 *            输出语言编码
	 * @return bizcard不为空时返回true
	 */
	public boolean fields2Bizcard(Bizcard bizcard, int lang, int code) {
		// Returns false only for a null bizcard; otherwise true, even when no field was added.
		boolean result = true;
		if (null == bizcard) return false;
		Field field = null;
		Rect pivot = null;// 用以裁切的坐标点对象
		String picPath = "/sdcard/hotcard/img_ocr.bmp";
		try {
			// Crops are cut from an image read from a fixed file; if decoding returns null or runs
			// out of memory, bitmap stays null and fields are added without an imagePath.
			bitmap = BitmapFactory.decodeFile(picPath);
		} catch (OutOfMemoryError e) {
			Debug.e("fields2Bizcard", e);
		}

		// Consumes the cursor: afterwards isFieldEnd is true, so a second call finds nothing until
		// doImageBCR runs again.
		while (!isFieldEnd()) {
			field = null;
			// Only the listed ids produce a Field; other ids fall to default, are skipped and are
			// still advanced past.
			switch (getFieldId()) {
				case BFID_COMPANY: {
					field = new Field(BFID_COMPANY, getFieldText(lang, code));
				}
					break;

				case BFID_NAME: {
					field = new Field(BFID_NAME, getFieldText(lang, code));
				}
					break;

				case BFID_HP: {
					field = new Field(BFID_HP, getFieldText(lang, code));
				}
					break;

				case BFID_TEL: {
					field = new Field(BFID_TEL, getFieldText(lang, code));
				}
					break;

				case BFID_EMAIL: {
					field = new Field(BFID_EMAIL, getFieldText(lang, code));
				}
					break;

				case BFID_WEB: {
					field = new Field(BFID_WEB, getFieldText(lang, code));
				}
					break;

				case BFID_FAX: {
					field = new Field(BFID_FAX, getFieldText(lang, code));
				}
					break;

				case BFID_TITLE: {
					field = new Field(BFID_TITLE, getFieldText(lang, code));
				}
					break;

				case BFID_DESIGNATION: {
					field = new Field(BFID_DESIGNATION, getFieldText(lang, code));
				}
					break;

				case BFID_DEPARTMENT: {
					field = new Field(BFID_DEPARTMENT, getFieldText(lang, code));
				}
					break;

				case BFID_TELH: {
					field = new Field(BFID_TELH, getFieldText(lang, code));
				}
					break;

				case BFID_ADDRESS: {
					field = new Field(BFID_ADDRESS, getFieldText(lang, code));
				}
					break;

				case BFID_POSTCODE: {
					field = new Field(BFID_POSTCODE, getFieldText(lang, code));
				}
					break;

				case BFID_CITY: {
					field = new Field(BFID_CITY, getFieldText(lang, code));
				}
					break;

				case BFID_COUNTRY: {
					field = new Field(BFID_COUNTRY, getFieldText(lang, code));
				}
					break;

				case BFID_DID: {
					field = new Field(BFID_DID, getFieldText(lang, code));
				}
					break;

				case BFID_CABLE: {
					field = new Field(BFID_CABLE, getFieldText(lang, code));
				}
					break;

				case BFID_STATE: {
					field = new Field(BFID_STATE, getFieldText(lang, code));
				}
					break;

				default: {

				}
					break;
			}//end switch

			if (null != field) {
				// Coordinates are made non-negative; e.g. a rect (-4, 10, 200, 40) becomes (4, 10,
				// 200, 40), so a 196×30 region is copied from bitmap.
				pivot = getFieldRect();
				Debug.e(field.value);
				Debug.e(pivot.left + " " + pivot.top + " " + pivot.right + " " + pivot.bottom);
				pivot.left = Math.abs(pivot.left);
				pivot.top = Math.abs(pivot.top);
				pivot.right = Math.abs(pivot.right);
				pivot.bottom = Math.abs(pivot.bottom);
				Debug.e(pivot.left + " " + pivot.top + " " + pivot.right + " " + pivot.bottom);
				// 增加图片处理节点调整
				if (null != bitmap && pivot.left >= 0 && pivot.top >= 0 && pivot.right > pivot.left && pivot.bottom > pivot.top
						&& pivot.right <= bitmap.getWidth() && pivot.bottom <= bitmap.getHeight()) {
					// The crop is written as JPEG at quality 50 into App.FIELD_DIR, named by the
					// current time in milliseconds. field.imagePath then points at that file.
					// Write errors are logged and the field is still added.
					fieldBitmap = Bitmap.createBitmap(bitmap, pivot.left, pivot.top, pivot.width(), pivot.height());
					// 以时间作为文件名称
					String fileName = (new Date().getTime()) + ".jpg";
					OutputStream bos = null;
					try {
						bos = new FileOutputStream(new File(App.FIELD_DIR, fileName));
						fieldBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
						// 设置裁切图片的路径
						field.imagePath = App.FIELD_DIR + "/" + fileName;
						bos.flush();
						bos.close();
					} catch (FileNotFoundException e) {
						Debug.e("fields2Bizcard", e);
					} catch (IOException e) {
						Debug.e("fields2Bizcard", e);
					} finally {
						if (null != bos) {
							try {
								bos.close();
							} catch (IOException e) {
								Debug.e("fields2Bizcard", e);
							}
						}
						// The crop bitmap is recycled on every path once written; afterwards only
						// the stored path refers to it.
						if (null != fieldBitmap && !fieldBitmap.isRecycled()) {
							fieldBitmap.recycle();
							fieldBitmap = null;
						}
					}
				}
				bizcard.fields.add(field);
			}
			// The cursor moves on for every field, kept or not, so skipped ids do not stall the
			// loop.
			getNextField();
		}
		// The source bitmap is recycled once per call after all crops, so the next call decodes
		// the file again.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		return result;
	}

	/**
	 * HistEqualization image
	 */
	public void histEqualizationForRGB() {
		// Works on the image currently held in m_pImage, so it must run after loadImageMem and
		// before freeImage.
		mOcr.HistEqualizationForRGB(m_pImage);
	}

	/**
	 * GetCropAndDeskewInfo
	 */
	public void getCropAndDeskewInfo(Rect cropRect, long angle) {

		int[] crop = new int[4];
		// Crop corners arrive as left, top, right, bottom and are copied into the caller's Rect;
		// the logged slope is the passed angle divided by 100 with integer division, e.g. 1250
		// gives 12.
		mOcr.GetCropAndDeskewInfo(m_pEngine, m_pImage, crop, angle);
		cropRect.left = crop[0];
		cropRect.top = crop[1];
		cropRect.right = crop[2];
		cropRect.bottom = crop[3];

		long degSlope = angle / 100L;
		Debug.println("getCropAndDeskewInfo --> x1 =" + cropRect.left + ";;y1 =" + cropRect.top + ";;x2 =" + cropRect.right + ";;y2 ="
				+ cropRect.bottom);
		Debug.println("getCropAndDeskewInfo --> angleOut =" + degSlope);

	}

	/**
	 * set pause
	 */
	public void setPause(boolean pause) {
		this.OPT_PAUSE = pause;
	}

	/**
	 * set stop
	 */
	public void setStop(boolean stop) {
		this.OPT_STOP = stop;
	}

	/**
	 * set cancel
	 */
	public void setCancel(boolean cancel) {
		// Same effect as doCancel when true; passing false clears a pending cancel.
		OPT_CANCEL = cancel;
	}

	//=================================================================================================================
	/**
	 * 检查扫描和证书<br>
	 * 检查当前OCR引擎是否可以正常启动，检查是否有对应语言的权限和图片引擎是否可以正常初始化
	 *
	 * @param ocrLanguage
	 *
	 * @return true if OK.
	 */
	public boolean checkOcrEngine(int ocrLanguage) {
		// Succeeds only if the language is allowed, the engine starts with the config file in the
		// app library path, and a throwaway ImageEngine initialises; that ImageEngine and the
		// started engine are released either way.
		boolean result = false;

		if (checkOcrLanguage(ocrLanguage)) {
			String app_dir = App.getAppLibPath();
			String jpg = app_dir + "/ScanBcr_mob.cfg";

			if (startBCR(jpg, app_dir, ocrLanguage)) {
				ImageEngine image = new ImageEngine();
				if (image.init(1, 90)) {
					image.finalize();
					result = true;
				} else {
					image.finalize();
				}
				closeBCR();
			}
		}

		return result;
	}

	private static boolean checkOcrLanguage(int ocrLanguage) {
		boolean result = false;

		// Allowed languages depend on Product.REG_MARK; e.g. with mark 12, Japanese (6) passes,
		// while any unlisted mark accepts only English, Chinese and European.
		switch (Product.REG_MARK) {
			case 3: { // 英文、欧洲
				if (ocrLanguage == OCR_LAN_ENGLISH || ocrLanguage == OCR_LAN_EUROPEAN) {
					result = true;
				}
				break;
			}
			case 11: { // 英文、俄文
				if (ocrLanguage == OCR_LAN_ENGLISH || ocrLanguage == OCR_LAN_RUSSIAN) {
					result = true;
				}
				break;
			}
			case 12: { // 英文、中文、日文
				if (ocrLanguage == OCR_LAN_ENGLISH || ocrLanguage == OCR_LAN_CHINESE || ocrLanguage == OCR_LAN_JAPAN) {
					result = true;
				}
				break;
			}
			default: {
				if (ocrLanguage == OCR_LAN_ENGLISH || ocrLanguage == OCR_LAN_CHINESE || ocrLanguage == OCR_LAN_EUROPEAN) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 进行图片识别<br>
	 * 将识别结果填充至Bizcard中<BR>
	 *
	 * @param image Image Byte Array
	 * @param outLang
	 *            输出识别语言
	 * @param outCode
	 *            输出识别编码
	 * @param isBlured
	 *            是否进行模糊检测
	 * @param contact
	 *            待填充的Bizcard对象
	 * @param handler
	 *            OcrHandler
	 * @param fileName 图片文件名
	 * @return 返回识别结果（1:成功 2:图片太小 3:图片模糊 4:识别引擎不支持该语言 -1: 取消 -2:识别失败）
	 */
	public int recognize(byte[] image, int outLang, int outCode, boolean isBlured, Bizcard contact, Handler handler, String fileName) {
		Debug.i("OcrAdapter", "识别中。。。");
		// Any path that neither succeeds nor is cancelled returns RECOG_FAIL, including a failed
		// engine start, image load or native recognition.
		int result = RECOG_FAIL;
		// 重置cancel状态，开始进行扫描前，设置中断引擎的标识
		this.OPT_CANCEL = false;

		// Extended language codes are folded into engine languages: 30–39 become European (e.g. 35
		// → 3) and 20–29 become Chinese (e.g. 25 → 2); smaller values pass unchanged.
		if (outLang > 29 && outLang < 40) {
			outLang = OCR_LAN_EUROPEAN;
		}
		if (outLang > 19 && outLang < 30) {
			outLang = OCR_LAN_CHINESE;
		}

		// Rejected before any engine or image resource is created, so nothing needs releasing.
		if (!checkOcrLanguage(outLang)) return RECOG_LANGUAGE;

		String app_dir = App.getAppLibPath();
		String jpg = app_dir + "/ScanBcr_mob.cfg";

		if (startBCR(jpg, app_dir, outLang)) {
			ImageEngine imageEngine = new ImageEngine();
			// init and load must both succeed; if either fails, the ImageEngine is still released
			// below and the engine closed.
			if (imageEngine.init(1, 90) && imageEngine.load(image, fileName)) {
				int width = imageEngine.getWidth();
				int height = imageEngine.getHeight();
				int colorNum = imageEngine.getComponent();
				// The minimum-size check is skipped for models whose name contains one of the
				// listed substrings; elsewhere, e.g. a 1280×640 image fails because 640 < 720.
				if (!Build.MODEL.contains("SO-01") && !Build.MODEL.contains("X10") && !Build.MODEL.contains("E10")) {
					if (width < MIN_WIDTH_LIMIT || height < MIN_HEIGHT_LIMIT) {
						imageEngine.finalize();
						closeBCR();
						// Early exits release the ImageEngine and close the engine themselves,
						// since they bypass the common cleanup below.
						return (this.OPT_CANCEL) ? RECOG_CANCEL : RECOG_SMALL;
					}
				}

				// The pointer comes from imageEngine, and on every path here freeImage runs before
				// imageEngine.finalize.
				long imgdata = imageEngine.getDataEx();

				if (loadImageMem(imgdata, width, height, colorNum)) {
					setProgressFunc(true);
					// Blur rejection is skipped when a cancel is already pending, so that run goes
					// on to doImageBCR and ends as RECOG_CANCEL.
					if (isBlured && isBlurImage() && !this.OPT_CANCEL) {
						freeImage();
						imageEngine.finalize();
						closeBCR();
						return (this.OPT_CANCEL) ? RECOG_CANCEL : RECOG_BLUR;
					}
					// Success also needs fields2Bizcard to return true, i.e. a non-null contact;
					// fields are freed whether or not any were copied.
					if (doImageBCR()) {
						if (fields2Bizcard(contact, outLang, outCode)) {
							result = RECOG_OK;
						}
						freeBFields();
					} else {
						// A native failure that is not a cancel leaves result at RECOG_FAIL.
						if (isCancel()) {
							// 用户取消，销除标记
							result = RECOG_CANCEL;
							freeBFields();
						}
					}

					freeImage();
				}
			}

			imageEngine.finalize();

			closeBCR();
		}

		// A cancel set at any point during the run overrides every other result, including
		// RECOG_OK.
		if (this.OPT_CANCEL) {
			result = RECOG_CANCEL;
		}

		return result;
	}

	/**
	 * 识别图片(不启动/关闭识别引擎)
	 *
	 * @param image
	 *            Image Byte Array
	 * @param outLang
	 *            输出识别语言
	 * @param outCode
	 *            输出识别编码
	 * @param isBlured
	 *            是否进行模糊检测
	 * @param contact
	 *            待填充的Bizcard对象
	 * @param handler
	 *            OcrHandler
	 * @param fileName 图片文件名
	 * @return 返回识别结果（1:成功 2:图片太小 3:图片模糊 4:识别引擎不支持该语言 -1: 取消 -2:识别失败）
	 */
	public int recognizeMulti(byte[] image, int outLang, int outCode, boolean isBlured, Bizcard contact, Handler handler, String fileName) {
		// Unlike recognize, it neither starts nor closes the engine, so startBCR must already have
		// succeeded and closeBCR is left to the caller; the size check here applies on every
		// device.
		int result = RECOG_FAIL;
		// 重置cancel状态，开始进行扫描前，设置中断引擎的标识
		this.OPT_CANCEL = false;

		// Extended codes are folded as in recognize: 30–39 become European and 20–29 become Chinese.
		if (outLang > 29 && outLang < 40) {
			outLang = OCR_LAN_EUROPEAN;
		}
		if (outLang > 19 && outLang < 30) {
			outLang = OCR_LAN_CHINESE;
		}

		if (!checkOcrLanguage(outLang)) return RECOG_LANGUAGE;

		ImageEngine imageEngine = new ImageEngine();
		if (imageEngine.init(1, 90) && imageEngine.load(image, fileName)) {
			int width = imageEngine.getWidth();
			int height = imageEngine.getHeight();
			int colorNum = imageEngine.getComponent();
			if (width < MIN_WIDTH_LIMIT || height < MIN_HEIGHT_LIMIT) {
				imageEngine.finalize();
				return RECOG_SMALL;
			}
			long imgdata = imageEngine.getDataEx();

			if (loadImageMem(imgdata, width, height, colorNum)) {
				setProgressFunc(true);
				// Here a pending cancel does not bypass blur rejection; it only changes the
				// returned code to RECOG_CANCEL.
				if (isBlured && isBlurImage()) {
					freeImage();
					imageEngine.finalize();
					return (this.OPT_CANCEL) ? RECOG_CANCEL : RECOG_BLUR;
				}

				if (doImageBCR()) {
					if (fields2Bizcard(contact, outLang, outCode)) {
						result = RECOG_OK;
					}
					freeBFields();
				} else {
					if (isCancel()) {
						// 用户取消，销除标记
						result = RECOG_CANCEL;
						freeBFields();
					}
				}

				freeImage();
			}
		}

		// Reached on every path that did not return early, including a failed init or load.
		imageEngine.finalize();

		if (this.OPT_CANCEL) {
			result = RECOG_CANCEL;
		}

		return result;
	}
}
