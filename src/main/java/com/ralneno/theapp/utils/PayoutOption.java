/*
 * Public-field holder that ResponseParser.readGroups fills from each options entry; ints default
 * to 0 and strings to empty.
 */
package com.ralneno.theapp.utils;

/**
 * One payout option of a gift-card or product group. amount is the price in points; countries
 * lists the countries the option is not offered in.
 */
public class PayoutOption {

	public int id;
	public int amount;
	public String prefix = "";
	public String title = "";
	public String url = "";
	public String goalType = "";
	public String paymentMode = "";
	public String countries = "";
}
