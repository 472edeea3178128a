/*
 * The outcome a handler reports. JSONObject is not Parcelable, so data is written as its JSON
 * text, or as null, and parsed again when read. status holds a MobihelpCallbackStatus ordinal.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a request: a MobihelpCallbackStatus ordinal, the reply's data on success and a
 * message on failure.
 */
public class ServiceResult implements Parcelable {

	private final int status;
	private final JSONObject data;
	private final String errorMessage;

	public ServiceResult(int status, JSONObject data, String errorMessage) {
		this.status = status;
		this.data = data;
		this.errorMessage = errorMessage;
	}

	public int getStatus() {
		return status;
	}

	public JSONObject getData() {
		return data;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(status);
		// A null data object is written as a null string and read back as null, as in failure
		// results.
		out.writeString(data == null ? null : data.toString());
		out.writeString(errorMessage);
	}

	public static final Creator<ServiceResult> CREATOR = new Creator<ServiceResult>() {
		public ServiceResult createFromParcel(Parcel in) {
			int status = in.readInt();
			String data = in.readString();
			try {
				// The message is read last, inside the constructor call, which matches the write
				// order: int status, data string, message string.
				return new ServiceResult(status, data == null ? null : new JSONObject(data), in.readString());
			} catch (JSONException e) {
				// createFromParcel cannot throw a checked exception, so a data string that does
				// not parse is rethrown as an IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}

		public ServiceResult[] newArray(int size) {
			return new ServiceResult[size];
		}
	};
}
