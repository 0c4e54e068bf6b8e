/*
 * Empties the app's cache, files, databases and shared_prefs directories, going depth-first into
 * subdirectories so each can be deleted once empty. The four directories themselves stay, and
 * nothing else under the data directory is touched.
 */
package com.calvemex.gameshell;

import android.content.Context;

import java.io.File;

/**
 * Description: 清除应用自己的数据（缓存、文件、数据库、配置），更新器的 datas/ 目录保留
 */
public class DataCleanManager {

	public void cleanApplicationData(Context context) {
		File dataDir = new File(context.getApplicationInfo().dataDir);
		deleteFilesIn(context.getCacheDir());
		deleteFilesIn(context.getFilesDir());
		deleteFilesIn(new File(dataDir, "databases"));
		deleteFilesIn(new File(dataDir, "shared_prefs"));
	}

	private static void deleteFilesIn(File directory) {
		File[] files = directory.listFiles();
		// listFiles gives null for a path that is missing or is not a directory, so a directory
		// the app never created is skipped quietly.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children go first because File.delete fails on a directory that still has
				// entries.
				deleteFilesIn(file);
			}
			file.delete();
		}
	}
}
