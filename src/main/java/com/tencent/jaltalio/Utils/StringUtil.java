/*
 * String helpers for digests, hex and URL encoding. toMd5 hashes the UTF-8 bytes and formats them
 * through toHexStringNew.
 */
package com.tencent.jaltalio.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String toMd5(String src) {
        try {
            return toHexStringNew(MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String urlEncode(String src) throws UnsupportedEncodingException {
        // Form encoding, so a space becomes "+" rather than "%20".
        return URLEncoder.encode(src, "UTF-8");
    }

    /** Lower-case hex, two digits a byte. */
    public static String toHexStringNew(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask after the shift removes sign extension. For example, byte 0xAB (-85) gives
            // high nibble 0xA and low nibble 0xB, which become "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
