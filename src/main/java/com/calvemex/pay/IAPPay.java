/*
 * Passes init and order calls to the shared Purchase instance, handing over one IAPListener that
 * is built with an IAPHandler on the same activity. The native method carries a payment result
 * into the game library.
 */
package com.calvemex.pay;

import android.app.Activity;

import mm.purchasesdk.Purchase;

/**
 * Description: MM内购的初始化和订购，结果经 IAPListener 返回
 */
public class IAPPay {

	private Activity activity;
	private IAPListener listener;

	public IAPPay(Activity activity) {
		this.activity = activity;
		this.listener = new IAPListener(this, new IAPHandler(activity));
	}

	public static native void nativeIAPpayResponse(String tradeId, String orderId, boolean bSucc, float totalPrice);

	public void init() {
		Purchase.getInstance().init(activity, listener);
	}

	public void order(String payCode, String orderId) {
		// Every order asks for a quantity of 1; PayTest sees this logged as order(payCode, 1,
		// orderId).
		Purchase.getInstance().order(activity, payCode, 1, orderId, false, listener);
	}
}
