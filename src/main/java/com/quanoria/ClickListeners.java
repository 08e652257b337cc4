/*
 * Click and change listeners for the hall and settings screens. Each one holds the activity and
 * acts directly on its fields: toggling the room list, entering a room, opening the store,
 * exchange and promotion popups, sharing feedback, and switching music, effects and volume. The
 * sound toggles flip the global SoundSettings flags, pass them to the sound manager and swap the
 * button image to match.
 */
package com.quanoria;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.data.RoomInfo;
import com.data.SoundSettings;
import com.popups.ExchangePopup;
import com.popups.InfoPopup;
import com.popups.StorePopup;
import com.protocol.RequestBuilder;

// 大厅和设置窗口里的按钮
abstract class ClickListener implements View.OnClickListener
{
	PhoneMajiongActivity activity;

	ClickListener(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}
}

class RoomImageClickListener extends ClickListener
{
	RoomImageClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// Any state other than VISIBLE, including GONE, becomes VISIBLE.
		activity.roomList.setVisibility(activity.roomList.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
	}
}

class RoomItemClickListener implements AdapterView.OnItemClickListener
{
	PhoneMajiongActivity activity;

	RoomItemClickListener(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is used as an index into roomListPrimary.rooms, so that list must be in the
		// order the list view shows.
		RoomInfo room = activity.roomListPrimary.rooms.get(position);
		activity.roomList.setVisibility(View.INVISIBLE);
		// The room name is shown before the server answers; the request carries only the room id.
		activity.roomNameText.setText(room.name);
		activity.sendBytes(RequestBuilder.buildEnterRoomRequest(room.roomId));
	}
}

class SwitchAccountClickListener extends ClickListener
{
	SwitchAccountClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// Finishing the game activity is the whole account switch here.
		activity.finish();
	}
}

class ShopClickListener extends ClickListener
{
	ShopClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// Reuses the single store popup; it is only rebuilt after StorePopup.reset().
		StorePopup.getInstance(activity, PhoneMajiongActivity.handler).show();
	}
}

class ExchangeClickListener extends ClickListener
{
	ExchangeClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		ExchangePopup.getInstance(activity).show();
	}
}

class SafeBoxClickListener extends ClickListener
{
	SafeBoxClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// Sends bag request kind 5; no popup is opened here.
		activity.sendBytes(RequestBuilder.buildBagRequest(5));
	}
}

class ExtendClickListener extends ClickListener
{
	ExtendClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// The promotion popup is centred over the hall layout.
		activity.tuiguangPopup.showAtLocation(activity.hallLayout, android.view.Gravity.CENTER, 0, 0);
	}
}

class ExtendCloseClickListener extends ClickListener
{
	ExtendCloseClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		activity.tuiguangPopup.dismiss();
	}
}

class ExtendInfoClickListener extends ClickListener
{
	ExtendInfoClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// The player's uid is shown as the promotion code.
		InfoPopup.getInstance(activity).show("推广码: " + activity.player.uid);
	}
}

class FeedbackClickListener extends ClickListener
{
	FeedbackClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// Opens a share chooser with plain text holding the nickname and uid.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.player.nickname + " " + activity.player.uid);
		activity.startActivity(Intent.createChooser(intent, "意见反馈"));
	}
}

class MusicToggleClickListener extends ClickListener
{
	/**
	 * Drawables for the on and off states; the hall subclass replaces them in its constructor.
	 */
	int onIcon = R.drawable.setting_bgmusic_press;
	int offIcon = R.drawable.setting_bgmusic_normal;

	MusicToggleClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		// The global flag is flipped first, so the sound manager and the icon both read the new
		// value.
		SoundSettings.musicOn = !SoundSettings.musicOn;
		activity.soundManager.setMusicEnabled(SoundSettings.musicOn);
		v.setBackgroundResource(SoundSettings.musicOn ? onIcon : offIcon);
	}
}

class HallMusicClickListener extends MusicToggleClickListener
{
	HallMusicClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
		// The parent's field initializers run before this body, so these assignments override them
		// for every later click.
		onIcon = R.drawable.closemusic;
		offIcon = R.drawable.openmusic;
	}
}

class EffectToggleClickListener extends ClickListener
{
	EffectToggleClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		SoundSettings.effectOn = !SoundSettings.effectOn;
		activity.soundManager.setEffectEnabled(SoundSettings.effectOn);
		v.setBackgroundResource(SoundSettings.effectOn ? R.drawable.setting_gmusic_press : R.drawable.setting_gmusic_normal);
	}
}

class ScoreCloseClickListener extends ClickListener
{
	ScoreCloseClickListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(View v)
	{
		activity.scorePopup.dismiss();
	}
}

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener
{
	PhoneMajiongActivity activity;

	VolumeChangeListener(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Every change is forwarded, whether the user dragged the bar or it was set in code.
		activity.soundManager.setVolume(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}

class WaitAnimationStarter implements ViewTreeObserver.OnPreDrawListener
{
	PhoneMajiongActivity activity;

	WaitAnimationStarter(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw()
	{
		// Called before each draw pass; returning true lets that draw go ahead.
		activity.waitAnimation.start();
		return true;
	}
}
