/*
 * Runs UI work on the main thread for messages posted by network threads and popups, keyed by
 * what: switching to the table view, progress and message dialogs, hall refreshes, notices, score
 * display and requests started from popups. It reads and writes the activity's fields directly,
 * and ignores every message once the activity's static handler points elsewhere.
 */
package com.quanoria;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.popups.MenuPopup;
import com.popups.NoticePopup;
import com.protocol.RequestBuilder;

// 网络线程与各个窗口通过它回到界面线程, what见各处的sendMessage
class HallHandler extends Handler
{
	PhoneMajiongActivity activity;

	HallHandler(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		PhoneMajiongActivity a = activity;
		// onDestroy releases the handler; what was queued before that has no screen left
		if(PhoneMajiongActivity.handler != this)
		{
			return;
		}
		switch(msg.what)
		{
			case 1:
				// The game view is created once and reused; the menu and item popups are anchored
				// to it each time.
				if(a.gameView == null)
				{
					a.gameView = new GameView(a, a);
				}
				a.setContentView(a.gameView);
				MenuPopup.getInstance(a, this).setAnchor(a.gameView);
				a.itemPopup.setAnchor(a.gameView);
				break;
			case 2:
				// progressDialog is dismissed but left set, unlike in case 122.
				if(a.progressDialog != null)
				{
					a.progressDialog.dismiss();
				}
				a.showHall();
				break;
			case 122:
				if(a.progressDialog != null)
				{
					a.progressDialog.dismiss();
					a.progressDialog = null;
				}
				// arg2 1 asks for the choice dialog; otherwise any non-empty text is shown as a
				// message of kind 1.
				if(msg.arg2 == 1)
				{
					a.showChoiceDialog((String)msg.obj);
				}
				else if(msg.obj != null && !"".equals(msg.obj))
				{
					a.showMessage((String)msg.obj, (byte)1);
				}
				break;
			case 123:
				a.showProgress((String)msg.obj);
				break;
			case 130:
				// Only tells the adapter to redraw; the room data must already be in the list it
				// holds.
				a.primaryRoomAdapter.notifyDataSetChanged();
				break;
			case 140:
				a.showMessage((String)msg.obj, PhoneMajiongActivity.IDD_ABOUT);
				break;
			case 150:
				a.hallMoneyText.setText(Long.toString(a.player.coin));
				// The toast shows arg1 with a plus sign when positive: 50 gives "+50", -20 gives
				// "-20", 0 gives "0".
				Toast.makeText(a, (msg.arg1 > 0 ? "+" : "") + msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			case 160:
				PopupManager.getInstance(a).showSignIn(msg.arg1);
				break;
			case 180:
				NoticePopup.getInstance(a).getPopup().dismiss();
				break;
			case 220:
				// The stored coinAmount replaces the player's coins before the coin-limit dialog
				// appears.
				a.player.coin = a.coinAmount;
				a.hallMoneyText.setText(Long.toString(a.player.coin));
				a.showCoinLimitDialog();
				break;
			case 401:
				NoticePopup.getInstance(a).show((String)msg.obj);
				break;
			case 600:
				// obj is "seat change coins" separated by spaces; see showResult.
				showResult(a, ((String)msg.obj).split(" "));
				break;
			case 700:
				// arg1 is the item index from ItemPopup; popupKind supplies the chat kind byte.
				a.addMessage(RequestBuilder.buildChatRequest(a.popupKind, (byte)msg.arg1));
				break;
			case 800:
				a.sendBytes(RequestBuilder.buildBagRequest(5));
				break;
			case 1002:
				if(msg.obj != null)
				{
					Toast.makeText(a, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				a.hallMoneyText.setText(Long.toString(a.player.coin));
				break;
			case 1100:
				// obj holds the new nickname, then the password; the nickname is applied locally
				// at once, without waiting for a reply.
				String[] modified = (String[])msg.obj;
				a.sendBytes(RequestBuilder.buildModifyRequest(modified[0], modified[1]));
				a.player.nickname = modified[0];
				a.hallAccountText.setText(modified[0]);
				break;
		}
	}

	// 战绩: 0-3 头部(输赢标记+昵称), 4-7 每局输赢, 8-11 累计, 12-15 金币
	void showResult(PhoneMajiongActivity a, String[] result)
	{
		int seat = Integer.parseInt(result[0]);
		// The sixteen buffers are made on the first result and kept, so the per-game lines in rows
		// 4–7 build up across games.
		if(a.scoreStrings == null)
		{
			a.scoreStrings = new StringBuffer[16];
			for(int i = 0; i < 16; i++)
			{
				a.scoreStrings[i] = new StringBuffer();
			}
		}
		StringBuffer total = a.scoreStrings[seat + 8];
		// With seat 2, change "-30" and a stored total "50", sum is 20: the header becomes '1'
		// plus the nickname, "-30\n" is appended to row 6, row 10 becomes "20" and row 14 takes
		// the coins text.
		long sum = Long.parseLong(result[1]) + (total.length() == 0 ? 0 : Long.parseLong(total.toString()));
		a.scoreStrings[seat].setLength(0);
		// '1' marks a non-negative running total and '0' a negative one; the nickname comes from
		// the game state, so gameView must exist.
		a.scoreStrings[seat].append(sum >= 0 ? '1' : '0').append(a.gameView.controller.state.nicknames[seat]);
		a.scoreStrings[seat + 4].append(result[1]).append('\n');
		total.setLength(0);
		total.append(sum);
		a.scoreStrings[seat + 12].setLength(0);
		a.scoreStrings[seat + 12].append(result[2]);
		// The popup opens only when seat 3 arrives, so seat 3's result is expected last.
		if(seat == 3)
		{
			a.scorePopup.showAtLocation(a.gameView, Gravity.CENTER, 0, 0);
			a.showScores();
		}
	}
}
