package com.ralneno.theapp.utils;

import java.util.ArrayList;

/**
 * Process-wide static lists. The add methods append without checking for duplicates; the login
 * screen (LoginActivity.onCreate) empties campaignHistory.
 */
public class PackageInfo {

	/**
	 * packageDetails: will maintain the package details of the campaigns 
	 * campaignHistory will maintain the campaign history details 
	 * 
	 */
	public static ArrayList<PackageDetails> packageDetails = new ArrayList<PackageDetails>();
	public static ArrayList<PackageDetails> campaignHistory = new ArrayList<PackageDetails>();
	
	public static void addPackageDetails(PackageDetails packdetails){
		packageDetails.add(packdetails);
	}
	public static void addCampaignHistory(PackageDetails packdetails){
		campaignHistory.add(packdetails);
	}
}
