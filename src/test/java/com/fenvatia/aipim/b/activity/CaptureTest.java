package com.fenvatia.aipim.b.activity;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static com.fenvatia.aipim.m.other.CardFixture.tap;
import static com.fenvatia.aipim.m.other.CardFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import local.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import scan.bcr.ch.R;

/** BACamera: a shot (one or several) goes to BARecognize, whose OCR makes the cards of the card image card.png. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/** The device has an SD card with free space. */
	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Writes the test card image to path. */
	static void putCard(String path) throws Exception {
		put("card.png", path);
	}

	static void put(String image, String path) throws Exception {
		try (InputStream in = CaptureTest.class.getResourceAsStream(image);
				FileOutputStream out = new FileOutputStream(path)) {
			in.transferTo(out);
		}
	}

	/** Idles the main looper until the activity starts another (returned) or finishes (null). */
	static Intent await(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	static Map<Integer, String> fields(BBizcard card) {
		Map<Integer, String> map = new HashMap<>();
		for (BField f : card.fields) {
			map.put(f.type, f.value);
		}
		return map;
	}

	/** The fields of card.png. */
	static void assertCard(BBizcard card) {
		Map<Integer, String> f = fields(card);
		assertEquals("John Smith", f.get(1));
		assertEquals("Sales Manager", f.get(4));
		assertEquals("Acme Trading Co. Ltd", f.get(7));
		assertEquals("010 6543 2100", f.get(14));
		assertEquals("138 0013 8000", f.get(16));
		assertEquals("010 6543 2199", f.get(18));
		assertEquals("john.smith@acme.com", f.get(20));
		assertEquals("www.acme.com", f.get(21));
		assertEquals("88 Park Road, Beijing", f.get(8));
	}

	/** Opens BACamera as BMainActivity's b_main_takephoto does and lets the device create the preview. */
	static BACamera camera() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BACamera.class)
				.putExtra("isMyCard", false).putExtra(App.OCR_TYPE_KEY, 1);
		BACamera camera = Robolectric.buildActivity(BACamera.class, intent).setup().get();
		camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.b_camera_preview)).getHolder());
		return camera;
	}

	/** Presses the shutter; the device focuses and takes the picture (Robolectric's camera gives an empty one). */
	static void shoot(BACamera camera) throws Exception {
		tap(camera.findViewById(R.id.b_camera_shutter));
		Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCameraManager"), "mCamera");
		shadowOf(device).invokeAutoFocusCallback(true, device);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFlashButtonCyclesAutoOnOffAndTheNextStartKeepsTheMode() {
		BACamera camera = camera();
		ImageButton flash = camera.findViewById(R.id.flash_img);
		Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCameraManager"), "mCamera");
		assertEquals(R.drawable.m_camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, device.getParameters().getFlashMode());
		assertEquals(R.drawable.m_camera_flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_ON, device.getParameters().getFlashMode());

		camera = camera();
		device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCameraManager"), "mCamera");
		assertEquals(Camera.Parameters.FLASH_MODE_ON, device.getParameters().getFlashMode());
		flash = camera.findViewById(R.id.flash_img);
		assertEquals(R.drawable.m_camera_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(R.drawable.m_camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
	}

	/** Puts card.png where each shot of the intent was saved and runs BARecognize on it. */
	static Intent recognizeCards(Intent toRecognize) throws Exception {
		for (String name : toRecognize.getStringArrayListExtra("imagesName")) {
			putCard(App.getImagePath(name));
		}
		return await(Robolectric.buildActivity(BARecognize.class, toRecognize).setup().get());
	}

	@Test
	public void shotBecomesCard() throws Exception {
		BACamera camera = camera();
		shoot(camera);
		Intent toRecognize = shadowOf(camera).getNextStartedActivity();
		assertEquals(1, toRecognize.getIntExtra("recoType", 0));
		assertEquals(true, toRecognize.getBooleanExtra("fromCamera", false));

		Intent toEdit = recognizeCards(toRecognize);
		assertEquals(BABizcardEdit.class.getName(), toEdit.getComponent().getClassName());
		assertEquals(true, toEdit.getBooleanExtra("isNewBiz", false));
		BBizcard card = BBizcardCache.getBizcard();
		assertCard(card);
		assertCard(BizcardManager.get(camera).getBizcardById("" + card.id));
	}

	/** With the system camera chosen in the settings, BMainActivity takes its photo (request 112) to BARecognize. */
	@Test
	public void systemCameraPhotoBecomesCard() throws Exception {
		LocalServer.start();
		BcrPreference.saveGetcamera(RuntimeEnvironment.getApplication(), true);
		BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
		main.findViewById(R.id.b_main_takephoto).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		putCard(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

		Intent toEdit = await(Robolectric.buildActivity(BARecognize.class, shadowOf(main).getNextStartedActivity()).setup().get());
		assertEquals(BABizcardEdit.class.getName(), toEdit.getComponent().getClassName());
		assertCard(BBizcardCache.getBizcard());
	}

	@Test
	public void severalShotsBecomeCardsInMultiEdit() throws Exception {
		BACamera camera = camera();
		camera.findViewById(R.id.b_muli).performClick();
		shoot(camera);
		shoot(camera);
		assertEquals("2", text(camera, R.id.b_camera_tip_tv));
		assertEquals(View.VISIBLE, camera.findViewById(R.id.b_done).getVisibility());
		tap(camera.findViewById(R.id.b_done));
		Intent toRecognize = shadowOf(camera).getNextStartedActivity();
		assertEquals(2, toRecognize.getIntExtra("recoType", 0));
		assertEquals(2, toRecognize.getStringArrayListExtra("imagesName").size());

		Intent toMultiEdit = recognizeCards(toRecognize);
		assertEquals(BAMultiBizcardEdit.class.getName(), toMultiEdit.getComponent().getClassName());
		ArrayList<String> ids = toMultiEdit.getStringArrayListExtra("bizIds");
		assertEquals(2, ids.size());
		for (String id : ids) {
			assertCard(BizcardManager.get(camera).getBizcardById(id));
		}

		// step through the new cards and save them all
		BAMultiBizcardEdit edit = Robolectric.buildActivity(BAMultiBizcardEdit.class, toMultiEdit).setup().get();
		assertEquals("1/2", text(edit, R.id.b_num));
		assertEquals("John Smith", text(edit, R.id.b_muli_name));
		edit.findViewById(R.id.b_right).performClick();
		assertEquals("2/2", text(edit, R.id.b_num));
		edit.findViewById(R.id.b_muli_save_all).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		for (String id : ids) {
			assertEquals(1, BizcardManager.get(camera).getBizcardById(id).isValid);
		}
	}

	@Test
	public void multiEditRotationKeepsTheFieldImages() throws Exception {
		BBizcard card = new BBizcard(RuntimeEnvironment.getApplication());
		card.fields.add(new BField(1, "Ann Lee"));
		ArrayList<String> ids = new ArrayList<>(Arrays.asList("" + BizcardManager.get(RuntimeEnvironment.getApplication()).addBizcard(card)));
		Intent intent = new Intent().putStringArrayListExtra("bizIds", ids)
				.putStringArrayListExtra("imagesName", new ArrayList<>(Arrays.asList("a_1")));
		File image = new File(App.FIELD_DIR, "field.jpg");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), new byte[] { 1 });
		Robolectric.buildActivity(BAMultiBizcardEdit.class, intent).setup().recreate();
		Thread.sleep(500);
		assertTrue(image.exists());
	}

	/** BAMultiBizcardEdit files the card shown in a group, and deletes all the new cards. */
	@Test
	public void multiEditGroupsAndDeletesAll() throws Exception {
		BizcardManager db = BizcardManager.get(RuntimeEnvironment.getApplication());
		BGroup group = new BGroup(RuntimeEnvironment.getApplication());
		group.name = "Clients";
		group.isValid = 1;
		group.id = db.addGroup(group);
		ArrayList<String> ids = new ArrayList<>();
		for (String name : Arrays.asList("Ann Lee", "Bob Ray")) {
			BBizcard card = new BBizcard(RuntimeEnvironment.getApplication());
			card.fields.add(new BField(1, name));
			ids.add("" + db.addBizcard(card));
		}
		Intent intent = new Intent().putStringArrayListExtra("bizIds", ids)
				.putStringArrayListExtra("imagesName", new ArrayList<>(Arrays.asList("a_1", "b_1")));
		BAMultiBizcardEdit edit = Robolectric.buildActivity(BAMultiBizcardEdit.class, intent).setup().get();

		edit.findViewById(R.id.checkgroup).performClick();
		ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_list);
		shadowOf(groups).populateItems();
		groups.getChildAt(0).findViewById(R.id.b_edit_group_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_save).performClick();
		assertEquals(Arrays.asList(group.id), db.getGroupIdsByBizId(Long.parseLong(ids.get(0))));
		assertEquals("Clients", text(edit, R.id.b_group_value));
		// unticked again, no group is left: the save is refused and the card stays in Clients
		edit.findViewById(R.id.checkgroup).performClick();
		groups = ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_list);
		shadowOf(groups).populateItems();
		groups.getChildAt(0).findViewById(R.id.b_edit_group_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_edit_group_save).performClick();
		assertEquals(edit.getString(R.string.group_unselected), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(group.id), db.getGroupIdsByBizId(Long.parseLong(ids.get(0))));

		edit.findViewById(R.id.b_muli_delete_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_main_delete_save).performClick();
		assertTrue(edit.isFinishing());
		for (String id : ids) {
			assertNull(db.getBizcardById(id));
		}
	}
}
