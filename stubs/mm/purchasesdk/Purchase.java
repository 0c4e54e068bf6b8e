package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for China Mobile's MM purchase SDK, which can't be had here: billing is not rebuilt.
 * Initialising succeeds at once; every order is logged and answers unpaid.
 */
public class Purchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_NOT_PAID = 401;
	private static final Purchase purchase = new Purchase();

	public static Purchase getInstance() {
		return purchase;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, int count, String userData, boolean nextCycle,
			OnPurchaseListener listener) {
		Log.i("Purchase", "order(" + payCode + ", " + count + ", " + userData + ")");
		listener.onBillingFinish(ORDER_NOT_PAID, null);
	}

	public static String getReason(int statusCode) {
		switch (statusCode) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_NOT_PAID:
			return "未支付";
		default:
			return "未知结果 " + statusCode;
		}
	}
}
