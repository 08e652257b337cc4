/*
 * Sends every line to Android's debug log under one fixed tag.
 */
package com.util;

import android.util.Log;

public class Logger
{
	public static void log(String text)
	{
		Log.d("majiong", text);
	}
}
