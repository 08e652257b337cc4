/*
 * Holds one protocol message; the primitive fields plus the 128-byte data buffer add up to 160
 * bytes, the packet size that receive reads.
 */
package com.data;

public class NetMessage
{
	public short padding;
	public short cmd;
	public byte flagA;
	public byte flagB;
	public byte seat;
	public byte flagC;
	public int valueA;
	public int valueB;
	public byte[] data = new byte[128];
	public int valueC;
	public short index;
	public short extraShort;
	public int extraIntA;
	public int extraIntB;
}
