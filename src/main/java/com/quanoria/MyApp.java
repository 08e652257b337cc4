/*
 * Application object that keeps one Handler, which screens such as ModifyActivity post their
 * results to.
 */
package com.quanoria;

import android.app.Application;
import android.os.Handler;

public class MyApp extends Application
{
	Handler handler;

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public Handler getHandler()
	{
		return handler;
	}
}
