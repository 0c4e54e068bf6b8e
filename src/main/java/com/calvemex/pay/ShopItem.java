/*
 * Holds one order's values as package-private fields for code in this package to read. The
 * constructor stores each argument as given and checks nothing, so null or empty values pass
 * straight through.
 */
package com.calvemex.pay;

/**
 * Description: 支付宝订单的商品，以及商户的partner、seller和RSA私钥
 */
public class ShopItem {

	String _id;
	String _subject;
	String _body;
	float _price;
	String _notify_url;
	String _strPartner;
	String _strSeller;
	String _strRSAPrivate;

	public ShopItem(String id, String subject, String body, float price, String notify_url,
			String partner, String seller, String rsaPrivate) {
		_id = id;
		_subject = subject;
		_body = body;
		_price = price;
		_notify_url = notify_url;
		_strPartner = partner;
		_strSeller = seller;
		_strRSAPrivate = rsaPrivate;
	}
}
