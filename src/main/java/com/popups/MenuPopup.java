/*
 * Shows the in-game menu with settings, bag and exit buttons, each closing the popup and
 * forwarding to the GameCallback activity. It is a process-wide singleton, so reset() must run
 * before a new activity can get a popup built on its own context.
 */
package com.popups;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.quanoria.GameCallback;
import com.quanoria.R;

public class MenuPopup extends Popup
{
	static MenuPopup instance;

	public static MenuPopup getInstance(Context context, Handler handler)
	{
		if(instance == null)
		{
			instance = new MenuPopup(context);
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	MenuPopup(Context context)
	{
		super(context, R.layout.menu_popup, R.id.settings, R.id.bag, R.id.exit);
	}

	@Override
	public void onClick(View v)
	{
		popup.dismiss();
		GameCallback callback = (GameCallback)context;
		if(v.getId() == R.id.settings)
		{
			callback.toggleSettings();
		}
		else if(v.getId() == R.id.bag)
		{
			callback.requestDialog();
		}
		else
		{
			callback.confirmExitGame();
		}
	}
}
