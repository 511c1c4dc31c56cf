/*
 * Names of the ad event kinds; the constant names match the event strings used elsewhere.
 */
package com.ads.sdk.util;

public enum AdEventType
{
  error,
  error_preload,
  ad_show, 
  ad_click, 
  ad_tracker, 
  ad_getadresource, 
  ad_install,
  ad_getadresource_timeused, 
  ad_show_image, 
  ad_meta,
  ad_runningprocess,
  ad_installpkg;
}
