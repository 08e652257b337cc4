/*
 * Callback that Watchdog invokes on every tenth one-second tick.
 */
package com.util;

public interface TimerListener
{
	void sendKeepAlive();
}
