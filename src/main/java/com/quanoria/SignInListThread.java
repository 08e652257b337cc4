/*
 * Fetches url with the player's uid as the uid query parameter, parses the first response line as
 * an integer and posts it to the activity as message 160. Any failure, including an empty body or
 * non-numeric text, is only logged.
 */
package com.quanoria;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import com.util.Logger;

// 取得连续签到天数, 交给签到窗口
class SignInListThread extends Thread
{
	PhoneMajiongActivity activity;
	String url;

	SignInListThread(PhoneMajiongActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run()
	{
		try
		{
			URL list = new URL(url + "?uid=" + activity.player.uid);
			BufferedReader reader = new BufferedReader(new InputStreamReader(list.openStream()));
			int days = Integer.parseInt(reader.readLine().trim());
			reader.close();
			activity.postMessage(160, days, null);
		}
		catch(Exception e)
		{
			Logger.log("signin list err " + e);
		}
	}
}
