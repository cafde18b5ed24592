// Stand-in for the app's web service (R.string.sWebServiceURLConfig + "/service.asmx"): a small
// SOAP 1.1 server over HTTPS (JDK com.sun.net.httpserver) with a key pair it makes at start; the
// methods themselves are in WebServiceMethods.
package webservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class WebService {
    /** The app posts to "<sWebServiceURLConfig>/service.asmx?WSDL" on port 443. */
    public static final String PATH = "/service.asmx";
    private static final String ALIAS = "webservice";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String SOAP = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";

    private final WebServiceMethods methods = new WebServiceMethods();
    private final HttpsServer server;
    private final X509Certificate certificate;

    /**
     * Starts the service on localhost:port with a new key pair, and makes this JVM's HTTPS clients
     * (default SSLContext, HttpsURLConnection) trust that key besides the JDK's own CAs.
     */
    public static WebService start(int port) throws Exception {
        return new WebService(port);
    }

    private WebService(int port) throws Exception {
        KeyStore keys = newKeyPair();
        certificate = (X509Certificate) keys.getCertificate(ALIAS);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, this::handle);
        server.start();
        trust(certificate);
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the service until the JVM ends: args [port (443)] [truststore file for other JVMs]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path store = Paths.get(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/webservice-truststore.p12");
        WebService service = start(port);
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry(ALIAS, service.certificate);
        try (OutputStream out = Files.newOutputStream(store)) {
            ts.store(out, PASSWORD);
        }
        System.out.println("Stand-in web service on https://localhost:" + port + PATH + "\nOther JVMs trust it with"
                + " -Djavax.net.ssl.trustStore=" + store.toAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=changeit");
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                ex.close();
                return;
            }
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                DocumentBuilder b = f.newDocumentBuilder();
                b.setErrorHandler(null);
                Element call = child(child(b.parse(in).getDocumentElement(), "Body"), null);
                String method = call.getLocalName(), ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
                String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
                if (!action.endsWith("/" + method))
                    throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
                Map<String, String> params = new HashMap<>();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
                reply = "<" + method + "Response xmlns=\"" + escape(ns) + "\"><" + method + "Result>"
                        + escape(methods.call(method, params)) + "</" + method + "Result></" + method + "Response>";
            } catch (Exception e) {
                code = 500;
                reply = "<soap:Fault><faultcode>soap:" + (e instanceof IllegalArgumentException || e instanceof SAXException ? "Client" : "Server")
                        + "</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
            }
        }
        byte[] out = (SOAP + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** A new EC key pair for localhost / 127.0.0.1, made by the JDK's keytool in a temporary keystore. */
    private static KeyStore newKeyPair() throws Exception {
        Path dir = Files.createTempDirectory("webservice");
        Path file = dir.resolve("key.p12");
        try {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost",
                    "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + log);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                ks.load(in, PASSWORD);
            }
            return ks;
        } finally {
            Files.deleteIfExists(file);
            Files.deleteIfExists(dir);
        }
    }

    /** Trusts the certificate in this JVM along with the JDK's CAs, and accepts the name localhost. */
    private static void trust(X509Certificate certificate) throws Exception {
        KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
            ts.load(in, null);
        } catch (IOException e) {
            ts.load(null, null);
        }
        ts.setCertificateEntry(ALIAS, certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) ->
                "localhost".equals(host) || "127.0.0.1".equals(host) || previous.verify(host, session));
    }

    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        throw new IllegalArgumentException("no SOAP " + (localName == null ? "method" : localName) + " element");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
