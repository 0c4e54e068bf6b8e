/*
 * Robolectric tests for the two payment paths of the shidianban activity. The requestPay path
 * signs the order with the given RSA private key, logs it under "orderInfo:", and reports the
 * result to the game through nativeAlipayResponse, or reports a dialog or toast on bad input. The
 * MM path goes through IAPPay and IAPListener to nativeIAPpayResponse. Private fields are read by
 * reflection so that handlers and listeners can be fed answers directly.
 */
package com.calvemex.shidianban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.calvemex.pay.AlixPay;
import com.calvemex.pay.IAPListener;
import com.calvemex.pay.IAPPay;
import com.calvemex.pay.PayManagement;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private ActivityController<shidianban> controller;
	private shidianban game;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(shidianban.class).setup();
		game = controller.get();
	}

	@After
	public void leave() {
		controller.pause().stop().destroy();
	}

	/**
	 * Pass null as owner to read a static field.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Waits, for at most five seconds, until the pay thread's answer reaches the game. */
	private static List<String> gameLines() throws InterruptedException {
		// Stops at the first logged line; after 50 tries the list is returned even if empty, so
		// the assert that follows fails.
		for (int i = 0; i < 50 && NativeLog.lines("game").isEmpty(); i++) {
			Thread.sleep(100);
		}
		return NativeLog.lines("game");
	}

	private static String loggedMessage(String tag) {
		List<String> lines = NativeLog.lines(tag);
		// Gives the newest line for the tag; it throws if nothing was logged.
		return lines.get(lines.size() - 1);
	}

	@Test
	public void alipayOrderIsSignedAndAnsweredUnpaid() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A fresh 1024-bit pair for each run. getEncoded gives the private key in PKCS#8 form,
		// which is the form the signer decodes.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);

		shidianban.requestPay("1001", "元宝", "60元宝", 6.0f, "http://localhost/notify", "2088", "seller@shop", privateKey);
		// An unpaid answer reaches the game with an empty trade number, false and a price of 0.00.
		assertEquals(Arrays.asList("nativeAlipayResponse(, false, 0.00)"), gameLines());

		String payInfo = loggedMessage("orderInfo:");
		// The signed text is everything before &sign=.
		String orderInfo = payInfo.substring(0, payInfo.indexOf("&sign="));
		assertTrue(orderInfo.contains("partner=\"2088\"&seller_id=\"seller@shop\"&out_trade_no=\"1001\""));
		assertTrue(orderInfo.contains("&total_fee=\"6.0\"&notify_url=\"http://localhost/notify\""));
		// Adding 7 skips the seven characters of &sign=" and the signature ends before
		// "&sign_type=.
		String sign = payInfo.substring(payInfo.indexOf("&sign=\"") + 7, payInfo.indexOf("\"&sign_type="));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(keys.getPublic());
		verifier.update(orderInfo.getBytes("UTF-8"));
		// The signature is Base64 and then URL-encoded, so it is decoded in the reverse order
		// before being checked against the public key.
		assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(sign, "UTF-8"), Base64.DEFAULT)));
	}

	@Test
	public void alipayMissingSellerOrBadKeyIsReported() throws Exception {
		shidianban.requestPay("1001", "元宝", "60元宝", 6.0f, "http://localhost/notify", "2088", "", "key");
		NativeLog.lines("game");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty seller is refused with a dialog before any payment starts.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("缺少partner或者seller"));

		shidianban.requestPay("1001", "元宝", "60元宝", 6.0f, "http://localhost/notify", "2088", "seller@shop", "not a key");
		NativeLog.lines("game");
		// A key that cannot sign gives a toast with out_trade_noHint.
		assertEquals(game.getString(R.string.out_trade_noHint), ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		// After a 200 ms wait there is still no game answer, so a failed signature ends the order
		// before payment.
		assertTrue(NativeLog.lines("game").isEmpty());
	}

	@Test
	public void alipayPaidAnswerReachesGame() throws Exception {
		// apay is static, so it is read with a null owner.
		AlixPay alixPay = (AlixPay) field(shidianban.class, null, "apay");
		Handler handler = (Handler) field(AlixPay.class, alixPay, "mHandler");
		// Message code 1 carries a paid answer; the test expects out_trade_no and total_fee to be
		// read from its result part.
		Message paid = handler.obtainMessage(1, "resultStatus={9000};memo={};result={partner=\"2088\""
				+ "&out_trade_no=\"T1001\"&total_fee=\"6.0\"&success=\"true\"}");
		handler.sendMessage(paid);
		// The price reaches the game formatted to two decimals, so 6.0 becomes 6.00.
		assertEquals(Arrays.asList("nativeAlipayResponse(T1001, true, 6.00)"), NativeLog.lines("game"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("支付成功"));
	}

	@Test
	public void mmInitResultIsShown() {
		shidianban.InitIAPPay();
		NativeLog.lines("game");
		// The init result reaches IAPHandler, which shows the message text as a toast.
		assertEquals("初始化结果：初始化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mmOrderIsAnsweredUnpaidOrPaid() throws Exception {
		shidianban.requestIAPPay("30000881", "order-7");
		// The order is answered at once as unpaid, with null trade and order ids and a price of
		// 0.00.
		assertEquals(Arrays.asList("nativeIAPpayResponse(null, null, false, 0.00)"), NativeLog.lines("game"));
		assertEquals("order(30000881, 1, order-7)", loggedMessage("Purchase"));

		IAPPay iapPay = ((PayManagement) field(shidianban.class, game, "payManagement")).getIAPPay();
		IAPListener listener = (IAPListener) field(IAPPay.class, iapPay, "listener");
		HashMap<String, String> answer = new HashMap<>();
		answer.put("TradeID", "trade-9");
		answer.put("OrderId", "order-7");
		// The test expects status 102 with TradeID and OrderId to reach the game as a paid answer
		// at 1.00, after the unpaid one.
		listener.onBillingFinish(102, answer);
		assertEquals("nativeIAPpayResponse(trade-9, order-7, true, 1.00)", NativeLog.lines("game").get(1));
	}
}
