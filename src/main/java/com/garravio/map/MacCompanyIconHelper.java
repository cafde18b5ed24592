/*
 * Maps a free-form vendor or company string to one canonical vendor name, then to a drawable
 * resource for a vendor icon. normalizeCompany lowercases the input and tests it against an
 * ordered chain of substring checks, returning the first canonical name that matches. getIconRes
 * runs that result through a switch of drawable resources and falls back to a caller-given
 * resource when nothing applies. containsAny and normalizeText are the only helpers, and the class
 * keeps no state, so calls can come in any order.
 */
package com.garravio.map;

import java.util.Locale;

public final class MacCompanyIconHelper {

    private MacCompanyIconHelper() {}

    /**
     * Same lookup as the two-argument overload, with R.drawable.menu_record as the fallback for
     * null, empty or unrecognised input.
     */
    public static int getIconRes(final String companyValue) {
        return getIconRes(companyValue, R.drawable.menu_record);
    }

    /**
     * Returns "" for null, a canonical vendor name for the first check that matches, or the input
     * unchanged when none match. The checks run top to bottom and the first hit returns, so order
     * decides ties: a string containing both "huawei" and "honor" becomes "HUAWEI" because that
     * check comes first.
     */
    public static String normalizeCompany(final String companyValue) {
        if (companyValue == null) {
            return "";
        }
        // Locale.ROOT keeps the lowercasing the same on every device locale; every needle below is
        // lowercase, so the match ignores the input's case.
        String value = companyValue.toLowerCase(Locale.ROOT);
        // compact is the lowercased text with separators stripped. Only the "hp", "honhai",
        // "tplink" and "dlink" checks use it, so those vendors match however their words are
        // punctuated.
        String compact = normalizeText(value);
        if (containsAny(value, "apple")) {
            return "Apple";
        }
        if (containsAny(value, "huawei")) {
            return "HUAWEI";
        }
        if (containsAny(value, "honor")) {
            return "Honor";
        }
        if (containsAny(value, "samsung")) {
            return "SAMSUNG";
        }
        if (containsAny(value, "sundray")) {
            return "Sundray";
        }
        if (containsAny(value, "google", "nest")) {
            return "Google";
        }
        if (containsAny(value, "nokia", "hmd global")) {
            return "Nokia";
        }
        if (containsAny(value, "zte", "nubia")) {
            return "zte";
        }
        if (containsAny(value, "cisco", "meraki", "cisco spvtg")) {
            return "Cisco";
        }
        if (containsAny(value, "vivo")) {
            return "vivo";
        }
        if (containsAny(value, "oppo")) {
            return "OPPO";
        }
        if (containsAny(value, "realme")) {
            return "realme";
        }
        // "1+" and "1plus" are plain substrings here, so any text containing them maps to OnePlus
        // unless an earlier check already matched.
        if (containsAny(value, "oneplus", "1+", "1plus")) {
            return "OnePlus";
        }
        if (containsAny(value, "motorola")) {
            return "Motorola";
        }
        if (containsAny(value, "sony")) {
            return "Sony";
        }
        if (containsAny(value, "amazon", "kindle", "ring")) {
            return "Amazon";
        }
        if (containsAny(value, "eero")) {
            return "eero";
        }
        if (containsAny(value, "arris")) {
            return "ARRIS";
        }
        if (containsAny(value, "intel", "mellanox")) {
            return "Intel";
        }
        if (containsAny(value, "qualcomm")) {
            return "Qualcomm";
        }
        if (containsAny(value, "realtek")) {
            return "Realtek";
        }
        if (containsAny(value, "broadcom")) {
            return "Broadcom";
        }
        if (containsAny(value, "texas instruments")) {
            return "TexasInstruments";
        }
        if (containsAny(value, "espressif", "bouffalo lab")) {
            return "Espressif";
        }
        if (containsAny(value, "silicon laboratories")) {
            return "SiliconLabs";
        }
        if (containsAny(value, "quectel")) {
            return "Quectel";
        }
        // This needle is only two letters, so it also matches inside longer words. Only values
        // that no check above caught reach it.
        if (containsAny(value, "lg")) {
            return "LG";
        }
        if (containsAny(value, "xiaomi", "redmi", "poco", "beijing xiaomi", "cloud network technology singapore")) {
            return "Xiaomi";
        }
        if (containsAny(value, "dell", "alienware")) {
            return "Dell";
        }
        if (containsAny(value, "lenovo", "lcfc(")) {
            return "Lenovo";
        }
        if (containsAny(value, "asus", "asustek")) {
            return "ASUS";
        }
        if (containsAny(value, "panasonic")) {
            return "Panasonic";
        }
        if (containsAny(value, "htc")) {
            return "HTC";
        }
        if (containsAny(value, "microsoft", "surface", "xbox")) {
            return "Microsoft";
        }
        // The compact test catches "hp" once separators are gone. For example, "HP Inc." becomes
        // "hpinc" and returns "Hewlett".
        if (containsAny(value, "hewlett", "hpe") || compact.contains("hp")) {
            return "Hewlett";
        }
        if (containsAny(value, "aruba")) {
            return "Aruba";
        }
        // The raw check needs the space in "hon hai". The compact check also accepts forms such as
        // "Hon-Hai" or "hon_hai", which both become "honhai".
        if (containsAny(value, "hon hai", "foxconn") || compact.contains("honhai")) {
            return "HonHai";
        }
        // Trace for "TP-LINK TECHNOLOGIES CO.,LTD.": the lowercase text contains "tp-link", which
        // no raw needle matches, but compact is "tplinktechnologiescoltd", so this check returns
        // "TP-LINK".
        if (compact.contains("tplink")) {
            return "TP-LINK";
        }
        if (compact.contains("dlink")) {
            return "D-LINK";
        }
        if (containsAny(value, "netgear")) {
            return "NETGEAR";
        }
        if (containsAny(value, "linksys")) {
            return "Linksys";
        }
        if (containsAny(value, "belkin")) {
            return "Belkin";
        }
        if (containsAny(value, "ubiquiti", "ubnt", "routerboard.com")) {
            return "Ubiquiti";
        }
        if (containsAny(value, "juniper")) {
            return "Juniper";
        }
        if (containsAny(value, "fortinet")) {
            return "Fortinet";
        }
        if (containsAny(value, "palo alto")) {
            return "PaloAlto";
        }
        if (containsAny(value, "ruckus")) {
            return "Ruckus";
        }
        if (containsAny(value, "extreme networks")) {
            return "Extreme";
        }
        if (containsAny(value, "zyxel")) {
            return "Zyxel";
        }
        if (containsAny(value, "sagemcom")) {
            return "Sagemcom";
        }
        if (containsAny(value, "vantiva")) {
            return "Vantiva";
        }
        if (containsAny(value, "commscope")) {
            return "Commscope";
        }
        if (containsAny(value, "fiberhome")) {
            return "Fiberhome";
        }
        if (containsAny(value, "arcadyan")) {
            return "Arcadyan";
        }
        if (containsAny(value, "tenda")) {
            return "Tenda";
        }
        if (containsAny(value, "mercury", "mercurysys")) {
            return "Mercury";
        }
        if (containsAny(value, "ruijie", "reyee")) {
            return "Ruijie";
        }
        if (containsAny(value, "h3c")) {
            return "H3C";
        }
        if (containsAny(value, "buffalo")) {
            return "Buffalo";
        }
        if (containsAny(value, "hitron")) {
            return "Hitron";
        }
        if (containsAny(value, "avaya")) {
            return "Avaya";
        }
        if (containsAny(value, "nintendo")) {
            return "Nintendo";
        }
        if (containsAny(value, "dahua")) {
            return "Dahua";
        }
        if (containsAny(value, "mikrotik")) {
            return "MikroTik";
        }
        if (containsAny(value, "gigabyte", "giga-byte")) {
            return "Gigabyte";
        }
        if (containsAny(value, "sharp")) {
            return "SHARP";
        }
        if (containsAny(value, "hikvision")) {
            return "Hikvision";
        }
        // The original string comes back unchanged, not lowercased, so the caller can tell
        // unrecognised input apart from a canonical name.
        return companyValue;
    }

