package com.belberen.moca.server.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

/**
 * Runs the commands that start and stop applications.
 */
public class ServiceTools {

    /**
     * Runs a command line through the shell and waits for it.
     * 
     * @param command the command line
     * @param environment variables added to the command's environment
     * @param out where the command's output is echoed, or null to drop it
     * @throws ServiceManagerException if the command can't run or exits non-zero
     */
    public static void executeCommand(String command, Map<String, String> environment,
            PrintStream out) throws ServiceManagerException {
        // Running through "sh -c" lets the command line use shell syntax. Merging stderr into
        // stdout lets one loop drain all output.
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true);
        if (environment != null) {
            // Entries are added to the inherited environment and override variables of the same
            // name.
            builder.environment().putAll(environment);
        }
        try {
            Process process = builder.start();
            InputStream in = process.getInputStream();
            byte[] buf = new byte[4096];
            // Output is read to its end even when dropped, before waiting, so the child can't
            // block on a full pipe.
            for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                if (out != null) {
                    out.write(buf, 0, n);
                }
            }
            int status = process.waitFor();
            if (status != 0) {
                throw new ServiceManagerException("Command exited with status " + status + ": " + command);
            }
        }
        catch (IOException e) {
            throw new ServiceManagerException("Unable to run command: " + command, e);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            throw new ServiceManagerException("Interrupted while running command: " + command, e);
        }
    }
}
