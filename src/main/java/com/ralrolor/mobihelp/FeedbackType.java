package com.ralrolor.mobihelp;

/**
 * Preconfigured Feedback types. <br/>
 * Specifies what type of information is needed from the user to send the feedback
 */
public enum FeedbackType {
	/**
	 * Name is required, email is optional.
	 */
	NAME_REQUIRED,
	/**
	 * provide two fields to capture user's name and email id. Both are required.
	 */
	NAME_AND_EMAIL_REQUIRED,
	/**
	 * provide two fields to capture user's name and email id. User has an
	 * option to provide neither of them
	 */
	NAME_AND_EMAIL_OPTIONAL,
	/**
	 * Allow user to send feedback without providing his name or email
	 */
	ANONYMOUS
}
