package com.garravio.map;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class SidNidResultParser {

    static final class Entry {
        final String sid;
        final String nid;

        Entry(String sid, String nid) {
            this.sid = sid;
            this.nid = nid;
        }
    }

    private SidNidResultParser() {
    }

    static List<Entry> parse(String raw) {
        List<Entry> results = new ArrayList<>();
        if (raw == null) {
            return results;
        }
        String trimmed = raw.trim();
        if (trimmed.equals("ok")) {
            return results;
        }
        String body = trimmed.startsWith("ok;") ? trimmed.substring(3) : trimmed;
        Set<String> seen = new LinkedHashSet<>();
        for (String item : body.split(";")) {
            String[] parts = item.split(",", -1);
            if (parts.length < 2) {
                continue;
            }
            String sid = parts[0].trim();
            String nid = parts[1].trim();
            if (sid.length() == 0 || nid.length() == 0) {
                continue;
            }
            String key = sid + "\u0000" + nid;
            if (seen.add(key)) {
                results.add(new Entry(sid, nid));
            }
        }
        return results;
    }
}
