/*
 * Notice popup with InfoPopup's layout and behaviour, but its own static instance field hides
 * InfoPopup's, so the two singletons are separate and are reset apart.
 */
package com.popups;

import android.content.Context;

public class NoticePopup extends InfoPopup
{
	static NoticePopup instance;

	public static NoticePopup getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new NoticePopup(context);
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	NoticePopup(Context context)
	{
		super(context);
	}
}
