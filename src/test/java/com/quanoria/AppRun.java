package com.quanoria;

import org.junit.Test;

// The start: logs in with -Dapp.user/-Dapp.password against the stand-in server and prints the hall.
public class AppRun extends Base
{
	static String describe(PhoneMajiongActivity a)
	{
		StringBuilder rooms = new StringBuilder();
		for(int i = 0; i < a.roomListPrimary.rooms.size(); i++)
		{
			rooms.append(i == 0 ? "" : ", ").append(a.roomListPrimary.rooms.get(i).name);
		}
		return "AppRun: " + a.hallAccountText.getText() + " " + a.hallMoneyText.getText() + " [" + rooms + "]";
	}

	@Test
	public void run() throws Exception
	{
		String name = System.getProperty("app.user", "player");
		hall(loginIntent(name, System.getProperty("app.password", ""), false, R.id.login));
		System.out.println(describe(a));
	}
}
