/*
 * Produces request signatures from SpUtil.getFqAppKey, which is read again on every call.
 */
package com.dalvibex.international.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DesTool {

    // Lowercase hex MD5 of data + app key; the server checks the same.
    public static String getSign(String data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((data + SpUtil.getFqAppKey()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Each byte is written as two lowercase hex digits, for example -1 gives "ff" and 10
            // gives "0a", so the 16-byte digest becomes 32 characters.
            for (byte b : d)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
