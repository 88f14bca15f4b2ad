package com.belberen.moca.server.webservices.resources;

import com.belberen.mad.client.DistributionSnapshot;
import com.belberen.moca.server.webservices.WebServiceProbe;

import java.util.List;

/**
 * Encapsulation of performance data for a {@link WebServiceProbe}. This
 * will capture information like the number of requests handled, timing
 * details like the min/max and the number of errors which occur.
 *
 */
public class WebServicePerformance {

    private final WebServiceProbe _probe;
    /**
     * Taken once in the constructor, so the percentile getters stay fixed at that moment while the
     * count, min, max, mean and rates below read live values on every call.
     */
    private final DistributionSnapshot _timingSnapshot;
    
    public WebServicePerformance(WebServiceProbe probe) {
        _probe = probe;
        // The probe must not be null and must already have request timings here, or construction
        // throws.
        _timingSnapshot = _probe.getRequestTimings().getSnapshot();
    }
    
    /**
     * @return The total number of requests which the servlet has handled. This
     *         will have been since the server started.
     */
    public long getRequestCount() {
        // Because this is live and the percentiles are a snapshot, the count can include requests
        // that the percentiles do not.
        return _probe.getRequestTimings().getCount();
    }
    
    /**
     * @return the longest time which it took for a servlet to handle a request
     *         in milliseconds.
     */
    public double getMaxTime() {
        return _probe.getRequestTimings().getMax();
    }

    /**
     * @return the shortest time which it took for a servlet to handle a request
     *         in milliseconds.
     */
    public double getMinTime() {
        return _probe.getRequestTimings().getMin();
    }
    
    /**
     * @return the standard deviation of the time which it took for servlet
     *         requests to complete.
     */
    public double getStdDevTime() {
        return _probe.getRequestTimings().getStdDev();
    }

    /**
     * @return the median request completion time in milliseconds.
     */
    public double get50thPercentile() {
        // Percentiles come from the stored snapshot so the four values agree with one another.
        return _timingSnapshot.getMedian();
    }
    
    /**
     * @return the seventy-fifth percentile request completion time in
     *         milliseconds.
     */
    public double get75thPercentile() {
        return _timingSnapshot.get75thPercentile();
    }
    
    /**
     * @return the ninety-fifth percentile request completion time in
     *         milliseconds.
     */
    public double get95thPercentile() {
        return _timingSnapshot.get95thPercentile();
    }
    
    /**
     * @return the ninety-ninth percentile request completion time in
     *         milliseconds.
     */
    public double get99thPercentile() {
        return _timingSnapshot.get99thPercentile();
    }
    
    /**
     * @return the average time it took in milliseconds for a servlet to handle a
     *         request.
     */
    public double getAverageTime() {
        return _probe.getRequestTimings().getMean();
    }
    
    /**
     * @return the one minute rate for this endpoint. This rate represents the
     *         request per second rate of this endpoint over the last minute.
     */
    public double get1mRate() {
        // Rates are requests per second, so 120 requests evenly over the last minute gives 2.0.
        return _probe.getRequestTimings().getOneMinuteRate();
    }
    
    /**
     * @return the five minute rate for this endpoint. This rate represents the
     *         request per second rate of this endpoint over the last five
     *         minutes.
     */
    public double get5mRate() {
        return _probe.getRequestTimings().getFiveMinuteRate();
    }
    
    /**
     * @return the fifteen minute rate for this endpoint. This rate represents
     *         the request per second rate of this endpoint over the last
     *         fifteen minutes.
     */
    public double get15mRate() {
        return _probe.getRequestTimings().getFifteenMinuteRate();
    }
    
    /**
     * @return the mean rate of requests for this endpoint since the server has
     *         been running.
     */
    public double getAverageRate() {
        return _probe.getRequestTimings().getMeanRate();
    }
    
    /**
     * @return the total number of errors which has occurred for this servlet
     *         since the server has been running.
     */
    public long getTotalErrorCount() {
        return _probe.getTotalErrorCount();
    }

    /**
     * @return Totals for each unique error which has occurred in this endpoint.
     */
    public List<RequestError> getRequestErrors() {
        // Returned as the probe gives it, with no copy.
        return _probe.getErrorRequests();
    }
    
    /**
     * @return The number of requests which each particular user has made on this
     *         endpoint.
     */
    public List<UserRequests> getUserRequestStats() {
        return _probe.getUserRequestStats();
    }
}
