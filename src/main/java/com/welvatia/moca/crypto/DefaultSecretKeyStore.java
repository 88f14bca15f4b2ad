package com.welvatia.moca.crypto;

import com.google.common.base.Strings;
import com.belberen.moca.MocaContext;
import com.belberen.moca.util.MocaUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;

/**
 * A class representing the default Secret Key store.
 */
public class DefaultSecretKeyStore implements SecretKeyStore {

    /**
     * Creates a key store whose type is read from the registry,
     * defaulting to "jceks" when none is configured.
     */
    public DefaultSecretKeyStore() {
        // Reads the registry once, at construction, so a later change to the configured type does
        // not affect this instance.
        MocaContext mocaContext = MocaUtils.currentContext();
        String keyStoreType = mocaContext.getRegistryValue(SECURITY_KEYSTORE_TYPE);
        if (Strings.isNullOrEmpty(keyStoreType)) {
            // An unset or empty registry value falls back to "jceks", so the type passed to
            // KeyStore.getInstance is never empty here.
            keyStoreType = "jceks";
        }
        _keyStoreType = keyStoreType;
    }

    /**
     * Creates a key store of the given type.
     * @param keyStoreType - The type of key store
     */
    public DefaultSecretKeyStore(String keyStoreType) {
        // The type is stored as given, with no fallback, so a null or unknown type only fails
        // later in KeyStore.getInstance and surfaces as an EncryptionException.
        _keyStoreType = keyStoreType;
    }

    /**
     * Factory to get the Secret Key based on registry configuration.
     * @return Secret key as {@link SecretKey}
     * @throws EncryptionException - in case of any issue with encryption
     *                             key retrieval
     */
    @Override
    public SecretKey getSecretKey() throws EncryptionException {
        MocaContext mocaContext = MocaUtils.currentContext();
        // Alias and key password come from the registry on every call, so registry changes take
        // effect without creating a new store.
        String defaultKeyAlias = mocaContext.getRegistryValue(SECURITY_KEY_ALIAS);
        String defaultKeyPassword = mocaContext.getRegistryValue(SECURITY_KEY_PASSWORD);
        return getSecretKey(defaultKeyAlias, defaultKeyPassword);
    }

    /**
     * Factory to get the Secret Key based on the key alias and password provided.
     * @param alias - The key alias
     * @param password - The password to access the key from key store
     * @return Secret key as {@link SecretKey}
     * @throws EncryptionException - in case of any issue with encryption
     *                             key retrieval
     */
    @Override
    public SecretKey getSecretKey(String alias, String password) throws EncryptionException {
        try {
            MocaContext mocaContext = MocaUtils.currentContext();
            String keyStoreLocation = mocaContext.getRegistryValue(SECURITY_KEYSTORE_LOCATION);
            String keyStorePassword = mocaContext.getRegistryValue(SECURITY_KEYSTORE_PASSWORD);
            // Checks run in a fixed order and only the first missing value is reported, for
            // example an empty alias hides a missing keystore password.
            String exceptionMessage = alias == null || alias.isEmpty() ? KEY_ALIAS :
                    password == null || password.isEmpty() ? KEY_PASSWORD :
                    keyStoreLocation == null || keyStoreLocation.isEmpty() ? KEY_STORE_LOCATION :
                    keyStorePassword == null || keyStorePassword.isEmpty() ? KEY_STORE_PASSWORD : null;
            if (null != exceptionMessage) {
                throw new EncryptionException(exceptionMessage + " is missing.");
            }
            SecretKey secret = null;
            // The keystore file is reopened and reloaded on every call and closed by
            // try-with-resources even when loading or key lookup throws.
            try (InputStream in = new FileInputStream(keyStoreLocation)) {
                final KeyStore keyStore = KeyStore.getInstance(_keyStoreType);
                if (keyStorePassword != null) {
                    keyStore.load(in, keyStorePassword.toCharArray());
                }
                if (password != null) {
                    // The cast assumes the alias names a secret key entry; an alias that is not in
                    // the store makes getKey return null, and that null is returned to the caller.
                    secret = (SecretKey) keyStore.getKey(alias, password.toCharArray());
                }
            }
            return secret;
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException
                | UnrecoverableKeyException e) {
            // Every checked failure from opening, loading or reading the store is wrapped, so
            // callers only need to handle EncryptionException.
            throw new EncryptionException("Error while retrieving secret key", e);
        }
    }

    private final String _keyStoreType;

    private static final String SECURITY_KEYSTORE_LOCATION = "security.keystore-location";
    private static final String SECURITY_KEYSTORE_PASSWORD = "security.keystore-password";
    private static final String SECURITY_KEYSTORE_TYPE = "security.keystore-type";
    private static final String SECURITY_KEY_ALIAS = "security.key-alias";
    private static final String SECURITY_KEY_PASSWORD = "security.key-password";
    private static final String KEY_ALIAS = "Key Alias";
    private static final String KEY_PASSWORD = "Key Password";
    private static final String KEY_STORE_LOCATION = "KeyStore Location ";
    private static final String KEY_STORE_PASSWORD = "KeyStore Password";
}
