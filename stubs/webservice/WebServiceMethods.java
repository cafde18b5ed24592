// Stand-in for the app's web service: the SOAP methods behind /service.asmx. They work on the small
// tables in webservice/data/ (class-path resources) and on what the app uploads, kept in memory;
// each reply has the text or JSON form that its caller in the app parses.
package webservice;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.BufferedImage;

final class WebServiceMethods {
    /** IMEI look-ups one device may make per day. */
    static final int IMEI_QUERIES_PER_DAY = 20;
    private final List<Map<String, String>> cells = load("cells"), ips = load("ip");
    private final Map<String, Map<String, String>> wifi = index(load("wifi"), "mac"), tacs = index(load("tac"), "tac"),
            phones = index(load("phones"), "mobile");
    /** Cells and Wi-Fi access points uploaded by the app, newest first / by MAC. */
    private final List<Map<String, String>> upCells = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> upWifi = new ConcurrentHashMap<>();
    /** Check points by IMEI: the stand-in's data gives nobody any, so the paid checks refuse. */
    final Map<String, Integer> points = new ConcurrentHashMap<>();
    private final Map<String, Integer> imeiQueries = new ConcurrentHashMap<>();

    /** Answers one call; an unknown method is an IllegalArgumentException (a SOAP client fault). */
    String call(String method, Map<String, String> p) {
        switch (method) {
            case "mGetFixLatLngByLacCellFromGoogleAndLocalData": return cellLatLng(p);
            case "methodGetCDMALatLngAddressByImei": return cdmaLatLng(p);
            case "mInsertRemoteAPPdataToDatabase": return insertCell(p);
            case "getCellLatLngByProvinceAndCityAndCid": return cellsByCity(p);
            case "methodGetCDMASidNidByProvAndCity": return sidNidByCity(p);
            case "new_api_u_w": return insertWifi(p);
            case "get_wifi_mac_from_app_and_cellocation": return wifiByMac(p);
            case "methodGetIPAddressFrom_HighAPI": return ipAddress(p);
            case "method_get_ip_nettype_netcompany": return ipNetType(p);
            case "methodGetImeiInfoByTACNewAPILimitImei": return imeiInfo(p);
            case "get_mobile_phone_name_check": return phoneCheck(p, false);
            case "get_mobile_phone_name_idcard_check": return phoneCheck(p, true);
            case "get_mobile_phone_status": return recordCheck(p, "mobile", "1\\d{10}", "mobile", null);
            case "get_whatsapp_status": return recordCheck(p, "mobile", "1\\d{10}", "mobile", "whatsapp");
            case "get_telegram_username_info": return recordCheck(p, "username", "[A-Za-z0-9_]{5,32}", "telegram", null);
            case "get_imsi_to_phone": return recordCheck(p, "imsi", "\\d{15}", "imsi", null);
            case "tencent_renlian_bidui_api": return faceCompare(p);
            case "tencent_face_image_fix_api": return faceFix(p);
            case "mGetRemoteSystemDate": return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Licence and registration: this stand-in registers and licenses no device.
            case "mGetExpDateByImei":
            case "mAndroidGetIfRegAndExpDate": return "err,设备未注册";
            case "mFirstRunRegByIntroQQorPhoneAndPhoneInfo": return "err,注册未开放";
            case "method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone": return userInfo(p);
            default: throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + method + ".");
        }
    }

    /** "lat,lng,address,gpsType", or the codes "11" (no IMEI) and "10" (cell not found). */
    private String cellLatLng(Map<String, String> p) {
        if (v(p, "imei").isEmpty()) return "11";
        Map<String, String> c = findCell(v(p, "lac"), "", v(p, "cell"));
        return c == null ? "10" : c.get("lat") + "," + c.get("lng") + "," + c.get("address") + "," + c.get("gpsType");
    }

    /** "lat,lng,radius,source,address,gpsType", or "null" when the station is unknown. */
    private String cdmaLatLng(Map<String, String> p) {
        if (v(p, "nid").isEmpty()) return "null";
        Map<String, String> c = findCell(v(p, "sid"), v(p, "nid"), v(p, "bid"));
        return c == null ? "null" : String.join(",", c.get("lat"), c.get("lng"), c.get("radius"),
                upCells.contains(c) ? "app" : "local", c.get("address"), c.get("gpsType"));
    }

    /** Area cells come as sid=LAC/TAC, lac="", cell=CID; CDMA as sid, lac=NID, cell=BID; Baidu coordinates. */
    private String insertCell(Map<String, String> p) {
        String sid = v(p, "sid"), nid = v(p, "lac"), cid = v(p, "cell");
        double[] ll = latLng(v(p, "lat"), v(p, "lng"));
        if (ll == null || !num(sid) || !num(cid) || !(nid.isEmpty() || num(nid))) return "false";
        Map<String, String> near = nearest(ll[0], ll[1]), c = new HashMap<>();
        c.put("prov", near == null ? "" : near.get("prov"));
        c.put("city", near == null ? "" : near.get("city"));
        c.put("sid_lac", sid);
        c.put("nid", nid);
        c.put("bid_cid", cid);
        c.put("lat", v(p, "lat"));
        c.put("lng", v(p, "lng"));
        c.put("radius", "1000");
        String address = clean(v(p, "address"));
        c.put("address", !address.isEmpty() ? address : near == null ? "未知地点" : near.get("address") + "附近");
        c.put("gpsType", "gpsBaidu");
        upCells.removeIf(o -> same(o.get("sid_lac"), sid) && same(o.get("nid"), nid) && same(o.get("bid_cid"), cid));
        upCells.add(0, c);
        return "ok";
    }

    /**
     * JSON {status:200,count,result:"[{lat,lng,sid_lac,nid,bid_cid,address}]"}, 404, or 400 with msg. The caller draws
     * lat/lng as they come, so "gps" rows are converted as the 2G/3G/4G and CDMA tabs convert them (COMMON to BD-09).
     */
    private String cellsByCity(Map<String, String> p) {
        String cid = v(p, "cid");
        if (!num(cid)) return json("status", 400, "msg", "基站编号错误");
        StringBuilder rows = new StringBuilder("[");
        int n = 0;
        for (Map<String, String> c : inCity(v(p, "province"), v(p, "city"))) {
            if (!same(c.get("bid_cid"), cid)) continue;
            LatLng ll = new LatLng(Double.parseDouble(c.get("lat")), Double.parseDouble(c.get("lng")));
            if ("gps".equals(c.get("gpsType"))) ll = CoordinateConverter.gcjToBd(ll);
            rows.append(n++ == 0 ? "" : ",").append(json("lat", "" + ll.latitude, "lng", "" + ll.longitude, "sid_lac", c.get("sid_lac"),
                    "nid", c.get("nid"), "bid_cid", c.get("bid_cid"), "address", c.get("address")));
        }
        return n == 0 ? json("status", 404, "msg", "未找到该基站") : json("status", 200, "count", n, "result", rows + "]");
    }

    /** "ok;sid,nid;..." for the CDMA stations (rows with a NID) of the province and city, "ok" for none. */
    private String sidNidByCity(Map<String, String> p) {
        if (v(p, "city").isBlank()) return "err,城市不能为空";
        StringBuilder sb = new StringBuilder("ok");
        for (Map<String, String> c : inCity(v(p, "prov"), v(p, "city")))
            if (!c.get("nid").isEmpty()) sb.append(';').append(c.get("sid_lac")).append(',').append(c.get("nid"));
        return sb.toString();
    }

    /** The uploaded, then the known cells of a province and city. */
    private List<Map<String, String>> inCity(String prov, String city) {
        List<Map<String, String>> all = new ArrayList<>(upCells);
        all.addAll(cells);
        all.removeIf(c -> !place(c.get("prov")).equals(place(prov)) || !place(c.get("city")).equals(place(city)));
        return all;
    }

    /**
     * token = AES(imei) and data = AES("lat,lng;ssid,BSSID,level,freq;...") under the app's daily key
     * "YOUR_KEY"+yyyyMMdd (yesterday's key too, for uploads made just before midnight). "ok,<count>".
     */
    private String insertWifi(Map<String, String> p) {
        String payload = null;
        for (int d = 0; d <= 1 && payload == null; d++) {
            String key = "YOUR_KEY" + LocalDate.now().minusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE);
            payload = aesDecrypt(v(p, "token"), key) == null ? null : aesDecrypt(v(p, "data"), key);
        }
        if (payload == null) return "err,token校验失败";
        String[] parts = payload.split(";");
        String[] at = parts[0].split(",");
        double[] ll = at.length == 2 ? latLng(at[0], at[1]) : null;
        if (ll == null) return "err,坐标错误";
        Map<String, String> near = nearest(ll[0], ll[1]);
        int n = 0;
        for (int i = 1; i < parts.length; i++) {
            String[] f = parts[i].split(",");
            String mac = f.length == 4 ? mac(f[1]) : null;
            if (mac == null || !f[2].trim().matches("-?\\d+")) continue;
            Map<String, String> w = new HashMap<>();
            w.put("ssid", f[0]);
            w.put("lat", at[0].trim());
            w.put("lng", at[1].trim());
            // A weaker signal means the access point is farther off: -40 dBm ~ 20 m, -90 dBm ~ 120 m.
            w.put("radius", "" + Math.max(10, Math.min(200, -2 * Integer.parseInt(f[2].trim()) - 60)));
            w.put("address", near == null ? "未知地点" : near.get("address") + "附近");
            upWifi.put(mac, w);
            n++;
        }
        return n == 0 ? "err,无有效WiFi数据" : "ok," + n;
    }

    /** JSON {status:200,lat,lng,radius,address,bssid (the network name, or null)}, or 400/404 with msg. */
    private String wifiByMac(Map<String, String> p) {
        String mac = mac(v(p, "mac"));
        if (mac == null) return json("status", 400, "msg", "MAC地址格式错误");
        Map<String, String> w = upWifi.containsKey(mac) ? upWifi.get(mac) : wifi.get(mac);
        if (w == null) return json("status", 404, "msg", "未查到该MAC");
        return json("status", 200, "lat", w.get("lat"), "lng", w.get("lng"), "radius", w.get("radius"),
                "address", w.get("address"), "bssid", w.get("ssid").isEmpty() ? null : w.get("ssid"));
    }

    /** "ok,ip,high,isp,lat,lng,address,radius", "ok,ip,low,address" (region only), or "err,ip,reason". */
    private String ipAddress(Map<String, String> p) {
        String ip = v(p, "ip");
        Map<String, String> r = ipRange(ip);
        if (r == null) return "err," + ip + (ipv4(ip) < 0 ? ",IP地址格式错误" : ",未查到该IP");
        if (r.get("lat").isEmpty()) return "ok," + ip + ",low," + r.get("address");
        return String.join(",", "ok", ip, "high", r.get("isp").isEmpty() ? "未知" : r.get("isp"), r.get("lat"), r.get("lng"),
                r.get("address"), r.get("radius"));
    }

    /** "ok,ip,net_type,net_info,net_company" (company "err" when the range has no carrier), or "err,ip,reason". */
    private String ipNetType(Map<String, String> p) {
        String ip = v(p, "ip");
        Map<String, String> r = ipRange(ip);
        if (r == null) return "err," + ip + (ipv4(ip) < 0 ? ",IP地址格式错误" : ",未查到该IP的网络类型");
        return String.join(",", "ok", ip, r.get("net_type"), r.get("net_info"), r.get("isp").isEmpty() ? "err" : r.get("isp"));
    }

    /** "ok,brand,model,version" by the TAC, "err,查询超上限" past the daily limit, or "err,reason". */
    private String imeiInfo(Map<String, String> p) {
        String key = v(p, "submitImei") + "|" + LocalDate.now();
        if (imeiQueries.merge(key, 1, Integer::sum) > IMEI_QUERIES_PER_DAY) return "err,查询超上限";
        String imei = v(p, "searchImei");
        if (!imei.matches("\\d{14,15}")) return "err,IMEI格式错误";
        if (imei.length() == 15 && !luhn(imei)) return "err,IMEI校验位错误";
        Map<String, String> t = tacs.get(imei.substring(0, 8));
        return t == null ? "err,未查到该型号" : String.join(",", "ok", t.get("brand"), t.get("model"), t.get("version"));
    }

    /**
     * JSON {status,msg,name,mobile[,idcard],surplus,VerificationResult}: 400 for a bad number or ID card,
     * 402 without points, else 200 with 1 (matches the phone record), 0 (no record) or -1 (mismatch).
     */
    private String phoneCheck(Map<String, String> p, boolean idcard) {
        String imei = v(p, "imei"), name = v(p, "name").trim(), mobile = v(p, "mobile").trim(), id = v(p, "idcard").trim();
        int have = points.getOrDefault(imei, 0), status = 200, result = 0;
        String msg = "核验成功";
        if (name.isEmpty() || !mobile.matches("1\\d{10}")) {
            status = 400;
            msg = "姓名或手机号码格式错误";
        } else if (idcard && !idcardValid(id)) {
            status = 400;
            msg = "身份证号码无效";
        } else if (have < 1) {
            status = 402;
            msg = "核验余量不足，请先续费";
        } else {
            points.put(imei, --have);
            Map<String, String> r = phones.get(mobile);
            result = r == null ? 0 : r.get("name").equals(name) && (!idcard || r.get("idcard").equalsIgnoreCase(id)) ? 1 : -1;
        }
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("status", status);
        j.put("msg", msg);
        j.put("name", name);
        j.put("mobile", mobile);
        if (idcard) j.put("idcard", id);
        j.put("surplus", have);
        j.put("VerificationResult", "" + result);
        return json(j);
    }

    /**
     * JSON {status,msg,<param>,surplus,result}: 400 for a value not of the pattern, 402 without points, else 200
     * with result 1 when a phone record has the value in the column (and "1" in the flag column, if one is named), else 0.
     */
    private String recordCheck(Map<String, String> p, String param, String pattern, String column, String flag) {
        String imei = v(p, "imei"), value = v(p, param).trim();
        int have = points.getOrDefault(imei, 0), status = 200, result = 0;
        String msg = "查询成功";
        if (!value.matches(pattern)) {
            status = 400;
            msg = "查询内容格式错误";
        } else if (have < 1) {
            status = 402;
            msg = "查询余量不足，请先续费";
        } else {
            points.put(imei, --have);
            for (Map<String, String> r : phones.values())
                if (value.equalsIgnoreCase(r.get(column)) && (flag == null || "1".equals(r.get(flag)))) result = 1;
        }
        return json("status", status, "msg", msg, param, value, "surplus", have, "result", "" + result);
    }

    /** JSON {"Score":0..100} from the two pictures' 16x16 brightness hashes, or "err,reason". */
    private String faceCompare(Map<String, String> p) {
        long[] a = hash(image(v(p, "imageAbase64"))), b = hash(image(v(p, "imageBbase64")));
        if (a == null || b == null) return "err,图片无法识别";
        int diff = 0;
        for (int i = 0; i < a.length; i++) diff += Long.bitCount(a[i] ^ b[i]);
        // Unrelated pictures differ in about half of the 256 bits, so that is scored 0.
        return String.format(Locale.ROOT, "{\"Score\":%.2f}", Math.max(0, 100 - diff * 100 / 128.0));
    }

    /** JSON {code,task_id,msg}: 200 and a task id made from the picture, or 400 when it is not the named kind. */
    private String faceFix(Map<String, String> p) {
        byte[] img = bytes(v(p, "imageAbase64"));
        String format = format(img), ext = v(p, "imageFileExt").toLowerCase(Locale.ROOT).replace(".", "").replace("jpg", "jpeg");
        if (format == null) return json("code", 400, "task_id", "", "msg", "图片无法识别");
        if (!format.equals(ext)) return json("code", 400, "task_id", "", "msg", "图片格式与扩展名不符");
        String id = "FIX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + hex(digest("SHA-256", img)).substring(0, 10);
        return json("code", 200, "task_id", id, "msg", "任务提交成功");
    }

    /**
     * 400 without IMEI, 500 when cImei_Phone_md5 is not MD5("bugujizhan"+imei+phone), else 200 with an
     * account that is not authorised, not VIP and expired (1900-01-01, before any clock the app reads).
     */
    private String userInfo(Map<String, String> p) {
        String imei = v(p, "imei"), phone = v(p, "phone");
        if (imei.isEmpty()) return json("status", 400, "msg", "IMEI错误");
        String sign = hex(digest("MD5", ("bugujizhan" + imei + phone).getBytes(StandardCharsets.UTF_8)));
        if (!sign.equalsIgnoreCase(v(p, "cImei_Phone_md5"))) return json("status", 500, "msg", "校验失败");
        return json("status", 200, "cOvertime", "1900-01-01 00:00:00", "cVipOvertime", "1900-01-01 00:00:00",
                "cServertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "cIsAuthed", false,
                "cIsVipBuyOpen", false, "cIsFaceFixMustVip", true, "cIsVip", false, "cIsOTG", false, "cIntroQQorPhone", phone,
                "cPoints", "" + points.getOrDefault(imei, 0), "cPhoneNameCheckPointsCnt", "1", "cPhoneStatusPointsCnt", "1",
                "cPhoneNameIdcardCheckPointsCnt", "1", "cAndroidChatGPTPassword", "", "cAndroidIsShowPhoneStatus", "no",
                "cAndroidIsShowPhoneNameCheck", "no", "cAndroidIsShowChatGPT", "no", "isStopServ", "no");
    }

    private Map<String, String> findCell(String sidLac, String nid, String cid) {
        for (List<Map<String, String>> list : List.of(upCells, cells))
            for (Map<String, String> c : list)
                if (same(c.get("sid_lac"), sidLac) && same(c.get("nid"), nid) && same(c.get("bid_cid"), cid)) return c;
        return null;
    }

    /** The closest known cell within 50 km, for the place names of uploads. */
    private Map<String, String> nearest(double lat, double lng) {
        Map<String, String> best = null;
        double bestKm = 50;
        for (Map<String, String> c : cells) {
            double dy = (Double.parseDouble(c.get("lat")) - lat) * 111.2;
            double dx = (Double.parseDouble(c.get("lng")) - lng) * 111.2 * Math.cos(Math.toRadians(lat));
            double km = Math.sqrt(dx * dx + dy * dy);
            if (km < bestKm) {
                bestKm = km;
                best = c;
            }
        }
        return best;
    }

    private Map<String, String> ipRange(String ip) {
        long n = ipv4(ip);
        for (Map<String, String> r : ips)
            if (n >= 0 && ipv4(r.get("start")) <= n && n <= ipv4(r.get("end"))) return r;
        return null;
    }

    private static long ipv4(String ip) {
        String[] b = ip.trim().split("\\.");
        long n = 0;
        if (b.length != 4) return -1;
        for (String x : b) {
            if (!x.matches("\\d{1,3}") || Integer.parseInt(x) > 255) return -1;
            n = n * 256 + Integer.parseInt(x);
        }
        return n;
    }

    /** GB 11643: 17 digits, a valid birth date no later than today, and the check character. */
    static boolean idcardValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        try {
            LocalDate born = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (born.getYear() < 1900 || born.isAfter(LocalDate.now())) return false;
        } catch (Exception e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    /** 256 bits: each of 16x16 sample points brighter than the picture's mean. */
    private static long[] hash(BufferedImage img) {
        if (img == null) return null;
        int[] g = new int[256];
        long mean = 0;
        for (int i = 0; i < 256; i++) {
            int rgb = img.getRGB((2 * (i % 16) + 1) * img.getWidth() / 32, (2 * (i / 16) + 1) * img.getHeight() / 32);
            g[i] = ((rgb >> 16) & 255) * 30 + ((rgb >> 8) & 255) * 59 + (rgb & 255) * 11;
            mean += g[i];
        }
        long[] bits = new long[4];
        for (int i = 0; i < 256; i++) if (g[i] * 256L > mean) bits[i / 64] |= 1L << (i % 64);
        return bits;
    }

    private static BufferedImage image(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The picture's format name ("jpeg", "png", ...), or null when it is no picture. */
    private static String format(byte[] img) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(img))) {
            java.util.Iterator<ImageReader> r = ImageIO.getImageReaders(in);
            return img.length > 0 && r.hasNext() ? r.next().getFormatName().toLowerCase(Locale.ROOT) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 as the app's android.util.Base64.DEFAULT writes it (with line breaks); empty when not Base64. */
    private static byte[] bytes(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** The app's ClassPublicFunction.aesEncryptNew reversed: AES/ECB/PKCS5Padding, key = UTF-8 bytes. */
    private static String aesDecrypt(String base64, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /** "AA:BB:CC:DD:EE:FF" from any of the usual spellings, or null. */
    private static String mac(String s) {
        String h = s.trim().toUpperCase(Locale.ROOT).replaceAll("[:\\-. ]", "");
        return h.matches("[0-9A-F]{12}") ? h.replaceAll("(..)(?!$)", "$1:") : null;
    }

    private static double[] latLng(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat.trim()), b = Double.parseDouble(lng.trim());
            return Math.abs(a) <= 90 && Math.abs(b) <= 180 && (a != 0 || b != 0) ? new double[]{a, b} : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean num(String s) {
        return s.matches("\\d{1,18}");
    }

    /** Equal ids ("0123" and "123" are the same number). */
    private static boolean same(String a, String b) {
        return num(a) && num(b) ? Long.parseLong(a) == Long.parseLong(b) : a.trim().equalsIgnoreCase(b.trim());
    }

    /** A province or city name without its 省/市/自治区 ending. */
    private static String place(String s) {
        return s.trim().replaceAll("(省|市|自治区|特别行政区)$", "");
    }

    /** Reply fields are comma separated, so a comma in a text becomes a full-width one. */
    private static String clean(String s) {
        return s.trim().replace(',', '，');
    }

    private static String v(Map<String, String> p, String name) {
        String s = p.get(name);
        return s == null ? "" : s;
    }

    static String json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return json(m);
    }

    private static String json(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : m.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
            Object v = e.getValue();
            sb.append(v == null || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : quote(v.toString()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** A data table: "#" lines are comments, the first other line names the columns. */
    private static List<Map<String, String>> load(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                WebServiceMethods.class.getResourceAsStream("data/" + name + ".csv"), StandardCharsets.UTF_8))) {
            String[] head = null;
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split(",", -1);
                if (head == null) {
                    head = f;
                    continue;
                }
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < head.length; i++) row.put(head[i], i < f.length ? f[i].trim() : "");
                rows.add(row);
            }
        } catch (Exception e) {
            throw new IllegalStateException("web service data webservice/data/" + name + ".csv is not on the class path", e);
        }
        return rows;
    }

    private static Map<String, Map<String, String>> index(List<Map<String, String>> rows, String key) {
        Map<String, Map<String, String>> m = new HashMap<>();
        for (Map<String, String> r : rows) m.put(r.get(key).toUpperCase(Locale.ROOT), r);
        return m;
    }
}
