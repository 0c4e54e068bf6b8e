/*
 * Robolectric tests for the shidianban game activity. Each test builds and resumes a fresh
 * activity with external storage mounted, calls the static entry points the game library uses, and
 * checks started intents, popups, toasts, saved pictures and the native calls logged under "game".
 * NativeLog.lines idles the main looper before returning every line logged so far, so a call whose
 * result is dropped just runs pending UI work. Log lines accumulate within a test, which is why
 * later asserts count or index into them.
 */
package com.calvemex.shidianban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenmelia.gameframe.HeadPortraitSelector;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<shidianban> controller;
	private shidianban game;

	@Before
	public void start() {
		// Set before setup because the picture paths check storage; one test later switches it to
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(shidianban.class).setup();
		game = controller.get();
	}

	@After
	public void leave() {
		// Takes every activity through pause, stop and destroy, so their teardown hooks run after
		// each test.
		controller.pause().stop().destroy();
	}

	private Intent nextStarted() {
		// Idles first because the intent comes from posted UI work. getNextStartedActivity takes
		// the intent off the queue, so it gives null once nothing more was started.
		NativeLog.lines("game");
		return shadowOf(game).getNextStartedActivity();
	}

	private static View popup() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Popup windows register their root under a name starting with "PopupWindow:". The first
		// match is returned, or null when no popup is open.
		for (String name : windows.getViewRootNames()) {
			if (name.startsWith("PopupWindow:")) {
				return windows.getRootView(name);
			}
		}
		return null;
	}

	private static ListView popupList() {
		shidianban.showHeadPortraitChoosenSets(0, 0);
		NativeLog.lines("game");
		// Takes the popup root's first child and then that child's first child, so any change in
		// how the popup layout nests its list breaks this cast.
		return (ListView) ((ViewGroup) ((ViewGroup) popup()).getChildAt(0)).getChildAt(0);
	}

	private static int savedSide(String path) throws IOException {
		byte[] start = new byte[2];
		try (FileInputStream in = new FileInputStream(path)) {
			// Only the first two bytes are read. A JPEG starts with the marker 0xFF 0xD8, so a
			// file saved as PNG fails here.
			in.read(start);
		}
		assertEquals("JPEG", (byte) 0xFF, start[0]);
		assertEquals("JPEG", (byte) 0xD8, start[1]);
		Bitmap saved = BitmapFactory.decodeFile(path);
		// Saved pictures must be square; the side is returned for the size check.
		assertEquals(saved.getWidth(), saved.getHeight());
		return saved.getWidth();
	}

	@Test
	public void startLoadsGameLibraryAndTakesAppIds() {
		// After onCreate, the placeholders in the gameframe R must equal this app's ids.
		assertEquals(R.layout.announcementlayout, com.fenmelia.gameframe.R.layout.announcementlayout);
		assertEquals(R.id.anounceWebView, com.fenmelia.gameframe.R.id.anounceWebView);
		// The game library loaded by GameFrame logs each call under "game" together with its
		// argument.
		shidianban.HeadProtraitUpdate("/x.jpg");
		assertEquals(Arrays.asList("HeadProtraitUpdate(/x.jpg)"), NativeLog.lines("game"));
	}

	@Test
	public void selectorPopsUpTwoItemsAndDispatchesById() {
		ListView list = popupList();
		assertEquals(2, list.getCount());
		assertEquals("从图库选取", list.getItemAtPosition(0));
		assertEquals("拍照", list.getItemAtPosition(1));
		// List position 0 opens the gallery, and the click also closes the popup.
		list.performItemClick(null, 0, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
		assertNull(popup());

		popupList().performItemClick(null, 1, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());

		// The ids taken by selectHeadPortraitSelectorOnItem are not list positions: 0 opens the
		// camera, 1 opens the gallery, and 2 matches neither and starts nothing.
		shidianban.selectHeadPortraitSelectorOnItem(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
		shidianban.selectHeadPortraitSelectorOnItem(1);
		assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
		shidianban.selectHeadPortraitSelectorOnItem(2);
		assertNull(nextStarted());

		// With storage removed, the gallery item starts nothing and shows the insert-card toast
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shidianban.selectHeadPortraitSelectorOnItem(1);
		assertNull(nextStarted());
		assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryAndCameraPicturesAreSavedAndHandedToGame() throws IOException {
		String saveFolder = folder.getRoot().getPath() + "/heads";
		// The heads folder does not exist yet, so saving must create it.
		shidianban.setImageFetchedSavePath(saveFolder);
		String saved = saveFolder + "/tmp_head.jpg";

		// A gallery answer carries its bitmap in the "data" extra; a 300 by 300 picture is saved
		// at 300.
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		game.onActivityResult(HeadPortraitSelector.IMAGE_REQUEST_CODE, Activity.RESULT_OK, picked);
		assertEquals(300, savedSide(saved));
		assertEquals(Arrays.asList("HeadProtraitUpdate(" + saved + ")"), NativeLog.lines("game"));

		shidianban.selectHeadPortraitSelectorOnItem(0);
		// The camera intent points EXTRA_OUTPUT at the same tmp_head.jpg. The test then writes an
		// 800 by 600 JPEG there, as a camera would.
		Uri output = nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(saved, output.getPath());
		try (FileOutputStream out = new FileOutputStream(saved)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera answer has no intent; the picture is read from the output file and rewritten
		// as a square of side 300.
		game.onActivityResult(HeadPortraitSelector.CAMERA_REQUEST_CODE, Activity.RESULT_OK, null);
		assertEquals(300, savedSide(saved));
		// One line comes from the gallery and one from the camera, since log lines add up within a
		// test.
		assertEquals(2, NativeLog.lines("game").size());
	}

	@Test
	public void cancelledOrMissingPictureHandsNothingOn() {
		shidianban.setImageFetchedSavePath(folder.getRoot().getPath());
		// Cancelled answers from either source are dropped without a toast.
		game.onActivityResult(HeadPortraitSelector.IMAGE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		game.onActivityResult(HeadPortraitSelector.CAMERA_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		// An OK answer with no "data" extra is reported as a failed save and does not reach the
		// game.
		game.onActivityResult(HeadPortraitSelector.IMAGE_REQUEST_CODE, Activity.RESULT_OK, new Intent());
		assertEquals("图片保存失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(NativeLog.lines("game").isEmpty());
	}

	@Test
	public void softKeyboardShowingAndHidingIsNotified() {
		View decor = game.getWindow().getDecorView();
		// With the decor laid out at twice its height h, the root is 2h, so the keyboard counts as
		// shown only if the visible frame ends above 1.5h; the test expects it to count as shown.
		int height = decor.getHeight();
		decor.layout(0, 0, decor.getWidth(), height * 2);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		// The same state again must not notify a second time.
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		// Back at height h, the gap is no more than h/4, so it reports hidden.
		decor.layout(0, 0, decor.getWidth(), height);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(Arrays.asList("notifySoftkeyboardVisible(true)", "notifySoftkeyboardVisible(false)"),
				NativeLog.lines("game"));
	}

	@Test
	public void webPageOpensOverGameAndCloses() {
		shidianban.qzH5Pay("https://pay.example.com/h5?order=7");
		NativeLog.lines("game");
		// The page is found by the app's id because onCreate copied that id into the gameframe R.
		WebView page = (WebView) game.findViewById(R.id.anounceWebView);
		assertEquals("https://pay.example.com/h5?order=7", shadowOf(page).getLastLoadedUrl());
		// qzH5Pay opens its page with zoom turned off.
		assertFalse(page.getSettings().supportZoom());

		shidianban.closeWebView();
		NativeLog.lines("game");
		// Closing takes the layout out of the content, so the id is no longer found.
		assertNull(game.findViewById(R.id.anounceWebView));
	}
}
