/*
 * Built on the thread whose looper it binds to, it shows the message text as a long toast for
 * INIT_FINISH and ignores every other message code.
 */
package com.calvemex.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Description: 显示 IAPListener 发来的MM内购初始化结果
 */
public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	private Activity context;

	public IAPHandler(Activity context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (INIT_FINISH == msg.what) {
			// msg.obj must be a String, or the cast throws.
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
		}
	}
}
