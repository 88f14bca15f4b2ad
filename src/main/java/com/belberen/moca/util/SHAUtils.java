package com.belberen.moca.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks passwords against SHA hashes. A hashed password is written {@code |H|} followed by the
 * lower-case hex SHA-256 digest of the password's UTF-8 bytes.
 */
public class SHAUtils {

    private SHAUtils() {
    }

    /**
     * @return true if the hashed value is marked "|H|" and is the hash of the password
     */
    public static boolean validateHashedPassword(String password, String hashed) {
        // Null inputs or a value without the "|H|" prefix never match, and nothing is thrown.
        if (password == null || hashed == null || !hashed.startsWith(HASH_MARKER)) {
            return false;
        }
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected at run time.
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        // The stored hex is lower-cased so upper-case digests still match; MessageDigest.isEqual
        // compares without stopping at the first difference.
        return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.US_ASCII),
                hashed.substring(HASH_MARKER.length()).toLowerCase()
                        .getBytes(StandardCharsets.US_ASCII));
    }

    private static final String HASH_MARKER = "|H|";
}
