/*
 * Shared Robolectric setup. Each test gets a GameServer on a fresh port, with ConstVar pointed at
 * it, sound settings on and media playback simulated. Helpers drive LoginActivity as a user would,
 * start PhoneMajiongActivity from its intent and pump the main looper until a condition holds.
 * Teardown destroys any running game activity, then stops the server.
 */
package com.quanoria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.data.SoundSettings;
import com.util.ConstVar;

import stub.GameServer;

// Starts the stand-in server, logs in from LoginActivity as a user does, waits on the main looper.
@RunWith(RobolectricTestRunner.class)
public abstract class Base
{
	/**
	 * Random base between 20000 and 39999. Each test adds 2 and uses port for the game server and
	 * port + 1 for sign-in, so a base of 30000 gives 30002 and 30003.
	 */
	static int port = 20000 + (int)(Math.random() * 20000);
	GameServer server;
	ActivityController<PhoneMajiongActivity> game;
	PhoneMajiongActivity a;

	@Before
	public void startServer() throws Exception
	{
		port += 2;
		server = GameServer.start(port);
		ConstVar.serverPort = port;
		ConstVar.signInUrl = "http://127.0.0.1:" + (port + 1) + "/signin/getlist.php";
		ConstVar.exchangeEnabled = false;
		SoundSettings.musicOn = true;
		SoundSettings.effectOn = true;
		// Every media source reports a 1000 ms duration with no preparation delay, so
		// MediaPlayer.create succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopAll()
	{
		if(game != null)
		{
			a.exitOnDestroy = false;
			game.pause().stop().destroy();
		}
		server.stop();
	}

	void until(BooleanSupplier done) throws InterruptedException
	{
		// Fails with "timed out" after 15 s. Each pass runs queued main-looper tasks and sleeps 10
		// ms so background threads can advance. The final idle runs tasks posted during the last
		// pass.
		long end = System.currentTimeMillis() + 15000;
		while(!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	LoginActivity loginScreen()
	{
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	Intent loginIntent(String name, String password, boolean remember, int button)
	{
		LoginActivity login = loginScreen();
		login.nameText.setText(name);
		login.passwordText.setText(password);
		login.rememberBox.setChecked(remember);
		login.findViewById(button).performClick();
		// Null when the click started no activity, as with an empty name.
		return shadowOf(login).getNextStartedActivity();
	}

	PhoneMajiongActivity start(Intent intent)
	{
		game = Robolectric.buildActivity(PhoneMajiongActivity.class, intent).setup();
		return a = game.get();
	}

	PhoneMajiongActivity hall(String name) throws InterruptedException
	{
		return hall(loginIntent(name, "pw", false, R.id.login));
	}

	PhoneMajiongActivity hall(Intent login) throws InterruptedException
	{
		start(login);
		// The hall counts as ready once its money text exists and the primary room list holds
		// three rooms.
		until(() -> a.hallMoneyText != null && a.roomListPrimary.rooms.size() == 3);
		return a;
	}

	void quit()
	{
		game.pause().stop().destroy();
		game = null;
	}

	void click(int id)
	{
		a.findViewById(id).performClick();
	}

	GameState table(int room) throws InterruptedException
	{
		a.roomList.performItemClick(null, room, 0);
		// A table is ready when the dealt hand holds 14 tiles.
		until(() -> a.gameView != null && a.gameView.controller.state.hand.size() == 14);
		return a.gameView.controller.state;
	}

	// the table: a row of tiles along the bottom, 16 to the width; menu and items buttons top right
	void tap(int tile)
	{
		// Tile width is a sixteenth of the view: a width of 1600 gives 100, so tile 3 is touched
		// at x 350, y height − 50.
		int w = a.gameView.getWidth() / 16;
		touch(tile * w + w / 2, a.gameView.getHeight() - w / 2);
	}

	void touch(int x, int y)
	{
		a.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void playRound() throws InterruptedException
	{
		GameState s = a.gameView.controller.state;
		// Taps the first tile each turn until the hand is back to 14 or the round has ended.
		while(s.inGame)
		{
			tap(0);
			until(() -> s.hand.size() == 14 || !s.inGame);
		}
	}

	AlertDialog dialog() throws InterruptedException
	{
		// ProgressDialog is also an AlertDialog, so it is skipped to reach the prompt being waited
		// for.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String message() throws InterruptedException
	{
		return shadowOf(dialog()).getMessage().toString();
	}

	// a dialog's buttons call their listeners through the main looper
	void press(int button) throws InterruptedException
	{
		dialog().getButton(button).performClick();
		// An always-true condition just idles the looper once more.
		until(() -> true);
	}

	String back() throws InterruptedException
	{
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return message();
	}
}
