/*
 * The base of every request kind. describeContents returns 0, so no kind reports file descriptors.
 * Each subclass supplies writeToParcel and CREATOR.
 */
package com.ralrolor.mobihelp.service.c;

import android.os.Parcelable;

/**
 * A request for MobihelpService. Each kind has a public CREATOR that reads what its
 * writeToParcel wrote, so a queued request can be rebuilt from its bytes and class name.
 */
public abstract class ServiceRequest implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}
}
