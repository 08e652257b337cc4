/*
 * Ticks once a second while running is true and calls the listener on every tenth tick. running
 * and a listener must be set before start. reset restarts the count, and an interrupt ends the
 * thread.
 */
package com.util;

public class Watchdog extends Thread
{
	public volatile boolean running;
	public int count;
	TimerListener listener;

	public void setListener(TimerListener listener)
	{
		this.listener = listener;
	}

	public void reset()
	{
		count = 0;
	}

	@Override
	public void run()
	{
		while(running)
		{
			try
			{
				Thread.sleep(1000L);
			}
			catch(InterruptedException e)
			{
				return;
			}
			if(++count % 10 == 0 && running)
			{
				listener.sendKeepAlive();
			}
		}
	}
}
