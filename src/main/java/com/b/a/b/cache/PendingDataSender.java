/*
 * Uploads and deletes the cached data files of one type on a background thread. It lists files
 * through CacheFiles and stops if AdState.canSend refuses. For each file it parses the trailing
 * timestamp, drops files more than two days from now, reads the rest whole and passes them to
 * LogUploader.sendData, deleting each one reported as done. Afterwards the type's count is reset
 * if the last file read was sent, and the sample rate is reset to 0 when no files remain.
 */
package com.b.a.b.cache;

import android.content.Context;

import com.b.a.agent.AdAgent;
import com.b.a.agent.AdState;
import com.ads.sdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

public class PendingDataSender extends Thread {
	public Context context;
	public String type;

	public PendingDataSender(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Falls back step by step when delete fails: it renames the file to a timestamp name in the
	 * same directory and deletes that. If that delete also fails, it writes an empty file at the
	 * original path.
	 */
	private void deleteFile(File file) {
		if (!file.delete()) {
			String newPathName = file.getParent() + File.separator + System.currentTimeMillis();
			File newFile = new File(newPathName);
			if (file.renameTo(newFile)) {
				if (!newFile.delete()) {
					BufferedOutputStream writer = null;
					try {
						writer = new BufferedOutputStream(new FileOutputStream(file));
						writer.write("".getBytes("UTF8"));
						writer.flush();
						writer.close();
					} catch (Exception e) {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if (Logger.isEnabled()) {
							Logger.error(AdState.stackTraceOf(e));
						}
					}
				}
			}
		}
	}

	@Override
	public void run() {
		super.run();
		BufferedInputStream bs = null;

		try {
			Set<File> files = CacheFiles.getCacheFilesMatching(context, type);
			if (files == null) {
				return;
			}
			if (!AdState.canSend(context, type)) {
				return;
			}
			boolean sent = false;
			for (File file : files) {
				if (file.exists()) {
					if (Logger.isEnabled()) {
						Logger.debug("data file path = " + file.getAbsolutePath() + " type = " + type);
					}
					// the file name ends with "_<timestamp>"
					String file_name = file.getName();
					int last = file_name.lastIndexOf("_");
					long cache_time = 0;
					try{
						cache_time = Long.valueOf(file_name.substring(last + 1));
					}catch(Exception e){
						if (Logger.isEnabled()) {
							Logger.error(AdState.stackTraceOf(e));
						}
						// A name without a numeric suffix is skipped and stays on disk, since its
						// age can't be judged.
						continue;
					}
					final long MAX_TIME = 2*24*60*60*1000; // max age is 2 days.
					// abs also catches timestamps more than two days in the future; the limit is
					// 172800000 ms, which fits in an int.
					if(Math.abs(System.currentTimeMillis() - cache_time) > MAX_TIME){
						if (Logger.isEnabled()) {
							Logger.debug("data too old so delete");
						}
						deleteFile(file);
						continue;
					}
					
					bs = new BufferedInputStream(new FileInputStream(file));
					byte[] data = new byte[(int) file.length()];
					int offset = 0;
					int numRead = 0;

					boolean read_done = false;
					int toRead = data.length;
					while (true) {
						numRead = bs.read(data, offset, toRead);
						if (numRead == -1) {
							//read file data error, so can't delete file data.
							read_done = false;
							break;
						}
						offset += numRead;
						toRead -= numRead;
						// A zero-length file also ends with read_done true: a read of zero bytes
						// returns 0 and offset equals length 0. sendData then returns true for the
						// empty data, so the file is deleted.
						if (toRead == 0 && offset == data.length) {
							read_done = true;
							break;
						}
					}
					bs.close();
					
					if (read_done) {
						if (LogUploader.sendData(context, data, type))// send
						{
							if (Logger.isEnabled()) {
								Logger.debug("send data success");
							}
							sent = true;
							deleteFile(file);
						} else {
							sent = false;
						}

					}
				}
			}

			// sent holds only the result of the last file that was read. A failed final
			// upload skips resetting the count.
			if (sent) {
				AdState.setCount(type, 0);
			}
			
			files = CacheFiles.getCacheFilesMatching(context, type);
			
			if (files.isEmpty()) {
				EventConfig.resetSampleRate(type);
			}

		} catch (Exception e) {
			AdAgent.reportError(context, e);
		} finally {
			try {
				if (bs != null) {
					bs.close();
				}
			} catch (Exception e) {
				if (Logger.isEnabled()) {
					Logger.error(AdState.stackTraceOf(e));
				}
			}
		}
	}
}
