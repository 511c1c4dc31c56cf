/*
 * Static state and framing helpers shared by the upload path. For each event type it keeps a
 * timestamp string and a counter in public fields, which are read and written through the
 * switch-based getters and setters. The timestamp names the file that a failed upload is saved
 * under. init must run before ad-meta types are wrapped or given headers, because it creates the
 * cipher and the key that writeAdHeader embeds. The class also builds the two header layers that
 * AdPoster stacks around a payload.
 */
package com.b.a.agent;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.adsdk.core.config.AdConfig;
import com.b.a.b.meta.MetaInfoManager;
import com.ads.sdk.receiver.AdEventReceiver;
import com.ads.sdk.util.AdEventType;
import com.ads.sdk.util.AppFilter;
import com.ads.sdk.util.Encryptor;
import com.ads.sdk.util.KeyCodec;
import com.ads.sdk.util.Logger;
import com.ads.sdk.util.PostFlags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class AdState {

	// Last update times and counts for each event type
	public static String adShowTime = null;
	public static int adShowCount = 0;

	public static String adShowImageTime = null;
	public static int adShowImageCount = 0;

	public static String adTrackerTime = null;
	public static int adTrackerCount = 0;
	
	public static String adClickTime = null;
	public static int adClickCount = 0;

	public static String adResourceTime = null;
	public static int adResourceCount = 0;
	
	public static String adInstallTime = null;
	public static int adInstallCount = 0;

	public static String errorTime = null;
	public static int errorCount = 0;

	public static String errorPreloadTime  = null;
	public static int errorPreloadCount=0;
	
	public static String adResourceTimeUsedTime = null;
	public static int adResourceTimeUsedCount = 0;
	
	public static String adMetaTime = null;
	public static int adMetaCount = 0;
	
	public static String adInstallPkgTime = null;
	public static int adInstallPkgCount = 0;

	/**
	 * Created once by initCipher. It stays null if key generation failed, and key is then null
	 * too.
	 */
	private static Encryptor cipher = null;
	/**
	 * Holds the KeyCodec-encoded form of the generated key; writeAdHeader copies it into every
	 * ad-meta header.
	 */
	public static byte[] key = null;
	/**
	 * Set only after every step of init has completed.
	 */
	public static boolean initialized = false;
	
	private static AdEventReceiver packageReceiver = null;
	private static boolean receiversRegistered = false;

	/**
	 * Returns the suffix for a saved file. The first call for a type stores the current time, and
	 * later calls return that stored value until it is more than two days old. At that point
	 * refreshTimestamp returns a new time, which is not written back to the field.
	 * ad_runningprocess gets a fixed string, and a constant without a case gets "", which AdPoster
	 * treats as undefined.
	 */
	public static String getTimeStamp(String eventType) {
		
		String stamp ;
		AdEventType event = AdEventType.valueOf(eventType);
		switch (event) {

		case error:
			if (errorTime != null) {
				stamp = refreshTimestamp(errorTime);
			} else {
				stamp = "" + System.currentTimeMillis();
				errorTime = stamp;
			}
			break;
		case error_preload:
			if (errorPreloadTime != null) {
				stamp = refreshTimestamp(errorPreloadTime);
			} else {
				stamp = "" + System.currentTimeMillis();
				errorPreloadTime = stamp;
			}
			break;

		case ad_show:
			if (adShowTime != null) {
				stamp = refreshTimestamp(adShowTime);
			} else {
				stamp = "" + System.currentTimeMillis();
				adShowTime = stamp;
			}
			break;
		case ad_click:
			if (adClickTime != null) {
				stamp = refreshTimestamp(adClickTime);
			} else {
				stamp = "" + System.currentTimeMillis();
				adClickTime = stamp;
			}
			break;
			
		case ad_tracker:
			if (adTrackerTime != null) {
				stamp = refreshTimestamp(adTrackerTime);
			} else {
				stamp = "" + System.currentTimeMillis();
				adTrackerTime = stamp;
			}
			break;

		case ad_getadresource:
			if (adResourceTime != null) {
				stamp = refreshTimestamp(adResourceTime);
			} else {
				stamp = "" + System.currentTimeMillis();
				adResourceTime = stamp;
			}
			break;
			
			
		case ad_install:
			if (adInstallTime != null) {
				stamp = refreshTimestamp(adInstallTime);
			} else {
				stamp = ""+System.currentTimeMillis();
				adInstallTime = stamp;
			}	
			break;
		case ad_getadresource_timeused:
			if (adResourceTimeUsedTime != null) {
				stamp = refreshTimestamp(adResourceTimeUsedTime);
			} else {
				stamp = ""+System.currentTimeMillis();
				adResourceTimeUsedTime = stamp;
			}	
			break;
			
		case ad_show_image:
			if (adShowImageTime != null) {
				stamp = refreshTimestamp(adShowImageTime);
			} else {
				stamp = ""+System.currentTimeMillis();
				adShowImageTime = stamp;
			}	
			break;
			
			
		case ad_meta:
			if (adMetaTime  != null) {
				stamp = refreshTimestamp(adMetaTime );
			} else {
				stamp = ""+System.currentTimeMillis();
				adMetaTime = stamp;
			}	
			break;
			
		case ad_runningprocess:
			stamp = "ad_runnningprocess";
			break;
			
		case ad_installpkg:
			if (adInstallPkgTime != null) {
				stamp = refreshTimestamp(adInstallPkgTime);
			} else {
				stamp = ""+System.currentTimeMillis();
				adInstallPkgTime = stamp;
			}	
			break;
			
		default:
			if(Logger.isEnabled()){
				Logger.debug("can't find this type=" + eventType);
			}
			stamp = "";
			break;
		}
		
		return stamp;
	}

	// Starts a new timestamp once the stored one is older than two days
	private static String refreshTimestamp(String timestamp) {
		// Long.valueOf throws NumberFormatException if the stored string is not a number. The
		// values stored by getTimeStamp and checkAndIncrement are always millisecond counts.
		long interval = System.currentTimeMillis() - Long.valueOf(timestamp);
		if (interval > 172800000l) {
			return "" + System.currentTimeMillis();
		} else {
			return timestamp;
		}
	}

	/**
	 * Reads the counter for a type; constants with no case, such as ad_runningprocess, read as 0.
	 */
	public static int getCount(String eventType) {
		int count;
		AdEventType event = AdEventType.valueOf(eventType);
		switch (event) {

		case error:
			count = errorCount;
			break;
			
		case error_preload:
			count = errorPreloadCount;
			break;


		case ad_show:
			count = adShowCount;
			break;
			
		case ad_click:
			count = adClickCount;
			break;
			
		case ad_tracker:
			count = adTrackerCount;
			break;

		case ad_getadresource:
			count = adResourceCount;
			break;
			
		case ad_install:
			count = adInstallCount;
			break;
		case ad_getadresource_timeused:
			count= adResourceTimeUsedCount;
			break;
		case ad_show_image:
			count=adShowImageCount;
			break;
		case ad_meta:
			count =adMetaCount;
			break;
		case ad_installpkg:
			count = adInstallPkgCount;
			break;
		default:
			if(Logger.isEnabled()){
				Logger.debug("can't find this type=" + eventType);
			}
			count = 0;
			break;
		}
		return count;

	}

	/**
	 * Overwrites the stored timestamp; for ad_runningprocess and other constants without a case it
	 * only logs.
	 */
	public static void setTimeStamp(String eventType, String timestamp) {
		AdEventType event = AdEventType.valueOf(eventType);
		switch (event) {

		case error:
			errorTime = timestamp;
			break;
		case error_preload:
			errorPreloadTime = timestamp;
			break;
			

		case ad_show:
		
			adShowTime = timestamp;
			break;

		case ad_show_image:
			adShowImageTime = timestamp;
			break;
			
		case ad_click:
			adClickTime = timestamp;
			break;

		case ad_tracker:
			adTrackerTime = timestamp;
			break;
			
		case ad_getadresource:
			adResourceTime = timestamp;
			break;

		case ad_install:
				adInstallTime=timestamp;
				break;
		case	 ad_getadresource_timeused:
				adResourceTimeUsedTime = timestamp;
				break;
				
		case ad_meta:
				adMetaTime = timestamp;
				break;
				
				
		case ad_installpkg:
				adInstallPkgTime = timestamp;
				break;
		default:
			if(Logger.isEnabled()){
				Logger.debug("can't find this type=" + eventType);
			}
			break;
		}
	}
	
	

	public static void setCount(String eventType, int count) {
		AdEventType event = AdEventType.valueOf(eventType);
		switch (event) {

		case error:
			errorCount = count;
			break;
			
		case error_preload:
			errorPreloadCount = count;
			break;

		case ad_show:
			adShowCount = count;
			break;
			
		case ad_click:
			
			adClickCount = count;
			break;

		case ad_tracker:
			adTrackerCount = count;
			break;
			
		case ad_getadresource:
			adResourceCount = count;
			break;

			
		case ad_install:
			adInstallCount=count;
			break;
		case	 ad_getadresource_timeused:
			adResourceTimeUsedCount = count;
				break;
		case ad_show_image:
				adShowImageCount = count;
				break;
				
		case ad_meta:
				adMetaCount = count;
				break;
		case ad_installpkg:
				adInstallPkgCount = count;
				break;
		default:
			if(Logger.isEnabled()){
				Logger.debug("can't find this type=" + eventType);
			}
			break;
		}
	}
	
	
	/**
	 * Produces the payload body before any header: encrypted and length-prefixed for ad-meta
	 * types, plain UTF-8 with a trailing newline otherwise. Returns null when encryption yields
	 * more than 32767 bytes or the stream write fails.
	 */
	public static byte[] wrapData(Context context, String data, String eventType) {

		byte buffer[] = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
				if(AdState.isAdMetaType(eventType)){
					byte[] wrapped = AdState.encryptWrap(data,eventType);
					if (wrapped == null) {
						return null;
					}
					out.write(wrapped);
				}else{
					out.write(AdState.toBytes(data));
				}
				buffer = out.toByteArray();
				out.close();


		} catch (IOException e) {
			buffer = null;
		}

		return buffer;
	}
	
	/**
	 * Advances the counter for a type. Example: with a count of 100 and a sendingTime of 500, the
	 * next count of 101 exceeds getMaxCount, so the count goes to 0 and the type's timestamp
	 * restarts at now. A sendingTime above 40000 does the same at any count. The method always
	 * returns true.
	 */
	public static boolean checkAndIncrement(String eventType,long sendingTime){
		int count = AdState.getCount(eventType) + 1;
		//达到上限，清空计数重新计算
		if(count>AdState.getMaxCount()||sendingTime>40000L){
			count = 0;
			AdState.setTimeStamp(eventType, "" + System.currentTimeMillis());
		}
		AdState.setCount(eventType, count);
		return true;
	}
	
	
	/**
	 * synchronized so that concurrent first calls run the setup only once. initialized is set
	 * last, so if AdConfig.init or MetaInfoManager.init throws, a later call tries again.
	 * registerReceivers keeps its own flag, so that retry does not register twice.
	 */
	public static synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		registerReceivers(context);
		initCipher();
		AdConfig.init(context);
		MetaInfoManager.init(context);
		initialized = true;
	}

	/**
	 * Renders the full stack trace, including causes, into a string for logging.
	 */
	public static String stackTraceOf(Exception ex) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * These types are encrypted in wrapData, carry the key in writeAdHeader, get the ENCRYPTED
	 * post flag and are never compressed.
	 */
	public static boolean isAdMetaType(String eventType) {

		return "ad_meta".equals(eventType)||
			   "ad_show".equals(eventType) || 
			   "ad_click".equals(eventType)||
			   "ad_runningprocess".equals(eventType)
			   ||"ad_installpkg".equals(eventType);

	}

	/**
	 * Builds the device header, writing each field as a 2-byte big-endian length followed by UTF-8
	 * bytes: version, init time, file version (empty when null), device id, then the key for
	 * ad-meta types. Example: a 7-byte version, 13-byte init time, empty file version and 15-byte
	 * device id give 8 + 35 = 43 bytes. Any exception, including one from a null key after a
	 * failed initCipher, makes it return false.
	 */
	public static boolean writeAdHeader(	ByteArrayOutputStream preOut,String fileVersion, String eventType ,Context context) {
		boolean success = true;
	
		try {

			String fileVersionName;

			if (fileVersion == null) {
				fileVersionName = "";
			} else {
				fileVersionName = fileVersion;
			}

			byte[] version = AdState.ADVersion.getBytes("UTF8");

			byte[] initTime = AppFilter.getInitTime(context).getBytes("UTF8");

			byte[] ver = fileVersionName.getBytes("UTF8");
			byte[] imei = AppFilter.getDeviceId(context).getBytes("UTF8");
			// The size must be computed up front because the wrapped array has a fixed capacity; a
			// mismatch would throw BufferOverflowException, which the catch below turns into
			// false.
			int bufferSize = 2 + version.length + 2 + initTime.length + 2 + ver.length
					   + 2 + imei.length;
			
			if(AdState.isAdMetaType(eventType)){				
				bufferSize = bufferSize + 2 + key.length;				
			}
			
			ByteBuffer buf = ByteBuffer.wrap(new byte[bufferSize]);
			//[2位版本长度][版本]
			buf.putShort((short) version.length);
			buf.put(version);
			//[2位初始化时间长度][初始化时间]
			buf.putShort((short) initTime.length);
			buf.put(initTime);
			//[2位文件版本长度][文件版本]
			buf.putShort((short) ver.length);
			buf.put(ver);
			//[2位imei长度][imei]
			buf.putShort((short) imei.length);
			buf.put(imei);
			
			if(AdState.isAdMetaType(eventType)){				
				//密钥长度
				buf.putShort((short)AdState.key.length);
				//密钥  				
				buf.put(AdState.key);		
			}

			preOut.write(buf.array());

		} catch (Exception e) {
			success = false;
			if(Logger.isEnabled()){
				Logger.error(stackTraceOf(e));
			}
		}
		return success;
	}

	/**
	 * Writes two bytes ahead of the framed body: 1 or 0 for compression, then the flags value cut
	 * to its low 8 bits.
	 */
	public static boolean writePreHeader(ByteArrayOutputStream preOut,PostFlags postFlags) {
		boolean success = true;
		try {

			byte[] flag = new byte[2];
			flag[0] = postFlags.compressed ? (byte)1: (byte)0;  // whether the payload is compressed
			flag[1] = (byte) postFlags.flags;    // post flags
		
			preOut.write(flag);

		} catch (Exception e) {
			success = false;
			if(Logger.isEnabled()){
				Logger.error(stackTraceOf(e));
			}
		}

		return success;
	}

	/**
	 * Generates a fresh 128-bit key through Encryptor each time it runs and stores the key's
	 * KeyCodec-encoded bytes in key. On failure both fields are set to null, and sends of ad-meta
	 * types then fail.
	 */
	public static void initCipher() {
		try {
			cipher = new Encryptor();
			cipher.setKeySize(128);
			cipher.generateKey();
			byte keyBlob[] = cipher.getKeyBytes();
			key = KeyCodec.encode(keyBlob);
		

		} catch (Exception e) {
			
		    if(Logger.isEnabled()){
		    	 Logger.error(stackTraceOf(e));
		    }
			cipher = null;
			key = null;

		}

	}

	/**
	 * Registers one AdEventReceiver for package added, changed, replaced and removed broadcasts,
	 * and through a second filter for connectivity changes. The "package" data scheme is needed
	 * for the package broadcasts, which carry a package URI, to match. The flag is set before
	 * registering, so a failure here is not retried.
	 */
	public static void registerReceivers(Context context)
	{
		if (receiversRegistered) {
			return;
		}
		receiversRegistered = true;

		packageReceiver = new AdEventReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		context.registerReceiver(packageReceiver, filter);
		
		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(packageReceiver, filter);
		
	}
	

	/**
	 * Error uploads depend on AppFilter.isErrorUploadAllowed; every other type needs
	 * AppFilter.isNetworkAvailable. A null eventType throws here.
	 */
	public static boolean canSend(Context context, String eventType) {
		boolean can;
		if (eventType.equals(AdEventType.error.name())) {
			can = AppFilter.isErrorUploadAllowed(context);
		} else {
			can = AppFilter.isNetworkAvailable(context);
		}
		return can;


	}

	/**
	 * Fixed limit that checkAndIncrement compares the next count against.
	 */
	public static int getMaxCount() {
		
		return 100;

	}

	/**
	 * Appends a newline, encrypts, and prefixes the 2-byte big-endian length. For example, 48
	 * encrypted bytes give a 50-byte array starting 0x00 0x30. If the encrypted data is longer
	 * than 32767 bytes it returns null. cipher must be non-null, so init has to run first.
	 */
	public static byte[] encryptWrap(String data,String eventType) {
		byte wrapped[] = null;
		try {
			data += "\n";
			byte encrypted[] = cipher.encrypt(data.getBytes("UTF8"));
			short length = (short) encrypted.length;
			if (encrypted.length <= Short.MAX_VALUE) {
				// [2-byte length][encrypted data]
				ByteBuffer buf = ByteBuffer.wrap(new byte[length + 2]);
				buf.putShort(length);
				buf.put(encrypted);
				wrapped = buf.array();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
		return wrapped;
	}
	/**
	 * Applies the same trailing newline as encryptWrap but without encryption, so both forms end
	 * each record with a line break.
	 */
	public static byte[] toBytes(String data) {
		byte[] dataBuffer = null;
		try {
			
			data += "\n";
			
			dataBuffer = data.getBytes("UTF8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
		
		return dataBuffer;
	}

	

	
	/**
	 * Written as the first length-prefixed field of every header by writeAdHeader.
	 */
	public static final String ADVersion = "3.0.2.2";
}
