package com.belberen.moca.server.legacy;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;

/**
 * Checks a SESSION_KEY issued by a trusted domain. A key has the form
 * <code>data;domain;digest</code>: domain is the public part of a trusted
 * domain (a registry domain is <code>public#private</code>, the private part
 * being a secret shared by the trusting servers) and digest is the Base64
 * SHA-256 of <code>data;domain#private</code> (of <code>data;domain</code>
 * when the domain has no private part).
 */
public class MocaSessionValidator {

    public MocaSessionValidator(List<String> trustedDomains) {
        _trustedDomains = trustedDomains;
    }

    /**
     * @return true if the key carries a trusted domain and the digest that domain gives
     */
    public boolean validate(String sessionKey) {
        // The digest follows the last ';' and the domain follows the one before it, so the data
        // part may itself hold ';'. A key with no ';', or whose only ';' is its first character,
        // is rejected here.
        int digestStart = sessionKey.lastIndexOf(';');
        int domainStart = digestStart < 1 ? -1 : sessionKey.lastIndexOf(';', digestStart - 1);
        if (domainStart < 0) {
            return false;
        }
        // The signed text is data;domain, everything before the digest.
        String signed = sessionKey.substring(0, digestStart);
        String domain = sessionKey.substring(domainStart + 1, digestStart);
        byte[] digest = sessionKey.substring(digestStart + 1).getBytes(StandardCharsets.UTF_8);
        for (String trusted : _trustedDomains) {
            int hash = trusted.indexOf('#');
            String publicPart = hash < 0 ? trusted : trusted.substring(0, hash);
            // The secret keeps its leading '#', so signed + secret is data;domain#private as
            // described above. A domain without '#' adds nothing.
            String secret = hash < 0 ? "" : trusted.substring(hash);
            // An entry with an empty public part never matches. Entries sharing a public part are
            // each tried in turn.
            if (!publicPart.isEmpty() && publicPart.equals(domain)
                    && MessageDigest.isEqual(digest, digest(signed + secret))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Base64 text of the SHA-256 as bytes, which are compared with the key's digest as
     * UTF-8. The key must therefore carry standard padded Base64: 44 characters for the 32-byte
     * hash.
     */
    private static byte[] digest(String text) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encode(sha);
        }
        catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    private final List<String> _trustedDomains;
}
