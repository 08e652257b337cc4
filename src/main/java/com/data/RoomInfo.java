/*
 * Describes one room offered in the hall; roomId is the value the enter-room request carries.
 */
package com.data;

public class RoomInfo
{
	public String name;
	public int roomId;
	public int minCoin;
	public int baseCoin;
}
