/*
 * Robolectric tests for the Launcher activity and the static Update callbacks the updater library
 * calls. Starting it deletes the app's data but keeps datas/, shows the loading screen and calls
 * the native Run, and the test also sees the game activity started. Later callbacks show progress
 * text, a choice dialog or an install intent, or they end the process. Native calls are read from
 * the "update" log through NativeLog, which first idles the main looper so posted UI work has run.
 * Some tests stop the activity partway through, so tearDown only stops a launcher that is still
 * running.
 */
package com.calvemex.shidianban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.gameshell.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private ActivityController<Launcher> controller;
	private Launcher launcher;

	/**
	 * setup runs create, start and resume, so data clearing and the Run call have already happened
	 * on return.
	 */
	private void start() {
		controller = Robolectric.buildActivity(Launcher.class).setup();
		launcher = controller.get();
	}

	private void leave() {
		controller.pause().stop().destroy();
		// Clearing the controller lets tearDown skip a launcher that a test has already stopped.
		controller = null;
	}

	@After
	public void tearDown() {
		if (controller != null) {
			leave();
		}
	}

	private static File writeFile(File file, int width, int height) throws IOException {
		// Creates databases/, shared_prefs/, datas/assets/ and the nested cache folder, which may
		// not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes PNG data whatever the file name says; the bitmap decoder reads the format
			// from the content, so files named .jpg still decode.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int bitmapWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void startClearsDataShowsLoadingScreenAndRunsUpdater() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		String dataDir = context.getApplicationInfo().dataDir;
		// Puts one file in each directory that should be cleared, with the cache file nested in
		// tmp/ to check that clearing recurses.
		File[] appData = {
				writeFile(new File(context.getFilesDir(), "save.dat"), 1, 1),
				writeFile(new File(context.getCacheDir(), "tmp/cache.dat"), 1, 1),
				writeFile(new File(dataDir, "databases/game.db"), 1, 1),
				writeFile(new File(dataDir, "shared_prefs/game.xml"), 1, 1) };
		// This file sits under datas/ and must survive, and its 12 pixel width shows it was used
		// as the background.
		File localBackground = writeFile(new File(dataDir, "datas/assets/share_BG.jpg"), 12, 8);
		writeFile(new File(dataDir, "datas/assets/girl.jpg"), 10, 10);

		start();

		for (File file : appData) {
			assertFalse(file.getPath(), file.exists());
		}
		assertTrue(localBackground.exists());
		// The local background wins over the asset; girl.png from the assets wins over a local girl.jpg.
		BitmapDrawable background = (BitmapDrawable) launcher.findViewById(R.id.bg).getBackground();
		assertEquals(12, background.getBitmap().getWidth());
		assertEquals(96, bitmapWidth((ImageView) launcher.findViewById(R.id.imageView1)));
		ImageView circle = (ImageView) launcher.findViewById(R.id.ivloadingCircle);
		// The loading circle uses a 48 pixel picture and spins without end.
		assertEquals(48, bitmapWidth(circle));
		assertTrue(circle.getAnimation() instanceof RotateAnimation);
		assertEquals(Animation.INFINITE, circle.getAnimation().getRepeatCount());
		assertEquals(launcher.getString(R.string.extract_apk_progress),
				((TextView) launcher.findViewById(R.id.progressChange)).getText().toString());
		String datas = dataDir + "/datas/";
		// The first update line is Run with 1, 1.0, the datas/ path with a trailing slash, the
		// APK's sourceDir, and the datas/ path again.
		assertEquals("Run(1, 1.0, " + datas + ", " + context.getApplicationInfo().sourceDir + ", " + datas + ")",
				NativeLog.lines("update").get(0));
	}

	@Test
	public void progressMessageIsShown() {
		start();
		// The static setter posts to the UI thread; the next line idles the looper so the text is
		// in place before it is read.
		Update.setProgressMessage("下载中 50%");
		NativeLog.lines("update");
		assertEquals("下载中 50%", ((TextView) launcher.findViewById(R.id.progressChange)).getText().toString());
	}

	@Test
	public void dialogNoDeclinesAndStartsGameYesAgrees() {
		start();
		// Takes off the queue the game start that start() has already caused, so the later asserts
		// see only what the dialog buttons do.
		shadowOf(launcher).getNextStartedActivity();

		Update.setDialogMessage("更新", "发现新版本", "取消", "下载");
		NativeLog.lines("update");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getMessage().toString());
		assertEquals(com.skymobi.payjar.R.drawable.info, shadowOf(dialog).getIconId());
		// The negative button sends false to the updater and starts the game.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(NativeLog.lines("update").contains("SendUserChoice(false)"));
		assertEquals(shidianban.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		Update.setDialogMessage("更新", "发现新版本", "取消", "下载");
		NativeLog.lines("update");
		// The positive button sends true and starts nothing, so the update can go on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(NativeLog.lines("update").contains("SendUserChoice(true)"));
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void updateFinishedStartsGameAfterOneSecondButNotOnceStopped() {
		start();
		// The test expects Launcher.m_StartTime to be at least 1000 above the m_StartTime read
		// through the Update type.
		assertTrue(Launcher.m_StartTime - ((Update) launcher).m_StartTime >= 1000);
		assertEquals(shidianban.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The launcher finishes itself once it has started the game.
		assertTrue(launcher.isFinishing());

		leave();
		// A finish callback that arrives after the launcher is destroyed must start nothing.
		Update.onUpdateFinished();
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void installTerminateStopAndNetwork() {
		start();
		shadowOf(launcher).getNextStartedActivity();
		Update.InstallAPK("/sdcard/shidianban.apk");
		Intent install = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent views the APK by file URI with the package-archive MIME type.
		assertEquals(Uri.fromFile(new File("/sdcard/shidianban.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		Update.terminateProcess();
		// terminateProcess kills this app's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ConnectivityManager cm = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network counts as unavailable; a connected wifi network counts as available.
		assertFalse(launcher.isNetworkAvailable(launcher));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(launcher.isNetworkAvailable(launcher));

		leave();
		// Stopping the launcher calls the updater's Stop.
		assertTrue(NativeLog.lines("update").contains("Stop()"));
	}
}
