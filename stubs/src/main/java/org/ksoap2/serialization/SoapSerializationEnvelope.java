// Stand-in for ksoap2-android (not served): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the outgoing SoapObject as the body's method element, its properties as child elements
 * (in the method's namespace when dotNet, else unqualified; typed with xsi:type unless
 * implicitTypes), and reads the reply's body: its first element's first child is the response.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public boolean implicitTypes;
    private boolean addAdornments = true;
    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The reply's result: a SoapPrimitive for a simple value, a SoapObject for a compound one. */
    public Object getResponse() throws SoapFault {
        // Never throws here, because parse itself throws the fault, so HttpTransportSE.call fails;
        // in ksoap2, call stores the fault and getResponse throws it. Only the response element's
        // first child is returned, while ksoap2 returns a Vector of all the children when there
        // are several.
        return response;
    }

    @Override
    public String write() {
        StringBuilder xml = new StringBuilder();
        xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        if (bodyOut != null)
            writeObject(xml, bodyOut, true);
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    private void writeObject(StringBuilder xml, SoapObject object, boolean top) {
        String tag = dotNet || !top ? object.name : "n0:" + object.name;
        xml.append('<').append(tag);
        if (top)
            xml.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(object.namespace)).append('"');
        if (top && addAdornments)
            xml.append(" i:id=\"o0\" c:root=\"1\"");
        xml.append('>');
        for (int i = 0; i < object.names.size(); i++) {
            Object value = object.values.get(i);
            String name = object.names.get(i);
            xml.append('<').append(name);
            if (value == null) {
                xml.append(" i:nil=\"true\" />");
                continue;
            }
            if (!implicitTypes && !(value instanceof SoapObject))
                xml.append(" i:type=\"d:").append(xsdType(value)).append('"');
            xml.append('>');
            // A nested SoapObject is written as an element with its own name inside the property's
            // element, with no i:type; ksoap2 writes its properties straight into the property's
            // element and gives it an i:type in the nested object's namespace.
            if (value instanceof SoapObject)
                writeObject(xml, (SoapObject) value, false);
            else
                xml.append(escape(String.valueOf(value)));
            xml.append("</").append(name).append('>');
        }
        xml.append("</").append(tag).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer)
            return "int";
        if (value instanceof Long)
            return "long";
        if (value instanceof Boolean)
            return "boolean";
        return "string";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            // find the Body, then the element inside it
            while (parser.next() != XmlPullParser.END_DOCUMENT)
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body"))
                    break;
            if (parser.getEventType() != XmlPullParser.START_TAG)
                throw new IOException("no SOAP body in the reply");
            if (parser.nextTag() != XmlPullParser.START_TAG) {
                response = null;
                return;
            }
            if (parser.getName().equals("Fault")) {
                SoapObject fault = (SoapObject) readElement(parser);
                throw new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
            }
            Object body = readElement(parser);
            response = body instanceof SoapObject && !((SoapObject) body).values.isEmpty()
                    ? ((SoapObject) body).values.get(0) : null;
        } catch (XmlPullParserException e) {
            throw new IOException("bad SOAP reply: " + e.getMessage(), e);
        }
    }

    private static String text(SoapObject object, String name) {
        int i = object.names.indexOf(name);
        return i < 0 ? "" : String.valueOf(object.values.get(i));
    }

    /** Reads the current element: a SoapPrimitive when it holds only text, else a SoapObject. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, name);
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null)
            return object;
        return nil ? null : new SoapPrimitive(namespace, name, text.toString());
    }
}
