/*
 * Singleton that owns one music player and one effect player, both made through start at the
 * current volume. playMusic records track even while music is off, so setMusicEnabled(true) can
 * restart it. stop releases and nulls music, which is why callers check music for null. release
 * also drops the singleton.
 */
package com.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.quanoria.R;

public class SoundManager
{
	static SoundManager instance;
	Context context;
	public MediaPlayer music;
	public MediaPlayer effect;
	public int track;
	boolean musicEnabled = true;
	boolean effectEnabled = true;
	int volume = 80;

	public static SoundManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new SoundManager();
			// The application context is kept, not the calling activity.
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public void setMusicEnabled(boolean enabled)
	{
		musicEnabled = enabled;
		// A track of 0 means no music was ever requested, so enabling with no track only calls
		// stop.
		if(enabled && track != 0)
		{
			playMusic(track, true);
		}
		else
		{
			stop();
		}
	}

	public void setEffectEnabled(boolean enabled)
	{
		effectEnabled = enabled;
	}

	// 记住当前曲目, 音乐关闭时也记住, 重新打开时从它开始
	public void playMusic(int resId, boolean loop)
	{
		track = resId;
		stop();
		if(musicEnabled)
		{
			music = start(resId);
			if(music != null)
			{
				music.setLooping(loop);
			}
		}
	}

	public void playEffect(int index)
	{
		if(effectEnabled)
		{
			if(effect != null)
			{
				effect.release();
			}
			effect = start(R.raw.discard);
		}
	}

	MediaPlayer start(int resId)
	{
		// create returns null when the resource can't be prepared; callers check for that.
		MediaPlayer player = MediaPlayer.create(context, resId);
		if(player != null)
		{
			// Volume 0–100 maps to 0.0–1.0, so 80 gives 0.8.
			player.setVolume(volume / 100f, volume / 100f);
			player.start();
		}
		return player;
	}

	public void pause()
	{
		if(music != null && music.isPlaying())
		{
			music.pause();
		}
	}

	public void resume()
	{
		if(music != null && musicEnabled)
		{
			music.start();
		}
	}

	public void stop()
	{
		if(music != null)
		{
			music.release();
			music = null;
		}
	}

	public int getVolume()
	{
		return volume;
	}

	public void setVolume(int volume)
	{
		this.volume = volume;
		if(music != null)
		{
			music.setVolume(volume / 100f, volume / 100f);
		}
	}

	public void release()
	{
		stop();
		if(effect != null)
		{
			effect.release();
		}
		instance = null;
	}
}
