/*
 * Carries four strings for a new ticket. FeedbackHandler sends them as the form fields name,
 * email, subject and description. writeToParcel and CREATOR use the same order, so a new field
 * must go at the same place in both. Nulls survive the round trip.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;

import com.ralrolor.mobihelp.service.c.ServiceRequest;

/**
 * Creates a ticket. Name and email may stay null.
 */
public class FeedbackRequest extends ServiceRequest {

	private String name;
	private String email;
	private String subject;
	private String description;

	public FeedbackRequest() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(email);
		out.writeString(subject);
		out.writeString(description);
	}

	public static final Creator<FeedbackRequest> CREATOR = new Creator<FeedbackRequest>() {
		public FeedbackRequest createFromParcel(Parcel in) {
			FeedbackRequest request = new FeedbackRequest();
			// Read in the order writeToParcel writes: name, email, subject, description.
			request.name = in.readString();
			request.email = in.readString();
			request.subject = in.readString();
			request.description = in.readString();
			return request;
		}

		public FeedbackRequest[] newArray(int size) {
			return new FeedbackRequest[size];
		}
	};
}
