/*
 * An immutable pair of ticket id and body, written in that order. ReplyHandler posts the body as a
 * note on that ticket.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;

import com.ralrolor.mobihelp.service.c.ServiceRequest;

/**
 * Adds the user's reply to a ticket.
 */
public class ReplyRequest extends ServiceRequest {

	private final String ticketId;
	private final String body;

	public ReplyRequest(String ticketId, String body) {
		this.ticketId = ticketId;
		this.body = body;
	}

	public String getTicketId() {
		return ticketId;
	}

	public String getBody() {
		return body;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(ticketId);
		out.writeString(body);
	}

	public static final Creator<ReplyRequest> CREATOR = new Creator<ReplyRequest>() {
		public ReplyRequest createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString goes to ticketId,
			// matching the order they are written.
			return new ReplyRequest(in.readString(), in.readString());
		}

		public ReplyRequest[] newArray(int size) {
			return new ReplyRequest[size];
		}
	};
}
