/*
 * Waits in the background until the activity has a logged-in player, then sends one bind request
 * with the device id.
 */
package com.quanoria;

import com.protocol.RequestBuilder;

// 登录成功后绑定一次设备号
class BindPhoneThread extends Thread
{
	PhoneMajiongActivity activity;

	BindPhoneThread(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		try
		{
			// Polls every 200 ms; it stops without sending once the activity is no longer running
			// or the thread is interrupted.
			while(activity.player == null || activity.player.loginState != 1)
			{
				if(!activity.running)
				{
					return;
				}
				Thread.sleep(200L);
			}
		}
		catch(InterruptedException e)
		{
			return;
		}
		activity.sendBytes(RequestBuilder.buildBindRequest(activity.deviceId));
	}
}
