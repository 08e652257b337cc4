/*
 * Keeps one TCP link to the game server, writing packets and reading fixed 160-byte packets. When
 * a read fails outside close(), receive itself reconnects up to three times and reports through
 * the ConnectionListener. close() marks the link as closed first so the failing read ends quietly.
 */
package com.net;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.util.Logger;

public class SocketConnection
{
	String host;
	int port;
	ConnectionListener listener;
	Socket socket;
	volatile DataInputStream in;
	OutputStream out;
	/**
	 * Set by close() before the socket is shut, so the reading thread can tell its own shutdown
	 * from a lost link.
	 */
	volatile boolean closed;
	/**
	 * Set once a read fails; from then on send refuses data, while sendDirect still writes.
	 */
	public volatile boolean reconnecting;

	public SocketConnection(String host, int port, ConnectionListener listener)
	{
		this.host = host;
		this.port = port;
		this.listener = listener;
	}

	public boolean connect()
	{
		if(open())
		{
			return true;
		}
		// Step 30 is reported only when the connection attempt fails.
		listener.onEventStep((byte)30);
		return false;
	}

	boolean open()
	{
		try
		{
			Socket s = new Socket();
			// Gives up after 5000 ms; the fields are replaced only on success, so a failed attempt
			// leaves the old streams in place.
			s.connect(new InetSocketAddress(host, port), 5000);
			socket = s;
			out = s.getOutputStream();
			in = new DataInputStream(s.getInputStream());
			return true;
		}
		catch(Exception e)
		{
			Logger.log("connect err " + e);
			return false;
		}
	}

	public boolean send(byte[] data)
	{
		// Drops the packet and returns false while a reconnect is under way.
		return !reconnecting && sendDirect(data);
	}

	/**
	 * Synchronized so packets from several threads are written whole, one after another.
	 */
	public synchronized boolean sendDirect(byte[] data)
	{
		try
		{
			out.write(data);
			out.flush();
			return true;
		}
		catch(Exception e)
		{
			Logger.log("send err " + e);
			return false;
		}
	}

	// 读取一个完整的消息包; 没有连接时返回null; 连接断开时重连几次, 结果交给监听者, 已关闭时不报告
	public byte[] receive()
	{
		// Takes one snapshot of the volatile stream field; null means there is no link.
		DataInputStream input = in;
		byte[] packet = new byte[160];
		if(input == null)
		{
			return null;
		}
		try
		{
			// Blocks until all 160 bytes arrive or the stream fails.
			input.readFully(packet);
			return packet;
		}
		catch(Exception e)
		{
			if(closed)
			{
				return null;
			}
			Logger.log("receive err " + e);
		}
		reconnecting = true;
		listener.onDisconnected();
		boolean ok = false;
		// Sleeps one second before each try, so three failed tries take about three seconds plus
		// connect timeouts; the loop stops as soon as close() runs.
		for(int i = 0; i < 3 && !ok && !closed; i++)
		{
			try
			{
				Thread.sleep(1000L);
			}
			catch(InterruptedException e)
			{
				// An interrupt ends the attempt without calling onReconnect.
				return null;
			}
			ok = open();
		}
		if(closed)
		{
			return null;
		}
		// After three failures the stream is cleared, so later receive calls return null at once.
		if(!ok)
		{
			in = null;
		}
		listener.onReconnect(ok);
		// Returns null even after a successful reconnect; the caller's next receive reads from the
		// new stream.
		return null;
	}

	public void close()
	{
		closed = true;
		try
		{
			socket.close();
		}
		catch(Exception e)
		{
			Logger.log("close err " + e);
		}
	}
}
