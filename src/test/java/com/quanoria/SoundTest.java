/*
 * Sound tests: the music track for each screen, the hall music button and its icon, the settings
 * popup's volume and toggles, pausing with the activity, and effects turned off.
 */
package com.quanoria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

import com.data.SoundSettings;

public class SoundTest extends Base
{
	/**
	 * Resource id that the view's background drawable was created from.
	 */
	int icon(View view)
	{
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void hallTableHallMusic() throws Exception
	{
		hall("rex");
		assertEquals(R.raw.hall, a.soundManager.track);
		assertTrue(a.soundManager.music.isPlaying());
		// Entering a table switches to the game track; leaving it by back and confirm returns to
		// the hall track.
		table(0);
		assertEquals(R.raw.game, a.soundManager.track);
		back();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(R.raw.hall, a.soundManager.track);
		assertTrue(a.soundManager.music.isPlaying());
	}

	@Test
	public void hallMusicButtonTogglesAndShowsState() throws Exception
	{
		hall("sue");
		// While music plays the button shows closemusic; after a click, music is null and the icon
		// is openmusic.
		assertEquals(R.drawable.closemusic, icon(a.musicButton));
		click(R.id.musicButton);
		assertNull(a.soundManager.music);
		assertEquals(R.drawable.openmusic, icon(a.musicButton));
		click(R.id.musicButton);
		assertTrue(a.soundManager.music.isPlaying());
		assertEquals(R.drawable.closemusic, icon(a.musicButton));
	}

	@Test
	public void settingsPopupSetsVolumeAndToggles() throws Exception
	{
		hall("tom");
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertTrue(a.settingsPopup.isShowing());
		View view = a.settingsPopup.getContentView();
		((SeekBar)view.findViewById(R.id.syssetting_seekbar_volume)).setProgress(30);
		assertEquals(30, a.soundManager.getVolume());
		a.bgMusicToggle.performClick();
		a.bgEffectToggle.performClick();
		// Both toggles turn their settings off, and music is released.
		assertFalse(SoundSettings.musicOn || SoundSettings.effectOn);
		assertNull(a.soundManager.music);
		assertEquals(R.drawable.setting_bgmusic_normal, icon(a.bgMusicToggle));
		assertEquals(R.drawable.setting_gmusic_normal, icon(a.bgEffectToggle));
		// A second menu key closes the popup.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(a.settingsPopup.isShowing());
	}

	@Test
	public void pauseAndResumeMusicOnlyWhenOn() throws Exception
	{
		hall("uma");
		// Stopping the activity pauses music without releasing it; resuming starts it again.
		game.pause().stop();
		assertFalse(a.soundManager.music.isPlaying());
		game.restart().start().resume();
		assertTrue(a.soundManager.music.isPlaying());
		click(R.id.musicButton);
		// With music turned off, a restart leaves music null.
		game.pause().stop().restart().start().resume();
		assertNull(a.soundManager.music);
	}

	@Test
	public void noDiscardSoundWithEffectsOff() throws Exception
	{
		hall("val");
		a.bgEffectToggle.performClick();
		GameState s = table(0);
		tap(0);
		until(() -> s.lastDiscard >= 0 && s.hand.size() == 14);
		// With effects off, the discard creates no effect player.
		assertNull(a.soundManager.effect);
	}
}
