/*
 * Hall feature tests: store payment and coin polling, exchange, lucky bag, the promotion popup,
 * feedback sharing, sign-in days, device binding and server notices.
 */
package com.quanoria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.pay.PayActivity;
import com.popups.ExchangePopup;
import com.popups.InfoPopup;
import com.popups.StorePopup;

public class HallTest extends Base
{
	/**
	 * Opens the store, checks that it has three packs and buys the first. It confirms PayActivity
	 * was started for a result, runs it with the static paid flag, restores the flag and feeds the
	 * result back to the hall.
	 */
	void pay(boolean paid)
	{
		click(R.id.shangcheng);
		assertTrue(StorePopup.getInstance(null, null).getPopup().isShowing());
		assertEquals(3, ((ViewGroup)StorePopup.getInstance(null, null).view).getChildCount());
		StorePopup.getInstance(null, null).view.findViewById(R.id.pack0).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), request.getComponent().getClassName());
		PayActivity.paid = paid;
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, request).create().get();
		PayActivity.paid = false;
		shadowOf(a).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	@Test
	public void shopPaysThroughBillingAndPollsCoins() throws Exception
	{
		hall("kim");
		pay(false);
		assertEquals("", ShadowToast.getTextOfLatestToast());
		// An unpaid result opens no progress dialog.
		assertNull(a.progressDialog);
		pay(true);
		assertTrue(a.progressDialog.isShowing());
		// Waits for the server to log the "849 1 0" record, then credits 2000. The poll sees the
		// change and closes the progress dialog: 10000 + 2000 = 12000.
		until(() -> server.seen.contains("849 1 0"));
		server.credit("kim", 2000);
		until(() -> a.progressDialog == null);
		assertEquals("12000", a.hallMoneyText.getText().toString());
		// A 1 ms timeout ends polling without a coin change, so the coins stay at 12000.
		a.rewardTimeoutValue = 1;
		pay(true);
		until(() -> a.progressDialog == null);
		assertEquals(12000, a.player.coin);
		// the progress backed out, then switch account while the coins are still polled
		a.rewardTimeoutValue = 60000;
		pay(true);
		Throwable[] failed = {null};
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = thread instanceof RewardThread ? e : failed[0]);
		// Cancelling the progress dialog leaves RewardThread polling while the account is switched
		// and the activity is destroyed.
		a.progressDialog.cancel();
		click(R.id.qiehuanzhanghao);
		quit();
		// 3.5 s covers one 3 s sleep, so the thread checks its loop condition after teardown.
		Thread.sleep(3500);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(failed[0]);
	}

	void exchange(String amount) throws InterruptedException
	{
		click(R.id.duihuanbn);
		((EditText)ExchangePopup.getInstance(a).view.findViewById(R.id.amount)).setText(amount);
		ExchangePopup.getInstance(a).view.findViewById(R.id.exchange).performClick();
		// The toast is the only sign that the exchange finished.
		until(() -> ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void exchangeWithinCoinsWhenEnabled() throws Exception
	{
		server.exchange = false;
		hall("lee");
		// With exchange disabled by the server, the button stays invisible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.duihuanbn).getVisibility());
		quit();
		server.exchange = true;
		hall("lee");
		exchange("");
		assertEquals("请输入兑换数量", ShadowToast.getTextOfLatestToast());
		// An empty amount is rejected locally: no "850 0 2" record reaches the server.
		assertFalse(server.seen.contains("850 0 2"));
		ShadowToast.reset();
		exchange("1000");
		assertEquals("兑换成功:1000", ShadowToast.getTextOfLatestToast());
		// 10000 − 1000 leaves 9000.
		assertEquals("9000", a.hallMoneyText.getText().toString());
		ShadowToast.reset();
		exchange("99999");
		// 99999 is more than the 9000 left.
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void luckyBagOnceThenToast() throws Exception
	{
		hall("max");
		click(R.id.safeboxButton);
		// The first bag is taken from the dialog and adds 500, giving 10000 + 500 = 10500; a
		// second try only gets the toast.
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> "+500".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10500", a.hallMoneyText.getText().toString());
		click(R.id.safeboxButton);
		until(() -> "暂无福袋可领".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void promotionShowsUidAndCloses() throws Exception
	{
		hall("ned");
		click(R.id.extendButton);
		assertTrue(a.tuiguangPopup.isShowing());
		a.tuiguangView.findViewById(R.id.tuiguang_info).performClick();
		assertTrue(InfoPopup.getInstance(a).getPopup().isShowing());
		// The info popup shows the uid as the promotion code.
		assertEquals("推广码: " + a.player.uid, ((TextView)InfoPopup.getInstance(a).view).getText().toString());
		a.tuiguangView.findViewById(R.id.tuiguang_close).performClick();
		assertFalse(a.tuiguangPopup.isShowing());
	}

	@Test
	public void feedbackSharesAndSwitchAccountFinishes() throws Exception
	{
		hall("oz");
		click(R.id.feedbackButton);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the account name, a space and the uid.
		assertEquals("oz " + a.player.uid, share.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.qiehuanzhanghao);
		assertTrue(a.isFinishing());
	}

	@Test
	public void signInPopupMarksSignedDays() throws Exception
	{
		hall("pam");
		ViewGroup days = (ViewGroup)PopupManager.getInstance(a).signIn.view;
		until(() -> PopupManager.getInstance(a).signIn.getPopup().isShowing());
		// Day one signed and day two not means the server reported 1 day, by showSignIn's i < days
		// rule.
		assertEquals(R.drawable.oneday, shadowOf(((ImageView)days.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.notwoday, shadowOf(((ImageView)days.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void deviceBoundOnceAndNoticeToasted() throws Exception
	{
		hall("quin");
		until(() -> server.accounts.get("quin").binds == 1);
		server.notice("今晚维护");
		until(() -> "今晚维护".equals(ShadowToast.getTextOfLatestToast()));
		// The device is bound once after login, and a notice does not bind it again.
		assertEquals(1, server.accounts.get("quin").binds);
	}
}
