/*
 * Encrypts and decrypts bytes with AES in GCM mode, using keys fetched from a SecretKeyStore by
 * alias and password. The two-argument methods read the alias and password from the current MOCA
 * context's registry and delegate to the four-argument ones. Each encryption draws a fresh 12-byte
 * nonce, binds the caller's AAD to the ciphertext, and packs nonce and ciphertext into an
 * EncryptedMessage string. Decryption unpacks that string and needs the same key and AAD. Library
 * failures are wrapped in EncryptionException.
 */
package com.welvatia.moca.crypto;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.util.MocaUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * A class implementing the {@link EncryptionService} using AES GCM encryption.
 */
public class EncryptionServiceAesGcm implements EncryptionService {

    /**
     * Constructor to create an AES GCM based Encryption Service.
     *
     * @param keyStore - The store providing the secret keys
     */
    public EncryptionServiceAesGcm(SecretKeyStore keyStore) {
        _keyStore = keyStore;
    }

    /**
     * See {@link EncryptionService#encrypt(byte[], byte[])}
     * The Encrypted data is a Base64 encoded concatenation of the nonce and the result of
     * encryption.
     */
    @Override
    public String encrypt(byte[] data, byte[] aad, String keyAlias, String keyPassword)
            throws EncryptionException {
        // Checks data before AAD, so only the first failing check is named, e.g. "Data is not
        // passed." when both are missing.
        String exceptionMessage = data == null || data.length == 0 ? DATA :
                aad == null || aad.length == 0 ? ADDITIONAL_AUTHENTICATED_DATA : null;
        if (null != exceptionMessage) {
            throw new EncryptionException(exceptionMessage + " is not passed.");
        }
        try {
            // A fresh random nonce on every call keeps nonces from repeating under the same key,
            // which GCM requires.
            SecureRandom random = SecureRandom.getInstanceStrong();
            final byte[] nonce = new byte[GCM_NONCE_LENGTH];
            random.nextBytes(nonce);
            GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, nonce);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE);
            // Key lookup failures arrive as EncryptionException, a MocaException, so the catch
            // below wraps them again.
            SecretKey secret = _keyStore.getSecretKey(keyAlias, keyPassword);
            cipher.init(Cipher.ENCRYPT_MODE, secret, spec);
            // AAD must be supplied before doFinal. It is authenticated but not encrypted, so
            // decrypt must be passed the same bytes.
            cipher.updateAAD(aad);
            // The result is the ciphertext with the 128-bit tag appended, so it is 16 bytes longer
            // than data.
            byte[] encryptedData = cipher.doFinal(data);
            return new EncryptedMessage(encryptedData, nonce).toString();
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException
                | MocaException | IllegalBlockSizeException | BadPaddingException
                | NoSuchPaddingException e) {
            throw new EncryptionException("Error while encrypting data", e);
        }
    }

    /**
     * See {@link EncryptionService#decrypt(String, byte[])}
     * The supplied data should be Base64 encoded concatenation of the nonce and the result of
     * encryption.
     */
    @Override
    public byte[] decrypt(String data, byte[] aad, String keyAlias, String keyPassword)
            throws EncryptionException {
        // Only null data is rejected here; an empty string passes this check.
        String exceptionMessage = data == null ? DATA :
                aad == null || aad.length == 0 ? ADDITIONAL_AUTHENTICATED_DATA : null;
        if (null != exceptionMessage) {
            throw new EncryptionException(exceptionMessage + " is not passed.");
        }
        try {
            EncryptedMessage message = new EncryptedMessage(data);
            GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, message.getNonce());
            Cipher cipher = Cipher.getInstance(ENCRYPTION_MODE);
            SecretKey secret = _keyStore.getSecretKey(keyAlias, keyPassword);
            cipher.init(Cipher.DECRYPT_MODE, secret, spec);
            cipher.updateAAD(aad);
            // doFinal verifies the tag against the ciphertext and AAD. A wrong key, altered data
            // or different AAD raises AEADBadTagException, a BadPaddingException, which is wrapped
            // below.
            return (cipher.doFinal(message.getEncryptedData()));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | MocaException
                | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException
                | NoSuchPaddingException e) {
            throw new EncryptionException("Error while decrypting data", e);
        }
    }

    /**
     * See Javadocs for {@link EncryptionService#encrypt(byte[], byte[])}
     */
    @Override
    public String encrypt(byte[] data, byte[] aad) throws EncryptionException {
        MocaContext mocaContext = MocaUtils.currentContext();
        // Registry values may be null. They are passed to the key store unchanged.
        return encrypt(data, aad, mocaContext.getRegistryValue(SECURITY_KEY_ALIAS),
                mocaContext.getRegistryValue(SECURITY_KEY_PASSWORD));
    }

    /**
     * See Javadocs for {@link EncryptionService#decrypt(String, byte[])}
     */
    @Override
    public byte[] decrypt(String data, byte[] aad) throws EncryptionException {
        MocaContext mocaContext = MocaUtils.currentContext();
        return decrypt(data, aad, mocaContext.getRegistryValue(SECURITY_KEY_ALIAS),
                mocaContext.getRegistryValue(SECURITY_KEY_PASSWORD));
    }


    private final SecretKeyStore _keyStore;

    private String ENCRYPTION_MODE = "AES/GCM/NoPadding";

    /**
     * Must equal EncryptedMessage.GCM_NONCE_LENGTH, since that class splits and joins messages at
     * its own 12-byte constant.
     */
    private int GCM_NONCE_LENGTH = 12; // in bytes

    private int GCM_TAG_LENGTH = 128; // in bits

    private static final String SECURITY_KEY_ALIAS = "security.key-alias";
    private static final String SECURITY_KEY_PASSWORD = "security.key-password";
    private static final String DATA = "Data";
    private static final String ADDITIONAL_AUTHENTICATED_DATA = "AAD";
}
