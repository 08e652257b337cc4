/*
 * Reads packets while activity.running holds and hands each one to dealMessage. It sleeps 100 ms
 * when nothing arrived, and an interrupt ends the thread.
 */
package com.quanoria;

import com.net.SocketConnection;

// 接收服务器消息交给dealMessage
class PollThread extends Thread
{
	PhoneMajiongActivity activity;

	PollThread(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		while(activity.running)
		{
			// The field is read again on each pass, so a replaced or cleared connection is picked
			// up.
			SocketConnection connection = activity.socketConnection;
			byte[] data = connection == null ? null : connection.receive();
			if(data != null)
			{
				activity.dealMessage(data);
				continue;
			}
			try
			{
				Thread.sleep(100L);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}
}
