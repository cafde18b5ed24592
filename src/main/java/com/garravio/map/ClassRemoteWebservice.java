/*
 * Wraps calls to a single SOAP web service that looks up positions by cell, CDMA, Wi-Fi MAC or IP
 * and stores registration, device and usage records keyed by IMEI, plus one plain HTTP GET for
 * reverse geocoding. Each SOAP helper repeats the same path: it derives namespace and SOAPAction
 * from the shared base address, builds a request element named after the server method, wraps it
 * in a SOAP 1.1 envelope in .NET mode, posts it over HTTPS on port 443 to the service.asmx path,
 * and reads the single primitive reply as text. The helpers catch every Exception and report
 * failure only through the returned string, whose shape differs per method: raw exception text, an
 * err, prefix, a bare err, or the literal NULL, with some successes prefixed ok,. getLatLng and
 * getExpDate add comma splitting on top of these calls. The nested SCell, SLatLng and GsmCell
 * classes carry cell and position values and, being inner classes, need an enclosing instance.
 */
package com.garravio.map;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.xuexiang.xui.utils.ResUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class ClassRemoteWebservice {

    /**
     * Base address of the service, read once from the sWebServiceURLConfig string resource when
     * the class is initialized and shared by every call. Each SOAP helper appends
     * /service.asmx?WSDL to it for the endpoint, and lowercases it with https: rewritten to http:
     * for the XML namespace and the SOAPAction.
     */
    private static String sWebServiceUrl = ResUtils.getResources().getString(R.string.sWebServiceURLConfig).toString();
    private int phoneType = 0;
    private PhoneStateListener phoneStateListener;
    private int lastSignal = 0;
    private TelephonyManager telephonyManager;

    /**
     * Asks the service for the position of a cell by sending its LAC, CID and IMEI through the
     * instance CallService, then splits the comma-separated reply into a new SLatLng. It has to
     * run on an instance both because SLatLng is an inner class and because that four-argument
     * CallService is not static.
     */
    public SLatLng getLatLng(SCell oCell) {
        SLatLng oLatLng = new SLatLng();
        // The int LAC and long CID are passed unchanged, so the request carries them as an int and
        // a long property, while the IMEI goes as a string.
        String sResult = CallService("mGetFixLatLngByLacCellFromGoogleAndLocalData", oCell.LAC, oCell.CID, oCell.IMEI);
        Log.v("yidongliantong", "requestFromOneKey:" + sResult);
        // A reply of exactly two characters counts as a status code, not a position. It is kept in
        // Lat and Lng is set to the marker err, which callers can test; Address stays null and
        // GpsType keeps its default gps.
        if (sResult.toString().length() == 2) {
            oLatLng.Lat = sResult.toString();
            oLatLng.Lng = "err";
            return oLatLng;
        }
        // Fields are positional. For the reply 30.1,120.2,Road the result is Lat 30.1, Lng 120.2
        // and Address Road, with GpsType left at gps; the reply 30.1,120.2,Road,x also sets
        // GpsType to x.
        String[] sPosition = sResult.split(",");
        oLatLng.Lat = sPosition[0];
        Log.v("yidongliantong", oLatLng.Lat.toString());
        oLatLng.Lng = sPosition[1];
        oLatLng.Address = sPosition[2];
        if (sPosition.length >= 4) {
            oLatLng.GpsType = sPosition[3];
        }
        Log.v("yidongliantong", oLatLng.Lng.toString());
        return oLatLng;
    }

    /**
     * Sends the IMEI to the mGetExpDateByImei method and returns the second comma field of the
     * reply, which is expected to hold at least two comma-separated fields.
     */
    public static String getExpDate(String sImeiForPlatform) {
        String sResult = CallServiceCheckExpDate("mGetExpDateByImei", sImeiForPlatform);
        Log.v("TAG", "requestFromOneKey:" + sResult);
        String sExpDate = "";
        String[] sPosition = sResult.split(",");
        // Only a first field exactly equal to err stops early. For a reply A,B the method returns
        // B, and any fields after the second are ignored.
        if ("err".equals(sPosition[0])) {
            return "err";
        }
        sExpDate = sPosition[1];
        return sExpDate;
    }

    /**
     * Passes the IMEI to mAndroidGetIfRegAndExpDate and returns the reply unparsed. Callers must
     * therefore handle the service's own format as well as the raw exception text or NULL that
     * CallServiceCheckExpDate returns on failure.
     */
    public static String mAndroidGetIfRegAndExpDate(String sImeiForPlatform) {
        String sResult = CallServiceCheckExpDate("mAndroidGetIfRegAndExpDate", sImeiForPlatform);
        Log.v("TAG", "requestFromOneKey:" + sResult);
        return sResult;
    }

    /**
     * Calls mGetRemoteSystemDate, which takes no parameters, and returns its text unchanged. On
     * failure the caller gets exception text or NULL in place of a server date.
     */
    public static String getRemoteServerDate() {
        String sResult = CallServiceGetRemoteServerSystemDate("mGetRemoteSystemDate");
        return sResult;
    }



    /**
     * Formats the latitude and longitude strings into the query of a fixed geocoding GET request
     * and returns the raw response body. The values are inserted with %s and are not escaped, so
     * they must already be URL-safe: 30.1 and 120.2 give q=30.1,120.2. Because http_start_get
     * catches its own errors, a failure shows up as an empty or partial string, not as a thrown
     * exception.
     */
    public static String getAddress(SLatLng oLatlng) throws Exception {
        String sRequestUrl = String.format("http://maps.google.cn/maps/geo?key=abcdefg&q=%s,%s", oLatlng.Lat, oLatlng.Lng);
        return http_start_get(sRequestUrl);
    }

    /**
     * Performs a blocking GET and returns the body as one string. readLine strips line breaks and
     * the lines are appended back to back, so line breaks are lost. Any exception is printed, and
     * whatever had been read by then is returned, which is often the empty string.
     */
    private static String http_start_get(String sUrl) {
        StringBuilder oStringBuilder = new StringBuilder();
        BufferedReader oReader = null;
        try {
            HttpURLConnection oConnection = (HttpURLConnection) new URL(sUrl).openConnection();
            oConnection.setRequestMethod("GET");
            oConnection.setDoOutput(false);
            oConnection.setDoInput(true);
            // The connect phase may take up to 20 s, and each read may then wait up to another 20
            // s before it times out.
            oConnection.setConnectTimeout(20000);
            oConnection.setReadTimeout(20000);
            oConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            oConnection.connect();
            // The body is decoded as UTF-8, whatever charset the server declares.
            oReader = new BufferedReader(new InputStreamReader(oConnection.getInputStream(), "UTF-8"));
            String sLine = "";
            while ((sLine = oReader.readLine()) != null)
                oStringBuilder.append(sLine);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oReader != null)
                try {
                    oReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return oStringBuilder.toString();
    }

    /**
     * Sends lac as an int, cell as a long and imei as a string to the named method and returns the
     * reply text, with a 20000 ms transport timeout. A failure returns the exception's toString
     * and a null response returns the literal NULL, and neither carries a prefix that tells it
     * apart from real data. Like every network call in this class, it blocks and so must run off
     * the Android main thread.
     */
    private String CallService(String sWebMethodName, int iLac, long iCellId, String sImeiId) {
        String sResult = "";
        // The namespace and SOAPAction are the base lowercased with the scheme https: rewritten to
        // http:. The action then gains a slash and the method name, so only case and scheme differ
        // from the base.
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        // The endpoint keeps the base's original case and scheme. Only the namespace and the
        // action are lowercased.
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;


        try {
            // The caller's method name becomes the request element's name, so this helper can
            // reach any server method that takes these three properties.
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("lac", iLac);
            oRequest.addProperty("cell", iCellId);
            oRequest.addProperty("imei", sImeiId);
            Log.v("TAG", "soap reqeust:" + oRequest.toString());

            // A SOAP 1.1 envelope with dotNet set makes ksoap2 write document-literal elements
            // qualified with the request namespace, the style an ASMX service expects.
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            // This sets a process-wide system property before each call, so it also applies to
            // other HTTPS code in the same process. It is set before the transport is created.
            System.setProperty("https.protocols", "TLSv1.2");


            // Only the host and the file are taken from the parsed URL. getFile returns the path
            // plus the query, ending in /service.asmx?WSDL, and the port is fixed at 443 whatever
            // port the base names.
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 20000);
            // With debug on, the transport keeps copies of the request and response XML, which
            // costs memory for large replies.
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());

            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            // getResponse returns the first element of the response body. A SOAP fault makes it
            // throw, and a complex reply makes the SoapPrimitive cast throw ClassCastException;
            // both end in the catch and come back as exception text.
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";

        } catch (Exception e) {
            sResult = e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

   /**
    * Static counterpart of the instance CallService that sends only the imei property, with a
    * 10000 ms timeout. Both getExpDate and mAndroidGetIfRegAndExpDate go through it. Exception
    * text is returned without any prefix.
    */
   private static String CallServiceCheckExpDate(String sWebMethodName, String sImei) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImei);
            Log.v("TAG", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());
            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";
        } catch (Exception e) {
            sResult = e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Sends an empty request element named by sWebMethodName, with a 10000 ms timeout, and returns
     * the primitive reply. It is the only helper here whose request carries no properties.
     */
    private static String CallServiceGetRemoteServerSystemDate(String sWebMethodName) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            Log.v("TAG", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());
            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";
        } catch (Exception e) {
            sResult = e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }
    /**
     * Registration call carrying imei and the introQQorPhone value, with a 10000 ms timeout.
     * Unlike the helpers above, it prefixes exception text with err,, so a timeout reads err,
     * followed by the exception's toString. A successful reply and the NULL case are returned
     * untouched.
     */
    public static String CallServiceFirstRunRegByIntroQQorPhone(String sWebMethodName, String sImei, String sIntroQQorPhone) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImei);
            oRequest.addProperty("introQQorPhone", sIntroQQorPhone);
            Log.v("TAG", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());
            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Overload of the same registration call that also sends the manufacturer, model and version
     * strings after the intro value, in addProperty order. Timeout, error prefix and NULL handling
     * match the three-argument form.
     */
    public static String CallServiceFirstRunRegByIntroQQorPhone(String sWebMethodName, String sImei, String sIntroQQorPhone, String sStrManufacturer, String sStrModel, String sStrVersion) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImei);
            oRequest.addProperty("introQQorPhone", sIntroQQorPhone);

            oRequest.addProperty("strManufacturer", sStrManufacturer);
            oRequest.addProperty("strModel", sStrModel);
            oRequest.addProperty("strVersion", sStrVersion);


            Log.v("TAG", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());
            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Sends the IMEI with manufacturer, model and version, plus a strOStype property fixed to the
     * literal Android that callers cannot change. It uses a 10000 ms timeout, returns
     * err,-prefixed failures and returns NULL for an empty response.
     */
    public static String CallServiceInsertImeiDatabase(String sWebMethodName, String sImeiId, String sStrManufacturer, String sStrModel, String sStrVersion) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImeiId);
            oRequest.addProperty("strManufacturer", sStrManufacturer);
            oRequest.addProperty("strModel", sStrModel);
            oRequest.addProperty("strVersion", sStrVersion);
            oRequest.addProperty("strOStype", "Android");
            Log.v("TAG", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());
            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Sends the same four device properties as CallServiceInsertImeiDatabase but without
     * strOStype. Timeout and result shape are the same: raw reply, NULL, or err, plus the
     * exception text.
     */
    public static String CallServiceUpdateTacDatabase(String sWebMethodName, String sImeiId, String sStrManufacturer, String sStrModel, String sStrVersion) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImeiId);
            oRequest.addProperty("strManufacturer", sStrManufacturer);
            oRequest.addProperty("strModel", sStrModel);
            oRequest.addProperty("strVersion", sStrVersion);
            Log.v("TAG", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());
            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Sends the IMEI and the three CDMA identifiers sid, nid and bid as strings, with a 20000 ms
     * timeout. Success is marked explicitly: a reply R becomes ok,R, an exception becomes err,
     * plus its message, and a missing reply becomes NULL, so a caller can split on the first comma
     * and test ok or err.
     */
    public static String CallServiceGetCDMALatLng(String sWebMethodName, String sImeiId, String sSid_cdma, String sNid_cdma, String sBid_cdma) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImeiId);
            oRequest.addProperty("sid", sSid_cdma);
            oRequest.addProperty("nid", sNid_cdma);
            oRequest.addProperty("bid", sBid_cdma);
            Log.v("TAG", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 20000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap call:" + oEnvelope.toString());
            Log.v("TAG", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null) {
                // Because ok, is put in front of the service text, a reply such as 30.1,120.2
                // comes back as ok,30.1,120.2, and the payload starts at the second comma field.
                sResult = "ok," + ((SoapPrimitive) oEnvelope.getResponse()).toString();
            } else {
                sResult = "NULL";
            }
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;

    }

    /**
     * Looks up by a MAC string and a gpsType string with a 10000 ms timeout, logging under the MAC
     * tag. It returns ok plus the reply, err plus the exception text, or NULL.
     */
    public static String CallServiceGetWifiLatLng(String sWebMethodName, String sMac, String sGpsType) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("mac", sMac);
            oRequest.addProperty("gpsType", sGpsType);
            Log.v("MAC", "soap reqeust:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("MAC", "soap call:" + oEnvelope.toString());
            Log.v("MAC", "soap requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = "ok," + ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("MAC", "web service err" + sResult);
        }
        Log.v("MAC", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Uploads one position record as seven string properties: imei, sid, lac, cell, lat, lng and
     * address. LAC and cell go as text here, whereas they are numbers in SCell. A success is
     * prefixed ok, and a failure err,, with NULL for an empty response.
     */
    public static String CallServiceInsertRemoteDatabase(String sWebMethodName, String sImeiId, String sGsmSid, String sLac, String sCellId, String sLat, String sLng, String sAddress) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {


            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImeiId);
            oRequest.addProperty("sid", sGsmSid);
            oRequest.addProperty("lac", sLac);
            oRequest.addProperty("cell", sCellId);
            oRequest.addProperty("lat", sLat);
            oRequest.addProperty("lng", sLng);
            oRequest.addProperty("address", sAddress);
            Log.v("DBInsert", "soap request insertRemoteDatabase:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);

            System.setProperty("https.protocols", "TLSv1.2");
            java.net.URL oUrl = new java.net.URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("DBInsert", "soap insertRemoteDatabase call:" + oEnvelope.toString());
            Log.v("DBInsert", "soap insertRemoteDatabase requesten:" + oEnvelope.getResponse());

            if (oEnvelope.getResponse() != null)
                sResult = "ok," + ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";/*oEnvelope.getResponse() == null*/

        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("DBInsert", "web service err:" + sResult);
        }
        Log.v("DBInsert", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Posts a token and a data string unchanged. The 1000 ms timeout applies to connecting and to
     * reading alike, so a slow server gives back the timeout exception text. That text is
     * unprefixed, just like a successful reply.
     */
    public static String CallService_update_wifi_info_into_remote_database(String sWebMethodName, String sToken, String sData) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("token", sToken);
            oRequest.addProperty("data", sData);
            Log.v("insert_wifi", "soap request insertRemoteDatabase:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            java.net.URL oUrl = new java.net.URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 1000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("insert_wifi", "soap insertRemoteDatabase call:" + oEnvelope.toString());
            Log.v("insert_wifi", "soap insertRemoteDatabase requesten:" + oEnvelope.getResponse());

            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";/*oEnvelope.getResponse() == null*/

        } catch (Exception e) {
            sResult = e.toString();
            Log.v("insert_wifi", "web service err:" + sResult);
        }
        Log.v("insert_wifi", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Takes the same token and data pair as the Wi-Fi upload, but uses a 2000 ms timeout and does
     * not log the request or envelope. The result is the raw reply, NULL or unprefixed exception
     * text, so no prefix separates an error from data.
     */
    public static String CallService_update_tongji_info_into_remote_database(String sWebMethodName, String sToken, String sData) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("token", sToken);
            oRequest.addProperty("data", sData);
            Log.v("GongMo", "soap CallService_update_tongji_info_into_remote_database request insertRemoteDatabase:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 2000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";/*oEnvelope.getResponse() == null*/

        } catch (Exception e) {
            sResult = e.toString();
            Log.v("GongMo", " CallService_update_tongji_info_into_remote_database web service err:" + sResult);
        }
        Log.v("GongMo", " CallService_update_tongji_info_into_remote_database web service result:" + sResult);
        return sResult;
    }

    /**
     * Sends imei and ip with a 15000 ms timeout and returns ok plus the reply, err plus the
     * exception text, or NULL. A successful text is also logged under the IP tag.
     */
    public static String CallServiceGetIPaddressLatLng(String sWebMethodName, String sImei, String sIpaddress) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {

            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImei);
            oRequest.addProperty("ip", sIpaddress);
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 15000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap insertRemoteDatabase call:" + oEnvelope.toString());
            Log.v("TAG", "soap insertRemoteDatabase requesten:" + oEnvelope.getResponse());

            if (oEnvelope.getResponse() != null) {
                sResult = "ok," + ((SoapPrimitive) oEnvelope.getResponse()).toString();
                Log.v("IP", sResult);
            } else {
                sResult = "NULL";/*oEnvelope.getResponse() == null*/
            }
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err:" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Sends only the ip property to the method name the caller passes, with a 10000 ms timeout.
     * The answer comes back as ok plus the reply, err plus the exception text, or NULL.
     */
    public static String  methodGetIPAddressFromJuHeAndTaiPingYang(String sWebMethodName, String sIpaddress) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {

            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("ip", sIpaddress);
            Log.v("IP", "methodGetIPAddressFromJuHeAndTaiPingYang:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("IP", "methodGetIPAddressFromJuHeAndTaiPingYang:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null) {
                sResult = "ok," + ((SoapPrimitive) oEnvelope.getResponse()).toString();
                Log.v("IP", "methodGetIPAddressFromJuHeAndTaiPingYang"+sResult);
            } else {
                sResult = "NULL";/*oEnvelope.getResponse() == null*/
            }
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("IP", "web service err:" + sResult);
        }
        Log.v("IP", "web service result:" + sResult);
        return sResult;
    }



    /**
     * Sends token, imei and mac with a 15000 ms timeout. The reply, NULL or the exception text all
     * come back without a prefix.
     */
    public static  String CallServiceGetMac(String sWebMethodName, String sToken, String sImei, String sMac) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {

            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("token", sToken);
            oRequest.addProperty("imei", sImei);
            oRequest.addProperty("mac", sMac);
            Log.v("wifi_mac", "CallServiceGetMac:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 15000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("wifi_mac", "CallServiceGetMac:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null) {
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
                Log.v("wifi_mac", "CallServiceGetMac"+sResult);
            } else {
                sResult = "NULL";
            }
        } catch (Exception e) {
            sResult = e.toString();
            Log.v("wifi_mac", "web service err:" + sResult);
        }
        Log.v("wifi_mac", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Static overload of the CallService name taking token, imei, province, city and cid strings.
     * Its parameter list differs from the instance version, so a call with six strings resolves
     * here. The 300000 ms timeout, five minutes, is the longest in this class and is shared only
     * with the _mysql city lookup. Results are unprefixed.
     */
    public static  String  CallService(String sWebMethodName, String sToken, String sImei, String sProvince,String sCity,String sCid) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {

            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("token", sToken);
            oRequest.addProperty("imei", sImei);
            oRequest.addProperty("province", sProvince);
            oRequest.addProperty("city", sCity);
            oRequest.addProperty("cid", sCid);


            Log.v("TagOnlyCid", "CallServiceGetMac:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 300000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TagOnlyCid", "CallServiceGetMac:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null) {
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
                Log.v("TagOnlyCid", "CallServiceGetMac"+sResult);
            } else {
                sResult = "NULL";
            }
        } catch (Exception e) {
            sResult = e.toString();
            Log.v("TagOnlyCid", "web service err:" + sResult);
        }
        Log.v("TagOnlyCid", "web service result:" + sResult);
        return sResult;
    }
    /**
     * Calls the fixed server method methodGetIPAddressFrom_HighAPI, not a caller-supplied name,
     * sending imei and ip with a 10000 ms timeout. Because sResult starts as err,, a null response
     * returns err, with nothing after the comma. An exception gives err plus its message, and a
     * real reply comes back without any ok, prefix.
     */
    public static String CallServiceGetIPaddressFrom_HiAPI(String sImei, String sIpaddress) {
        String sResult = "err,";
        try {
            final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
            String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            SOAP_ACTION = SOAP_ACTION + "/" + "methodGetIPAddressFrom_HighAPI";

            SoapObject oRequest = new SoapObject(NAMESPACE, "methodGetIPAddressFrom_HighAPI");
            oRequest.addProperty("imei", sImei);
            oRequest.addProperty("ip", sIpaddress);
            Log.v("IP", "methodGetIPAddressFrom_HighAPI:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("IP", "methodGetIPAddressFrom_HighAPI:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null) {
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
                Log.v("IP", "methodGetIPAddressFrom_HighAPI"+sResult);
            }
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("IP", "web service err:" + sResult);
        }
        Log.v("IP", "web service result:" + sResult);
        return sResult;
    }


    /**
     * Sends only the imei, with a 10000 ms timeout, and returns ok plus the reply, err plus the
     * exception text, or NULL.
     */
    public static String CallServiceGetIsVipByImei(String sWebMethodName, String sImei) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {

            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImei);
            Log.v("TAG", "soap reqeust insertRemoteDatabase:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
             oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap insertRemoteDatabase call:" + oEnvelope.toString());
            Log.v("TAG", "soap insertRemoteDatabase requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = "ok," + ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "NULL";/*oEnvelope.getResponse() == null*/
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err:" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Returns the bare reply for the imei, or the plain string err on any exception. The
     * exception's message is dropped, and only err is logged.
     */
    public static String CallService_Get_APP_User_Info_By_Imei(String sWebMethodName, String sImei) {
        String sResult = "err";
        try {
            final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
            String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImei);
            Log.v("TAG", "soap reqeust insertRemoteDatabase:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "soap insertRemoteDatabase call:" + oEnvelope.toString());
            // With no else branch, a null response keeps the initial err, so both failure kinds
            // look alike to the caller.
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
        } catch (Exception e) {
            sResult = "err";
            Log.v("TAG", "web service err:" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }

    /**
     * Sends imei, phone and the caller's sSignReg under the property name cImei_Phone_md5, and
     * returns the reply text, or plain err on a null response or any exception. It is the only
     * helper here that sets implicitTypes and turns transport debug off, and it logs nothing on
     * success.
     */
    public static String CallService_method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone(String sWebMethodName, String sImei, String sPhone, String sSignReg) {
        String sResult = "";
        try {
            final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
            String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("imei", sImei);
            oRequest.addProperty("phone", sPhone);
            oRequest.addProperty("cImei_Phone_md5", sSignReg);
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            // With implicitTypes set, ksoap2 leaves out xsi:type attributes on the serialized
            // properties, so the three values go out as untyped element text.
            oEnvelope.implicitTypes = true;
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = false;
            oTransport.call(SOAP_ACTION, oEnvelope);
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "err";
        } catch (Exception e) {
            sResult = "err";
            Log.v("TAG", "web service err:" + e.toString());
        }
        return sResult;
    }

    /**
     * Sends one city string and returns the reply as is. A null response becomes err,post data
     * error and an exception becomes err plus its message, so every failure here starts with err,
     * while a success has no ok, marker.
     */
    public static String CallServiceGetCDMA_SID_NID_By_City(String sWebMethodName, String sCity) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {

            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("city", sCity);
            Log.v("TAG", "CallServiceGetCDMA_SID_NID_By_City soap reqeust insertRemoteDatabase:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 10000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "CallServiceGetCDMA_SID_NID_By_City soap insertRemoteDatabase call:" + oEnvelope.toString());

            Log.v("TAG", "CallServiceGetCDMA_SID_NID_By_City soap insertRemoteDatabase requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null)
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            else
                sResult = "err,post data error";
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err:" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }


    /**
     * Works like the city lookup but sends a prov property before city and uses a 300000 ms
     * timeout. A slow server can therefore hold the calling thread for up to five minutes on
     * connecting and again on reading.
     */
    public static String CallServiceGetCDMA_SID_NID_By_City_mysql(String sWebMethodName, String sProv, String sCity) {
        String sResult = "";
        final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        final String WEB_SERVICE_URL = sWebServiceUrl + "/service.asmx?WSDL";
        String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:");
        SOAP_ACTION = SOAP_ACTION + "/" + sWebMethodName;
        try {

            SoapObject oRequest = new SoapObject(NAMESPACE, sWebMethodName);
            oRequest.addProperty("prov", sProv);
            oRequest.addProperty("city", sCity);
            Log.v("TAG", "CallServiceGetCDMA_SID_NID_By_City_mysql soap reqeust insertRemoteDatabase:" + oRequest.toString());
            SoapSerializationEnvelope oEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            oEnvelope.dotNet = true;
            oEnvelope.bodyOut = oRequest;
            oEnvelope.encodingStyle = "UTF-8";
            oEnvelope.setOutputSoapObject(oRequest);
            System.setProperty("https.protocols", "TLSv1.2");
            URL oUrl = new URL(WEB_SERVICE_URL);
            HttpsTransportSE oTransport;
            oTransport = new HttpsTransportSE(oUrl.getHost(), 443, oUrl.getFile(), 300000);
            oTransport.debug = true;
            oTransport.call(SOAP_ACTION, oEnvelope);
            Log.v("TAG", "CallServiceGetCDMA_SID_NID_By_City_mysql soap insertRemoteDatabase call:" + oEnvelope.toString());

            Log.v("TAG", "CallServiceGetCDMA_SID_NID_By_City_mysql soap insertRemoteDatabase requesten:" + oEnvelope.getResponse());
            if (oEnvelope.getResponse() != null) {
                sResult = ((SoapPrimitive) oEnvelope.getResponse()).toString();
            } else {
                sResult = "err,post data error";
            }
        } catch (Exception e) {
            sResult = "err," + e.toString();
            Log.v("TAG", "web service err:" + sResult);
        }
        Log.v("TAG", "web service result:" + sResult);
        return sResult;
    }
    /**
     * Inner, non-static class, so creating one needs an enclosing ClassRemoteWebservice instance,
     * as in outer.new SCell(). getLatLng reads LAC, CID and IMEI from it, and MCC and MNC are not
     * sent.
     */
    public class SCell {
        public int MCC; /* 移动国家代码（中国的为460） */
        public int MNC; /* 移动网络号码（中国移动为00，中国联通为01） */
        public int LAC; /* 位置区域码 */
        public long CID; /* 基站编号 */
        public String IMEI;
    }

    /**
     * Result holder filled by getLatLng. The coordinates stay strings exactly as the service sent
     * them, and Lng equal to err marks the two-character status reply.
     */
    public class SLatLng {
        public String Lat;
        public String Lng;
        public String Address;
        /**
         * Keeps this default unless the reply has a fourth comma field.
         */
        public String GpsType = "gps";
    }

    /**
     * Inner class holding one cell's identifiers with its signal and time. Like SCell, it can only
     * be constructed through an enclosing instance.
     */
    public class GsmCell {
        public int mcc; /* 移动国家代码（中国的为460） */
        public int mnc; /* 移动网络号码（中国移动为00，中国联通为01） */
        public int lac; /* 位置区域码 */
        public long cid; /* 基站编号 */
        public int signal; /* 信号强度 */
        public long time; /* 连接时间 */
    }
}
