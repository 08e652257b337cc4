/*
 * Applies server game messages to the shared GameState and passes results, sounds and chat notices
 * to the view's callback. GameView calls deal while holding the state's lock.
 */
package com.quanoria;

import com.data.NetMessage;
import com.util.ByteUtils;

public class GameController
{
	public GameState state = new GameState();
	GameView view;

	GameController(GameView view)
	{
		this.view = view;
	}

	void deal(NetMessage msg)
	{
		GameState s = state;
		switch(msg.cmd)
		{
			case 901:
				s.seat = msg.seat;
				s.hand.clear();
				// Command 901 deals 13 tiles from data[0..12] and four 16-byte nicknames starting
				// at offset 16.
				for(int i = 0; i < 13; i++)
				{
					s.hand.add((int)msg.data[i]);
				}
				for(int i = 0; i < 4; i++)
				{
					s.nicknames[i] = ByteUtils.readString(msg.data, 16 + i * 16, 16);
				}
				s.lastDiscard = -1;
				s.turn = -1;
				s.inGame = true;
				break;
			case 902:
				s.turn = msg.seat;
				// Only the player's own draw adds a tile; for other seats it only changes whose
				// turn it is.
				if(msg.seat == s.seat)
				{
					s.hand.add((int)msg.data[0]);
				}
				break;
			case 903:
				if(msg.seat == s.seat)
				{
					// Integer.valueOf makes this remove(Object), dropping the first equal tile
					// value rather than the element at that index.
					s.hand.remove(Integer.valueOf(msg.data[0]));
				}
				s.lastDiscard = msg.data[0];
				view.callback.playSound((short)0);
				break;
			case 904:
				s.inGame = false;
				for(short i = 0; i < 4; i++)
				{
					// For each seat the change sits at offset i*8 and the coin total at 32+i*8;
					// for seat 2 these are 16 and 48.
					view.callback.onGameResult(i, ByteUtils.getLong(msg.data, i * 8), ByteUtils.getLong(msg.data, 32 + i * 8));
				}
				break;
			case 905:
				// The item name is picked by data[1]; the view's hider hides the notice three
				// seconds later.
				view.callback.showNotice(s.nicknames[msg.seat] + ": " + view.getResources().getStringArray(R.array.items)[msg.data[1]]);
				view.postDelayed(view.hider, 3000);
				break;
		}
	}
}
