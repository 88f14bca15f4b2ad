/*
 * Checks that EncryptionServiceFactory picks its service from the current server context's
 * registry: AES-GCM when a [security] section names a keystore, Base64 when there is none. Each
 * test writes a temporary registry file, builds a context from it and makes that context current
 * through bindContext before asking the factory. The @After method closes the context again.
 */
package com.welvatia.moca.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

import org.junit.After;
import org.junit.Test;

/**
 * Encryption in a MOCA context: AES-GCM with the keystore the registry
 * names, Base64 without one.
 */
public class EncryptionServiceFactoryTest {

    @Test
    public void testAesGcmWithKeystore() throws Exception {
        // Builds a JCEKS keystore holding a 256-bit AES key under the alias "moca"; the key
        // password and the store password differ, and the registry repeats both.
        File keystore = File.createTempFile("j16test", ".jceks");
        keystore.deleteOnExit();
        KeyStore ks = KeyStore.getInstance("jceks");
        // Loading from null sets up an empty keystore, which must happen before an entry can be
        // set.
        ks.load(null, null);
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        ks.setEntry("moca", new KeyStore.SecretKeyEntry(generator.generateKey()),
            new KeyStore.PasswordProtection("keypass".toCharArray()));
        try (OutputStream out = new FileOutputStream(keystore)) {
            ks.store(out, "storepass".toCharArray());
        }
        bindContext("[security]\nkeystore-location=" + keystore + "\nkeystore-password=storepass\n"
            + "keystore-type=jceks\nkey-alias=moca\nkey-password=keypass\n");

        EncryptionService service = EncryptionServiceFactory.getEncryptionService();
        assertTrue(service instanceof EncryptionServiceAesGcm);
        // The AAD is made from the two strings and must be given again, unchanged, to decrypt.
        byte[] aad = EncryptionUtils.generateDefaultAAD(new String[] {"user", "42"});
        String encrypted = service.encrypt(DATA, aad);
        // The ciphertext must not contain the plaintext's word "secret".
        assertFalse(encrypted.contains("secret"));
        assertArrayEquals(DATA, service.decrypt(encrypted, aad));
        try {
            // GCM authenticates the AAD, so a different AAD must make decryption fail with
            // EncryptionException.
            service.decrypt(encrypted, EncryptionUtils.generateDefaultAAD(new String[] {"other"}));
            fail("decrypted with another AAD");
        }
        catch (EncryptionException e) {
            // expected: the tag does not verify
        }
    }

    @Test
    public void testBase64WithoutKeystore() throws Exception {
        // With no security section the factory falls back to Base64, which accepts a null AAD.
        bindContext("");
        EncryptionService service = EncryptionServiceFactory.getEncryptionService();
        assertTrue(service instanceof EncryptionServiceBase64);
        assertArrayEquals(DATA, service.decrypt(service.encrypt(DATA, null), null));
    }

    @After
    public void closeContext() {
        // A test can fail before bindContext has run, in which case there is no context to close.
        if (_context != null) {
            _context.close();
        }
    }

    private void bindContext(String security) throws Exception {
        File registry = File.createTempFile("j16test", ".registry");
        registry.deleteOnExit();
        // The registry points at an in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it open after
        // its last connection closes.
        Files.write(registry.toPath(), ("[database]\nurl=jdbc:h2:mem:j16;DB_CLOSE_DELAY=-1\n" + security)
            .getBytes(StandardCharsets.UTF_8));
        // The context is built for a fresh request in a local session, and its registry settings
        // are what the factory reads once it is current.
        _context = new DefaultServerContextFactory(new RegistrySystemContext(registry))
            .newContext(new RequestContext(), new LocalSessionContext("j16"));
        ServerUtils.setCurrentContext(_context);
    }

    private static final byte[] DATA = "a secret text".getBytes(StandardCharsets.UTF_8);
    private ServerContext _context;
}
