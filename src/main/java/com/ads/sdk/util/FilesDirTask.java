package com.ads.sdk.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Runnable that replaces FileStorage.filesDir with the primary external files directory, creating
 * it if missing; a null first entry leaves the internal directory in place.
 */
class FilesDirTask implements Runnable {
	private final Context context;

	FilesDirTask(Context context) {
		this.context = context;
	}

	public void run() {
		File[] extraDirs = ContextCompat.getExternalFilesDirs(this.context,null);

		if(extraDirs !=null && extraDirs.length > 0) {
			File dir = extraDirs[0];

			if(extraDirs[0] != null) {
				if(!dir.exists() || !dir.isDirectory()) {
					dir.mkdirs();
				}
				FileStorage.filesDir = dir;
			}
		}
	}
}
