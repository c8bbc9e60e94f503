/*
 * Talks to a sync middleware over HTTP to upload local image files, list the IDs of images already
 * uploaded, and download images for the current account. Each request builds an XML-like text body
 * with login, action, a fresh random UUID and an MD5 signature, sends it through
 * HttpAdapter.doHttpMethod, then checks the status held in strs[1] and reads CODE and MSG from the
 * reply with parseResponseMsg. The constructor fetches a member ID first, and downloadImage
 * depends on it, so credentials must be valid when the object is built. The two boolean flags are
 * only stored and exposed; no method here reads them.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UploadImages {
	/**
	 * Endpoint that receives every signed request; downloadImage builds its own address instead.
	 */
	private String URL = "http://www.cardsync.example:8002/Middleware";
	private String username = "";
	private String password = "";
	/**
	 * Filled once by the constructor; stays null if that lookup fails, which makes downloadImage
	 * return null.
	 */
	private String mMemberID;
	private Context mContext;
	private boolean syncImg;
	private boolean isDownloadImg;

	public UploadImages(String username, String password, Context context) {
		super();
		this.username = username;
		this.password = password;
		this.mContext = context;
		// Must run after username and password are assigned above, because getMemberID reads those
		// fields to build its request.
		mMemberID = getMemberID();
	}

	public boolean isSyncImg() {
		return syncImg;
	}

	public void setSyncImg(boolean syncImg) {
		this.syncImg = syncImg;
	}

	public boolean isDownloadImg() {
		return isDownloadImg;
	}

	public void setDownloadImg(boolean isDownloadImg) {
		this.isDownloadImg = isDownloadImg;
	}

	/**
	 * 获取uuid
	 * 
	 * @return uuid
	 */
	private String getUUID() {
		String uuid = null;
		// A new random UUID per call, so every request carries its own UUID in both the UUID
		// element and the signed text.
		UUID u = UUID.randomUUID();
		uuid = u.toString();
		return uuid;
	}

	/**
	 * Md5算法
	 * 
	 * @param plainText
	 * @return
	 */
	private static String Md5(String plainText)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII usernames hash according
            // to that charset.
            md5.update(plainText.getBytes());
            byte b[] = md5.digest();

            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++)
            {
                i = b[offset];
                // Java bytes are signed; adding 256 maps them to 0–255, e.g. byte -12 becomes 244
                // and is written as "f4".
                if (i < 0)
                    i += 256;
                // Pads values below 16 so each byte takes two characters, e.g. 5 becomes "05"
                // rather than "5".
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return null;
    }

	// 获取用户id 用于下载图片
	private String getMemberID() {
		HttpAdapter httpadapter = null;
		StringBuffer sb = null;
		StringBuffer MD5 = null;
		String UUID = null;
		String MemberID = null;

		httpadapter = new HttpAdapter();
		sb = new StringBuffer();
		MD5 = new StringBuffer();
		UUID = getUUID();
		if (UUID == null || UUID.equals("")) {
			return null;
		}

		if (username == null || username.equals("")) {
			return null;
		}
		sb.append("<LOGINID>");
		// Username and password are HTML-escaped so characters such as < or & don't break the tag
		// structure; the signature below uses the raw username.
		sb.append(TextUtils.htmlEncode(username));
		sb.append("</LOGINID>\r\n");

		if (password == null || password.equals("")) {
			return null;
		}
		sb.append("<PASSWORD>");
		sb.append(TextUtils.htmlEncode(password));
		sb.append("</PASSWORD>\r\n");

		sb.append("<ACTION>balance</ACTION>\r\n");
		sb.append("<DATA></DATA>\r\n");
		sb.append("<FROM>pc</FROM>\r\n");
		sb.append("<UUID>");
		sb.append(UUID);
		sb.append("</UUID>\r\n");

		// Signed text is username, action name, UUID and a fixed closing string, joined by CRLF;
		// the server is expected to rebuild the same text to check the MD5 value.
		MD5.append(username);
		MD5.append("\r\n");
		MD5.append("balance");
		MD5.append("\r\n");
		MD5.append(UUID);
		MD5.append("\r\n");
		MD5.append("SIGN_SECRET");

		sb.append("<MD5>");
		sb.append(Md5(MD5.toString()));
		sb.append("</MD5>\r\n");

		String sendBody = sb.toString();
		// strs is passed to doHttpMethod and read afterwards; this class reads only index 1,
		// comparing it with "200" as the response status.
		String strs[] = new String[3];
		String[] cparams = new String[0];
		byte[] ret = null;

		// The escaped password is masked before logging, so it must be replaced in the same
		// escaped form in which it was appended.
		LogUtils.printWithSystemOut("sendBody:" + sendBody.replace(TextUtils.htmlEncode(password), "******"));

		Log.i("UploadTrace", "sendBody=" + sendBody.replace(TextUtils.htmlEncode(password), "******"));
		ret = httpadapter.doHttpMethod(URL, sendBody.getBytes(),
				Integer.toString(sendBody.getBytes().length), cparams, strs);

		LogUtils.printWithSystemOut("getMemberID response code:" + strs[1]);

		if (ret == null || ret.length == 0 || strs[1] == null
				|| !strs[1].equals("200")) {
			return null;
		}

		String[] parserMsg = parseResponseMsg(new String(ret));
		if (parserMsg == null || parserMsg.length != 2 || parserMsg[0] == null
				|| !parserMsg[0].equals("0") || parserMsg[1] == null
				|| parserMsg[1].equals("")) {
			return null;
		}

		// For example, a MSG of "a;b;c;d;e;f;42" gives "42".
		String[] msgs = parserMsg[1].split(";");
		LogUtils.printWithSystemOut("msgs MemberID:" + msgs[6]);
		return msgs[6];

	}

	/**
	 * 解析http请求返回包
	 * 
	 * @param respXML
	 * @return code first, then msg
	 */
	private String[] parseResponseMsg(String respXML) {
		String xml = null;
		DocumentBuilderFactory domFac = null;
		DocumentBuilder domBuild = null;
		InputStream is = null;
		Document myDoc = null;
		NodeList nl = null;
		String[] ret = null;

		if (respXML == null || respXML.equals("")) {
			return null;
		}

		// The reply is a run of sibling elements with no single root, so it is wrapped in one to
		// become a well-formed document.
		xml = "<Response>" + respXML + "</Response>";

		domFac = DocumentBuilderFactory.newInstance();
		try {
			// Rejects DOCTYPE declarations where the parser supports this feature; if not, parsing
			// carries on with the parser's defaults.
			domFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support this feature; keep its defaults
		}
		ret = new String[2];

		try {
			domBuild = domFac.newDocumentBuilder();
			is = new ByteArrayInputStream(xml.getBytes());
			myDoc = domBuild.parse(is);

			// 获取报文码
			nl = myDoc.getElementsByTagName("CODE");
			if (nl == null || nl.item(0) == null) {
				ret[0] = null;
			} else {
				if (nl.item(0).getFirstChild() == null) {
					ret[0] = "";
				} else {
					// Only the first child's value is taken, so for an element whose content is
					// split into several nodes, only the first part is read.
					ret[0] = nl.item(0).getFirstChild().getNodeValue();
					LogUtils.printWithSystemOut("parse respXML code:" + ret[0]);
				}
			}
			// 获取报文体
			nl = myDoc.getElementsByTagName("MSG");
			if (nl == null || nl.item(0) == null) {
				ret[1] = null;
			} else {
				if (nl.item(0).getFirstChild() == null) {
					ret[1] = "";
				} else {
					ret[1] = nl.item(0).getFirstChild().getNodeValue();
					LogUtils.printWithSystemOut("parse respXML msg:" + ret[1]);
				}

			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 获取手机的IMEI码
	 * 
	 * @return
	 */
	private String getIMEI() {
		TelephonyManager tm = null;
		String IMEI = null;

		tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			IMEI = "000000000000000";
		} else {
			IMEI = tm.getDeviceId();
			if (IMEI == null || IMEI.equals("")) {
				IMEI = "000000000000000";
			}
		}
		return IMEI;
	}

	// 图片后缀名
	private String getSuffix() {
		return "";
	}

	/**
	 * 从文件里读取图片数据
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 图片数据
	 * @exception
	 */
	public byte[] readImageFromFile(String filePath) throws IOException {
		File file = new File(filePath);
		byte[] image = null;
		InputStream is = null;
		byte[] tempBuff = null;
		int recLen = 0;
		int totalLen = 0;

		if (file == null) {
			return null;
		}

		LogUtils.printWithSystemOut("image size:" + file.length());
		Log.d("image size", "image size==========>" + file.length());
		// Cast to int, so the buffer size comes from the file length as reported when this line
		// runs.
		image = new byte[(int) file.length()];
		tempBuff = new byte[1024 * 10];

		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (is != null) {
			try {
				// Copies each chunk of up to 10 KB to the running offset; e.g. a 25,000-byte file
				// fills in chunks of 10240, 10240 and 4520.
				while ((recLen = is.read(tempBuff)) != -1) {
					System.arraycopy(tempBuff, 0, image, totalLen, recLen);
					totalLen += recLen;
				}
			} finally {
				is.close();
			}
			return image;
		}
		return null;

	}

	/**
	 * 将图片数据保存到文件
	 * 
	 * @param filePath
	 *            文件绝对路径
	 * @param image
	 *            图片数据
	 * @return true– file saved
	 * @return false– file not saved
	 */
	public boolean saveImageToFile(String filePath, byte[] image) {
		File file = null;
		OutputStream os = null;
		if (filePath == null || filePath.equals("")) {
			return false;
		}
		if (image == null || image.length <= 0) {
			return false;
		}

		file = new File(filePath);
		if (file == null) {
			return false;
		}

		try {
			os = new FileOutputStream(file);
			if (os == null) {
				return false;
			}
			try {
				os.write(image);
			} finally {
				os.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param luid
	 *            本地图片id
	 * @param filePath
	 *            本地图片路径全名
	 * @return true - 成功 false - 失败
	 */
	public boolean uploadImage(String luid, String suffix, String filePath) {
		HttpAdapter httpadapter = null;
		StringBuffer sbBegin = null;
		StringBuffer sbEnd = null;
		StringBuffer MD5 = null;
		String UUID = null;
		byte file[] = null;
		String IMEI = null;
		String[] parserMsg = null;
		byte[] ret = null;
		String strs[] = new String[3];
		String[] cparams = new String[0];
		String filename = null;

		httpadapter = new HttpAdapter();
		sbBegin = new StringBuffer();
		sbEnd = new StringBuffer();
		MD5 = new StringBuffer();
		UUID = getUUID();
		IMEI = getIMEI();
		int pos = 0;
		byte[] imagePack = null;

		if (username == null || username.equals("")) {
			return false;
		}
		if (UUID != null && !UUID.equals("")) {

			if (password == null || password.equals("")) {
				return false;
			}

			// Tries '/' first, then '\', so both Unix and Windows style paths yield the bare file
			// name, e.g. "C:\img\a.jpg" gives "a.jpg".
			int len = filePath.lastIndexOf("/");
			if (len == -1) {
				len = filePath.lastIndexOf("\\");
				if (len == -1) {
					return false;
				}
			}
			filename = filePath.substring(len + 1);

			try {
				file = readImageFromFile(filePath);
				Log.e("UploadDebug", "image-------:    " +file+"    "+mMemberID );
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (file == null || file.length <= 0) {
				return false;
			}

			sbBegin.append("<LOGINID>");
			sbBegin.append(TextUtils.htmlEncode(username));
			sbBegin.append("</LOGINID>\r\n");

			sbBegin.append("<PASSWORD>");
			sbBegin.append(TextUtils.htmlEncode(password));
			sbBegin.append("</PASSWORD>\r\n");

			sbBegin.append("<ACTION>namecard.image</ACTION>\r\n");
			sbBegin.append("<DATA>\r\n");
			// ID, IMEI and SUFFIX are optional and are included only when non-empty; a filename is
			// required, and without one the method returns false.
			if (luid != null && !luid.equals("")) {
				sbBegin.append("<ID>");
				sbBegin.append(luid);
				sbBegin.append("</ID>\r\n");
			}
			if (IMEI != null && !IMEI.equals("")) {
				sbBegin.append("<IMEI>");
				sbBegin.append(IMEI);
				sbBegin.append("</IMEI>\r\n");
			}
			if (suffix != null && !suffix.equals("")) {
				sbBegin.append("<SUFFIX>");
				sbBegin.append(suffix);
				sbBegin.append("</SUFFIX>\r\n");
			}
			if (filename != null && !filename.equals("")) {
				sbBegin.append("<FILENAME>");
			    Log.e("UploadDebug", "filename-------:    " +filename+"    "+filename.substring(0,Math.max(0, filename.length()-4)));
				sbBegin.append(filename);
				sbBegin.append("</FILENAME>\r\n");
				// The FILE element is left open here; the raw image bytes are placed between
				// sbBegin and sbEnd, not escaped or encoded.
				sbBegin.append("<FILE>");

				Log.e("000", "sbBegin   " + sbBegin.toString().replace(TextUtils.htmlEncode(password), "******") + "     ");

				Log.d("000", "sbBegin   " + sbBegin.toString().replace(TextUtils.htmlEncode(password), "******") + "     ");
				sbEnd.append("</FILE>\r\n");
			} else {
				return false;
			}
			
			sbEnd.append("</DATA>");

			sbEnd.append("<FROM>pc</FROM>");
			sbEnd.append("<UUID>");
			sbEnd.append(UUID);
			sbEnd.append("</UUID>");

			// Same signature scheme as getMemberID, with the action name "namecard.image".
			MD5.append(username);
			MD5.append("\r\n");
			MD5.append("namecard.image");
			MD5.append("\r\n");
			MD5.append(UUID);
			MD5.append("\r\n");
			MD5.append("SIGN_SECRET");

			sbEnd.append("<MD5>");
			sbEnd.append(Md5(MD5.toString()));
			sbEnd.append("</MD5>\r\n");

			Log.i("UploadTrace", "sbBegin = " + sbBegin.toString().replace(TextUtils.htmlEncode(password), "******"));
			Log.i("UploadTrace", "sbEnd = " + sbEnd);

			// 将数据报文合并
			byte[] beginBytes = sbBegin.toString().getBytes();
			byte[] endBytes = sbEnd.toString().getBytes();
			// Body is begin text, then image bytes, then end text; e.g. 200 + 5000 + 150 bytes
			// gives a 5350-byte array, with the image at offset 200 and the end text at offset
			// 5200.
			imagePack = new byte[beginBytes.length + file.length
					+ endBytes.length];
			LogUtils.printWithSystemOut("imagePack size:" + imagePack.length);
			System.arraycopy(beginBytes, 0, imagePack, pos,
					beginBytes.length);
			pos += beginBytes.length;
			System.arraycopy(file, 0, imagePack, pos, file.length);
			pos += file.length;
			System.arraycopy(endBytes, 0, imagePack, pos,
					endBytes.length);
			LogUtils.printWithSystemOut("imagePack size2:" + imagePack.length);

			strs = new String[3];
			cparams = new String[0];
			LogUtils.printWithSystemOut("sendBody:" + imagePack);

			Log.i("UploadTrace", "URL = " + URL);
			Log.i("UploadTrace", "imagePack=" + imagePack);
			Log.i("UploadTrace",
					"Integer.toString(imagePack.length)="
							+ Integer.toString(imagePack.length));
			Log.i("UploadTrace", "cparams=" + cparams);
			Log.i("UploadTrace", "strs=" + strs);

			// The length argument is the combined byte count, matching the packed array exactly.
			ret = httpadapter.doHttpMethod(URL, imagePack,
					Integer.toString(imagePack.length), cparams, strs);

			LogUtils.printWithSystemOut("uploadImage response code:" + strs[1]);
			Log.e("UploadDebug", "fuck--------");
			if (ret == null || ret.length == 0 || strs[1] == null
					|| !strs[1].equals("200")) {
				return false;

			}

			Log.e("UploadDebug", "fuck----riiiiiiiii----");
			parserMsg = parseResponseMsg(new String(ret));
			// Only CODE is checked here; unlike the other requests, an empty or missing MSG
			// doesn't count as failure.
			if (parserMsg == null || parserMsg[0] == null
					|| !parserMsg[0].equals("0")) {
				LogUtils.printWithSystemOut("uploadImage failed:");
				Log.e("UploadDebug", "uploadImage failed:");
				return false;
			}
			LogUtils.printWithSystemOut("uploadImage success:");
			Log.e("UploadDebug", "uploadImage success:");
			return true;

		} else {
			return false;
		}

	}

	/**
	 * 获取已经上传图片的luid列表
	 * 
	 * @return 获取失败返回null，成功返回luid[]
	 */
	public String[] getImageLuid() {
		HttpAdapter httpadapter = null;
		StringBuffer sb = null;
		StringBuffer MD5 = null;
		String UUID = null;
		String IMEI = null;
		String sendBody = null;
		String[] strs = null;
		String[] cparams = null;
		byte[] ret = null;
		String[] parserMsg = null;

		httpadapter = new HttpAdapter();
		sb = new StringBuffer();
		MD5 = new StringBuffer();
		UUID = getUUID();
		if (UUID == null || UUID.equals("")) {
			return null;
		}

		IMEI = getIMEI();
		if (IMEI == null || IMEI.equals("")) {
			return null;
		}

		if (username == null || username.equals("")) {
			return null;
		}
		sb.append("<LOGINID>");
		sb.append(TextUtils.htmlEncode(username));
		sb.append("</LOGINID>\r\n");

		if (password == null || password.equals("")) {
			return null;
		}
		sb.append("<PASSWORD>");
		sb.append(TextUtils.htmlEncode(password));
		sb.append("</PASSWORD>\r\n");

		sb.append("<ACTION>namecard.uploadedImageLUID</ACTION>\r\n");
		sb.append("<DATA>");
		sb.append("<IMEI>");
		sb.append(IMEI);
		sb.append("</IMEI>");
		sb.append("</DATA>\r\n");
		sb.append("<FROM>pc</FROM>\r\n");
		sb.append("<UUID>");
		sb.append(UUID);
		sb.append("</UUID>\r\n");

		MD5.append(username);
		MD5.append("\r\n");
		MD5.append("namecard.uploadedImageLUID");
		MD5.append("\r\n");
		MD5.append(UUID);
		MD5.append("\r\n");
		MD5.append("SIGN_SECRET");

		sb.append("<MD5>");
		sb.append(Md5(MD5.toString()));
		sb.append("</MD5>\r\n");

		sendBody = sb.toString();
		strs = new String[3];
		cparams = new String[0];

		LogUtils.printWithSystemOut("sendBody:" + sendBody.replace(TextUtils.htmlEncode(password), "******"));
		ret = httpadapter.doHttpMethod(URL, sendBody.getBytes(),
				Integer.toString(sendBody.getBytes().length), cparams, strs);

		LogUtils.printWithSystemOut("getImageLuid response code:" + strs[1]);

		if (ret == null || ret.length == 0 || strs[1] == null
				|| !strs[1].equals("200")) {
			return null;
		}

		parserMsg = parseResponseMsg(new String(ret));
		if (parserMsg == null || parserMsg.length != 2 || parserMsg[0] == null
				|| !parserMsg[0].equals("0") || parserMsg[1] == null
				|| parserMsg[1].equals("")) {
			return null;
		}

		// MSG is a semicolon-separated list, e.g. "a1;b2" gives {"a1","b2"}.
		String[] strLuids = parserMsg[1].split(";");

		LogUtils.printWithSystemOut("Luids :" + strLuids);

		return strLuids;
	}

	/**
	 * 下载图片
	 * 
	 * @param filename
	 *            图片名称（不是完整路径，为 luid+后缀名，如 xxxxxx.jpg）
	 * 
	 * @return 获取失败返回null，成功返回图片数据
	 */
	public byte[] downloadImage(String filename) {
		// Without a member ID no download address can be built, so this returns null before any
		// request.
		if (mMemberID == null) {
			return null;
		}
		String url = "http://www.cardsync.example:80/ni/all/" + mMemberID + "/" + filename;
		byte[] ret = null;
		String[] strs = null;
		String[] cparams = null;
		String sendBody = null;

		Log.d("0000", "url-------------   " + url);

		HttpAdapter httpadapter = null;
		httpadapter = new HttpAdapter();
		// An empty body; its length is sent as "0".
		sendBody = new String();
		strs = new String[3];
		cparams = new String[0];

		Log.i("UploadTrace", "url=" + url);
		Log.i("UploadTrace", "sendBody.getBytes()=" + sendBody.getBytes()
				.toString());
		Log.i("UploadTrace",
				"integer=" + Integer.toString(sendBody.getBytes().length));
		Log.i("UploadTrace", "cparams=" + cparams);

		ret = httpadapter.doHttpMethod(url, sendBody.getBytes(),
				Integer.toString(sendBody.getBytes().length), cparams, strs);

		 Log.d("0000", "ret-------------   " +ret);
	
		return ret;
	}

}
