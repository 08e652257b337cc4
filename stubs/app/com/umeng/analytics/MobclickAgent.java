// Stand-in for the analytics SDK: it only logs what it gets.
package com.umeng.analytics;

import android.content.Context;

import com.util.Logger;

public class MobclickAgent
{
	public static void onEvent(Context context, String event)
	{
		Logger.log("analytics event " + event);
	}

	public static void onResume(Context context)
	{
		Logger.log("analytics resume " + context);
	}

	public static void onPause(Context context)
	{
		Logger.log("analytics pause " + context);
	}
}
