package com.fenvatia.aipim.b.activity;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scan.bcr.ch.R;

/** BARecognize's rules: the blur check on an empty image, the OCR languages, cancel. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountCard() {
		new CaptureTest().mountCard();
	}

	/** A single shot as BACamera sends it to BARecognize. */
	private Intent shot(String name) {
		return new Intent(app, BARecognize.class).putExtra("imagesName", new ArrayList<>(Arrays.asList(name)))
				.putExtra("fromCamera", true).putExtra("recoType", 1).putExtra("isMyCard", false)
				.putExtra("imageDegrees", 0).putExtra("ScreenChangetype", 0);
	}

	private String cardShot() throws Exception {
		String name = FileUtil.newBcrImageName();
		CaptureTest.putCard(App.getImagePath(name));
		return name;
	}

	private int cards() {
		return BizcardManager.get(app).getAllBizcards(1).size();
	}

	private static void assertRefused(BARecognize recognize) {
		assertTrue(recognize.isFinishing());
		assertEquals(104, shadowOf(recognize).getResultCode());
	}

	@Test
	public void emptyImageIsBlurredUnlessTheCheckIsOff() throws Exception {
		String name = FileUtil.newBcrImageName();
		ImageIO.write(new BufferedImage(900, 540, BufferedImage.TYPE_BYTE_GRAY), "png", new File(App.getImagePath(name)));
		BARecognize recognize = Robolectric.buildActivity(BARecognize.class, shot(name)).setup().get();
		assertNull(CaptureTest.await(recognize));
		assertRefused(recognize);
		assertEquals(app.getString(R.string.bizcard_reco_dialog_blur_2), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(App.getImagePath(name)).exists());

		// blur check off (settings): the empty image gives a card with only the empty default fields
		BcrPreference.saveGetdim(app, false);
		name = FileUtil.newBcrImageName();
		ImageIO.write(new BufferedImage(900, 540, BufferedImage.TYPE_BYTE_GRAY), "png", new File(App.getImagePath(name)));
		Intent toEdit = CaptureTest.await(Robolectric.buildActivity(BARecognize.class, shot(name)).setup().get());
		assertEquals(BABizcardEdit.class.getName(), toEdit.getComponent().getClassName());
		Map<Integer, String> fields = CaptureTest.fields(BBizcardCache.getBizcard());
		assertEquals(Arrays.asList(4, 6, 7, 16, 20), new ArrayList<>(new TreeSet<>(fields.keySet())));
		assertTrue(fields.values().stream().allMatch(String::isEmpty));
	}

	/** A shot of a series that is no image gives no card: the engine cannot load it. */
	@Test
	public void unreadableShotOfSeveralSavesNoCard() throws Exception {
		int cards = cards();
		String name = FileUtil.newBcrImageName();
		Files.write(new File(App.getImagePath(name)).toPath(), "no image".getBytes());
		BARecognize recognize = Robolectric.buildActivity(BARecognize.class, shot(name).putExtra("recoType", 2)).setup().get();
		assertNull(CaptureTest.await(recognize));
		assertRefused(recognize);
		assertEquals(cards, cards());
	}

	/** Chinese (OCR language 2): the fields come back in GBK and keep their text. */
	@Test
	public void chineseCardFields() throws Exception {
		BcrPreference.saveOcrLang(app, 2);
		String name = FileUtil.newBcrImageName();
		CaptureTest.put("card_zh.png", App.getImagePath(name));
		Intent toEdit = CaptureTest.await(Robolectric.buildActivity(BARecognize.class, shot(name)).setup().get());
		assertEquals(BABizcardEdit.class.getName(), toEdit.getComponent().getClassName());
		Map<Integer, String> f = CaptureTest.fields(BBizcardCache.getBizcard());
		assertEquals("王小明", f.get(1));
		assertEquals("销售经理", f.get(4));
		assertEquals("东方科技有限公司", f.get(7));
		assertEquals("010-65432100", f.get(14));
		assertEquals("13800138000", f.get(16));
		assertEquals("北京市朝阳路88号", f.get(8));
	}

	@Test
	public void languageTheEngineLacksIsRefused() throws Exception {
		BcrPreference.saveOcrLang(app, 4);
		int cards = cards();
		String name = cardShot();
		BARecognize recognize = Robolectric.buildActivity(BARecognize.class, shot(name)).setup().get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(app.getString(R.string.reco_dialog_invalid_language), message.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertRefused(recognize);
		assertFalse(new File(App.getImagePath(name)).exists());
		assertEquals(cards, cards());
	}

	/** Several shots (recoType 2) in a language the engine lacks: refused in the same way, no card saved. */
	@Test
	public void severalShotsInALanguageTheEngineLacksAreRefused() throws Exception {
		BcrPreference.saveOcrLang(app, 4);
		int cards = cards();
		Intent shots = shot(cardShot()).putExtra("imagesName", new ArrayList<>(Arrays.asList(cardShot(), cardShot()))).putExtra("recoType", 2);
		BARecognize recognize = Robolectric.buildActivity(BARecognize.class, shots).setup().get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(app.getString(R.string.reco_dialog_invalid_language), message.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertRefused(recognize);
		assertEquals(cards, cards());
	}

	/** Back while the engine starts: the recognition is dropped and no card is saved. */
	@Test
	public void backCancelsRecognition() throws Exception {
		int cards = cards();
		String name = cardShot();
		ActivityController<BARecognize> screen = Robolectric.buildActivity(BARecognize.class, shot(name));
		BARecognize recognize = screen.get();
		AssetManager assets = recognize.getBaseContext().getAssets();
		// the engine's start reads its licence asset: holding the assets stops it there
		synchronized (assets) {
			screen.setup();
			for (int i = 0; i < 3000 && !blockedIn("com.fenvatia.aipim.b.engine.BOcrEngine.startBCR"); i++) {
				Thread.sleep(20);
			}
			assertTrue(blockedIn("com.fenvatia.aipim.b.engine.BOcrEngine.startBCR"));
			recognize.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertNull(CaptureTest.await(recognize));
		assertRefused(recognize);
		assertEquals(cards, cards());
	}

	private static boolean blockedIn(String method) {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (t.getKey().getState() == Thread.State.BLOCKED && method.equals(e.getClassName() + "." + e.getMethodName())) {
					return true;
				}
			}
		}
		return false;
	}
}
