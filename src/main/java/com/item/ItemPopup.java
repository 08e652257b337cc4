/*
 * Builds the item popup from four buttons labelled from the items string array and reports the
 * chosen index to a handler; HallHandler turns message 700 into a chat request.
 */
package com.item;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.popups.Popup;
import com.quanoria.R;

// 道具: 四个按钮, 选中的道具序号以消息700交给handler
public class ItemPopup extends Popup
{
	static final int[] ITEMS = {R.id.item0, R.id.item1, R.id.item2, R.id.item3};
	Handler handler;

	public ItemPopup(Context context, Handler handler)
	{
		super(context, R.layout.item_popup, ITEMS);
		this.handler = handler;
		// The items array needs at least four entries; the same array names the item in chat
		// notices.
		String[] names = context.getResources().getStringArray(R.array.items);
		for(int i = 0; i < ITEMS.length; i++)
		{
			Button button = view.findViewById(ITEMS[i]);
			button.setText(names[i]);
			// The tag holds the button's index, which onClick reads back.
			button.setTag(i);
		}
	}

	@Override
	public void onClick(View v)
	{
		getPopup().dismiss();
		handler.obtainMessage(700, (Integer)v.getTag(), 0).sendToTarget();
	}
}
