/*
 * Turns a remote JSON promotion document into an immutable, Serializable value, or into null when
 * nothing should be shown. parseEnabled rejects the document unless schemaVersion is 2, enabled is
 * true, versionDate is a strict yyyy-MM-dd date, and a title or content is present. It then clamps
 * the timings and filters URLs through the private helpers. The constructor is private and is
 * called only from parseEnabled, so every instance has passed these checks.
 */
package com.garravio.map.promotion;

import android.net.Uri;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Immutable, validated promotion configuration. */
public final class MobilePromotionConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Caps the carousel: the images loop stops once three distinct URLs are kept, even if the
     * array holds more entries.
     */
    private static final int MAX_IMAGES = 3;

    public final int schemaVersion;
    public final String versionDate;
    public final int delaySeconds;
    public final int slideIntervalSeconds;
    public final String title;
    public final String content;
    /** Unmodifiable list of distinct web image URLs. */
    public final List<String> images;
    public final String linkUrl;
    public final String linkText;

    private MobilePromotionConfig(int schemaVersion, String versionDate, int delaySeconds,
            int slideIntervalSeconds, String title, String content, List<String> images,
            String linkUrl, String linkText) {
        this.schemaVersion = schemaVersion;
        this.versionDate = versionDate;
        this.delaySeconds = delaySeconds;
        this.slideIntervalSeconds = slideIntervalSeconds;
        this.title = title;
        this.content = content;
        // Copies into a fresh list before wrapping, so later changes to the caller's list do not
        // reach this instance.
        this.images = Collections.unmodifiableList(new ArrayList<>(images));
        this.linkUrl = linkUrl;
        this.linkText = linkText;
    }

    /**
     * Parses a remote JSON document. Disabled, malformed, unsupported, or incomplete
     * payloads all return {@code null}.
     */
    public static MobilePromotionConfig parseEnabled(String json) {
        try {
            JSONObject root = new JSONObject(json);
            int schema = root.optInt("schemaVersion", 0);
            // A missing schemaVersion reads as 0 and a missing enabled reads as false, so either
            // one rejects the document.
            if (schema != 2 || !root.optBoolean("enabled", false)) {
                return null;
            }

            String date = clean(root.optString("versionDate", ""));
            String title = clean(root.optString("title", ""));
            String content = clean(root.optString("content", ""));
            if (!isValidDate(date) || (title.length() == 0 && content.length() == 0)) {
                return null;
            }

            // Out-of-range values are pinned to the bounds: a delaySeconds of 90 becomes 60 and 0
            // becomes 5, while a missing field uses 5. The interval is held to 2..15 with a
            // default of 4.
            int delay = clamp(root.optInt("delaySeconds", 5), 5, 60);
            int interval = clamp(root.optInt("slideIntervalSeconds", 4), 2, 15);

            ArrayList<String> images = new ArrayList<>();
            JSONArray imageArray = root.optJSONArray("images");
            if (imageArray != null) {
                // Non-web and duplicate entries are skipped without counting toward the cap, so an
                // array of valid URLs x, x, y yields two images.
                for (int i = 0; i < imageArray.length() && images.size() < MAX_IMAGES; i++) {
                    addWebUrl(images, imageArray.optString(i, ""));
                }
            }
            // Fall back to the single-image field.
            if (images.isEmpty()) {
                addWebUrl(images, root.optString("imageUrl", ""));
            }

            String linkUrl = clean(root.optString("linkUrl", ""));
            // An invalid link is dropped instead of failing the parse; hasLink then reports false.
            if (!isWebUrl(linkUrl)) {
                linkUrl = "";
            }
            String linkText = clean(root.optString("linkText", ""));
            if (linkText.length() == 0) {
                linkText = "查看详情";
            }
            return new MobilePromotionConfig(schema, date, delay, interval, title, content,
                    images, linkUrl, linkText);
        } catch (Exception ignored) {
            return null;
        }
    }

    public boolean hasImages() { return !images.isEmpty(); }
    public boolean hasLink() { return linkUrl.length() > 0; }

    private static void addWebUrl(List<String> target, String value) {
        String url = clean(value);
        // contains keeps first-seen order and drops only exact repeats, so URLs that differ in
        // case or by a trailing slash count as distinct.
        if (isWebUrl(url) && !target.contains(url)) target.add(url);
    }

    private static boolean isWebUrl(String value) {
        if (value.length() == 0) return false;
        try {
            Uri uri = Uri.parse(value);
            String scheme = uri.getScheme();
            // Requires a host as well as an http or https scheme, compared case-insensitively, so
            // relative paths and other schemes are rejected.
            return uri.getHost() != null
                    && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
        } catch (Exception invalid) {
            return false;
        }
    }

    private static boolean isValidDate(String value) {
        // The length check rejects unpadded months or days, which the pattern alone would accept.
        if (value.length() != 10) return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // Non-lenient mode rejects out-of-range fields such as month 13. The index check rejects
        // trailing text that parse would otherwise ignore.
        return format.parse(value, position) != null && position.getIndex() == value.length();
    }

    private static String clean(String value) { return value == null ? "" : value.trim(); }

    private static int clamp(int value, int minimum, int maximum) {
        if (value < minimum) return minimum;
        return Math.min(value, maximum);
    }
}
