/*
 * forced is the only state and is written as 1 or 0. SyncHandler uses it to fetch the solutions
 * again even when folders are stored. It does not affect tickets, which are fetched whenever the
 * user has conversations.
 */
package com.ralrolor.mobihelp.service.request;

import android.os.Parcel;

import com.ralrolor.mobihelp.service.c.ServiceRequest;

/**
 * Fetches the solution folders and articles, and the tickets if the user has any. Unless forced,
 * stored solutions are used as they are.
 */
public class SyncRequest extends ServiceRequest {

	private boolean forced;

	public SyncRequest() {
	}

	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(forced ? 1 : 0);
	}

	public static final Creator<SyncRequest> CREATOR = new Creator<SyncRequest>() {
		public SyncRequest createFromParcel(Parcel in) {
			SyncRequest request = new SyncRequest();
			request.forced = in.readInt() == 1;
			return request;
		}

		public SyncRequest[] newArray(int size) {
			return new SyncRequest[size];
		}
	};
}
