package com.welvatia.moca.crypto;

import javax.crypto.SecretKey;

/**
 * Implementations supply the key used by EncryptionServiceAesGcm; the no-argument form lets the
 * implementation choose the alias and password itself.
 */
public interface SecretKeyStore {

    /**
     * Returns the Secret Key used for Encryption operations.
     * @return The Secret Key as {@link SecretKey}
     * @throws EncryptionException - If there as any exception while obtaining the
     *                             secret key
     */
    SecretKey getSecretKey() throws EncryptionException;

    /**
     * Returns the Secret Key used for Encryption operations accessible from given Key alias and
     * password.
     * @param alias - The alias for the Key
     * @param password - The password to access the key
     * @return The Secret Key as {@link SecretKey}
     * @throws EncryptionException - If there as any exception while obtaining the
     *                             secret key
     */
    SecretKey getSecretKey(String alias, String password)
            throws EncryptionException;
}
