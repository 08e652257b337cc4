/*
 * Keeps a single shared instance holding a context; release() drops both, so the next getInstance
 * starts fresh with the new context.
 */
package com.popups;

import android.content.Context;

public class MatchPricePool
{
	static MatchPricePool instance;
	Context context;

	public static MatchPricePool getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new MatchPricePool();
			instance.context = context;
		}
		return instance;
	}

	public void release()
	{
		context = null;
		instance = null;
	}
}
