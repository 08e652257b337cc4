/*
 * Lazily created singleton that keeps the last user and coin set on it and logs them with each
 * event name passed to onEvent.
 */
package com.stats;

import com.util.Logger;

public class StatsAgent
{
	static StatsAgent instance;
	String user;
	long coin;

	public static StatsAgent getInstance()
	{
		if(instance == null)
		{
			instance = new StatsAgent();
		}
		return instance;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setCoin(long coin)
	{
		this.coin = coin;
	}

	public void onEvent(String event)
	{
		Logger.log("event " + event + " user " + user + " coin " + coin);
	}
}
