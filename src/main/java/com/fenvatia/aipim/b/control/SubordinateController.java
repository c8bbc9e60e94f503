package com.fenvatia.aipim.b.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.fenvatia.aipim.b.sync.BXmlDate;
import com.fenvatia.aipim.b.sync.HttpApi;
import com.fenvatia.aipim.b.sync.HttpUtils;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BDepartment;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.util.UrlUtil;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 下属成员及其名片，POST到 UrlUtil.AIPIM_URL（请求头见HttpUtils.getLoginXml）。
 * namecard.subEmployeeList 应答
 *   <root><department><name/><contact><name/><username/></contact>...</department>...</root>
 * namecard.userBcrList：<username>下属帐号</username>，应答 <root><card>...</card>...</root>，
 *   每个card内是BXmlDate的字段（name、email、url、telh、hp、tel、fax、did、address、postcode、company、title、department、icq）。
 * 未登录或密码错误时应答 <root><status>-100</status></root>。
 */
public class SubordinateController {
	private static final String TAG = "SubordinateController";
	/** BXmlDate的字段列表依次对应的名片字段类型 */
	private static final int[] FIELD_TYPES = { 1, 20, 21, 15, 16, 14, 18, 17, 8, 9, 7, 5, 6, 28 };
	private static SubordinateController instance;
	private Context context;
	private List<BDepartment> departments = new ArrayList<BDepartment>();
	private String reply;

	private SubordinateController(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SubordinateController getInstance(Context context) {
		if (instance == null) {
			instance = new SubordinateController(context);
		}
		return instance;
	}

	public List<BDepartment> getDepartments() {
		return departments;
	}

	/**
	 * 取下属部门和成员列表
	 */
	public synchronized int getSubEmployeeList() {
		int result = post("namecard.subEmployeeList", "");
		if (result != HttpApi.OP_SUCCESS) {
			return result;
		}
		List<BDepartment> list = new ArrayList<BDepartment>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(reply));
			BDepartment department = null;
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("department".equals(tag)) {
						department = new BDepartment();
						list.add(department);
					} else if ("contact".equals(tag)) {
						name = "";
					} else if ("name".equals(tag) && name != null) {
						name = parser.nextText();
					} else if ("name".equals(tag) && department != null) {
						department.name = parser.nextText();
					} else if ("username".equals(tag) && department != null) {
						department.contacts.add(new BDepartment.MoaContact(name, parser.nextText()));
					}
				} else if (event == XmlPullParser.END_TAG && "contact".equals(tag)) {
					name = null;
				}
			}
		} catch (Exception e) {
			Debug.e(TAG, e);
			return HttpApi.SERVER_ERR;
		}
		departments = list;
		return HttpApi.OP_SUCCESS;
	}

	/**
	 * 下载下属的名片，存为PIM_USER为该下属帐号的名片（替换上次下载的）
	 */
	public synchronized int getNetUerBcrList(String userName) {
		int result = post("namecard.userBcrList", "<username>" + TextUtils.htmlEncode(userName) + "</username>");
		if (result != HttpApi.OP_SUCCESS) {
			return result;
		}
		List<BBizcard> cards = new ArrayList<BBizcard>();
		String[] parts = reply.split("<card>");
		for (int i = 1; i < parts.length; i++) {
			BXmlDate.getDate("<card>" + parts[i].substring(0, parts[i].indexOf("</card>") + 7));
			ArrayList<?>[] values = { BXmlDate.namelist, BXmlDate.emaillist, BXmlDate.urllist,
					BXmlDate.telhlist, BXmlDate.hplist, BXmlDate.tellist, BXmlDate.faxlist,
					BXmlDate.didlist, BXmlDate.addresslist, BXmlDate.postcodelist,
					BXmlDate.companylist, BXmlDate.titlelist, BXmlDate.departmentlist, BXmlDate.icqs };
			BBizcard card = new BBizcard(context);
			card.pimUser = userName;
			card.isValid = 1;
			for (int j = 0; j < values.length; j++) {
				for (Object value : values[j]) {
					card.fields.add(new BField(FIELD_TYPES[j], (String) value));
				}
			}
			cards.add(card);
		}
		BizcardManager manager = BizcardManager.get(context);
		for (BBizcard old : manager.getUserBizcards(userName)) {
			manager.deleteFieldByBizId(old.id);
			manager.deleteBizcardById(old.id);
		}
		manager.insertUnderBizcards(cards);
		return HttpApi.OP_SUCCESS;
	}

	private int post(String action, String params) {
		StringBuffer sb = HttpUtils.getLoginXml(context, action);
		if (sb == null) {
			return HttpApi.NO_LONGIN;
		}
		sb.append(params);
		reply = HttpUtils.uploadData(sb.toString().getBytes(StandardCharsets.UTF_8), UrlUtil.AIPIM_URL);
		if (reply == null) {
			return HttpApi.SERVER_ERR;
		}
		return reply.contains("<status>-100</status>") ? HttpApi.NO_LONGIN : HttpApi.OP_SUCCESS;
	}
}
