package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the listener of China Mobile's MM purchase SDK, which can't be had here.
 */
public interface OnPurchaseListener {

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int statusCode, HashMap result);

	void onInitFinish(int statusCode);

	void onQueryFinish(int statusCode, HashMap result);

	void onUnsubscribeFinish(int statusCode);
}
