/*
 * Receives SocketConnection's events: step codes, loss of the link, and the outcome of
 * reconnecting.
 */
package com.net;

public interface ConnectionListener
{
	void onDisconnected();

	void onEventStep(byte step);

	void onReconnect(boolean connected);
}
