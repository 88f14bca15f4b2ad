package com.welvatia.moca.crypto;

import java.util.Base64;

/**
 * Encryption Service implementation for BASE64 encode/decode. Use this implementation
 * when the MOCA instance is not configured with encryption keys.
 */
public class EncryptionServiceBase64 implements EncryptionService {


    @Override
    /**
     * See {@link EncryptionService#encrypt(byte[], byte[])}
     * Input is plain text. Return value is Base64 encoded string.
     */
    public String encrypt(byte[] data, byte[] aad) throws EncryptionException {
        // Null input passes through as null. The aad argument is ignored, so nothing is
        // authenticated and this is only an encoding.
        return (data == null) ? null : Base64.getEncoder().encodeToString(data);
    }

    @Override
    /**
     * See {@link EncryptionService#decrypt(String, byte[])}
     * Input is a Base64 encoding of plain text. Return value is decoded plain text.
     */
    public byte[] decrypt(String data, byte[] aad) throws EncryptionException {
        // Malformed Base64 throws IllegalArgumentException, which is not wrapped in an
        // EncryptionException.
        return (data == null) ? null : Base64.getDecoder().decode(data);
    }

    /**
     * See Javadocs for {@link EncryptionService#encrypt(byte[], byte[])}
     */
    @Override
    public String encrypt(byte[] data, byte[] aad, String keyAlias, String keyPassword)
            throws EncryptionException {
        // The key alias and password are ignored; every overload gives the same plain Base64
        // result.
        return encrypt(data, aad);
    }

    /**
     * See Javadocs for {@link EncryptionService#decrypt(String, byte[])}
     */
    @Override
    public byte[] decrypt(String data, byte[] aad,
                          String keyAlias,
                          String keyPassword) throws EncryptionException {
        return decrypt(data, aad);
    }

}
