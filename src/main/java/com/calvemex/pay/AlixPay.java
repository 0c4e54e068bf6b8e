/*
 * Runs an Alipay payment for one ShopItem and reports the outcome to native code. set_item must
 * come first, because it stores the item and pushes its partner, seller and RSA key into
 * PartnerConfig, which checkInfo and sign read. reqPay builds a key="value" order string and signs
 * it. It then starts PayTask.pay on a new thread, because that call waits for the result, and
 * posts the returned string to mHandler with code 1. The handler pulls resultStatus, out_trade_no
 * and total_fee out of that string and calls nativeAlipayResponse.
 */
package com.calvemex.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.BaseHelper;
import com.alipay.android.PartnerConfig;
import com.alipay.android.ResultChecker;
import com.alipay.android.Rsa;
import com.alipay.sdk.app.PayTask;
import com.skymobi.payjar.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AlixPay {

	private static final String TAG = "AlixPay";
	private ProgressDialog mProgress = null;
	private Activity _ac = null;
	ShopItem	_item = null;

	public AlixPay(Activity activity)
	{
		super();
		_ac = activity;
	}
	private boolean checkInfo() {
		String partner = PartnerConfig.getPartner();
		String seller = PartnerConfig.getSeller();
		if (partner == null || partner.length() <= 0
				|| seller == null || seller.length() <= 0)
		{
			return false;
		}

		return true;
	}

	/**
	 * Receives the payment outcome: the order number, success flag and total fee on success, or an
	 * empty order, false and 0 otherwise.
	 */
	public static native void nativeAlipayResponse(String outTradeNo, boolean bSucc, float totalPrice);

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try
			{
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case 1:
				{
					closeProgress();
					BaseHelper.log(TAG, strRet);

					try
					{
						//resultStatus 为 {"9000"} 视为付款成功，否则视为未付款成功
						int	nStartPos = strRet.indexOf("resultStatus=");
						nStartPos += "resultStatus={".length();
						int	nEndPos = strRet.indexOf("};memo=");
						String tRetCode = strRet.substring(nStartPos, nEndPos);
						ResultChecker resultChecker = new ResultChecker(strRet);
						resultChecker.checkSign();

						if (tRetCode.equals("9000"))
						{
							// Order number and fee are each the text between their key=" prefix
							// and the next quote; a fee that does not parse as a float throws into
							// the catch below, which shows the raw result and sends no native
							// response.
							String tOrder = "out_trade_no=\"";
							nStartPos = strRet.indexOf(tOrder);
							nStartPos += tOrder.length();
							nEndPos = strRet.indexOf('\"', nStartPos);
							if (nStartPos >= 0 && nEndPos >= 0) {
								tOrder = strRet.substring(nStartPos, nEndPos);
							}
							Log.v(TAG, "orderId = " + tOrder);
							String tTotal = "total_fee=\"" ;
							nStartPos = strRet.indexOf(tTotal);
							nStartPos += tTotal.length();
							nEndPos = strRet.indexOf('\"', nStartPos);
							if (nStartPos >= 0 && nEndPos >= 0) {
								tTotal = strRet.substring(nStartPos, nEndPos);
							}
							Log.v(TAG, "totalFee = " + tTotal);
							float fPrice = Float.parseFloat(tTotal);

							BaseHelper.showDialog(_ac, "提示", "支付成功。交易状态码：" + tRetCode,
									R.drawable.egamewebfee_btn_login_selector);
							nativeAlipayResponse(tOrder, true, fPrice);

						} else {
							//判断resultStatus 为非“9000”则代表可能支付失败
							nativeAlipayResponse("", false, 0.0f);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						BaseHelper.showDialog(_ac, "提示", strRet,
								R.drawable.egamewebfee_btn_login_selector);
					}
				}
				break;
				}

				super.handleMessage(msg);
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
		};
	};

	/**
	 * Clears the field after dismissing, so a second call does nothing.
	 */
	void closeProgress() {
		try {
			if (mProgress != null)
			{
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each value is wrapped in quotes and inserted as given, and the fields are joined with &; the
	 * price uses Java's float formatting, so 6f becomes total_fee="6.0".
	 */
	String getOrderInfo(String strOrderId, String strSubject, String strBody, float fPrice, String strNotifyUrl) {
		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + PartnerConfig.getPartner() + "\"";

		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + PartnerConfig.getSeller() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + strOrderId + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + strSubject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + strBody + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + fPrice + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + strNotifyUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		return orderInfo;
	}


	/**
	 * Ten characters of month, day and time followed by a random int, cut to 15 characters; for
	 * example 0315142233 and 987654321 give 031514223398765.
	 */
	String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Appended after the signature in reqPay; sign itself uses only the content and
	 * PartnerConfig's private key.
	 */
	String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * Logs and dereferences _item, so set_item must have been called first.
	 */
	public void reqPay() {
		Log.v(TAG,"id=" + _item._id + "subject=" + _item._subject +
				" body=" + _item._body+ " price = " + _item._price + "notify_url" + _item._notify_url);
		if (checkInfo()) {
			try {
				// start the pay.
				String	orderInfo = getOrderInfo(_item._id, _item._subject,
						_item._body, _item._price, _item._notify_url);
				String sign = sign(getSignType(), orderInfo);
				Log.v("sign:", sign);
				// The signature is URL-encoded before being quoted into payInfo, which ends with
				// &sign="..."&sign_type="RSA".
				sign = URLEncoder.encode(sign, "UTF-8");
				final String payInfo = orderInfo + "&sign=" +
						"\"" + sign + "\""+ "&" + getSignType();
				Log.v("orderInfo:", payInfo);

				Runnable payRunnable = new Runnable() {
					public void run() {
						PayTask alipay = new PayTask(_ac);

						String strRet = alipay.pay(payInfo);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = strRet;
						mHandler.sendMessage(msg);
					}
				};

				// PayTask.pay waits for the payment to finish, so it runs off the calling thread
				// and hands its result to mHandler.
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}catch (Exception ex)
			{
				// Any failure while building or signing the order shows a short toast instead of
				// paying.
				Toast.makeText(_ac,
						R.string.out_trade_noHint,
						Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			BaseHelper.showDialog(_ac, "提示", "缺少partner或者seller，请在src/com/alipay/android/PartnerConfig.java中增加。",
					R.drawable.egamewebfee_btn_login_selector);
		}
	}
	/**
	 * Values go into PartnerConfig through its static setters, so they apply to every later sign
	 * and checkInfo call, not just to this instance.
	 */
	public void set_item(ShopItem _item) {
		this._item = _item;
		PartnerConfig.setPartner(_item._strPartner);
		PartnerConfig.setSeller(_item._strSeller);
		PartnerConfig.setPrivate(_item._strRSAPrivate);
	}
	String sign(String type, String content) {
		return Rsa.sign(content, PartnerConfig.getPrivate());
	}

}
