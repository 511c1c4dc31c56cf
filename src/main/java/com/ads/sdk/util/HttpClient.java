/*
 * Sends simple HTTP requests with HttpURLConnection: a POST of raw bytes that returns the status
 * code, and a GET that returns the response text. Both use 30-second connect and 50-second read
 * timeouts, and both call AppFilter.onRequestError on any exception.
 */
package com.ads.sdk.util;

import android.text.TextUtils;

import com.b.a.agent.AdState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient
{
  /**
   * Returns the HTTP status, or -1 when url or body is missing or the request fails. Statuses of
   * 400 and above also end as -1, because getInputStream throws for them and the catch runs.
   */
  public static int post(String url, String duid, String params, byte[] body)
  {
		int responseCode;
		DataOutputStream dos = null;
		BufferedReader br = null;
		responseCode = -1;

		if ((url == null) || (body == null) || (url.isEmpty())) return responseCode;
		if ((body.length > Integer.MAX_VALUE)|| (body.length < Integer.MIN_VALUE)) return responseCode;

		// Only the base URL passes through formatUrl; params and duid are appended after it, so
		// params "a=1" with duid "x" give the query "?a=1&duid=x".
		String postUrl = AppFilter.formatUrl(url) + "?" + params + "&duid=" + duid;

		try
		{
			HttpURLConnection postConnection = (HttpURLConnection) new URL(postUrl).openConnection();
			postConnection.setConnectTimeout(30000);
			postConnection.setReadTimeout(50000);
			postConnection.setDoInput(true);
			postConnection.setDoOutput(true);
			postConnection.setUseCaches(false);
			postConnection.setRequestMethod("POST");
			postConnection.setRequestProperty("connection", "keep-alive");
			postConnection.setRequestProperty("Charsert", "UTF-8");
			// The body is sent as an octet stream, so it is written byte for byte with no
			// character encoding.
			postConnection.setRequestProperty("Content-Type", "application/octet-stream");

			dos = new DataOutputStream(postConnection.getOutputStream());
			dos.write(body);
			dos.flush();

			int status = postConnection.getResponseCode();
			br = new BufferedReader(new InputStreamReader(postConnection.getInputStream()));

			// the response body is read but not used
			String response = "";
			for(String line = br.readLine();line != null; line = br.readLine()) {
				response = response + line;
			}
			dos.close();
			postConnection.disconnect();
			responseCode = status;
		}
		catch (Exception e)
		{
			if(Logger.isEnabled())
				Logger.error(AdState.stackTraceOf(e));
			AppFilter.onRequestError();
			responseCode = -1;
		} finally {
			try {
				if(dos != null) dos.close();
				if(br != null) br.close();
			} catch(IOException ioe){
				if(Logger.isEnabled())
					Logger.error(AdState.stackTraceOf(ioe));
			}
		}

    return responseCode;
  }
  
  /**
   * Returns the body text with a newline after each line when the status is 200 or -1, and an
   * empty string otherwise. URLs containing getAdResource are treated differently: a status such
   * as 404 comes back as the text "404", and an exception comes back as its stack trace text.
   */
  public static String get(String url, String query)
  {

	  String result;
	  BufferedReader in = null;
	  result = "";

	  try {
		  String suffix = TextUtils.isEmpty(query) ? "" : ("?" + query);
		  // Here formatUrl gets the whole URL with its query, unlike post, which formats only the
		  // base.
		  String requestUrl = AppFilter.formatUrl(url + suffix);
		  HttpURLConnection connection = (HttpURLConnection)(new URL(requestUrl)).openConnection();
		  connection.setConnectTimeout(30000);
		  connection.setReadTimeout(50000);
		  connection.connect();
		  int status = connection.getResponseCode();
		  if(Logger.isEnabled()) Logger.debug("status = " + status);
		  // getResponseCode returns -1 when the reply is not valid HTTP; the body is still read in
		  // that case.
		  if(status == -1 || status == 200) {
			  in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			  StringBuffer listBuffer = new StringBuffer();

			  while(true) {
				  String line = in.readLine();
				  if(line == null) {
					  result = listBuffer.toString();
					  return result;
				  }
				  listBuffer.append(line);
				  listBuffer.append("\n");
			  }
		  } else {
			  if(url.contains("getAdResource")) {
				  result = result + status;
				  return  result;
			  } else {
				  return result;
			  }
		  }

	  } catch (Exception e) {
		  AppFilter.onRequestError();
		  if(Logger.isEnabled())
			  Logger.error(AdState.stackTraceOf(e));
		  if(url.contains("getAdResource")) {
			  return AdState.stackTraceOf(e);
		  }
		  return "";
	  } finally {
		  if (in != null) {
			  try {
				  in.close();
			  } catch (IOException ioe) {
				  if (Logger.isEnabled())
					  Logger.error(AdState.stackTraceOf(ioe));
			  }
		  }
	  }
  }
}
