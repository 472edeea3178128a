// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/** A SOAP envelope: writes the request and reads the reply. */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        // The version is only kept here: writing always uses the SOAP 1.1 namespace ENV, while
        // ksoap2 picks the envelope namespace from the version.
        this.version = version;
    }

    /** The request as an XML document. */
    public abstract String write();

    /** Reads the reply; a fault is thrown as SoapFault. */
    public abstract void parse(InputStream in) throws IOException;
}
