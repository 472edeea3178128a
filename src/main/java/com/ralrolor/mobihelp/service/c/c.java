package com.ralrolor.mobihelp.service.c;

import android.os.Parcel;

/**
 * Refreshes the user's tickets and their unread counts. Unless forced, stored tickets are used as
 * they are.
 */
public class c extends h {

	private boolean forced;

	public c() {
	}

	/** forced */
	public void a(boolean forced) {
		this.forced = forced;
	}

	public boolean isForced() {
		return forced;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(forced ? 1 : 0);
	}

	public static final Creator<c> CREATOR = new Creator<c>() {
		public c createFromParcel(Parcel in) {
			c request = new c();
			request.forced = in.readInt() == 1;
			return request;
		}

		public c[] newArray(int size) {
			return new c[size];
		}
	};
}
