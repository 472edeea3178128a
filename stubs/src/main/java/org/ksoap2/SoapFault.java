// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A fault in the reply's body: its code and text make the message. */
public class SoapFault extends IOException {
    public SoapFault(String faultcode, String faultstring) {
        // ksoap2 keeps faultcode and faultstring as fields and gives faultstring alone as the
        // message; here the code leads the message.
        super(faultcode + ": " + faultstring);
    }
}
