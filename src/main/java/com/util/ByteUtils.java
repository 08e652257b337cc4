/*
 * Byte-array codec helpers for network messages. The get and put methods use little-endian order
 * and the read and write methods use big-endian order. Strings are GBK bytes ended by a zero byte
 * or by the field length. pack lays a NetMessage out in a fixed 160-byte frame.
 */
package com.util;

import java.nio.charset.Charset;

import android.content.Context;
import android.widget.Toast;

import com.data.NetMessage;

public class ByteUtils
{
	static final Charset GBK = Charset.forName("GBK");

	public static String readString(byte[] data, int offset, int length)
	{
		return new String(data, offset, stringLength(data, offset, length), GBK);
	}

	/**
	 * Counts bytes up to max, the array end or the first zero byte, whichever comes first: bytes
	 * 41 42 00 43 with max 4 give 2.
	 */
	public static int stringLength(byte[] data, int offset, int max)
	{
		int n = 0;
		while(n < max && offset + n < data.length && data[offset + n] != 0)
		{
			n++;
		}
		return n;
	}

	/**
	 * Copies at most length encoded bytes and adds no terminator, so bytes past the text keep
	 * their old values; a cut can split a two-byte character.
	 */
	public static void putString(byte[] data, int offset, int length, String text)
	{
		byte[] b = text.getBytes(GBK);
		copyBytes(b, 0, data, offset, Math.min(b.length, length));
	}

	public static long getLong(byte[] data, int offset)
	{
		// The low word is masked so that its sign does not fill the high 32 bits.
		return (getInt(data, offset) & 0xFFFFFFFFL) | ((long)getInt(data, offset + 4) << 32);
	}

	public static int getInt(byte[] data, int offset)
	{
		return (getShort(data, offset) & 0xFFFF) | (getShort(data, offset + 2) << 16);
	}

	/**
	 * Little-endian: bytes 34 12 give 0x1234.
	 */
	public static short getShort(byte[] data, int offset)
	{
		return (short)((data[offset] & 0xFF) | (data[offset + 1] << 8));
	}

	public static int readInt(byte[] data, int offset)
	{
		return (readShort(data, offset) << 16) | (readShort(data, offset + 2) & 0xFFFF);
	}

	/**
	 * Big-endian: bytes 12 34 give 0x1234.
	 */
	public static short readShort(byte[] data, int offset)
	{
		return (short)((data[offset] << 8) | (data[offset + 1] & 0xFF));
	}

	public static byte[] putInt(byte[] data, int offset, int value)
	{
		for(int i = 0; i < 4; i++)
		{
			data[offset + i] = (byte)(value >> (8 * i));
		}
		return data;
	}

	public static void putLong(byte[] data, int offset, long value)
	{
		putInt(data, offset, (int)value);
		putInt(data, offset + 4, (int)(value >> 32));
	}

	static void writeInt(byte[] data, int offset, int value)
	{
		writeShort(data, offset, value >> 16);
		writeShort(data, offset + 2, value);
	}

	static void writeShort(byte[] data, int offset, int value)
	{
		data[offset] = (byte)(value >> 8);
		data[offset + 1] = (byte)value;
	}

	public static void copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}

	// 与dealMessage的读取顺序一致: 头部和尾部字段高位在前, index低位在前
	public static byte[] pack(NetMessage msg)
	{
		// The header takes bytes 0–15, msg.data starts at 16 and valueC at 144, so data must fit
		// in 128 bytes. A longer array runs into the later fields, and one over 144 bytes throws.
		byte[] b = new byte[160];
		writeShort(b, 0, msg.padding);
		writeShort(b, 2, msg.cmd);
		b[4] = msg.flagA;
		b[5] = msg.flagB;
		b[6] = msg.seat;
		b[7] = msg.flagC;
		writeInt(b, 8, msg.valueA);
		writeInt(b, 12, msg.valueB);
		copyBytes(msg.data, 0, b, 16, msg.data.length);
		writeInt(b, 144, msg.valueC);
		b[148] = (byte)msg.index;
		b[149] = (byte)(msg.index >> 8);
		writeShort(b, 150, msg.extraShort);
		writeInt(b, 152, msg.extraIntA);
		writeInt(b, 156, msg.extraIntB);
		return b;
	}

	public static void showToast(Context context, String text, int duration, boolean center)
	{
		Toast toast = Toast.makeText(context, text, duration);
		if(center)
		{
			toast.setGravity(android.view.Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
