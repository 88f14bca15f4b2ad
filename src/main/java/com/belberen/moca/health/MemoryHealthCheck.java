/*
 * Checks the JVM heap setting and, on Windows, the operating system's committed memory. runCheck
 * first inspects the java.vmargs configuration element for an Xmx option. When the OS name
 * contains "windows" and the platform MXBean's class is sun.management.OperatingSystemImpl, it
 * reads swap and physical memory sizes by reflection and hands them to checkCommitMemory for the
 * threshold rules. A non-positive metric or a reflection failure gives an ignored result, not an
 * error.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.mad.health.MocaBasedHealthCheck;
import com.belberen.moca.mad.health.MocaHealthCheckContext;
import com.belberen.moca.server.exec.SystemContext;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ensures that the proper memory settings are set for the java virtual machine
 * and the operating system
 */
@AutoHealthCheck(id = "Operating System Memory Check", severity = HealthCheck.Severity.WARN)
public class MemoryHealthCheck extends MocaBasedHealthCheck {

    @Override
    public HealthCheckResult runCheck(MocaHealthCheckContext tools)  {
        // Get the memory information
        SystemContext sys = tools.getGlobalContext();
        // When the element is null the Xmx rule is skipped and the memory checks still run. A
        // present value fails only if the substring "Xmx" appears nowhere in it.
        String jvmArgs = sys.getConfigurationElement("java.vmargs");
        // check if -Xmx option is set in java vm args
        if (jvmArgs != null && !jvmArgs.contains("Xmx")) {
            return HealthCheckResult.unhealthy("-Xmx" + "n is not set in the java.vmargs"
                    + "registry key. Relying on Java's default -Xmx" + "n value may "
                    + "cause too much memory consumption by the JVM.");
        }
        if (OpSys.contains("windows")) {
            // The class-name test guards the reflective lookups below, which find methods declared
            // on that implementation class rather than on the OperatingSystemMXBean interface.
            if (ManagementFactory.getOperatingSystemMXBean()
                    .getClass().getName()
                    .equals("sun.management.OperatingSystemImpl")) {
                try {
                    OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
                    long totalVirtual = 0;
                    long freeVirtual = 0;
                    long totalPhysical = 0;

                    //noinspection ConstantConditions
                    final Method totalSwapMethod = os.getClass()
                            .getDeclaredMethod("getTotalSwapSpaceSize");
                    // A method from getDeclaredMethod must be made accessible before invoke.
                    // setAccessible runs inside doPrivileged so it uses this class's permissions
                    // under a security manager. The same lookup, enable and invoke sequence
                    // repeats for each of the three metrics.
                    AccessController.doPrivileged(new PrivilegedAction<Void>() {
                        @Override
                        public Void run() {
                            totalSwapMethod.setAccessible(true);
                            return null;
                        }
                    });
                    totalVirtual = (Long) totalSwapMethod.invoke(os);

                    //noinspection ConstantConditions
                    final Method freeSwapMethod = os.getClass()
                            .getDeclaredMethod("getFreeSwapSpaceSize");
                    AccessController.doPrivileged(new PrivilegedAction<Void>() {
                        @Override
                        public Void run() {
                            freeSwapMethod.setAccessible(true);
                            return null;
                        }
                    });
                    freeVirtual = (Long) freeSwapMethod.invoke(os);

                    //noinspection ConstantConditions
                    final Method totalPhysicalMethod = os.getClass()
                            .getDeclaredMethod("getTotalPhysicalMemorySize");
                    AccessController.doPrivileged(new PrivilegedAction<Void>() {
                        @Override
                        public Void run() {
                            totalPhysicalMethod.setAccessible(true);
                            return null;
                        }
                    });
                    totalPhysical = (Long) totalPhysicalMethod.invoke(os);

                    // A zero or negative value from any metric falls through to the ignored result
                    // rather than producing a percentage.
                    if (totalVirtual > 0 && freeVirtual > 0 && totalPhysical > 0) {
                        return checkCommitMemory(totalVirtual, freeVirtual,
                                totalPhysical);
                    }
                }
                catch (NoSuchMethodException | IllegalAccessException
                        | IllegalArgumentException | InvocationTargetException e) {
                    // Reflection failures are logged at debug level only, and the check ends as
                    // ignored.
                    _logger.debug("Problem getting operating system memory metrics", e);
                }
            }
        }
        return HealthCheckResult.ignored();
    }

    private HealthCheckResult checkCommitMemory(long totalVirtual,
            long freeVirtual, long totalPhysical) {
        // Committed memory is the used part of swap: a total of 1000 and free of 150 give 850.
        long commitMemory = totalVirtual - freeVirtual;
        
        // The int cast truncates, so 850 of 1000 gives 85 and 859 of 1000 also gives 85.
        int percent = (int)(((double)commitMemory / totalVirtual) * 100);

        // Check virtual memory usage (80 % of commit memory)
        if (commitMemory > 0.8 * (totalVirtual)) {
            // The 80% rule is tested before the physical rule, so 850 of 1000 is reported here as
            // 85% even if physical memory is also exceeded.
            return HealthCheckResult.unhealthy("Committed memory is "
                    + percent + "% of virtual memory. Keeping it"
                    + " below 80% ensures that all processes execute in "
                    + "a timely manner.");
        }
        // Check physical memory usage
        else if (commitMemory > totalPhysical) {
            return HealthCheckResult.unhealthy("Committed memory size is larger "
                    + "than physical memory size. Keeping committed memory size "
                    + "below physical memory size ensures that all processes "
                    + "execute in a timely manner.");
        }
        else {
            // Reached when committed memory is at most 80% of the total and no larger than
            // physical memory.
            return HealthCheckResult.healthy("Committed memory is " + percent
                    + "% of virtual memory.");
        }
    }

    /**
     * Computed once at class load and lowercased, so the "windows" substring test ignores case.
     */
    private static final String OpSys = System.getProperty("os.name").toLowerCase();
    private static final Logger _logger = LogManager.getLogger(MemoryHealthCheck.class);
}
