package com.ralrolor.mobihelp.service.c;

import android.os.Parcel;

/**
 * Sends the requests of the retry queue again.
 */
public class p extends h {

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}

	public static final Creator<p> CREATOR = new Creator<p>() {
		public p createFromParcel(Parcel in) {
			return new p();
		}

		public p[] newArray(int size) {
			return new p[size];
		}
	};
}
