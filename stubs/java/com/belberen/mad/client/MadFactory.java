// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import com.belberen.mad.health.BaseHealthCheckContext;
import com.belberen.mad.health.HealthCheckContextProvider;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

/**
 * Makes and registers probes, sends notifications and holds the health-check registry. A
 * registered probe is listed by {@link #getProbes()} (for the reporters) and, with JMX enabled,
 * registered on the platform MBean server under its name. A disabled factory still makes working
 * probes but registers none.
 */
public class MadFactory {
    static final int DEFAULT_REPORT_INTERVAL = 60;

    /**
     * Notifications go out from this MBean; JMX listeners subscribe to it by its name.
     */
    public static final String NOTIFICATIONS_NAME = "com.belberen.mad:type=Notifications";
    private static final MadMBean _notifier = new MadMBean(null);
    private static final AtomicLong _sequence = new AtomicLong();

    private final boolean _enabled;
    private final boolean _jmx;
    private final MadHealthCheckRegistry _healthChecks;
    private final Map<MadName, Probe> _probes = new ConcurrentHashMap<>();

    private MadFactory(boolean enabled, boolean jmx, HealthCheckContextProvider<?> provider) {
        _enabled = enabled;
        _jmx = enabled && jmx;
        _healthChecks = new MadHealthCheckRegistry(provider);
        if (_jmx && !server().isRegistered(objectName(NOTIFICATIONS_NAME))) {
            registerMBean(objectName(NOTIFICATIONS_NAME), _notifier);
        }
    }

    public MadHealthCheckRegistry getHealthCheckRegistry() {
        return _healthChecks;
    }

    /**
     * Registered probes by name.
     */
    public Map<MadName, Probe> getProbes() {
        return Collections.unmodifiableMap(_probes);
    }

    /**
     * Registers the probe under the name, replacing any probe registered under it.
     */
    public void register(MadName name, Probe probe) {
        if (_enabled) {
            _probes.put(name, probe);
            if (_jmx) {
                registerMBean(name.toObjectName(), new MadMBean(probe));
            }
        }
    }

    /**
     * The timer registered under the configuration's name, made and registered when there is none.
     */
    public MadTimer newProbe(TimerConfiguration config) {
        return probe(config._name, MadTimer.class,
                () -> new MadTimer(config._durationUnit, config._rateUnit, config._reportInterval));
    }

    /**
     * Like {@link #newProbe}, with durations in milliseconds and rates per second.
     */
    public MadTimerWithContext newTimerWithContext(MadName name) {
        return probe(name, MadTimerWithContext.class,
                () -> new MadTimerWithContext(TimeUnit.MILLISECONDS, TimeUnit.SECONDS, DEFAULT_REPORT_INTERVAL));
    }

    public Meter newMeter(MadName name) {
        return probe(name, Meter.class, () -> new Meter(DEFAULT_REPORT_INTERVAL));
    }

    @SuppressWarnings("unchecked")
    public <T> MadSettableGauge<T> newSettableGauge(MadName name) {
        return probe(name, MadSettableGauge.class, () -> new MadSettableGauge<T>(DEFAULT_REPORT_INTERVAL));
    }

    /**
     * Sends a JMX notification of the given type from {@link #NOTIFICATIONS_NAME}; its message is
     * the data as text and its user data the data itself.
     */
    public void sendNotification(String type, Object data) {
        Notification notification = new Notification(type, objectName(NOTIFICATIONS_NAME),
                _sequence.incrementAndGet(), String.valueOf(data));
        notification.setUserData(data);
        _notifier.sendNotification(notification);
    }

    /**
     * Takes over the probes of the factory this one replaces.
     */
    void adopt(MadFactory previous) {
        for (Map.Entry<MadName, Probe> entry : previous._probes.entrySet()) {
            if (previous._jmx) {
                try {
                    server().unregisterMBean(entry.getKey().toObjectName());
                }
                catch (JMException e) {
                    // already gone
                }
            }
            register(entry.getKey(), entry.getValue());
        }
    }

    private synchronized <T extends Probe> T probe(MadName name, Class<? super T> type, Supplier<T> maker) {
        Probe existing = _probes.get(name);
        if (existing != null && existing.getClass() == type) {
            @SuppressWarnings("unchecked")
            T found = (T) existing;
            return found;
        }
        T probe = maker.get();
        register(name, probe);
        return probe;
    }

    private static MBeanServer server() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    private static ObjectName objectName(String name) {
        try {
            return new ObjectName(name);
        }
        catch (JMException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    private static void registerMBean(ObjectName name, Object mbean) {
        try {
            if (server().isRegistered(name)) {
                server().unregisterMBean(name);
            }
            server().registerMBean(mbean, name);
        }
        catch (JMException e) {
            throw new IllegalStateException("Cannot register " + name + " over JMX", e);
        }
    }

    /**
     * Enabled, with JMX, unless told otherwise.
     */
    public static class Builder {
        private boolean _enabled = true;
        private boolean _jmx = true;

        Builder() {
        }

        public Builder enabled(boolean enabled) {
            _enabled = enabled;
            return this;
        }

        public Builder enableJmx(boolean jmx) {
            _jmx = jmx;
            return this;
        }

        /**
         * A null provider gives each check a {@link BaseHealthCheckContext}.
         */
        MadFactory build(boolean monitoring, HealthCheckContextProvider<?> provider) {
            return new MadFactory(monitoring && _enabled, _jmx,
                    provider != null ? provider : check -> new BaseHealthCheckContext());
        }
    }
}
