package com.b.a.b.cache;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.FileStorage;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class CacheFiles {
	private static File cacheDir = null;

	@SuppressLint("NewApi")
	public static File getCacheDir(Context context) {
		File dir;
		if (cacheDir != null) {
			dir = cacheDir;
		} else {
			dir = FileStorage.getSubDir(context, "/koala_ad");
			cacheDir = dir;
		}
		return dir;
	}

	/**
	 * Collects files one level inside directories whose name contains the dir tag and ends with
	 * the type, so that a type takes no files of a type whose name starts with its own.
	 * Returns null if the cache directory can't be listed, and an empty set if nothing matches.
	 */
	public static Set<File> getCacheFilesMatching(Context context, String type) {
		File[] files = getCacheDir(context).listFiles();
		if (files != null) {
			int size = files.length;
			Set<File> all_files = new HashSet<File>();
			String fileName = null;

			for (int i = 0; i < size; i++) {
				fileName = files[i].getName();
				if (files[i].isDirectory() && fileName.endsWith(type) && fileName.contains(AppFilter.getDirTag(context))) {
					File[] data_files = files[i].listFiles();
					if (data_files != null) {
						for (int k = 0; k < data_files.length; ++k) {
							all_files.add(data_files[k]);
						}
					}
				}
			}
			return all_files;
		}
		return null;
	}
}
