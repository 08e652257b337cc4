/*
 * Asks for a coin amount to exchange and, if one was typed, closes itself and hands an exchange
 * request to the activity, which must implement GameCallback. One instance is kept until reset()
 * clears it.
 */
package com.popups;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.protocol.RequestBuilder;
import com.quanoria.GameCallback;
import com.quanoria.R;

public class ExchangePopup extends Popup
{
	static ExchangePopup instance;

	/**
	 * The context is used only on first creation; later calls return the same popup even for a
	 * different context.
	 */
	public static ExchangePopup getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new ExchangePopup(context);
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	ExchangePopup(Context context)
	{
		super(context, R.layout.exchange_popup, R.id.exchange);
	}

	@Override
	public void onClick(View v)
	{
		String amount = ((EditText)view.findViewById(R.id.amount)).getText().toString();
		// With no input a toast is shown and the popup stays open.
		if(amount.length() == 0)
		{
			Toast.makeText(context, "请输入兑换数量", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request (command 850, sub-type 2) goes to addMessage rather than being written to
		// the socket here.
		popup.dismiss();
		((GameCallback)context).addMessage(RequestBuilder.buildExchangeRequest(Long.parseLong(amount)));
	}
}
