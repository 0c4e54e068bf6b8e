/*
 * Shows a loading screen and drives a native update step before the game starts. onCreate, on the
 * task-root instance only, records itself in the static updateself and currentActivity.
 * initializeWork then loads the background, advert and spinner pictures, loads the "update"
 * library and calls the native Run with the APK version and paths. The native side reports back
 * through the static setProgressMessage and setDialogMessage, which post to mHandler so the
 * progress text and the yes/no dialog are handled on the handler's thread, and the dialog answer
 * goes back through SendUserChoice. The subclass's startGame runs from onUpdateFinished or from
 * the dialog's negative button, while onDestroy sets m_Stopped and calls the native Stop.
 */
package com.calvemex.gameshell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class Update extends Activity {
	public static final String LOG_TAG_STRING = "wanjf";
	/**
	 * Message codes for mHandler: the dialog request here and the progress text below.
	 */
	private static final int ASK_USER_CHOICE = 203;
	private static final int PROG_MSG = 202;
	/**
	 * Latest task-root instance, set in onCreate; the static callbacks and the handler reach the
	 * activity through it.
	 */
	public static Update updateself;
	/**
	 * Activity used by InstallAPK to start the installer.
	 */
	private static Update currentActivity = null;
	private ImageView m_IvLoadingCircle;
	private ImageView m_IvGameAdvPic;
	private RelativeLayout m_Background;
	private static String extractedAssetsPath;
	private static String apkExtractPath;

	/**
	 * Static, so it is shared by all instances; it gates the one-time work in initializeWork and
	 * is cleared again in onPause and onDestroy.
	 */
	private static boolean m_bInitialized = false;
	private Animation m_animLoadRotate;
	/**
	 * Set just before Run so onUpdateFinished can measure how long the update took.
	 */
	public long m_StartTime;
	private TextView prgMsgView;
	private DataCleanManager clearManager;
	private boolean m_GameStarted = false;
	/**
	 * Set in onDestroy so a late onUpdateFinished does not start the game.
	 */
	private boolean m_Stopped;

	private void LoadUpdateSO() {
		System.loadLibrary("update");
	}

	/**
	 * initializeWork passes the same datas/ directory as both aExtractPath and aDataDir, and the
	 * installed APK path as aApkPath.
	 */
	public static native void Run(int aCurApkVersionCode, String aCurApkVersionName, String aExtractPath,
			String aApkPath, String aDataDir);

	public static void onUpdateFinished() {
		if (!updateself.m_Stopped) {
			Log.w(LOG_TAG_STRING, "onUpdateFinished()");

			// Sleeps on the calling thread for the rest of one second, so the loading screen stays
			// up at least 1000 ms: finishing after 300 ms sleeps another 700 ms, while finishing
			// after 1500 ms starts at once.
			long lTime = System.currentTimeMillis() - updateself.m_StartTime;
			if (lTime < 1000) // 为了好看，时间短了，等下再
			{
				try {
					Thread.sleep(1000 - lTime);
				} catch (InterruptedException e) {
				}
			}
			updateself.startGame();
		}
	}

	/**
	 * Can be called off the UI thread: the text travels in a Bundle under the key "Msg", and
	 * mHandler's PROG_MSG case reads the same key.
	 */
	public static void setProgressMessage(String progressMsg) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("Msg", progressMsg);

		msg.what = PROG_MSG;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * The four strings travel under the keys Tip, Msg, NoButton and YesButton, which the
	 * ASK_USER_CHOICE case of mHandler reads back before building the dialog.
	 */
	public static void setDialogMessage(String title, String msg, String negativeBtnText,
			String positiveBtnText) {
		Message lmsg = new Message();
		Bundle data = new Bundle();
		data.putString("Tip", title);
		data.putString("Msg", msg);
		data.putString("NoButton", negativeBtnText);
		data.putString("YesButton", positiveBtnText);

		lmsg.what = ASK_USER_CHOICE;
		lmsg.setData(data);
		mHandler.sendMessage(lmsg);
	}

	/**
	 * Receives the dialog answer: true from the positive button, false from the negative one.
	 */
	public static native void SendUserChoice(boolean aAgree);

	/**
	 * Both cases act on updateself, so onCreate must set it before any message arrives; other
	 * message codes are ignored.
	 */
	private static Handler mHandler = new Handler() {// 用来控制加载页面的ACTIVITY
		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
			case PROG_MSG:
				b = msg.getData();
				String progressMsg = b.getString("Msg");
				updateself.prgMsgView.setText(progressMsg);
				break;

			case ASK_USER_CHOICE:
				b = msg.getData();
				String dialogMsg = b.getString("Msg");
				String dialogNoText = b.getString("NoButton");
				String dialogYesText = b.getString("YesButton");
				String dialogTip = b.getString("Tip");
				updateself.NewDialog(dialogTip, dialogMsg, dialogNoText, dialogYesText);
				break;
			}
		}
	};

	/**
	 * Called from onUpdateFinished, and from the dialog's negative button after the refusal has
	 * been sent.
	 */
	protected abstract void startGame();

	/**
	 * Looks under the extracted assets directory set by initializeWork; a missing file yields null
	 * so getImageStream can fall back.
	 */
	private InputStream getLocalImageStream(String imgFile) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(extractedAssetsPath + imgFile);
		} catch (FileNotFoundException e) {
		}

		return fis;
	}

	private InputStream getAssetImageStream(String imgFile) {
		InputStream is = null;
		try {
			is = getAssets().open(imgFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * A file already extracted to datas/assets/ takes precedence over the packaged asset with the
	 * same name.
	 */
	private InputStream getImageStream(String imgFile) {
		InputStream fis = getLocalImageStream(imgFile);
		if (fis == null) {
			fis = getAssetImageStream(imgFile);
		}

		return fis;
	}

	/**
	 * Closes the stream after decoding; returns null when neither source has the file, and callers
	 * then leave their view unchanged.
	 */
	private Bitmap getImage(String imgFile) {
		InputStream fis = getImageStream(imgFile);
		if (fis != null) {
			Bitmap bm = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			} catch (IOException e) {
			}
			return bm;
		} else
			return null;
	}

	@SuppressWarnings("unused")
	private Bitmap getMaskedImage(String imgSrc, String imgMask, int color) {
		Bitmap lImg 	= getImage(imgSrc);
		Bitmap lMask 	= getImage(imgMask);

		int w			= lMask.getWidth();
		int h 			= lMask.getHeight();
		int[] picPixels = new int[w*h];
		int[] maskPixels = new int[w*h];

		lImg.getPixels(picPixels, 0, w, 0, 0, w, h);
		lMask.getPixels(maskPixels, 0, w, 0, 0, w, h);
		for (int i=0; i<maskPixels.length; i++) {
			if (maskPixels[i] != color) { // 与color不同的遮罩像素处设为透明
				picPixels[i]=0;
			}
		}
		Bitmap b=Bitmap.createBitmap(picPixels, w, h, Bitmap.Config.ARGB_8888);
		b.setDensity(lImg.getDensity());

		return b;
	}

	/**
	 * When no picture is found, the layout keeps its own background.
	 */
	private void loadBackgroundPic() {
		m_Background = (RelativeLayout) findViewById(MResource.getIdByName(
				getApplication(), "id", "bg"));

		// set background pic.
		String apfileName = getBackgroundPicName();
		InputStream fis = getImageStream(apfileName);
		if (fis != null) {
			m_Background.setBackgroundDrawable(Drawable.createFromStream(fis,
					"bg"));
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
	}

	private void loadGameAdvPic() {
		m_IvGameAdvPic = (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "imageView1"));

		String apfileName = getGameAdvPicName();
		Bitmap bm=getImage(apfileName);
		if (bm!=null) {
			m_IvGameAdvPic.setImageBitmap(bm);
		}
	}

	protected abstract String getRotatePicName();

	protected abstract String getBackgroundPicName();

	protected abstract String getGameAdvPicName();

	private void loadRotatePic() {
		m_IvLoadingCircle = (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "ivloadingCircle"));

		String apfileName = getRotatePicName();
		Bitmap bm=getImage(apfileName);
		if (bm!=null) {
			m_IvLoadingCircle.setImageBitmap(bm);
		}
	}

	/**
	 * cleanApplicationData runs before the task-root check, so it also runs for an instance that
	 * finishes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearManager = new DataCleanManager();
		clearManager.cleanApplicationData(Update.this);
		// A second instance opened inside an existing task closes without touching updateself,
		// currentActivity or the native side.
		if (!isTaskRoot()) {
			finish();
		} else {
			currentActivity = this;
			super.setContentView(MResource.getIdByName(getApplication(),
					"layout", "load"));
			// start prog
			m_Stopped = false;
			Log.w(Update.LOG_TAG_STRING, "onCreate()");
			// Must be set before initializeWork, which reads updateself and whose
			// setProgressMessage call is handled through updateself.prgMsgView.
			updateself = this;
			prgMsgView = (TextView) findViewById(MResource.getIdByName(
					getApplication(), "id", "progressChange"));
			initializeWork();
		}
	}

	private void initializeWork() {
		ApplicationInfo applicationInfo = updateself.getApplicationInfo();
		// Recomputed on every call, before the guard, so the image lookups see them: a dataDir D
		// gives D/datas/ and D/datas/assets/.
		apkExtractPath = applicationInfo.dataDir + "/" + "datas/";
		extractedAssetsPath = apkExtractPath + "assets/";
		// Runs only while the static flag is false; because onPause clears it, pausing and then
		// creating a new instance repeats the library load and Run.
		if (!m_bInitialized) {
			// 在此添加ＳＯ加载
			LoadUpdateSO();
			m_bInitialized = true;

			// load background pic.
			loadBackgroundPic();
			loadGameAdvPic();
			loadRotatePic();
			// load animation
			m_animLoadRotate = AnimationUtils.loadAnimation(this,
					MResource.getIdByName(getApplication(), "anim",
							"loading_rotate"));
			// Same view id as in loadRotatePic, so the spinner rotates with whatever picture it
			// already holds.
			m_IvLoadingCircle = (ImageView) findViewById(MResource.getIdByName(
					getApplication(), "id", "ivloadingCircle"));
			m_IvLoadingCircle.startAnimation(m_animLoadRotate);

			// 初始化显示
			setProgressMessage(getResources().getString(
					MResource.getIdByName(getApplication(), "string",
							"extract_apk_progress")));

			// If the package lookup fails, Run still gets a null version name and version code 0.
			String apkVersionName = null;
			int apkVersionCode = 0;
			try {
				apkVersionName = getPackageManager().getPackageInfo(
						updateself.getApplicationInfo().packageName, 0).versionName;
				apkVersionCode = getPackageManager().getPackageInfo(
						updateself.getApplicationInfo().packageName, 0).versionCode;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			m_StartTime = System.currentTimeMillis();
			Run(apkVersionCode, apkVersionName, apkExtractPath,
					applicationInfo.sourceDir, apkExtractPath);
		}

	}

	@Override
	protected void onDestroy() {
		// Set first, so an onUpdateFinished arriving while Stop runs no longer starts the game; a
		// failure in Stop is only logged.
		m_Stopped = true;
		try {
			Stop();
		} catch (Exception e) {
			Log.w("shamate","==========================failed call native Stop");
		}
		m_bInitialized = false;
		super.onDestroy();
		Log.w(Update.LOG_TAG_STRING, "onDestroy()");
	}

	public static native void Stop();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Clearing the flag here lets the next initializeWork run its full setup again.
		m_bInitialized = false;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * True only when there is an active network and it reports itself available; a missing
	 * ConnectivityManager counts as no network.
	 */
	public boolean isNetworkAvailable(Context aContext) {
		boolean networkok = false;
		ConnectivityManager cm = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null)
				if (ni.isAvailable())
					networkok = true;
		}
		return networkok;
	}

	/**
	 * Cannot be dismissed with the back key, so the user must pick a button; the negative button
	 * continues to the game, while the positive one only informs the native side and leaves the
	 * loading screen up.
	 */
	protected void NewDialog(String aTip, String aMsg, String aNoButton, String aYesButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);//防止点击系统返回键
		builder.setTitle(aTip);
		builder.setIcon(MResource.getIdByName(getApplication(), "drawable","info"));
		builder.setMessage(aMsg);
		// 设置一个NegativeButton
		builder.setNegativeButton(aNoButton,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//取消弹出框 
				SendUserChoice(false);
				updateself.startGame();
			}
		});
		// 设置一个PositiveButton
		builder.setPositiveButton(aYesButton,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 这里调下载
				SendUserChoice(true);
			}
		});

		// 显示出该对话框
		builder.create().show();
	}
	/**
	 * Opens the system installer for the APK at strFileName through a file Uri, using
	 * currentActivity; the result is always true whatever the installer does.
	 */
	public static boolean InstallAPK(String strFileName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(strFileName)), "application/vnd.android.package-archive");
		currentActivity.startActivity(intent);
		return true;
	}
	/**
	 * Ends the whole process at once, skipping the remaining activity lifecycle.
	 */
	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
