/*
 * Login and account data for the current user; loginState 1 is the state BindPhoneThread waits for
 * before binding.
 */
package com.model;

public class Player
{
	public int loginState;
	public int uid;
	public int token;
	public String nickname;
	public String userName;
	public long coin;
	public long bonusCoin;
	public byte level;
	public short index;
}
