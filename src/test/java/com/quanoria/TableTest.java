/*
 * Robolectric tests that drive the activity `a` at a game table against the in-process GameServer
 * `server`. They check views, music and popups, and the "cmd va vb" strings that the server's
 * handle appends to `seen` for each packet it reads. Each test starts with hall(name) and then
 * table(0).
 */
package com.quanoria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Collections;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import com.data.NetMessage;
import com.item.ItemPopup;
import com.popups.MenuPopup;
import com.popups.NoticePopup;

public class TableTest extends Base
{
	String text(int id)
	{
		return ((TextView)a.scorePopup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void enterRoomShowsTableWithGameMusic() throws Exception
	{
		hall("erin");
		a.roomList.performItemClick(null, 2, 0);
		// New accounts start with 10000 coins and the third room needs 50000, so this click is
		// refused.
		assertEquals("金币不足,不能进入该房间", message());
		table(0);
		assertEquals("初级场", a.roomNameText.getText().toString());
		// This is the enter request for room id 1, whose 1000-coin minimum a 10000-coin account
		// meets.
		assertTrue(server.seen.contains("838 1 0"));
		assertSame(a.gameView, shadowOf(a).getContentView());
		assertEquals(R.raw.game, a.soundManager.track);
		assertTrue(a.soundManager.music.isPlaying());
	}

	@Test
	public void discardOnOwnTurnOnly() throws Exception
	{
		hall("fay");
		GameState s = table(0);
		int tile = s.hand.get(0);
		int copies = Collections.frequency(s.hand, tile);
		tap(0);
		until(() -> s.lastDiscard >= 0 && s.hand.size() == 14);
		// The tap removes one copy of the first tile, and after the bots play a new tile lands at
		// index 13. For example, 2 copies become 1, or stay 2 if the new draw is the same tile.
		assertEquals(copies - 1 + (s.hand.get(13) == tile ? 1 : 0), Collections.frequency(s.hand, tile));
		assertTrue(s.turn == s.seat && a.soundManager.effect.isPlaying());
		NetMessage botDraws = new NetMessage();
		botDraws.cmd = 902;
		botDraws.seat = 1;
		// A draw by seat 1 moves the turn away, so the next tap must not send a second discard.
		a.gameView.dealMessage(botDraws);
		tap(0);
		Thread.sleep(300);
		// The tile travels in the data body, so every discard is recorded as "903 0 0"; a count of
		// one shows the second tap was ignored.
		assertEquals(1, Collections.frequency(server.seen, "903 0 0"));
	}

	@Test
	public void roundEndShowsRecordAndNextRoundAppends() throws Exception
	{
		hall("gus");
		GameState s = table(0);
		playRound();
		until(() -> a.scorePopup.isShowing());
		int[] heads = {R.id.firstHead, R.id.secondHead, R.id.thirdHead, R.id.forthHead};
		int[] finals = {R.id.firstFinal, R.id.secondFinal, R.id.thirdFinal, R.id.forthFinal};
		for(int i = 0; i < 4; i++)
		{
			TextView head = (TextView)a.scorePopup.getContentView().findViewById(heads[i]);
			assertEquals(s.nicknames[i], head.getText().toString());
			// A head is red when its total is zero or more and blue when it is negative.
			assertEquals(Long.parseLong(text(finals[i])) >= 0 ? Color.RED : Color.BLUE, head.getCurrentTextColor());
		}
		// After one round, each content list holds a single change that equals the total.
		assertEquals(text(R.id.firstFinal) + "\n", text(R.id.firstContent));
		assertEquals("" + server.accounts.get("gus").coins, text(R.id.firstEnd));
		a.scorePopup.getContentView().findViewById(R.id.close).performClick();
		assertFalse(a.scorePopup.isShowing());
		until(() -> s.hand.size() == 14);
		playRound();
		until(() -> a.scorePopup.isShowing());
		String[] changes = text(R.id.secondContent).split("\n");
		// The second round appends a line, and the total is the sum of both changes.
		assertEquals(Long.parseLong(changes[0]) + Long.parseLong(changes[1]), Long.parseLong(text(R.id.secondFinal)));
	}

	@Test
	public void leaveAsksForfeitInRoundAndBackToHallBetween() throws Exception
	{
		hall("hal");
		table(0);
		back();
		assertEquals("您正在游戏中,退出会扣除金币,确定要退出？", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertSame(a.gameView, shadowOf(a).getContentView());
		back();
		press(AlertDialog.BUTTON_POSITIVE);
		assertSame(a.hallLayout, shadowOf(a).getContentView());
		assertEquals(R.raw.hall, a.soundManager.track);
		// 9700 is the 10000 start minus the server's forfeit of three times room 1's base of 100.
		until(() -> a.hallMoneyText.getText().toString().equals("9700"));
		table(0);
		playRound();
		back();
		// Once the round has ended, the prompt changes and the server charges a forfeit only while
		// playing.
		assertEquals("确认退出游戏到大厅？", message());
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> a.hallMoneyText.getText().toString().equals("" + server.accounts.get("hal").coins));
		assertSame(a.hallLayout, shadowOf(a).getContentView());
	}

	@Test
	public void kickedForCoinsLeadsBackToHall() throws Exception
	{
		hall("ivy");
		table(0);
		// At zero coins even a winning 300 leaves the account under room 1's 1000 minimum, so the
		// server sends the kick after settlement.
		server.accounts.get("ivy").coins = 0;
		playRound();
		assertEquals("您的金币不够房间下限,退出了游戏,请返回大厅!", message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertSame(a.hallLayout, shadowOf(a).getContentView());
		assertEquals("" + a.player.coin, a.hallMoneyText.getText().toString());
	}

	@Test
	public void tableMenuAndItems() throws Exception
	{
		hall("jay");
		table(0);
		int w = a.gameView.getWidth();
		MenuPopup menu = MenuPopup.getInstance(null, null);
		touch(w - 1, 1);
		assertTrue(menu.getPopup().isShowing());
		menu.view.findViewById(R.id.settings).performClick();
		assertTrue(a.settingsPopup.isShowing() && !menu.getPopup().isShowing());
		touch(w - 1, 1);
		menu.view.findViewById(R.id.bag).performClick();
		// The server answers the bag query with a fixed amount of 500.
		assertEquals("福袋: 500 金币", message());
		touch(w - 1, 1);
		menu.view.findViewById(R.id.exit).performClick();
		assertEquals("您正在游戏中,退出会扣除金币,确定要退出？", message());
		// Two sixteenths of the width down the right edge opens the item popup, for example y = 60
		// on a 480-wide view.
		touch(w - 1, w / 16 * 2);
		ItemPopup items = a.itemPopup;
		assertTrue(items.getPopup().isShowing());
		items.view.findViewById(R.id.item1).performClick();
		until(() -> NoticePopup.getInstance(a).getPopup().isShowing());
		// The server echoes 905 back to the sender, and the client shows it as a notice naming the
		// player and the item.
		assertTrue(server.seen.contains("905 0 0"));
		assertEquals("jay: 鸡蛋", ((TextView)NoticePopup.getInstance(a).view).getText().toString());
		// The notice closes by itself within three seconds of idle main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(NoticePopup.getInstance(a).getPopup().isShowing());
	}
}
