/*
 * Compresses a byte array in memory with DeflaterOutputStream, which writes zlib-wrapped deflate
 * data. On an IOException the error is logged and null is returned in place of the bytes, so
 * callers must check for null.
 */
package com.ads.sdk.util;

import com.b.a.agent.AdState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class Compressor
{
  public static byte[] deflate(byte[] data)
  {
    byte[] result = null;
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DeflaterOutputStream deflaterStream = new DeflaterOutputStream(byteStream);
    try
    {
      deflaterStream.write(data);
      // The deflater must be closed before toByteArray, because closing writes the last compressed
      // block; reading first would give truncated output.
      deflaterStream.close();
      byte[] compressed = byteStream.toByteArray();
      byteStream.close();
      result = compressed;
    }
    catch (IOException e)
    {
      if (Logger.isEnabled()) {
			Logger.error(AdState.stackTraceOf(e));
		}
      result = null;
    } finally {
		if (deflaterStream != null)
		{
			try
			{
				deflaterStream.close();
			}
			catch (IOException e)
			{
				if (Logger.isEnabled()) {
					Logger.error(AdState.stackTraceOf(e));
				}
			}
		}
		if (byteStream != null)
		{
			try
			{
				byteStream.close();
			}
			catch (IOException e)
			{
				if (Logger.isEnabled()) {
					Logger.error(AdState.stackTraceOf(e));
				}
			}
		}
	}
    return result;
  }
}
