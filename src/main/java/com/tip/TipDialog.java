/*
 * Shows the lucky-bag state on the Handler's thread, so update can be called from any thread.
 * State 1 opens a dialog with the bonus, and its confirm button queues bag request 6 through the
 * context, which must be a GameCallback. Any other state shows a toast.
 */
package com.tip;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.protocol.RequestBuilder;
import com.quanoria.GameCallback;

// 福袋提示: 1 有福袋可领, 0 没有
public class TipDialog
{
	Context context;
	Handler handler;

	public TipDialog(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}

	public void update(final byte state, final long bonus)
	{
		handler.post(() -> {
			if(state == 1)
			{
				new AlertDialog.Builder(context)
				.setMessage("福袋: " + bonus + " 金币")
				.setPositiveButton("领取", (dialog, which) -> ((GameCallback)context).addMessage(RequestBuilder.buildBagRequest(6)))
				.show();
			}
			else
			{
				Toast.makeText(context, "暂无福袋可领", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
