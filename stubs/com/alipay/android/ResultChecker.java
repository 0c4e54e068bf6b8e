package com.alipay.android;

/**
 * Stand-in for Alipay's helper code that checks the signature of a payment answer. That needs
 * Alipay's public key and billing, which can't be had here: it keeps the answer and checks nothing.
 */
public class ResultChecker {

	private String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	public void checkSign() {
	}
}
