package com.belberen.moca.server.webservices.resources;

import com.belberen.mad.client.Meter;

/**
 * An encapsulation of a particular http error code which has been returned
 * for a {@link WebServiceEndpointProbe} or {@link WebServiceProbe}.
 *
 */
public class RequestError {
    /**
     * The meter stays live, so each getter reads its current value rather than one fixed when this
     * object was built.
     */
    private final int _errorCode;
    private final Meter _errorMeter;
    
    /**
     * Create a new error to be reported through the monitoring API.
     * 
     * @param errorCode The http error code to associate with this error
     *            instance.
     * @param meter The meter used to count the number of times this error
     *            occurs and provide rate information.
     */
    public RequestError(int errorCode, Meter meter) {
        // A null meter is accepted here but makes every count and rate getter throw
        // NullPointerException.
        _errorCode = errorCode;
        _errorMeter = meter;
    }
    
    /**
     * @return The http error code which is associated with the error being
     *         reported.
     */
    public int getErrorCode() {
        return _errorCode;
    }
    
    /**
     * @return The number of times this error has occurred since the server
     *         has been running.
     */
    public long getCount() {
        // Two calls to different getters may see different moments of the meter, since each one
        // reads it separately.
        return _errorMeter.getCount();
    }
    
    /**
     * @return The mean rate at which this error occurs per second since the
     *         server has been running.
     */
    public double getMeanRate() {
        return _errorMeter.getMeanRate();
    }
    
    /**
     * @return The 1 minute rate of this error per second. This metric is
     *         calculated by looking back over the last minute and determining
     *         how many times, per second, that this error has occurred.
     */
    public double get1mRate() {
        // These windowed rates are per second, so 30 errors spread evenly over the last minute
        // read as 0.5.
        return _errorMeter.getOneMinuteRate();
    }
    
    /**
     * @return The 5 minute rate of this error per second. This metric is
     *         calculated by looking back over the last five minutes and
     *         determining how many times, per second, that this error has
     *         occurred.
     */
    public double get5mRate() {
        return _errorMeter.getFiveMinuteRate();
    }
    
    /**
     * @return The 15 minute rate of this error per second. This metric is
     *         calculated by looking back over the last fifteen minutes and
     *         determining how many times, per second, that this error has
     *         occurred.
     */
    public double get15mRate() {
        return _errorMeter.getFifteenMinuteRate();
    }
}
