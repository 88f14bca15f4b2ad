/*
 * Static argument checks that throw IllegalArgumentException with the caller's message when a
 * value is null, or for strings null or empty; the one-argument notNull supplies a fixed message.
 */
package com.belberen.util;

/**
 * Argument checks that throw {@link IllegalArgumentException}.
 */
public class ArgCheck {

    private ArgCheck() {
    }

    public static void notNull(Object value) {
        notNull(value, "argument must not be null");
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
