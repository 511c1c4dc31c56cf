package com.ads.sdk.util;

import android.util.Log;

public final class Logger {
   private static boolean enabled = false;
   public static int level = 8;

   public static void debug(String message) {
      if(isLoggable(3)) {
         Log.d("pluto", callerInfo() + " " + message);
      }

   }

   public static boolean isEnabled() {
      return enabled;
   }

   public static boolean isLoggable(int priority) {
      return priority > level;
   }

   public static String callerInfo() {
      Throwable e = new Exception();
      StackTraceElement elements = e.getStackTrace()[2];
      return (new StringBuffer("[")).append(elements.getFileName()).append(" | ").append(elements.getLineNumber()).append(" | ").append(elements.getMethodName()).append("]").toString();
   }

   public static void error(String message) {
      if(isLoggable(6)) {
         Log.e("pluto", message);
      }

   }
}
