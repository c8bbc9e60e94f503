package com.fenvatia.aipim.b.activity;

import static com.fenvatia.aipim.m.other.CardFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.fenvatia.aipim.b.adapter.BGalleryAdapter;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.engine.ImageEngine;
import com.fenvatia.aipim.m.other.CardFixture;
import com.fenvatia.aipim.m.other.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import scan.bcr.ch.R;

/** BAGallery: the stored card images, importing one, deleting, and recognising the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void mountCard() {
		new CaptureTest().mountCard();
	}

	/** Opens the gallery as BMainActivity's b_main_import_img does and waits for its images (before onResume reads them). */
	private static BAGallery open() throws Exception {
		ActivityController<BAGallery> gallery = Robolectric.buildActivity(BAGallery.class).create().start();
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
		return gallery.postCreate(null).resume().visible().get();
	}

	private static BGalleryAdapter grid(Activity gallery) {
		return (BGalleryAdapter) ((GridView) gallery.findViewById(R.id.gallery_images)).getAdapter();
	}

	private static List<String> names(BGalleryAdapter grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(grid.getItem(i));
		}
		return names;
	}

	@Test
	public void importedImageBecomesCard() throws Exception {
		BAGallery gallery = open();
		CardFixture.tap(gallery.findViewById(R.id.gallery_get_image));
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "card.png");
		photo.getParentFile().mkdirs();
		CaptureTest.putCard(photo.getPath());
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("card_1", grid(gallery).getItem(0));
		assertTrue(new File(App.getIconPathByName("card_1")).exists());

		CardFixture.tap(gallery.findViewById(R.id.gallery_recognize));
		Intent toRecognize = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Arrays.asList("card_1"), toRecognize.getStringArrayListExtra("imagesName"));
		assertEquals(Arrays.asList(photo.getPath()), toRecognize.getStringArrayListExtra("imagesPath"));
		Intent toEdit = CaptureTest.await(Robolectric.buildActivity(BARecognize.class, toRecognize).setup().get());
		assertEquals(BABizcardEdit.class.getName(), toEdit.getComponent().getClassName());
		CaptureTest.assertCard(BBizcardCache.getBizcard());
	}

	/** A picked photo whose file name has no extension is listed under its whole name. */
	@Test
	public void importedImageWithoutExtension() throws Exception {
		BAGallery gallery = open();
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "scan");
		photo.getParentFile().mkdirs();
		CaptureTest.putCard(photo.getPath());
		CardFixture.tap(gallery.findViewById(R.id.gallery_get_image));
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("scan_1", grid(gallery).getItem(0));
		assertTrue(new File(App.getImagePath("scan_1")).exists());
	}

	/** A shot the camera left (no icon yet) is listed with an icon made for it; deleting removes its files. */
	@Test
	public void storedShotIsListedAndDeleted() throws Exception {
		String name = FileUtil.newBcrImageName();
		CaptureTest.putCard(App.getImagePath(name));
		BAGallery gallery = open();
		assertTrue(names(grid(gallery)).contains(name));
		ImageEngine.ImageProperty icon = new ImageEngine().getProperty(App.getIconPathByName(name));
		assertEquals(80, icon.mWidth);
		assertTrue(new File(App.getThumbPathByName(name)).exists());

		gallery.findViewById(R.id.gallery_selectall).performClick();
		gallery.findViewById(R.id.gallery_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_main_delete_save).performClick();
		idleUntil(() -> grid(gallery).getCount() == 0);
		assertEquals(0, grid(gallery).getCount());
		assertFalse(new File(App.getImagePath(name)).exists());
		assertFalse(new File(App.getIconPathByName(name)).exists());
	}
}
