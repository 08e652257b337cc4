/*
 * Returns the MD5 of the text's UTF-8 bytes as lowercase hex, two digits per byte. A null text is
 * hashed as an empty string, and checked exceptions are rethrown as IllegalStateException.
 */
package com.util;

import java.security.MessageDigest;

public class Hasher
{
	public static String hash(String text)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for(byte b : MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8")))
			{
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
