// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.health;

/**
 * Outcome of one run of a health check: a status and an optional message.
 */
public class HealthCheckResult {

    public enum Status {
        HEALTHY, UNHEALTHY, IGNORED
    }

    /**
     * Message text of a result.
     */
    public static final class Message {
        private final String _message;

        Message(String message) {
            _message = message;
        }

        public String getMessage() {
            return _message;
        }
    }

    private final Status _status;
    private final Message _message;

    protected HealthCheckResult(Status status, String message) {
        _status = status;
        _message = message == null ? null : new Message(message);
    }

    public static HealthCheckResult healthy(String message) {
        return new HealthCheckResult(Status.HEALTHY, message);
    }

    public static HealthCheckResult unhealthy(String message) {
        return new HealthCheckResult(Status.UNHEALTHY, message);
    }

    /**
     * The check does not apply here; no message.
     */
    public static HealthCheckResult ignored() {
        return new HealthCheckResult(Status.IGNORED, null);
    }

    public Status getStatus() {
        return _status;
    }

    /**
     * Null when the result has no message.
     */
    public Message getMessage() {
        return _message;
    }
}
