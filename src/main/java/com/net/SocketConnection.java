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
	DataInputStream in;
	OutputStream out;
	boolean closed;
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
		listener.onEventStep((byte)30);
		return false;
	}

	boolean open()
	{
		try
		{
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 5000);
			in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
			socket = s;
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
		return !reconnecting && sendDirect(data);
	}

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

	// 读取一个完整的消息包; 连接断开时重连几次, 结果交给监听者
	public byte[] receive()
	{
		byte[] packet = new byte[160];
		try
		{
			in.readFully(packet);
			return packet;
		}
		catch(Exception e)
		{
			if(closed || socket == null)
			{
				return null;
			}
			Logger.log("receive err " + e);
		}
		reconnecting = true;
		listener.onDisconnected();
		boolean ok = false;
		for(int i = 0; i < 3 && !ok && !closed; i++)
		{
			try
			{
				Thread.sleep(1000L);
			}
			catch(InterruptedException e)
			{
				return null;
			}
			ok = open();
		}
		if(!ok)
		{
			socket = null;
		}
		listener.onReconnect(ok);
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
