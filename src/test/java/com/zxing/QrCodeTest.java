package com.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.m.other.CardFixture.Contacts;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;
import com.zxing.control.ParseTwoDimensionalCode;
import com.zxing.db.TwoDimensionalCodeDBManager;
import com.zxing.vo.QrcodeInfo;

import java.util.Arrays;
import java.util.List;

import local.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import scan.bcr.ch.R;

/** QR-code cards: BMainActivity's QR button → CaptureActivity (camera frames) → ParseTwoDimensionalCode → phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the scanner as the main screen's QR button does and starts its camera preview; returns the camera. */
	private static Camera scanner(Intent intent) {
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView preview = scan.findViewById(R.id.preview_view);
		scan.surfaceCreated(preview.getHolder());
		scan.surfaceChanged(preview.getHolder(), 0, 640, 480);
		return ReflectionHelpers.getField(scan, "mCamera");
	}

	/** An NV21 preview frame of the camera's preview size showing text as a QR code (null: an empty frame). */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			int side = Math.min(size.width, size.height);
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (qr.get(x, y)) nv21[y * size.width + x] = 0;
				}
			}
		}
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
		return nv21;
	}

	@Test
	public void aVcardQrCodeBecomesOnePhoneContactWithItsFieldsAndOtherCodesAreShown() throws Exception {
		LocalServer.start();
		Contacts.install();
		Robolectric.buildActivity(BMainActivity.class, new Intent(app, BMainActivity.class)).setup().get()
				.findViewById(R.id.b_main_twocode).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());

		String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John\r\nORG:Acme\r\nTITLE:Engineer\r\n"
				+ "TEL;WORK;VOICE:+33 4 72 10 55 80\r\nTEL;CELL:13800001111\r\nEMAIL;WORK:john@acme.example\r\nURL:http://acme.example\r\nEND:VCARD\r\n";
		Camera camera = scanner(intent);
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertEquals(0, Contacts.raws);
		shadowOf(camera).invokePreviewCallback(frame(camera, vcard));
		assertEquals(1, Contacts.raws);
		assertEquals(List.of("John Doe"), Contacts.values("/name", "data2"));
		assertEquals(List.of("+33 4 72 10 55 80", "13800001111"), Contacts.values("/phone_v2", "data1"));
		assertEquals(List.of("john@acme.example"), Contacts.values("/email_v2", "data1"));
		assertEquals(List.of("Acme"), Contacts.values("/organization", "data1"));
		assertEquals(List.of("Engineer"), Contacts.values("/organization", "data4"));
		assertEquals(List.of("http://acme.example"), Contacts.values("/website", "data1"));

		camera = scanner(intent);
		shadowOf(camera).invokePreviewCallback(frame(camera, vcard));
		assertEquals(1, Contacts.raws);

		camera = scanner(intent);
		shadowOf(camera).invokePreviewCallback(frame(camera, "http://acme.example/card"));
		assertEquals("http://acme.example/card", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Contacts.raws);
	}

	private static QrcodeInfo card(String name, String phone) {
		QrcodeInfo card = new QrcodeInfo();
		card.setName(name);
		card.setPhone(phone);
		return card;
	}

	@Test
	public void aCardIsKeptOnceByItsNameAndThatContactsOwnNumber() {
		Contacts.install();
		TwoDimensionalCodeDBManager contacts = new TwoDimensionalCodeDBManager(app);
		contacts.addContacts(card("John Doe", "010-1234"));
		contacts.addContacts(card("John Doe", "010-1234"));
		assertEquals(1, Contacts.raws);
		contacts.addContacts(card("Ann Lee", "0205678"));
		contacts.addContacts(card("John Doe", "0205678"));
		assertEquals(3, Contacts.raws);
	}

	private static QrcodeInfo parse(String text) {
		ParseTwoDimensionalCode parser = new ParseTwoDimensionalCode();
		return parser.parseQrcodeInfo(parser.parseTwoDimensionalCodeInfo(text));
	}

	@Test
	public void theParserSortsEachKindAndLeavesUnknownTextAsItIs() {
		assertEquals(2001, parse("6901234567892").getType());
		assertEquals(3001, parse("www.acme.example").getType());
		QrcodeInfo other = parse("hello, card");
		assertEquals(1001, other.getType());
		assertEquals("hello, card", other.getResult());

		QrcodeInfo mecard = parse("MECARD:N:Doe,John;TEL:010-1234;ORG:Acme;URL:http://acme.example");
		assertEquals(4001, mecard.getType());
		assertEquals("DoeJohn", mecard.getName());
		assertEquals("010-1234", mecard.getPhone());
		assertEquals("http://acme.example", mecard.getUrl());

		QrcodeInfo card = parse("CARD:N:Li Lei;TEL:010-1;M:139;COR:Acme;TIL:Boss;");
		assertEquals(4001, card.getType());
		assertEquals(Arrays.asList("Li Lei", "010-1", "139", "Acme", "Boss"),
				Arrays.asList(card.getName(), card.getPhone(), card.getMobile(), card.getCompany(), card.getTitle()));

		QrcodeInfo maxcard = parse("MAXCARD:N:Han;TEL:1,2;COMPANY:Acme;QQ:5;MSN:m;");
		assertEquals(Arrays.asList("Han", "12", "Acme", "qq:5\nmsn:m"),
				Arrays.asList(maxcard.getName(), maxcard.getPhone(), maxcard.getCompany(), maxcard.getNote()));

		QrcodeInfo bizcard = parse("BIZCARD:N:Wang;X:Fang;T:Mgr;C:Acme;B:021;M:138;;");
		assertEquals(4001, bizcard.getType());
		assertEquals(Arrays.asList("WangFang", "Mgr", "Acme", "021", "138"),
				Arrays.asList(bizcard.getName(), bizcard.getTitle(), bizcard.getCompany(), bizcard.getPhone(), bizcard.getMobile()));
	}
}
