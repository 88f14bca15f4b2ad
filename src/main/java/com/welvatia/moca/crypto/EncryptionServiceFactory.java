package com.welvatia.moca.crypto;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A factory initializing {@link EncryptionService} based on whether the
 * MOCA instance has a keystore configured.
 */
public class EncryptionServiceFactory {

    /**
     * Static factory for get an encryption service,
     * @return Return an instance of {@link EncryptionService} based on the configuration.
     * @throws EncryptionException
     */
    public static EncryptionService getEncryptionService()  throws EncryptionException {
        // The registry is checked on every call, so the service chosen follows the current
        // configuration; only the keystore location and password are tested here.
        if (EncryptionUtils.isEncryptionConfigured()) {
            return new EncryptionServiceAesGcm(new DefaultSecretKeyStore());
        } else {
            // Falling back to Base64 means data is encoded, not encrypted, and it can be read back
            // without any key.
            _logger.debug("Encryption keys not configured. Defaulting to BASE64 encoding.");
            return new EncryptionServiceBase64();
        }
    }

    private final static Logger _logger =
            LogManager.getLogger(EncryptionServiceFactory.class);
}
