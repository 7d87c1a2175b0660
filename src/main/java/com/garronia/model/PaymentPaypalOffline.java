/*
 * Holds the order uuid, PayPal token, amount and tax amount of one offline payment; only the token
 * can be read back through a getter.
 */
package com.garronia.model;

/**
 * A PayPal payment proof kept in the local table payment_paypal_offline until the server has
 * accepted it (see PaymentPaypalOfflineDA).
 */
public class PaymentPaypalOffline {
	private String order_uuid;
	private String paypal_token;
	/**
	 * amount and tax_amount are stored as separate doubles.
	 */
	private double amount;
	private double tax_amount;

	public void setOrder_uuid(String order_uuid) {
		this.order_uuid = order_uuid;
	}

	public String getPaypal_token() {
		return paypal_token;
	}

	public void setPaypal_token(String paypal_token) {
		this.paypal_token = paypal_token;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setTax_amount(double tax_amount) {
		this.tax_amount = tax_amount;
	}
}
