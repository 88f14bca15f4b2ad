package com.welvatia.moca.crypto;

import com.belberen.moca.MocaContext;
import com.belberen.moca.util.MocaUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * A utility class for handling encryption operations.
 */
public class EncryptionUtils {

    /**
     * Factory method to generate the default Additional Authenticated Data (AAD)
     * value for encryption. The value is the UTF-8 encoding of the given
     * values concatenated in order.
     *
     * @param aad - The values to concatenate
     * @return The AAD bytes, or an empty array if no values are given
     */
    public static byte[] generateDefaultAAD(String[] aad) {
        // Null or empty input gives an empty array, and both AES GCM methods reject an empty AAD.
        if (null == aad || aad.length == 0) {
            return new byte[0];
        }
        StringBuilder builder = new StringBuilder();
        for (String data : aad) {
            // Values are joined with no separator, so {"ab","c"} and {"a","bc"} both give "abc"
            // and produce the same AAD. A null element is appended as the text "null".
            builder.append(data);
        }
        return builder.toString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Method to check whether a MOCA instance has encryption keys configured.
     *
     * @return A boolean value indicating if encryption is configured or not.
     */
    public static boolean isEncryptionConfigured() {
        MocaContext mocaContext = MocaUtils.currentContext();
        String keyStoreLocation = mocaContext.getRegistryValue(SECURITY_KEYSTORE_LOCATION);
        String keyStorePassword = mocaContext.getRegistryValue(SECURITY_KEYSTORE_PASSWORD);
        List<String> keyStoreConfigs = Arrays.asList(keyStoreLocation, keyStorePassword);
        // Both values must be present and non-empty. The alias and key password are not checked
        // here, so those can still be missing when the AES service is used.
        return !(keyStoreConfigs.contains(null) || keyStoreConfigs.contains(""));
    }

    private static final String SECURITY_KEYSTORE_LOCATION = "security.keystore-location";
    private static final String SECURITY_KEYSTORE_PASSWORD = "security.keystore-password";
}
