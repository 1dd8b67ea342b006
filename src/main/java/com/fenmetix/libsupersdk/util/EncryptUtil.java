/*
 * Computes MD5 digests as lowercase hex, including a sign over a parameter map followed by a key.
 */
package com.fenmetix.libsupersdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtil {

    /**
     * MD5 hex of the entries sorted by key as "k=v" joined by "&", followed by the key.
     */
    public static String generateSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        MessageDigest md5 = md5();
        // The key is appended with no separator, so for {b=2, a=1} and key k the hashed text is
        // a=1&b=2k.
        md5.update(sb.append(key).toString().getBytes(StandardCharsets.UTF_8));
        return toHex(md5.digest());
    }

    public static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte is formatted as its unsigned value (-1 gives ff). Each byte
            // therefore yields exactly two digits, and a 16-byte MD5 yields 32.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
