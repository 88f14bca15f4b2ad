/*
 * Command-line entry point that either prints the license settings held in the global system
 * context or checks a license, and exits with a non-zero status on bad options or an invalid
 * license. The options are parsed first into one of three modes. Usage mode prints help and exits
 * with 1 before the banner is printed or the context is fetched. Validation checks either the
 * license reachable through the context or five values given on the command line.
 */
package com.belberen.moca.applications;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.license.InvalidLicenseException;
import com.belberen.moca.server.license.License;
import com.belberen.moca.util.AppUtils;
import com.belberen.moca.util.Options;
import com.belberen.moca.util.OptionsException;

/**
 * Display current product license information or invoke the license verify
 * routine.
 */
public class MLicenseMain
{
    /**
     * Main.
     * 
     * @param args options
     */
    public static void main(String[] args)
    {
        Options opts = null;
        
        try
        {
            // Only the flags d and v are accepted. An unknown option prints usage and exits with
            // status 1, so opts is never read while still null.
            opts = Options.parse("dv", args);
        }
        catch (OptionsException e)
        {
            System.err.println("Invalid option: " + e.getMessage());
            showUsage();
            System.exit(1);
        }

        Mode mode = Mode.USAGE;
        // When both -d and -v are given, display wins because it is tested first; with neither
        // flag the mode stays USAGE.
        if (opts.isSet('d'))
        {
            mode = Mode.DISPLAY;
        }
        else if (opts.isSet('v'))
        {
            mode = Mode.VALIDATE;
        }

        if (mode == Mode.USAGE)
        {
            showUsage();
            System.exit(1);
        }
        
        // Reached only for DISPLAY or VALIDATE, since USAGE has already exited above.
        System.out.println(AppUtils.getStartBanner("MLicense"));//$NON-NLS-1$

        SystemContext systemContext = ServerUtils.globalContext();
        
        if (mode == Mode.DISPLAY)
        {
            // Each setting is printed as returned; if a lookup returns null, string concatenation
            // prints the word null.
            String licensee = systemContext.getConfigurationElement("license.licensee"); //$NON-NLS-1$
            String productList = systemContext.getConfigurationElement("license.product-list"); //$NON-NLS-1$
            String expirationDate = systemContext.getConfigurationElement("license.expdate"); //$NON-NLS-1$
            String usersStr = systemContext.getConfigurationElement("license.users"); //$NON-NLS-1$
            String key = systemContext.getConfigurationElement("license.key"); //$NON-NLS-1$
            
            System.out.println("\n"); //$NON-NLS-1$
            System.out.println("BelbeRen Corporation License Information\n"); //$NON-NLS-1$
            System.out.println("\n"); //$NON-NLS-1$
            System.out.println("  License Owner: " + licensee + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("   Product List: " + productList + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("Number of Users: " + usersStr + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("Expiration Date: " + expirationDate + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("            Key: " + key + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if (mode == Mode.VALIDATE)
        {
            String[] remainingArgs = opts.getRemainingArgs();
            
            // With no extra arguments, the license reachable through the system context is
            // checked, and a failure exits with the exception's own error code.
            if (remainingArgs.length == 0)
            {
                try
                {
                    License.validate(systemContext);
                    System.out.println("License is valid"); //$NON-NLS-1$
                }
                catch (InvalidLicenseException e)
                {
                    System.out.println("License is invalid"); //$NON-NLS-1$
                    System.exit(e.getErrorCode());
                }
            }
            else if (remainingArgs.length == 5)
            {
                try
                {
                    // Arguments follow the usage order: owner, product list, expiration date, user
                    // count and key. Only the user count is parsed, so "mlicense -v o p d ten k"
                    // fails in parseInt and exits with 506.
                    License.validate(remainingArgs[0], remainingArgs[1],
                        remainingArgs[2], Integer.parseInt(remainingArgs[3]),
                        remainingArgs[4]);
                    System.out.println("License is valid"); //$NON-NLS-1$
                }
                catch (NumberFormatException e)
                {
                    showUsage();
                    System.out.println("Invalid number of licensed users: "  //$NON-NLS-1$
                        + remainingArgs[3]);
                    System.exit(506);
                }
                catch (InvalidLicenseException e)
                {
                    System.out.println("License is invalid"); //$NON-NLS-1$
                    System.exit(e.getErrorCode());
                }
            }
            else
            {
                // Any other argument count, such as 3, is a usage error with status 1.
                showUsage();
                System.exit(1);
            }
        }
    }
    
    /**
     * Display usage information.
     */
    static void showUsage()
    {
        // The usage text goes to standard output, while the invalid-option message above goes to
        // standard error.
        System.out.println("Usage: mlicense [ -d ] [-v [owner prodlist expdate users key] ]\n" + //$NON-NLS-1$
                           "\t-d  Display the current license\n" + //$NON-NLS-1$
                           "\t-v  Validate the current license\n" //$NON-NLS-1$
                           );
    }
    
    /**
     * Actions that can be done by MLicense.
     */
    private enum Mode
    {
        USAGE, DISPLAY, VALIDATE
    };
}
