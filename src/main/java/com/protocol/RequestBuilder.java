/*
 * Builds the byte packets the client sends: message() fills the common header and a rolling index,
 * each builder adds its command and payload, and ByteUtils.pack turns the NetMessage into bytes.
 * Commands 849 and 850 each carry several requests, told apart by valueA and valueB respectively.
 */
package com.protocol;

import com.data.NetMessage;
import com.util.ByteUtils;
import com.util.ConstVar;

public class RequestBuilder
{
	static NetMessage message(int cmd, int valueA, int valueB)
	{
		NetMessage msg = new NetMessage();
		// Every request carries -1 here.
		msg.padding = -1;
		msg.cmd = (short)cmd;
		msg.valueA = valueA;
		msg.valueB = valueB;
		// The shared counter is reduced to 0..65534 before the short cast; values above 32767 come
		// out negative, so 40000 becomes -25536.
		msg.index = (short)(ConstVar.msg_index++ % 65535);
		return msg;
	}

	public static byte[] buildLoginRequest(String name, String password, String deviceId, boolean trial)
	{
		// Text fields use fixed 32-byte slots in data: name at 0, password at 32, device id at 64.
		NetMessage msg = message(833, 0, 0);
		msg.flagA = (byte)(trial ? 1 : 0);
		ByteUtils.putString(msg.data, 0, 32, name);
		ByteUtils.putString(msg.data, 32, 32, password);
		ByteUtils.putString(msg.data, 64, 32, deviceId);
		return ByteUtils.pack(msg);
	}

	public static byte[] buildEnterRoomRequest(int roomId)
	{
		return ByteUtils.pack(message(838, roomId, 0));
	}

	public static byte[] buildLeaveRoomRequest()
	{
		return ByteUtils.pack(message(848, 0, 0));
	}

	public static byte[] buildTokenRequest(int token)
	{
		// valueA 1 selects the token request; the token goes in the first data bytes.
		NetMessage msg = message(849, 1, 0);
		ByteUtils.putInt(msg.data, 0, token);
		return ByteUtils.pack(msg);
	}

	// 5 询问福袋, 6 领取福袋
	public static byte[] buildBagRequest(int kind)
	{
		return ByteUtils.pack(message(849, kind, 0));
	}

	public static byte[] buildBindRequest(String deviceId)
	{
		// Under command 850, valueB picks the request: 1 bind, 2 exchange, 3 modify.
		NetMessage msg = message(850, 0, 1);
		ByteUtils.putString(msg.data, 0, 32, deviceId);
		return ByteUtils.pack(msg);
	}

	public static byte[] buildExchangeRequest(long amount)
	{
		NetMessage msg = message(850, 0, 2);
		ByteUtils.putLong(msg.data, 0, amount);
		return ByteUtils.pack(msg);
	}

	public static byte[] buildModifyRequest(String nickname, String password)
	{
		NetMessage msg = message(850, 0, 3);
		ByteUtils.putString(msg.data, 0, 32, nickname);
		ByteUtils.putString(msg.data, 32, 32, password);
		return ByteUtils.pack(msg);
	}

	public static byte[] buildDiscardRequest(int tile)
	{
		NetMessage msg = message(903, 0, 0);
		// GameController reads the tile from this same byte when command 903 comes back.
		msg.data[0] = (byte)tile;
		return ByteUtils.pack(msg);
	}

	public static byte[] buildChatRequest(byte kind, byte item)
	{
		NetMessage msg = message(905, 0, 0);
		msg.data[0] = kind;
		// Kind and item sit in the first two bytes; GameController reads the item from data[1].
		msg.data[1] = item;
		return ByteUtils.pack(msg);
	}
}
