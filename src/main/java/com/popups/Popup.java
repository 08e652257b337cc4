/*
 * Base class for popups: each subclass passes a layout and button ids, gets this object as click
 * listener on every button, and shows the content window centred over the activity. Subclasses
 * override onClick; the default only dismisses.
 */
package com.popups;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

// 弹出窗口的共同部分: 布局, 点击的按钮, 锚点
public class Popup implements View.OnClickListener
{
	protected Context context;
	public View view;
	PopupWindow popup;
	View anchor;

	public Popup(Context context, int layout, int... buttons)
	{
		this.context = context;
		// Inflated without a parent, so the window supplies the size through WRAP_CONTENT.
		view = LayoutInflater.from(context).inflate(layout, null);
		for(int id : buttons)
		{
			// Every listed id must exist in the layout, or findViewById returns null here.
			view.findViewById(id).setOnClickListener(this);
		}
		popup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public PopupWindow getPopup()
	{
		return popup;
	}

	public View getAnchor()
	{
		return anchor;
	}

	public void setAnchor(View anchor)
	{
		this.anchor = anchor;
	}

	public void show()
	{
		// The context must be an Activity; its decor view only serves to place the window.
		popup.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v)
	{
		popup.dismiss();
	}
}
