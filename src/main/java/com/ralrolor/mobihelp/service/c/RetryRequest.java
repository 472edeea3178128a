/*
 * Holds no data: writeToParcel writes nothing and CREATOR builds a new instance. RequestHandlers
 * gives it to RetryHandler.
 */
package com.ralrolor.mobihelp.service.c;

import android.os.Parcel;

/**
 * Sends the requests of the retry queue again.
 */
public class RetryRequest extends ServiceRequest {

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}

	public static final Creator<RetryRequest> CREATOR = new Creator<RetryRequest>() {
		public RetryRequest createFromParcel(Parcel in) {
			return new RetryRequest();
		}

		public RetryRequest[] newArray(int size) {
			return new RetryRequest[size];
		}
	};
}
