/*
 * Singleton tied to the context of its first getInstance call. setup must build the sign-in popup
 * before showSignIn is called, and showSignIn casts that context to PhoneMajiongActivity for its
 * icon arrays. release dismisses the popup and drops the singleton.
 */
package com.quanoria;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.popups.Popup;

// 签到窗口: 五天, 已签到的天显示oneToFiveDayIcons, 其余显示noOneToFiveDayIcons
public class PopupManager
{
	static PopupManager instance;
	Context context;
	Popup signIn;

	public static PopupManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new PopupManager();
			instance.context = context;
		}
		return instance;
	}

	public static void setup(Activity activity)
	{
		getInstance(activity).signIn = new Popup(activity, R.layout.signin_popup, R.id.days);
	}

	public void showSignIn(int days)
	{
		PhoneMajiongActivity activity = (PhoneMajiongActivity)context;
		ViewGroup row = (ViewGroup)signIn.view;
		// Day i is marked signed when i < days: a days value of 2 gives signed icons on the first
		// two days and unsigned icons on the other three.
		for(int i = 0; i < 5; i++)
		{
			((ImageView)row.getChildAt(i)).setImageResource(i < days ? activity.oneToFiveDayIcons[i] : activity.noOneToFiveDayIcons[i]);
		}
		signIn.show();
	}

	public void release()
	{
		signIn.getPopup().dismiss();
		instance = null;
	}
}
