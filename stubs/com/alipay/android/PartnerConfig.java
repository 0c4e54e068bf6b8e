package com.alipay.android;

/**
 * Stand-in for Alipay's helper code: the merchant's partner id, seller account and RSA private key of
 * the current order.
 */
public class PartnerConfig {

	private static String partner;
	private static String seller;
	private static String rsaPrivate;

	public static String getPartner() {
		return partner;
	}

	public static void setPartner(String value) {
		partner = value;
	}

	public static String getSeller() {
		return seller;
	}

	public static void setSeller(String value) {
		seller = value;
	}

	public static String getPrivate() {
		return rsaPrivate;
	}

	public static void setPrivate(String value) {
		rsaPrivate = value;
	}
}
