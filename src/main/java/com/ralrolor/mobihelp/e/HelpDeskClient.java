/*
 * A single enum instance holds the settings that ServiceUtils.loadSettings() fills in, and call()
 * uses them for every request over HttpURLConnection. The fields start empty and are plain mutable
 * fields, so they have to be loaded before the first call.
 */
package com.ralrolor.mobihelp.e;

import android.net.Uri;
import android.util.Base64;

import com.ralrolor.mobihelp.service.HelpDeskException;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The help desk's address and credentials, and the calls made with them. Each call sends the app
 * id and secret as basic authentication and the device's key in X-Device-Key; a body is sent form
 * encoded and the reply is read as JSON.
 */
public enum HelpDeskClient {
	INSTANCE;

	private String appId = "";
	private String appSecret = "";
	private String domain = "";
	private String apiKey = "";

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** The device key. */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	/** The domain, e.g. https://support.example.com */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Calls path on the help desk; fields are name-value pairs of the form body (null values are
	 * left out). Returns the JSONObject or JSONArray of the reply.
	 */
	public Object call(String method, String path, String... fields) throws HelpDeskException {
		HttpURLConnection connection = null;
		try {
			// Trailing slashes are stripped from the domain before path is appended, so a domain
			// ending in slashes and a path starting with one leave a single slash.
			connection = (HttpURLConnection) new URL(domain.replaceAll("/+$", "") + path).openConnection();
			connection.setRequestMethod(method);
			// Connecting and reading each give up after 15 seconds; the timeout arrives as an
			// IOException and so as a HelpDeskException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// The credentials are the Base64 of appId:appSecret in UTF-8; NO_WRAP keeps the header
			// on one line.
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString((appId + ":" + appSecret).getBytes("UTF-8"), Base64.NO_WRAP));
			connection.setRequestProperty("X-Device-Key", apiKey);
			if (fields.length > 0) {
				Uri.Builder form = new Uri.Builder();
				// Walks fields two at a time, and a trailing name without a value is ignored:
				// three fields send only the first pair.
				for (int n = 0; n + 1 < fields.length; n += 2) {
					if (fields[n + 1] != null) {
						form.appendQueryParameter(fields[n], fields[n + 1]);
					}
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				// Uri.Builder has already percent-encoded names and values.
				out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// Codes below 400 are read from the normal stream and all others from the error
			// stream, which may be null; read() then returns an empty string.
			String reply = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
			if (code >= 300) {
				// Every code from 300 up fails, and the message carries the code and the body.
				throw new HelpDeskException("HTTP " + code + " " + reply);
			}
			// An empty or non-JSON body throws JSONException, which also becomes a
			// HelpDeskException.
			return new JSONTokener(reply).nextValue();
		} catch (IOException e) {
			throw new HelpDeskException(e.toString());
		} catch (JSONException e) {
			throw new HelpDeskException(e.toString());
		} finally {
			if (connection != null) {
				// Released after success and after every failure.
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			// Copies the stream in 4 KB chunks until the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		// Decodes all the bytes at once, so multibyte characters split across chunks stay intact.
		return bytes.toString("UTF-8");
	}
}
