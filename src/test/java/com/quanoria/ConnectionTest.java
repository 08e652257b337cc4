/*
 * Connection lifecycle tests: keep-alive timing, reconnect after a dropped link, failure dialogs,
 * switching account during a reconnect, retrying a login with no server, and the exit and
 * trial-nickname prompts on back.
 */
package com.quanoria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.protocol.RequestBuilder;

import stub.GameServer;

public class ConnectionTest extends Base
{
	@Test
	public void keepAliveEveryTenSeconds() throws Exception
	{
		hall("wes");
		long start = System.currentTimeMillis();
		until(() -> server.seen.contains("839 0 0"));
		// Checks that keep-alive is not sent early: Watchdog only calls on its tenth one-second
		// tick.
		assertTrue(System.currentTimeMillis() - start > 8000);
	}

	@Test
	public void reconnectAfterDropThenRefusedThenNoServer() throws Exception
	{
		hall("xia");
		server.drop("xia");
		// First drop: a progress dialog appears during the reconnect and goes away once loginState
		// is back to 1.
		until(() -> a.progressDialog != null);
		until(() -> a.progressDialog == null && a.player.loginState == 1);
		assertTrue(server.seen.contains("864 " + a.player.uid + " 0"));
		// With the account's token reset, the second reconnect is refused and the failure prompt
		// shows.
		server.accounts.get("xia").token = 0;
		server.drop("xia");
		assertEquals("重连失败,请重新登录", message());
		dialog().dismiss();
		server.stop();
		// With the server gone, the negative button finishes the activity.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	// switch account while the connection is being reopened and a send waits to retry
	@Test
	public void switchAccountDuringReconnectLeavesThreadsAlive() throws Exception
	{
		hall("ada");
		Throwable[] failed = {null};
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread sender = new Thread(() -> a.sendBytes(RequestBuilder.buildBagRequest(5)));
		// Only exceptions from the sender or from a PollThread are recorded.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = thread == sender || thread instanceof PollThread ? e : failed[0]);
		server.stop();
		until(() -> a.progressDialog != null);
		sender.start();
		// TIMED_WAITING means the send is sleeping before its retry at the moment the account is
		// switched.
		until(() -> sender.getState() == Thread.State.TIMED_WAITING);
		click(R.id.qiehuanzhanghao);
		quit();
		// Gives both threads time to run after teardown; any crash is caught by the handler set
		// above.
		Thread.sleep(1500);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(failed[0]);
	}

	@Test
	public void noServerAtStartThenRetry() throws Exception
	{
		server.stop();
		start(loginIntent("yan", "pw", false, R.id.login));
		dialog();
		// The server is restarted on the same port before the retry button is pressed.
		server = GameServer.start(port);
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> a.hallMoneyText != null);
		assertEquals("yan", a.hallAccountText.getText().toString());
	}

	@Test
	public void backInHallAsksToExit() throws Exception
	{
		hall("zoe");
		assertEquals("确认退出游戏？", back());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		back();
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the exit also sets exitOnDestroy.
		assertTrue(a.isFinishing() && a.exitOnDestroy);
	}

	@Test
	public void trialAccountModifiesNickname() throws Exception
	{
		hall(loginIntent("", "", false, R.id.trial));
		// For a trial account, back offers the nickname change instead of the exit prompt.
		assertEquals("是否修改个性昵称和密码?", back());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(a.player.nickname, intent.getStringExtra("nickname"));
		ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, intent).setup().get();
		modify.nicknameText.setText("");
		modify.findViewById(R.id.confirm).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		modify.nicknameText.setText("阿龙");
		modify.findViewById(R.id.confirm).performClick();
		// The new nickname reaches both the server's only account and the hall label.
		until(() -> "阿龙".equals(server.accounts.values().iterator().next().nickname));
		assertEquals("阿龙", a.hallAccountText.getText().toString());
		back();
		press(AlertDialog.BUTTON_NEGATIVE);
		// After the change, the negative answer to back also exits with exitOnDestroy set.
		assertTrue(a.isFinishing() && a.exitOnDestroy);
	}
}
