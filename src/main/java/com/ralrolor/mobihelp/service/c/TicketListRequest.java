/*
 * forced is the only state. It is written as the int 1 or 0 and read back as == 1.
 * TicketListHandler uses it to fetch tickets even when some are stored.
 */
package com.ralrolor.mobihelp.service.c;

import android.os.Parcel;

/**
 * Refreshes the user's tickets and their unread counts. Unless forced, stored tickets are used as
 * they are.
 */
public class TicketListRequest extends ServiceRequest {

	private boolean forced;

	public TicketListRequest() {
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public boolean isForced() {
		return forced;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(forced ? 1 : 0);
	}

	public static final Creator<TicketListRequest> CREATOR = new Creator<TicketListRequest>() {
		public TicketListRequest createFromParcel(Parcel in) {
			TicketListRequest request = new TicketListRequest();
			// Any value other than 1 reads as false.
			request.forced = in.readInt() == 1;
			return request;
		}

		public TicketListRequest[] newArray(int size) {
			return new TicketListRequest[size];
		}
	};
}
