package br.com.raldazo.taxifonedriver.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;

/**
 * Null-safe helpers for strings.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullOrEmpty(final String s) {
        return !isNullOrEmpty(s);
    }

    /**
     * Returns {@code orElse} only when {@code s} is null; an empty string is kept.
     */
    public static String valueOrElse(final String s, final String orElse) {
        return s == null ? orElse : s;
    }

    /**
     * Returns {@code orElse} when {@code s} is null or empty.
     */
    public static String notEmptyOrElse(final String s, final String orElse) {
        return isNullOrEmpty(s) ? orElse : s;
    }

    /**
     * Strips diacritics, e.g. "São Paulo" gives "Sao Paulo". Null stays null.
     */
    public static String removeAccents(final String s) {
        if (s == null) {
            return null;
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * True when both are null, or both equal once case and accents are ignored.
     */
    public static boolean equalsIgnoreCaseAndAccents(final String s1, final String s2) {
        if (s1 == null || s2 == null) {
            return s1 == s2;
        }
        return removeAccents(s1).equalsIgnoreCase(removeAccents(s2));
    }

    /**
     * URL-encodes as UTF-8 for a query parameter; null gives "".
     */
    public static String urlEncode(final String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hex SHA-1 of the UTF-8 bytes, e.g. "abc" gives "a9993e36...".
     */
    public static String toSHA1(final String s) {
        return hexDigest("SHA-1", s);
    }

    /**
     * Hex MD5 of the UTF-8 bytes.
     */
    public static String toMD5(final String s) {
        return hexDigest("MD5", s);
    }

    private static String hexDigest(final String algorithm, final String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
