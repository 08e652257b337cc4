/*
 * Draws the table from GameState and turns touches into menu and item popup toggles or discard
 * requests. Network messages enter through dealMessage, which updates the state under its lock and
 * schedules a redraw; onDraw and onTouchEvent take the same lock while they read it. A discard
 * only sends a request: the tile leaves the hand when the server's discard message for this seat
 * comes back.
 */
package com.quanoria;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.data.NetMessage;
import com.popups.MenuPopup;
import com.protocol.RequestBuilder;

// 牌桌: 底部是手牌, 中间是最后打出的牌, 右上角是菜单和道具按钮
public class GameView extends View
{
	public GameController controller;
	GameCallback callback;
	Paint paint = new Paint();
	Runnable hider = () -> callback.hideNotice();
	PopupWindow menu;
	PopupWindow items;

	public GameView(Context context, GameCallback callback)
	{
		super(context);
		this.callback = callback;
		controller = new GameController(this);
		menu = MenuPopup.getInstance(context, null).getPopup();
		// The callback must be the PhoneMajiongActivity with its itemPopup already created, since
		// that popup's window is fetched here for release().
		items = ((PhoneMajiongActivity)callback).itemPopup.getPopup();
	}

	public void dealMessage(NetMessage msg)
	{
		synchronized(controller.state)
		{
			controller.deal(msg);
		}
		// postInvalidate can be called from any thread, unlike invalidate.
		postInvalidate();
	}

	static String label(int tile)
	{
		// Tiles 0–26 give rank tile%9+1 and the suit character at tile/9, so tile 10 is rank 2 of
		// the second suit; tiles 27–33 pick one of the seven honour characters.
		return tile < 27 ? (tile % 9 + 1) + "万条饼".substring(tile / 9, tile / 9 + 1) : "东南西北中发白".substring(tile - 27, tile - 26);
	}

	void drawBox(Canvas canvas, String text, int x, int y, int w, int h, int fill, int ink)
	{
		paint.setColor(fill);
		// Boxes are inset by 2 px so neighbouring tiles show a gap.
		canvas.drawRect(x + 2, y + 2, x + w - 2, y + h - 2, paint);
		paint.setColor(ink);
		canvas.drawText(text, x + w / 6, y + h / 2, paint);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The width is split into 16 tile columns with 3:4 tiles; a 1280 px view gives tiles of 80
		// by 106.
		int w = getWidth() / 16;
		int h = w * 4 / 3;
		GameState s = controller.state;
		canvas.drawColor(Color.rgb(27, 94, 32));
		paint.setTextSize(w / 3);
		synchronized(s)
		{
			for(int i = 0; i < s.hand.size(); i++)
			{
				drawBox(canvas, label(s.hand.get(i)), i * w, getHeight() - h, w, h, Color.rgb(250, 245, 230), Color.BLACK);
			}
			if(s.lastDiscard >= 0)
			{
				drawBox(canvas, label(s.lastDiscard), (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, Color.YELLOW, Color.BLACK);
			}
			if(s.turn >= 0)
			{
				drawBox(canvas, s.nicknames[s.turn], 0, 0, 4 * w, h, Color.TRANSPARENT, Color.WHITE);
			}
		}
		drawBox(canvas, "菜单", getWidth() - 2 * w, 0, 2 * w, h, Color.BLUE, Color.WHITE);
		drawBox(canvas, "道具", getWidth() - 2 * w, h, 2 * w, h, Color.BLUE, Color.WHITE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int w = getWidth() / 16;
		int h = w * 4 / 3;
		int x = (int)event.getX();
		int y = (int)event.getY();
		GameState s = controller.state;
		int tile = -1;
		// Only the initial press acts; moves and releases are consumed and ignored.
		if(event.getAction() != MotionEvent.ACTION_DOWN)
		{
			return true;
		}
		// The two right-hand buttons share a column 2w wide: the top row toggles the menu, the
		// second row the items.
		if(x >= getWidth() - 2 * w && y < h)
		{
			callback.toggleMenuPopup();
		}
		else if(x >= getWidth() - 2 * w && y < 2 * h)
		{
			callback.toggleItemPopup((byte)0);
		}
		synchronized(s)
		{
			// A discard needs an active game, this seat's turn, a touch in the bottom row and a
			// column that holds a tile; at x 250 with w 80, column 3 is chosen.
			if(s.inGame && s.turn == s.seat && y >= getHeight() - h && x / w < s.hand.size())
			{
				tile = s.hand.get(x / w);
			}
		}
		if(tile >= 0)
		{
			// Sent outside the lock through addMessage.
			callback.addMessage(RequestBuilder.buildDiscardRequest(tile));
		}
		return true;
	}

	public void resume()
	{
		invalidate();
	}

	public void release()
	{
		// Dismisses both popups so they do not outlive the view.
		menu.dismiss();
		items.dismiss();
	}
}
