/*
 * Shows a line of text in a centred popup; the text view is also its only click target, so tapping
 * it closes the popup.
 */
package com.popups;

import android.content.Context;
import android.widget.TextView;

import com.quanoria.R;

public class InfoPopup extends Popup
{
	static InfoPopup instance;

	public static InfoPopup getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new InfoPopup(context);
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	InfoPopup(Context context)
	{
		super(context, R.layout.text_popup, R.id.text);
	}

	/**
	 * Replaces the text before each showing, so one instance serves any message.
	 */
	public void show(String text)
	{
		((TextView)view.findViewById(R.id.text)).setText(text);
		show();
	}
}
