// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2.serialization;

/** A simple value of the reply: its text. */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
