package com.belberen.util;

/**
 * Standard (RFC 4648) Base64 encoding.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * @return the Base64 text of the bytes, without line breaks
     */
    public static String encode(byte[] data) {
        // An empty array gives an empty string. Output is padded with '='.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
