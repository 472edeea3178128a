/*
 * A copy of a MobihelpConfig that can be parceled. The feedback type is kept as its enum name, and
 * the booleans are written as ints. The private constructor serves both the public one and
 * CREATOR. ConfigHandler saves these values with AppConfig.saveServiceConfig and passes the
 * domain, app id and secret to HelpDeskClient.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;

import com.ralrolor.mobihelp.MobihelpConfig;
import com.ralrolor.mobihelp.service.c.ServiceRequest;

/**
 * Stores the app's MobihelpConfig and registers the device with the help desk.
 */
public class ServiceConfig extends ServiceRequest {

	private final String domain;
	private final String appId;
	private final String appSecret;
	private final String feedbackType;
	private final boolean hideFooter;
	private final boolean launchConversation;

	public ServiceConfig(MobihelpConfig config) {
		// getFeedbackType() must not be null, because .name() is called on it here.
		this(config.getDomain(), config.getAppId(), config.getAppSecret(), config.getFeedbackType().name(),
				config.isHideFooterRequested(), config.isLaunchConversationAfterTicketCreation());
	}

	private ServiceConfig(String domain, String appId, String appSecret, String feedbackType, boolean hideFooter,
			boolean launchConversation) {
		this.domain = domain;
		this.appId = appId;
		this.appSecret = appSecret;
		this.feedbackType = feedbackType;
		this.hideFooter = hideFooter;
		this.launchConversation = launchConversation;
	}

	public String getDomain() {
		return domain;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	/** The FeedbackType's name */
	public String getFeedbackType() {
		return feedbackType;
	}

	public boolean isHideFooter() {
		return hideFooter;
	}

	public boolean isLaunchConversation() {
		return launchConversation;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(domain);
		out.writeString(appId);
		out.writeString(appSecret);
		out.writeString(feedbackType);
		out.writeInt(hideFooter ? 1 : 0);
		// Booleans are written as 1 or 0, and any other value reads back as false.
		out.writeInt(launchConversation ? 1 : 0);
	}

	public static final Creator<ServiceConfig> CREATOR = new Creator<ServiceConfig>() {
		public ServiceConfig createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, so the four strings and two ints are read in
			// the order writeToParcel writes them.
			return new ServiceConfig(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readInt() == 1, in.readInt() == 1);
		}

		public ServiceConfig[] newArray(int size) {
			return new ServiceConfig[size];
		}
	};
}
