/*
 * Holds a nonce and its ciphertext, and converts them to and from one Base64 string whose decoded
 * bytes are the 12-byte nonce followed by the ciphertext. The string constructor and toString
 * reverse each other.
 */
package com.welvatia.moca.crypto;

import java.util.Base64;

/**
 * An encrypted message, serialized as the Base64 encoding of the nonce followed by
 * the encrypted data.
 */
public class EncryptedMessage {

    /**
     * Splits the decoded bytes at the fixed nonce length. For 40 decoded bytes, the first 12
     * become the nonce and the remaining 28 become the encrypted data.
     */
    public EncryptedMessage(String message) {
        byte[] encMsg = Base64.getDecoder().decode(message);
        nonce = new byte[GCM_NONCE_LENGTH];
        encryptedData = new byte[encMsg.length - GCM_NONCE_LENGTH];
        System.arraycopy(encMsg, 0, nonce, 0, GCM_NONCE_LENGTH);
        System.arraycopy(encMsg, GCM_NONCE_LENGTH, encryptedData, 0, encryptedData.length);
    }

    public EncryptedMessage(byte[] encryptedData, byte[] nonce) {
        this.encryptedData = encryptedData;
        this.nonce = nonce;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getNonce() {
        return nonce;
    }

    @Override
    public String toString() {
        byte[] encMessage = new byte[nonce.length + encryptedData.length];
        System.arraycopy(nonce, 0, encMessage, 0, GCM_NONCE_LENGTH);
        System.arraycopy(encryptedData, 0, encMessage, GCM_NONCE_LENGTH, encryptedData.length);
        return Base64.getEncoder().encodeToString(encMessage);
    }


    private byte[] encryptedData;

    private byte[] nonce;

    protected static final int GCM_NONCE_LENGTH = 12;
}
