package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK, which can't be had here: billing is not rebuilt, so every order
 * answers unpaid, in the form that AlixPay reads.
 */
public class PayTask {

	public static final String NOT_PAID = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={" + NOT_PAID + "};memo={未支付};result={}";
	}
}
