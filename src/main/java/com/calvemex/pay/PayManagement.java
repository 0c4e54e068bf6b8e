package com.calvemex.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Description: 管理游戏Activity的支付（MM内购）
 */
public class PayManagement {

	private IAPPay iapPay = null;

	public void init(Activity activity, Bundle savedInstanceState) {
		iapPay = new IAPPay(activity);
	}

	public IAPPay getIAPPay() {
		return iapPay;
	}

	// No pay SDK here answers through activity results.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
