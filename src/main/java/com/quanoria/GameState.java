/*
 * Table state shared by the network and drawing threads, guarded by synchronizing on the instance;
 * -1 in lastDiscard or turn means none yet.
 */
package com.quanoria;

import java.util.ArrayList;

public class GameState
{
	public boolean inGame;
	public int seat;
	public ArrayList<Integer> hand = new ArrayList<Integer>();
	public String[] nicknames = new String[4];
	public int lastDiscard = -1;
	public int turn = -1;
}