    /**
     * Normalizes first, then picks a drawable by canonical name, so different spellings of the
     * same vendor share one icon.
     */
    public static int getIconRes(final String companyValue, final int fallbackRes) {
        final String company = normalizeCompany(companyValue);
        // An empty string comes only from null input or an empty string, and both take the
        // fallback.
        if (company.isEmpty()) {
            return fallbackRes;
        }
        // Every name normalizeCompany can produce has a case below. Several vendors share a
        // drawable, so the case label alone does not imply a unique icon.
        switch (company) {
            case "SAMSUNG":
                return R.drawable.wifi_samsung;
            case "Google":
                return R.drawable.wifi_google;
            case "Nokia":
                return R.drawable.wifi_nokia;
            case "NETGEAR":
                return R.drawable.wifi_netgear;
            case "zte":
                return R.drawable.wifi_zte;
            case "Honor":
                return R.drawable.wifi_honor;
            case "Cisco":
                return R.drawable.wifi_cisco;
            case "Motorola":
                return R.drawable.wifi_moto;
            case "Xiaomi":
                return R.drawable.wifi_xiaomi;
            case "vivo":
                return R.drawable.wifi_vivo;
            // D-LINK and Zyxel fall through to the same drawable.
            case "D-LINK":
            case "Zyxel":
                return R.drawable.wifi_dlink;
            case "TP-LINK":
                return R.drawable.wifi_tplink;
            case "LG":
                return R.drawable.wifi_lg;
            case "Lenovo":
                return R.drawable.wifi_lenovo;
            case "Intel":
                return R.drawable.wifi_intel;
            case "HUAWEI":
                return R.drawable.wifi_huawei;
            case "Aruba":
                return R.drawable.wifi_aruba;
            case "Sony":
                return R.drawable.wifi_sony;
            case "Panasonic":
                return R.drawable.wifi_panasonic;
            case "Dell":
                return R.drawable.wifi_dell;
            case "ASUS":
                return R.drawable.wifi_asus;
            case "Qualcomm":
                return R.drawable.wifi_qualcomm;
            case "Broadcom":
                return R.drawable.wifi_broadcom;
            case "SHARP":
                return R.drawable.wifi_sharp;
            case "Avaya":
                return R.drawable.wifi_avaya;
            case "realme":
                return R.drawable.wifi_realme;
            case "HTC":
                return R.drawable.wifi_htc;
            case "Microsoft":
                return R.drawable.wifi_microsoft;
            case "Amazon":
                return R.drawable.wifi_amazon;
            case "TexasInstruments":
                return R.drawable.wifi_texas;
            case "Apple":
                return R.drawable.wifi_apple;
            case "Hewlett":
                return R.drawable.wifi_hewlett;
            case "HonHai":
                return R.drawable.wifi_honhai;
            case "Linksys":
                return R.drawable.wifi_linksys;
            case "Belkin":
                return R.drawable.wifi_belkin;
            case "Ubiquiti":
                return R.drawable.wifi_ubiquiti;
            case "Juniper":
                return R.drawable.wifi_juniper;
            case "Fortinet":
                return R.drawable.wifi_fortinet;
            case "PaloAlto":
                return R.drawable.wifi_paloalto;
            // Ruckus and Extreme reuse the Cisco drawable instead of having their own.
            case "Ruckus":
                return R.drawable.wifi_cisco;
            case "Extreme":
                return R.drawable.wifi_cisco;
            case "Sagemcom":
                // wifi_48x is shared by Sagemcom, Arcadyan and Gigabyte.
                return R.drawable.wifi_48x;
            case "Vantiva":
                return R.drawable.wifi_vantiva;
            case "Commscope":
                return R.drawable.wifi_commscope;
            case "Fiberhome":
                return R.drawable.wifi_fiberhome;
            case "Arcadyan":
                return R.drawable.wifi_48x;
            case "Tenda":
                return R.drawable.wifi_tenda;
            case "Mercury":
                return R.drawable.wifi_mercury;
            case "Ruijie":
                return R.drawable.wifi_ruijie;
            case "H3C":
                return R.drawable.wifi_h3c;
            case "Buffalo":
                return R.drawable.wifi_buffalo;
            case "Hitron":
                return R.drawable.wifi_hitron;
            case "Espressif":
                return R.drawable.wifi_espressif;
            case "Nintendo":
                return R.drawable.wifi_nintendo;
            case "Dahua":
                return R.drawable.wifi_dahua;
            case "Hikvision":
                return R.drawable.wifi_hikvision;
            case "MikroTik":
                return R.drawable.wifi_mikrotik;
            case "Gigabyte":
                return R.drawable.wifi_48x;
            case "Sundray":
                return R.drawable.wifi_sundray;
            case "OnePlus":
                return R.drawable.wifi_oneplus;
            case "Quectel":
                return R.drawable.wifi_quectel;
            case "eero":
                return R.drawable.wifi_eero;
            case "ARRIS":
                return R.drawable.wifi_arris;
            case "Realtek":
                // Realtek and SiliconLabs reuse the Intel drawable.
                return R.drawable.wifi_intel;
            case "SiliconLabs":
                return R.drawable.wifi_intel;
            case "OPPO":
                return R.drawable.wifi_oppo;
            default:
                // Reached by strings that normalizeCompany returned unchanged because no check
                // matched.
                return fallbackRes;
        }
    }

    /**
     * Plain case-sensitive substring test that stops at the first hit. It relies on value already
     * being lowercase to match the lowercase needles, and with no needles it returns false.
     */
    private static boolean containsAny(final String value, final String... needles) {
        for (final String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes hyphens, spaces, underscores, dots, commas and parentheses, so "D-Link, Corp."
     * becomes "dlinkcorp".
     */
    private static String normalizeText(final String value) {
        return value.replace("-", "")
                .replace(" ", "")
                .replace("_", "")
                .replace(".", "")
                .replace(",", "")
                .replace("(", "")
                .replace(")", "");
    }
}
