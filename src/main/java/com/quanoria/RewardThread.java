/*
 * Polls through sendTokenRequest every 3 seconds on its own thread, then posts message 122 to the
 * activity once polling ends.
 */
package com.quanoria;

// 购买成功后每隔几秒用token请求金币, 直到金币变化或超时, 然后关闭进度框; 界面已关闭时不再通知
class RewardThread extends Thread
{
	PhoneMajiongActivity activity;

	RewardThread(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		long coin = activity.player.coin;
		// Checked before each request: a coin change, running going false, or a timeout already
		// past ends the loop, so an expired timeout sends no request at all.
		while(activity.running && activity.player.coin == coin
				&& System.currentTimeMillis() - activity.rewardStartTime < activity.rewardTimeoutValue)
		{
			activity.sendTokenRequest();
			try
			{
				Thread.sleep(3000L);
			}
			catch(InterruptedException e)
			{
				break;
			}
		}
		if(activity.running)
		{
			activity.postMessage(122, 0, "");
		}
	}
}
