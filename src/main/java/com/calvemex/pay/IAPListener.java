/*
 * Receives purchase SDK callbacks and turns billing results into calls on
 * IAPPay.nativeIAPpayResponse. onBillingFinish treats status 102 and 104 as success. onInitFinish
 * is the only callback here that sends a message to IAPHandler, carrying the reason text under
 * INIT_FINISH. Billing, query and unsubscribe results are otherwise only written to standard
 * output, and the four download and apply hooks do nothing.
 */
package com.calvemex.pay;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

	private final String TAG = "IAPListener";
	private IAPPay iapPay;
	private IAPHandler iapHandler;

	public IAPListener(IAPPay iapPay, IAPHandler iapHandler) {
		super();
		this.iapPay = iapPay;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int statusCode, HashMap info) {

		Log.d(TAG, "billing finish, status code = " + statusCode);
		String result = "订购结果：订购成功";
		Message msg = iapHandler.obtainMessage(10001);

		// 102、104 视为订购成功
		if (statusCode != 102 && statusCode != 104) {
			// Any other status reports failure with null ids, false and 0, and the text takes the
			// SDK's reason for the code.
			this.iapPay.nativeIAPpayResponse(null, null, false, 0.0f);
			result = "订购结果" + Purchase.getReason(statusCode);
		}
		else if (info != null) {

			// On success, the optional fields that are present and non-blank are appended to the
			// text; the native call then gets TradeID and OrderId, either of which may be null,
			// with a fixed amount of 1.0.
			String LeftDay = (String) info.get("LeftDay");
			if (LeftDay != null && LeftDay.trim().length() != 0)
			result = result + "," + "剩余时间 :" + LeftDay;
			String OrderID = (String) info.get("OrderId");
			if (OrderID != null && OrderID.trim().length() != 0)
			result = result + "," + "OrderID:" + OrderID;
			String PayCode = (String) info.get("Paycode");
			if (PayCode != null && PayCode.trim().length() != 0)
			result = result + "," + "Paycode:" + PayCode;
			String TradeID = (String) info.get("TradeID");
			if (TradeID != null && TradeID.trim().length() != 0)
			result = result + "," + "tradeID:" + TradeID;

			String OrderType = (String) info.get("OrderType");
			if(OrderType!=null && OrderType.trim().length() !=0)
			result = result + ","+"ORDERTYPE:"+OrderType;

			this.iapPay.nativeIAPpayResponse(TradeID, OrderID, true, 1.0f);
		}
		else
			result = "订购结果：订购成功";

		// Reached on every path; when a success arrives with null info, no native response is made
		// and only the text is printed.
		System.out.println(result);

	}

	@Override
	public void onInitFinish(int statusCode) {
		Log.d(TAG, "Init finish, status code = " + statusCode);

		String result = "初始化结果：" + Purchase.getReason(statusCode);
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		msg.obj = result;
		msg.sendToTarget();

	}

	@Override
	public void onQueryFinish(int statusCode,
			HashMap info) {
		Log.d(TAG, "license finish, status code = " + statusCode);

		Message msg = iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";
		// Only status 101 counts as already purchased; then LeftDay, OrderId and Paycode are
		// appended when present and non-blank.
		if (statusCode != 101) {
		result = "查询结果" + Purchase.getReason(statusCode);
		}
		else {
		String LeftDay = (String) info.get("LeftDay");
		if (LeftDay != null && LeftDay.trim().length() != 0)
		result = result + "," + "剩余时间:" + LeftDay;
		String OrderID = (String) info.get("OrderId");
		if (OrderID != null && OrderID.trim().length() != 0)
		result = result + "," + "OrderID:" + OrderID;
		String PayCode = (String) info.get("Paycode");
		if (PayCode != null && PayCode.trim().length() != 0)
		result = result + "," + "Paycode:" + PayCode;
		}
		System.out.println(result);
	}

	@Override
	public void onUnsubscribeFinish(int statusCode) {
		// Only the SDK's reason text for the code is printed.
		String result = "退订结果：" + Purchase.getReason(statusCode);
		System.out.println(result);
	}

}
