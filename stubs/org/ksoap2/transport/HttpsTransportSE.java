// Stand-in for ksoap2's HttpsTransportSE: POSTs the envelope's SOAP 1.1 request to
// https://host:port+file with the SOAPAction header and reads the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpsTransportSE {
    public boolean debug;
    private final String host;
    private final int port;
    private final String file;
    private final int timeout;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.createRequestData();
        HttpsURLConnection c = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request);
            }
            int code = c.getResponseCode();
            // A SOAP fault comes back with status 500 and is read like any other reply.
            InputStream in = code == 200 ? c.getInputStream() : code == 500 ? c.getErrorStream() : null;
            if (in == null) throw new IOException("HTTP request failed, HTTP status: " + code);
            byte[] reply;
            try (InputStream i = in) {
                reply = i.readAllBytes();
            }
            env.parse(new ByteArrayInputStream(reply));
        } finally {
            c.disconnect();
        }
    }
}
