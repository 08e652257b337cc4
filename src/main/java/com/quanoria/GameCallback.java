/*
 * Actions that the game view, controller and popups ask of the hosting activity, which they reach
 * by casting their context or by holding it as this interface.
 */
package com.quanoria;

public interface GameCallback
{
	void postMessage(int what, int arg1, Object obj);

	void toggleMenuPopup();

	void confirmExitGame();

	void showNotice(String msg);

	void playSound(short rid);

	void onGameResult(short seat, long change, long coins);

	void addMessage(byte[] data);

	void hideNotice();

	void requestDialog();

	void toggleSettings();

	void pauseMusic(boolean pause);

	void stopMusic();

	void selectKind(byte kind);

	void toggleItemPopup(byte kind);
}
