/*
 * Holds one Blowfish key and encrypts byte arrays with it in ECB mode with PKCS5 padding.
 * generateKey must run before encrypt or getKeyBytes, because key stays null until then and
 * getKeyBytes would throw NullPointerException. setKeySize only takes effect on the next
 * generateKey, and the default is 32 bits.
 */
package com.ads.sdk.util;

import android.annotation.SuppressLint;

import com.b.a.agent.AdState;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class Encryptor
{
  private Key key = null;
  private int keySize = 32;
  
  /**
   * A new Cipher is made for each call; any exception is logged and null is returned in place of
   * the encrypted bytes.
   */
  private static byte[] encryptBlock(byte[] data, Key key)
  {
		Cipher cipher;
		byte[] result = null;
		try
		{
			cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,key);
			result = cipher.doFinal(data);
			return result;
		}
		catch (Exception e)
		{
			if (Logger.isEnabled()) {
			Logger.error(AdState.stackTraceOf(e));
		}
		}
		return result;
  }
  
  public void setKeySize(int size)
  {
    this.keySize = size;
  }
  
  /**
   * Returns the raw key bytes, so the receiver of the ciphertext can use the same key.
   */
  public byte[] getKeyBytes()
  {
    return this.key.getEncoded();
  }
  
  public byte[] encrypt(byte[] data)
  {
    return encryptBlock(data, this.key);
  }
  
  /**
   * If Blowfish is not available, the stack trace is printed and key keeps its old value, which
   * may still be null.
   */
  @SuppressLint("TrulyRandom")
public void generateKey()
{
  try
  {
	KeyGenerator keyGenerator = KeyGenerator.getInstance("Blowfish");
	SecureRandom random = new SecureRandom();
	keyGenerator.init(this.keySize, random);
	this.key = keyGenerator.generateKey();
	return;
  }
  catch (NoSuchAlgorithmException e)
  {
	e.printStackTrace();
  }
}
}
