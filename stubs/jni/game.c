/*
 * Stand-in for the native game (libgame), which can't be had here: each answer that the Java side
 * hands to the game is logged.
 */
#include "log.h"

#define TAG "game"

JNIEXPORT void JNICALL Java_com_calvemex_shidianban_shidianban_HeadProtraitUpdate(JNIEnv *env, jclass cls, jstring url)
{
	char path[1024], line[1100];
	snprintf(line, sizeof line, "HeadProtraitUpdate(%s)", copy_string(env, url, path, sizeof path));
	log_line(env, TAG, line);
}

JNIEXPORT void JNICALL Java_com_calvemex_shidianban_shidianban_notifySoftkeyboardVisible(JNIEnv *env, jclass cls, jboolean visible)
{
	log_line(env, TAG, visible ? "notifySoftkeyboardVisible(true)" : "notifySoftkeyboardVisible(false)");
}

JNIEXPORT void JNICALL Java_com_calvemex_pay_AlixPay_nativeAlipayResponse(JNIEnv *env, jclass cls, jstring outTradeNo,
		jboolean succeeded, jfloat totalPrice)
{
	char order[256], line[400];
	snprintf(line, sizeof line, "nativeAlipayResponse(%s, %s, %.2f)", copy_string(env, outTradeNo, order, sizeof order),
			succeeded ? "true" : "false", (double) totalPrice);
	log_line(env, TAG, line);
}

JNIEXPORT void JNICALL Java_com_calvemex_pay_IAPPay_nativeIAPpayResponse(JNIEnv *env, jclass cls, jstring tradeId,
		jstring orderId, jboolean succeeded, jfloat totalPrice)
{
	char trade[256], order[256], line[600];
	snprintf(line, sizeof line, "nativeIAPpayResponse(%s, %s, %s, %.2f)", copy_string(env, tradeId, trade, sizeof trade),
			copy_string(env, orderId, order, sizeof order), succeeded ? "true" : "false", (double) totalPrice);
	log_line(env, TAG, line);
}
