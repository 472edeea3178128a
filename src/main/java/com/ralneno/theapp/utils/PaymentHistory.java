/*
 * Plain holder for one payment row. Its fields default to empty strings, and the getters and
 * setters read and write them directly; pay_id has no accessor and is reached as a public field.
 */
package com.ralneno.theapp.utils;

/**
 * One payout or earning row.
 */
public class PaymentHistory {

	public String pay_id = "";
	public String pay_point = "";
	public String pay_date = "";
	public String pay_mode = "";

	public String getPay_point() {
		return pay_point;
	}

	public String getPay_date() {
		return pay_date;
	}

	public String getPay_mode() {
		return pay_mode;
	}

	public void setPay_point(String pay_point) {
		this.pay_point = pay_point;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}

	public void setPay_mode(String pay_mode) {
		this.pay_mode = pay_mode;
	}
}
