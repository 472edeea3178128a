/*
 * The ticket id is the only field. writeString and readString keep null, so a request without an
 * id survives parceling, and ConversationHandler then does nothing with it.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;

import com.ralrolor.mobihelp.service.c.ServiceRequest;

/**
 * Fetches the notes of a ticket.
 */
public class ConversationRequest extends ServiceRequest {

	private String ticketId;

	public ConversationRequest() {
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(ticketId);
	}

	public static final Creator<ConversationRequest> CREATOR = new Creator<ConversationRequest>() {
		public ConversationRequest createFromParcel(Parcel in) {
			ConversationRequest request = new ConversationRequest();
			request.ticketId = in.readString();
			return request;
		}

		public ConversationRequest[] newArray(int size) {
			return new ConversationRequest[size];
		}
	};
}
