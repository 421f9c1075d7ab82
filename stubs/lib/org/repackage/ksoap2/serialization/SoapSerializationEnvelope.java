// Stand-in for the repackaged ksoap2 library (org.repackage.ksoap2), which no registry serves.
// Only the members the app calls are present.
package org.repackage.ksoap2.serialization;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Writes the SOAP 1.1 request envelope (header elements from headerOut, the operation element with
 * its properties in the body) and reads the answer envelope. getResponse gives the text of the
 * result element, the first child of the operation's response element (.NET style
 * {@code <OpResponse><OpResult>text</OpResult></OpResponse>}).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public Element[] headerOut;
    /** When true the properties are written in the operation's namespace, as .NET services expect. */
    public boolean dotNet;

    private final int version;
    private SoapObject bodyOut;
    private Element bodyIn;

    /**
     * The version is kept but never read, so the envelope always uses SOAP 1.1 namespaces, whereas
     * ksoap2 switches to SOAP 1.2 for VER12.
     */
    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** Writes the whole envelope to the serializer. */
    public void write(XmlSerializer writer) throws IOException {
        Element envelope = new Element().createElement(ENV, "Envelope");
        envelope.setPrefix("soap", ENV);
        if (headerOut != null && headerOut.length > 0) {
            Element header = envelope.createElement(ENV, "Header");
            for (Element h : headerOut) {
                header.addChild(Node.ELEMENT, h);
            }
            envelope.addChild(Node.ELEMENT, header);
        }
        Element body = envelope.createElement(ENV, "Body");
        if (bodyOut != null) {
            Element op = body.createElement(bodyOut.namespace, bodyOut.name);
            if (dotNet) {
                op.setPrefix("", bodyOut.namespace);
            }
            String propertyNamespace = dotNet ? bodyOut.namespace : "";
            for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
                Element property = op.createElement(propertyNamespace, bodyOut.propertyNames.get(i));
                Object value = bodyOut.propertyValues.get(i);
                if (value != null) {
                    // Values go out as bare text without xsi:type attributes, whereas ksoap2 adds
                    // them unless implicitTypes is set.
                    property.addChild(Node.TEXT, value.toString());
                }
                op.addChild(Node.ELEMENT, property);
            }
            body.addChild(Node.ELEMENT, op);
        }
        envelope.addChild(Node.ELEMENT, body);
        Document doc = new Document();
        doc.addChild(Node.ELEMENT, envelope);
        doc.write(writer);
        writer.flush();
    }

    /** Reads an answer envelope and keeps the first element of its body. */
    public void parse(XmlPullParser parser) throws Exception {
        Document doc = new Document();
        doc.parse(parser);
        Element envelope = doc.getRootElement();
        Element body = child(envelope, "Body");
        if (body == null) {
            throw new IOException("no SOAP Body in the answer");
        }
        bodyIn = child(body, null);
    }

    /**
     * The text of the result element inside the response element; a SOAP fault in the answer is
     * thrown as an exception.
     */
    public Object getResponse() throws Exception {
        if (bodyIn == null) {
            throw new IOException("no SOAP answer");
        }
        if ("Fault".equals(bodyIn.getName())) {
            Element faultString = child(bodyIn, "faultstring");
            // A fault becomes a plain IOException with only the faultstring, where ksoap2 throws a
            // SoapFault holding code, string and detail.
            throw new IOException("SOAP fault: " + (faultString != null ? text(faultString) : ""));
        }
        // Always a String here, empty without a result element; ksoap2 gives a SoapPrimitive, or
        // null.
        Element result = child(bodyIn, null);
        return result == null ? "" : text(result);
    }

    /** The first child element with this local name, or the first child element if name is null. */
    private static Element child(Element parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getType(i) == Node.ELEMENT) {
                Element e = parent.getElement(i);
                if (name == null || name.equals(e.getName())) {
                    return e;
                }
            }
        }
        return null;
    }

    private static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.isText(i)) {
                sb.append(e.getText(i));
            }
        }
        return sb.toString();
    }
}
