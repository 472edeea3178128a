package com.ralrolor.mobihelp;

/**
 * Wrapper class to encapsulate ralrolor domain info, mobihelp app id and app secret.<br/>
 * Set other properties of mobihelp using this class
 */
public class MobihelpConfig {

	/**
	 * appId, appSecret and domain may stay null here. Mobihelp.init() rejects the config if any of
	 * them is null or empty.
	 */
	private String appId;
	private String appSecret;
	private String domain;
	private FeedbackType feedbackType;
	private boolean hideFooter = false;
	private boolean launchConversationDetail = false;

	/**
	 * Create a new configuration instance to set other preferences of mobihelp.<br/>
	 * This constructor does not specify domain information, app id and app secret
	 * initially. 
	 */
	public MobihelpConfig() {
		setDefaults();
	}

	/**
	 * Create a new configuration instance to set other preferences of mobihelp
	 * @param domain Ralrolor domain name
	 * @param appId Mobihelp app ID
	 * @param appSecret Mobihelp app Secret
	 */
	public MobihelpConfig(String domain, String appId, String appSecret) {
		this.domain = domain;
		this.appId = appId;
		this.appSecret = appSecret;
		setDefaults();
	}

	/**
	 * Shared by both constructors. The credentials are assigned before this runs and are not
	 * touched by it. The feedback type defaults to NAME_AND_EMAIL_REQUIRED.
	 */
	private void setDefaults() {
		setFeedbackType(FeedbackType.NAME_AND_EMAIL_REQUIRED);
		this.hideFooter = false;
		this.launchConversationDetail = false;
	}

	/**
	 * App Id associated with mobihelp
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * App secret associated with mobihelp
	 */
	public String getAppSecret() {
		return appSecret;
	}

	/**
	 * Domain name used to send ralrolor service calls of mobihelp.
	 */
	public String getDomain() {
		return domain;
	}

	public FeedbackType getFeedbackType() {
		return feedbackType;
	}

	/**
	 * Requests hiding the footer
	 */
	public void hideFooter() {
		// One-way: no method on this class sets the flag back to false.
		hideFooter = true;
	}

	/**
	 * Checks whether client has requested to hide the footer
	 */
	public boolean isHideFooterRequested() {
		return hideFooter;
	}

	/**
	 * Indicates whether the conversation screen must be launched after sending a feedback / support request
	 */
	public boolean isLaunchConversationAfterTicketCreation() {
		return launchConversationDetail;
	}

	/**
	 * Sets app id associated with mobihelp
	 * @param appId
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Sets app secret associated with mobihelp
	 * @param appSecret
	 */
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	/**
	 * Sets domain name used to send ralrolor service calls of mobihelp.
	 * @param domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Sets the type of information that needs to be accepted for a feedback / request to be send to Ralrolor
	 * @param feedbackType
	 */
	public void setFeedbackType(FeedbackType feedbackType) {
		// Stored as given; null is not checked here.
		this.feedbackType = feedbackType;
	}

	/**
	 * Sets whether mobihelp must launch the conversation screen after sending a feedback / request successfully
	 * @param launchConversationDetail
	 */
	public void setLaunchConversationAfterTicketCreation(boolean launchConversationDetail) {
		this.launchConversationDetail = launchConversationDetail;
	}
}
