/*
 * Connects and logs in off the main thread: builds a SocketConnection to ConstVar's host and port
 * and publishes it on the activity before connecting. The login request is sent only when connect
 * returns true.
 */
package com.quanoria;

import com.net.SocketConnection;
import com.protocol.RequestBuilder;
import com.util.ConstVar;

// 连接服务器并发送登录请求; 连接失败由SocketConnection通知activity
class LoginThread extends Thread
{
	PhoneMajiongActivity activity;

	LoginThread(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		SocketConnection connection = new SocketConnection(ConstVar.serverHost, ConstVar.serverPort, activity);
		activity.socketConnection = connection;
		if(connection.connect())
		{
			// A tryAccountFlag of '1' marks a trial login.
			activity.sendBytes(RequestBuilder.buildLoginRequest(activity.userName, activity.userPassword, activity.deviceId, activity.tryAccountFlag == '1'));
		}
	}
}
