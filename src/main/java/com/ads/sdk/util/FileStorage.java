/*
 * Caches the app's cache and files directories in static fields, returning the internal directory
 * at once and posting a task that later replaces it with the external one. Until the file handler
 * runs that task, callers get the internal path; after it, they get the external one. So two calls
 * can return different directories, and files written in between stay in the first.
 */
package com.ads.sdk.util;

import android.content.Context;

import java.io.File;

public class FileStorage {
   /**
    * Package-private so CacheDirTask and FilesDirTask can replace the value.
    */
   static File cacheDir = null;
   static File filesDir = null;

   public static File resolveCacheDir(Context context) {
      if (cacheDir != null) {
         return cacheDir;
      } else {
         // the external cache dir replaces this one once the task has run
         MainHandler.getFileHandler().post(new CacheDirTask(context));
         File dir = context.getCacheDir();
         cacheDir = dir;
         return dir;
      }
   }
   /**
    * Returns name under the current files directory, creating it and any missing parents. The
    * mkdirs result is not checked.
    */
   public static File getSubDir(Context context,String name) {
	   File dir = new File(resolveFilesDir(context),name);
	   if(!dir.exists() || !dir.isDirectory()) {
		   dir.mkdirs();
	   }
	   return dir;
   }

   public static File resolveFilesDir(Context context) {
      if (filesDir != null) {
         return filesDir;
      } else {
          // the external files dir replaces this one once the task has run
          MainHandler.getFileHandler().post(new FilesDirTask(context));
          File dir = context.getFilesDir();
          filesDir = dir;
          return dir;
      }
   }
}
