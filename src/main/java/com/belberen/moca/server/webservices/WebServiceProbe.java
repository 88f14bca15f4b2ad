package com.belberen.moca.server.webservices;

import com.belberen.mad.client.Configurations;
import com.belberen.mad.client.DefaultNameFactory;
import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadTimer;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.client.Meter;
import com.belberen.moca.server.webservices.resources.RequestError;
import com.belberen.moca.server.webservices.resources.UserRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Measures the requests of one web service: their times (a timer in
 * milliseconds, rates per second), their errors by HTTP status (a meter
 * each) and the number of requests of each user. The probes are named
 * com.belberen.moca:type=&lt;type&gt;,scope=&lt;scope&gt;,name=...
 */
public class WebServiceProbe {

    /**
     * A probe of type Web-Services for the servlet of that name.
     */
    public WebServiceProbe(MadFactory factory, String servletName) {
        this(factory, "Web-Services", servletName);
    }

    protected WebServiceProbe(MadFactory factory, String type, String scope) {
        _factory = factory;
        // Every name of this probe is built from the same type and scope. Two probes with equal
        // type and scope hand the factory the same names.
        _names = new DefaultNameFactory("com.belberen.moca", type, scope);
        _requestTimings = factory.newProbe(Configurations.forTimer().duration(TimeUnit.MILLISECONDS)
            .rate(TimeUnit.SECONDS).create(_names.name("request-timings")));
    }

    /**
     * Counts a request of the user and starts timing it; stop the returned
     * context when the request is done.
     */
    public MadTimerContext startRequest(UserInfo user) {
        // One counter is made per distinct UserInfo, even when first requests race. The count
        // rises before timing starts, so it includes requests that later fail. A null user throws
        // NullPointerException, because ConcurrentHashMap takes no null keys.
        _users.computeIfAbsent(user, u -> new AtomicLong()).incrementAndGet();
        return _requestTimings.time();
    }

    /**
     * Counts a request answered with the HTTP error status.
     */
    public void addError(int errorCode) {
        // There is one meter per status code, made on the first error with that code and named
        // like "errors-404". Later errors with the same code mark that meter.
        _errors.computeIfAbsent(errorCode, code -> _factory.newMeter(_names.name("errors-" + code))).mark();
    }

    public MadTimer getRequestTimings() {
        return _requestTimings;
    }

    public long getTotalErrorCount() {
        long total = 0;
        // Meters are read one at a time without a lock, so errors added meanwhile may be missing
        // from the sum.
        for (Meter meter : _errors.values()) {
            total += meter.getCount();
        }
        return total;
    }

    public List<RequestError> getErrorRequests() {
        List<RequestError> errors = new ArrayList<RequestError>();
        for (Map.Entry<Integer, Meter> entry : _errors.entrySet()) {
            errors.add(new RequestError(entry.getKey(), entry.getValue()));
        }
        return errors;
    }

    public List<UserRequests> getUserRequestStats() {
        List<UserRequests> stats = new ArrayList<UserRequests>();
        for (Map.Entry<UserInfo, AtomicLong> entry : _users.entrySet()) {
            stats.add(new UserRequests(entry.getKey(), entry.getValue().get()));
        }
        return stats;
    }

    private final MadFactory _factory;
    private final DefaultNameFactory _names;
    private final MadTimer _requestTimings;
    private final ConcurrentMap<Integer, Meter> _errors = new ConcurrentHashMap<Integer, Meter>();
    private final ConcurrentMap<UserInfo, AtomicLong> _users = new ConcurrentHashMap<UserInfo, AtomicLong>();
}
