/*
 * Login screen tests: validation, a first login creating an account, a wrong password, the
 * remember box, trial accounts, and a device-id failure during setup.
 */
package com.quanoria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.GameServer;

public class LoginTest extends Base
{
	@Test
	public void emptyNameGivesToastAndSendsNothing()
	{
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login).performClick();
		// An empty name stops at the toast: no activity starts and the server logs nothing.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(server.seen.isEmpty());
	}

	@Test
	public void newNameReachesHallWithRooms() throws Exception
	{
		start(loginIntent("alice", "pw", false, R.id.login));
		// The wait animation runs before the hall is ready.
		until(() -> a.waitAnimation.isRunning());
		hall("alice");
		assertEquals("alice", a.hallAccountText.getText().toString());
		assertEquals("10000", a.hallMoneyText.getText().toString());
		// A new account starts with 10000 coins, both in the hall and on the server.
		assertEquals(10000, server.accounts.get("alice").coins);
		// The room list stays hidden until the room button is pressed.
		assertEquals(View.INVISIBLE, a.roomList.getVisibility());
		click(R.id.imgRoom);
		assertEquals(View.VISIBLE, a.roomList.getVisibility());
		assertEquals(3, a.roomList.getAdapter().getCount());
		assertEquals("AppRun: alice 10000 [初级场, 中级场, 高级场]", AppRun.describe(a));
	}

	@Test
	public void wrongPasswordShowsServerTextAndRetryDialog() throws Exception
	{
		hall("bob");
		quit();
		start(loginIntent("bob", "bad", false, R.id.login));
		// The message shown is the text the server sent back for the bad password.
		assertEquals("密码错误", message());
	}

	@Test
	public void rememberBoxKeepsPassword() throws Exception
	{
		hall(loginIntent("carol", "secret", true, R.id.login));
		quit();
		// With the remember box checked, name and password come back on a fresh login screen; with
		// it unchecked, the saved password is cleared.
		assertEquals("carol", loginScreen().nameText.getText().toString());
		assertEquals("secret", loginScreen().passwordText.getText().toString());
		hall(loginIntent("carol", "secret", false, R.id.login));
		assertEquals("", loginScreen().passwordText.getText().toString());
	}

	@Test
	public void trialUsesDeviceAccount() throws Exception
	{
		hall(loginIntent("", "", false, R.id.trial));
		GameServer.Account account = server.accounts.values().iterator().next();
		// Trial accounts get a password starting with '#' and are shown as 游客 plus the uid. A
		// second trial login reuses the same account.
		assertEquals('#', account.password.charAt(0));
		assertEquals("游客" + account.uid, a.hallAccountText.getText().toString());
		quit();
		hall(loginIntent("", "", false, R.id.trial));
		assertEquals(1, server.accounts.size());
	}

	@Test
	public void failedSetupIsNoSilentWait()
	{
		Intent intent = loginIntent("erin", "pw", false, R.id.login);
		// Without READ_PHONE_STATE, setup fails with a RuntimeException caused by a
		// SecurityException, and nothing reaches the server.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		assertTrue(assertThrows(RuntimeException.class, () -> start(intent)).getCause() instanceof SecurityException);
		assertTrue(server.seen.isEmpty());
	}
}
