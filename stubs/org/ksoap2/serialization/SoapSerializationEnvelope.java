// Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 request from bodyOut (a
// SoapObject) and reads the reply body into bodyIn (a SoapObject, or a SoapFault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** The request is always written in the .NET form (properties in the method's namespace). */
    public boolean dotNet;
    /** Leaves out the xsi:type attributes of the properties. */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the reply element (for an ASMX service, its MethodResult). */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject reply = (SoapObject) bodyIn;
        return reply == null || reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
    }

    public byte[] createRequestData() {
        SoapObject o = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:i=\"")
                .append(XSI).append("\" xmlns:d=\"").append(XSD).append("\" xmlns:v=\"").append(ENV)
                .append("\"><v:Header /><v:Body><").append(o.getName()).append(" xmlns=\"")
                .append(escape(o.getNamespace())).append("\">");
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String name = o.getPropertyName(i);
            Object v = o.getProperty(i);
            sb.append('<').append(name);
            if (v == null) {
                sb.append(" i:nil=\"true\" />");
                continue;
            }
            if (!implicitTypes) {
                String type = v instanceof Integer ? "int" : v instanceof Long ? "long" : v instanceof Boolean ? "boolean"
                        : v instanceof Double ? "double" : "string";
                sb.append(" i:type=\"d:").append(type).append('"');
            }
            sb.append('>').append(escape(v.toString())).append("</").append(name).append('>');
        }
        sb.append("</").append(o.getName()).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Element body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(null);
            body = child(b.parse(in).getDocumentElement(), "Body");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException("bad SOAP reply: " + e.getMessage());
        }
        if (body == null) throw new XmlPullParserException("SOAP reply has no Body");
        Element reply = child(body, null);
        if (reply != null && "Fault".equals(reply.getLocalName())) {
            Element code = child(reply, "faultcode"), text = child(reply, "faultstring");
            bodyIn = new SoapFault(code == null ? "" : code.getTextContent(), text == null ? "" : text.getTextContent());
        } else {
            bodyIn = reply == null ? null : read(reply, true);
        }
    }

    private static Object read(Element e, boolean complex) {
        if ("true".equals(e.getAttributeNS(XSI, "nil"))) return null;
        if (!complex && child(e, null) == null) return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) o.addProperty(n.getLocalName(), read((Element) n, false));
        return o;
    }

    /** The first child element of e, or the first one with the given local name. */
    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
