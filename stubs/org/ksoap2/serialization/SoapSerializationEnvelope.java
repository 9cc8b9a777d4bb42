// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject request and reads the response body back into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    // .NET services expect the request's properties in the method's namespace.
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // With several properties this stub returns only the first, unlike ksoap2, which returns
        // them all in a Vector.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    public void write(XmlSerializer out) throws IOException {
        out.startDocument("UTF-8", null);
        out.setPrefix("v", ENV);
        out.startTag(ENV, "Envelope").startTag(ENV, "Body");
        writeObject(out, (SoapObject) bodyOut);
        out.endTag(ENV, "Body").endTag(ENV, "Envelope");
        out.endDocument();
    }

    private void writeObject(XmlSerializer out, SoapObject object) throws IOException {
        out.setPrefix(dotNet ? "" : "n0", object.namespace);
        out.startTag(object.namespace, object.name);
        String childNamespace = dotNet ? object.namespace : "";
        for (PropertyInfo property : object.properties) {
            if (property.value instanceof SoapObject) {
                writeObject(out, (SoapObject) property.value);
            } else {
                out.startTag(childNamespace, property.name);
                if (property.value != null) {
                    out.text(property.value.toString());
                }
                out.endTag(childNamespace, property.name);
            }
        }
        out.endTag(object.namespace, object.name);
    }

    @Override
    public void parse(XmlPullParser in) throws IOException, XmlPullParserException {
        in.nextTag();
        in.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (!(in.next() == XmlPullParser.START_TAG && ENV.equals(in.getNamespace()) && "Body".equals(in.getName()))) {
            if (in.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("SOAP Body missing");
            }
        }
        in.nextTag();
        Object body = readElement(in);
        if (body instanceof SoapObject && ENV.equals(((SoapObject) body).namespace) && "Fault".equals(((SoapObject) body).name)) {
            SoapObject fault = (SoapObject) body;
            bodyIn = new SoapFault(String.valueOf(fault.getProperty("faultcode")), String.valueOf(fault.getProperty("faultstring")));
        } else {
            bodyIn = body instanceof SoapObject ? body : new SoapObject(in.getNamespace(), in.getName());
        }
    }

    // At a start tag: an element with child elements becomes a SoapObject, any other its text.
    private Object readElement(XmlPullParser in) throws IOException, XmlPullParserException {
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        String namespace = in.getNamespace();
        String name = in.getName();
        while (in.next() != XmlPullParser.END_TAG) {
            if (in.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = in.getName();
                object.addProperty(childName, readElement(in));
            } else if (in.getEventType() == XmlPullParser.TEXT) {
                text.append(in.getText());
            }
        }
        // Leaf text comes back as a String here, where ksoap2 gives a SoapPrimitive.
        return object != null ? object : text.toString();
    }
}
