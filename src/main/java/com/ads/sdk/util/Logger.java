/*
 * Writes debug and error messages to the Android log under one fixed tag, adding the caller's
 * file, line and method to debug lines. A message is written only when its Android priority is
 * above level. isEnabled reports a private flag that this class never sets, so guarded calls skip
 * logging unless that flag is changed.
 */
package com.ads.sdk.util;

import android.util.Log;

public final class Logger {
   private static boolean enabled = false;
   /**
    * With the default 8, neither DEBUG (3) nor ERROR (6) is above the level, so nothing is logged
    * until level is lowered below 3 or 6.
    */
   public static int level = 8;

   public static void debug(String message) {
      if(isLoggable(Log.DEBUG)) {
         Log.d("pluto", callerInfo() + " " + message);
      }

   }

   public static boolean isEnabled() {
      return enabled;
   }

   public static boolean isLoggable(int priority) {
      return priority > level;
   }

   /**
    * Index 0 of the stack is callerInfo and index 1 is debug, so index 2 is the code that called
    * debug. Calling callerInfo directly would report the caller's caller.
    */
   public static String callerInfo() {
      Throwable e = new Exception();
      StackTraceElement element = e.getStackTrace()[2];
      return (new StringBuffer("[")).append(element.getFileName()).append(" | ").append(element.getLineNumber()).append(" | ").append(element.getMethodName()).append("]").toString();
   }

   public static void error(String message) {
      if(isLoggable(Log.ERROR)) {
         Log.e("pluto", message);
      }

   }
}
