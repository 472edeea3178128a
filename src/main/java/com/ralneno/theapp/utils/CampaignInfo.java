/*
 * Plain mutable holder for one offer. The ints start at 0 and the booleans at false, except
 * fetchDetails, and no field is validated or converted.
 */
package com.ralneno.theapp.utils;

/**
 * One offer (campaign) of the offer wall. String fields default to empty rather than null.
 * openDuration is the time the app must stay open, in milliseconds.
 */
public class CampaignInfo {

	public String appName = "";
	public String appDesc = "";
	public String instructions = "";
	public String reward = "";
	public String totalReward = "";
	public String displayReward = "";
	public String campaignKey = "";
	public String packageName = "";
	public String imageUrl = "";
	public String trackingUrl = "";
	public String playStoreUrl = "";
	public String shareText = "";
	public String retentionText = "";
	public String dialogText = "";
	public String fileSize = "";
	public String appInstallData = "";
	public String buttonText = "";
	public String finalButtonText = "";
	public String dataAmount = "";
	public String dataReward = "";
	public int category;
	/**
	 * For example, 60000 means the app must stay open for one minute.
	 */
	public int openDuration;
	public int trackingType;
	public int webLink;
	public boolean retention;
	/**
	 * True until the details page has loaded the full campaign.
	 */
	public boolean fetchDetails = true;
	public boolean openedDirectly;
	public boolean active;
}
