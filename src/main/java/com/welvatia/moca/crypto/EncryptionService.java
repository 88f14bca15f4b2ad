package com.welvatia.moca.crypto;

/**
 * A service for encrypting and decrypting data.
 */
public interface EncryptionService {

    /**
     * Encrypts a plain text message.
     *
     * @param data - The data to be encrypted
     * @param aad  - Additional Authenticated Data to be applied
     * @return The Encrypted data as {@link String}
     * @throws EncryptionException - In case of any issue with encryption process
     */
    String encrypt(byte[] data, byte[] aad) throws EncryptionException;

    /**
     * Decrypts an encrypted message.
     *
     * @param encryptedData - The data to be decrypted
     * @param aad  - Additional Authenticated Data to be applied
     * @return - The decrypted data as byte array
     * @throws EncryptionException - In case of any issue with decryption process
     */
    byte[] decrypt(String encryptedData, byte[] aad) throws EncryptionException;

    /**
     * Encrypts a plain text message.
     *
     * @param data - The data to be encrypted
     * @param aad  - Additional Authenticated Data to be applied
     * @param keyAlias - The alias for key which to be used
     * @param keyPassword - The password to access the key
     * @return The Encrypted data as {@link String}
     * @throws EncryptionException - In case of any issue with encryption process
     */
    String encrypt(byte[] data, byte[] aad, String keyAlias, String keyPassword)
            throws EncryptionException;
    /**
     * Decrypts an encrypted message.
     *
     * @param encryptedData - The data to be decrypted
     * @param aad  - Additional Authenticated Data to be applied
     * @param keyAlias - The alias for key which to be used
     * @param keyPassword - The password to access the key
     * @return - The decrypted data as byte array
     * @throws EncryptionException - In case of any issue with decryption process
     */
    byte[] decrypt(String encryptedData, byte[] aad, String keyAlias,
                   String keyPassword) throws EncryptionException;
}
