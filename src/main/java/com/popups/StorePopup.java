/*
 * Shows the store's coin packs; tapping one closes the popup and starts PayActivity for a result
 * with that pack's price. Like the other popups it is kept as one instance until reset().
 */
package com.popups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.pay.PayActivity;
import com.quanoria.R;

// 商城: 三种金币包, 价格写在按钮的tag里
public class StorePopup extends Popup
{
	static StorePopup instance;

	public static StorePopup getInstance(Context context, Handler handler)
	{
		if(instance == null)
		{
			instance = new StorePopup(context);
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	StorePopup(Context context)
	{
		super(context, R.layout.store_popup, R.id.pack0, R.id.pack1, R.id.pack2);
	}

	@Override
	public void onClick(View v)
	{
		popup.dismiss();
		Intent intent = new Intent(context, PayActivity.class);
		// Each pack button's tag must be a numeric string; it becomes the int "price" extra, and
		// request code 1000 marks the payment result.
		intent.putExtra("price", Integer.parseInt((String)v.getTag()));
		((Activity)context).startActivityForResult(intent, 1000);
	}
}
