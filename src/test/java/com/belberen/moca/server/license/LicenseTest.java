/*
 * Writes a small LICENSE section to a temporary registry file, builds a RegistrySystemContext over
 * it, and expects License.validate to refuse it with InvalidLicenseException. One test uses a
 * made-up key that cannot match the other fields. The other gives a user count that is not a
 * number, and that error is the one reported even though its key is made up as well.
 */
package com.belberen.moca.server.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.belberen.moca.server.exec.RegistrySystemContext;

/**
 * The license of the registry is checked through the registry-backed system context.
 */
public class LicenseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call creates a file named registry in the rule's folder, so a test may call this only
     * once; TemporaryFolder.newFile throws IOException for a name that already exists.
     */
    private RegistrySystemContext registry(String users, String key) throws IOException {
        File file = tmp.newFile("registry");
        // Licensee, product list and expiry are fixed and only users and key vary, so a refusal
        // can be traced to one of those two fields.
        Files.write(file.toPath(), ("[LICENSE]\nLicensee=Some Owner\nproduct-list=moca,wm\n"
            + "expdate=20301231\nusers=" + users + "\nkey=" + key + "\n").getBytes("UTF-8"));
        return new RegistrySystemContext(file);
    }

    @Test
    public void registryKeyThatDoesNotMatchIsInvalid() throws Exception {
        try {
            License.validate(registry("5", "ABCD 1234 5678 9ABC DEF0 1234"));
            fail("a made-up key validated");
        }
        catch (InvalidLicenseException e) {
            assertEquals(InvalidLicenseException.CODE, e.getErrorCode());
            assertEquals("license key mismatch", e.getMessage());
        }
    }

    @Test
    public void nonNumericUserCountIsInvalid() throws Exception {
        try {
            License.validate(registry("many", "ABCD"));
            fail("a bad user count validated");
        }
        catch (InvalidLicenseException e) {
            assertEquals("Invalid number of licensed users: many", e.getMessage());
        }
    }
}
