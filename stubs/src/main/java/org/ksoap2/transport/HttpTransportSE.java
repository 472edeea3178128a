// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POSTs the envelope to the URL with the SOAPAction header and reads the reply into it. */
public class HttpTransportSE {
    public boolean debug;
    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag == null ? "" : tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = (xmlVersionTag + envelope.write()).getBytes("UTF-8");
        // With debug on, this stub only logs the request; ksoap2 keeps the request and the reply
        // in requestDump and responseDump.
        if (debug)
            Log.d("HttpTransportSE", "request: " + new String(request, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // a fault comes with status 500 and is thrown by parse; other errors have no envelope
            if (in == null || (code >= 400 && code != 500))
                throw new IOException("HTTP " + code);
            try {
                envelope.parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
