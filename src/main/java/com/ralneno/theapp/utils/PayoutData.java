package com.ralneno.theapp.utils;

/**
 * One payout option. goalMoney is kept as a string, and every string field defaults to empty
 * rather than null.
 */
public class PayoutData {
	
	/**
	 * goalId will specify id of the payout option 
	 * goalMoney will specify our unit of payment 
	 * goalReward will specify points to be reduced from a customer Reward 
	 * paymentType: specifies the name of payment option 
	 * goalType: will maintain goal type
	 * goalDesc: will describe about the payout 
	 * notShow: will specify the not show option 
	 */
	public int goalId = 0;
	public String goalMoney = "";
	public int goalReward = 0;
	public String paymentType = "";
	public String imageUrl= "";
	public String goalType="";
	public String goalDesc = "";
	public String country = "";
	public String notShow = "";
	public String countryCode = "";
	public String productUrl = "";
			
	
	
}
