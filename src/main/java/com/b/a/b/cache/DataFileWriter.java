/*
 * Appends one record of bytes to a dot-prefixed file inside a per-type cache directory, on its own
 * thread. The directory name is the package name plus the dir tag plus the type, so it ends with
 * the type and contains the tag. Those are the two things CacheFiles.getCacheFilesMatching checks
 * when PendingDataSender later uploads the file. A newly created file first gets a header from
 * AdState.writeAdHeader, buffered ahead of the data so both are appended in one write. After a
 * successful write, the type's sample rate is set to 1.
 */
package com.b.a.b.cache;

import android.content.Context;

import com.b.a.agent.AdAgent;
import com.b.a.agent.AdState;
import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DataFileWriter extends Thread {
	public Context context;
	public String fileName, type;
	public byte[] data;

	public DataFileWriter(Context context, String fileName, byte[] data, String type) {
		this.context = context;
		this.fileName = fileName;
		this.data = data;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		BufferedOutputStream os = null;
		ByteArrayOutputStream baos = null;
		try {
			String dirPath = CacheFiles.getCacheDir(context).getAbsolutePath() + "/." + context.getPackageName() + AppFilter.getDirTag(context) + type;
			if (Logger.isEnabled()) {
				Logger.debug("save file in dirPath = " + dirPath + "type = " + type);
			}
			File dir = new File(dirPath);
			if (!dir.exists()) {
				// mkdir creates only the last level, so the cache directory itself must already
				// exist; otherwise the file creation below throws and the save is reported as
				// failed.
				dir.mkdir();
			}
			
			baos = new ByteArrayOutputStream();
			File file = new File(dirPath + "/." + fileName);
			if (!file.exists()) {
				file.createNewFile();
				// a new file starts with a header
				if (!AdState.writeAdHeader(baos, null, type, context)) {
					if (Logger.isEnabled()) {
						Logger.debug("SaveToFile ADData.preWrap return false , so give up saving file");
					}
					AdAgent
							.reportError(context, new Exception("SaveToFile ADData.preWrap return false , so give up saving file"));
					return;
				}
			}

			AdState.checkAndIncrement(type, file.length());

			baos.write(data);

			os = new BufferedOutputStream(new FileOutputStream(file, true));
			os.write(baos.toByteArray());
			os.flush();

			if (Logger.isEnabled()) {
				Logger.debug("save file success");
			}
			
			EventConfig.setSampleRate(type, 1);
			
		} catch (Exception e) {
			if (Logger.isEnabled()) {
				Logger.debug("SaveToFile Exception happened , so give up saving file" + ", " + AdState.stackTraceOf(e));
			}
			AdAgent.reportError(context, new Exception("SaveToFile Exception happened , so give up saving file", e));
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				if (Logger.isEnabled()) {
					Logger.debug("BufferedOutPutStream close failed, " + AdState.stackTraceOf(e));
				}
			}
		}
	}
}
