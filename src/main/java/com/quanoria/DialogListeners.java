/*
 * Dialog button handlers for the game activity. The base class only dismisses, and subclasses
 * either inherit that or reuse another listener's action: forfeit and coin-limit confirmations go
 * back to the hall, and declining the modify dialog exits like the exit confirmation. The choice
 * dialog's positive button starts a fresh login after closing the socket.
 */
package com.quanoria;

import android.content.DialogInterface;

// 各个对话框的按钮; 只关闭对话框的按钮直接用DialogListener
class DialogListener implements DialogInterface.OnClickListener
{
	PhoneMajiongActivity activity;

	DialogListener(PhoneMajiongActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

class MessageDialogListener extends DialogListener
{
	MessageDialogListener(PhoneMajiongActivity activity, byte kind)
	{
		super(activity);
	}
}

class ChoicePositiveListener extends DialogListener
{
	ChoicePositiveListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Closing first marks the old connection as closed, so its reading thread stops quietly
		// instead of reconnecting; a new LoginThread then logs in again behind a progress dialog.
		activity.socketConnection.close();
		activity.showProgress("正在登录...");
		new LoginThread(activity).start();
	}
}

class ChoiceNegativeListener extends DialogListener
{
	ChoiceNegativeListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Declining finishes the activity.
		activity.finish();
	}
}

class BackHallPositiveListener extends DialogListener
{
	BackHallPositiveListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.backToHall();
	}
}

class BackHallNegativeListener extends DialogListener
{
	BackHallNegativeListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}
}

/**
 * Confirming a forfeit returns to the hall exactly as the back-to-hall button does.
 */
class ForfeitPositiveListener extends BackHallPositiveListener
{
	ForfeitPositiveListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}
}

class ForfeitNegativeListener extends DialogListener
{
	ForfeitNegativeListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}
}

/**
 * Confirming the coin-limit dialog also returns to the hall.
 */
class CoinLimitPositiveListener extends BackHallPositiveListener
{
	CoinLimitPositiveListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}
}

class CoinLimitNegativeListener extends DialogListener
{
	CoinLimitNegativeListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}
}

class ExitPositiveListener extends DialogListener
{
	ExitPositiveListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The flag is set before finish() so it is already in place when onDestroy runs.
		activity.exitOnDestroy = true;
		activity.finish();
	}
}

class ExitNegativeListener extends DialogListener
{
	ExitNegativeListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}
}

class ModifyPositiveListener extends DialogListener
{
	ModifyPositiveListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.startModifyActivity();
	}
}

/**
 * Declining the modify dialog sets exitOnDestroy and finishes the activity, the same as confirming
 * exit.
 */
class ModifyNegativeListener extends ExitPositiveListener
{
	ModifyNegativeListener(PhoneMajiongActivity activity)
	{
		super(activity);
	}
}
