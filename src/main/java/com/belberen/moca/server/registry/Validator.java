package com.belberen.moca.server.registry;

import com.belberen.moca.server.SystemConfigurationException;

/**
 * The base mechanism to describe a validator for a registry entry. These
 * validators ensure the data is valid before it is returned to the caller.
 * 
 * @param <T>
 *            the type of the data in the registry entry
 */
abstract class Validator<T> {

    /**
     * Checks to ensure the data is valid. Invalid data should cause an
     * exception to occur and prevent the registry from reading the data.
     * 
     * @param key
     *            the registry key being read
     * @param value
     *            the value read from the registry
     * @throws SystemConfigurationException
     *             thrown if the value is invalid
     */
    abstract void isValid(String key, T value) throws SystemConfigurationException;

    /**
     * Generates a min max validator for numbers that require a specific range
     * of values to be valid. Either the min or the max can be null if there is
     * not a determined range for the registry value.
     * 
     * @param min
     *            the minimum value allowed otherwise null if there isn't a
     *            minimum required value
     * @param max
     *            the maximum allowed value or null if there isn't a maximum
     *            value
     * @return a min max validator
     */
    public static <T extends Number> Validator<T> minMax(final T min, final T max) {
        return new Validator<T>() {
            @Override
            void isValid(String key, T value) throws SystemConfigurationException {
                // Values are compared as doubles, so long values above 2^53 can lose precision at
                // the bounds.
                double valueAsDouble = value.doubleValue();
                // A null min skips the lower check, so only one bound can be given.
                if (min != null && valueAsDouble < min.doubleValue()) {
                    throw new SystemConfigurationException(String.format("The value [%s] for the registry key [%s] is below the required minimum value of [%s]. %s",
                            value, key, min, this.getRange()));
                }

                if (max != null && valueAsDouble > max.doubleValue()) {
                    throw new SystemConfigurationException(String.format("The value [%s] for the registry key [%s] is above the maximum allowed value of [%s]. %s",
                            value, key, max, this.getRange()));
                }
            }

            // The range text appears only when both bounds are set; otherwise the message ends
            // with an empty suffix.
            private String getRange() {
                if (min != null && max != null) {
                    return String.format("Allowed range: [%s - %s].", min, max);
                }
                return "";
            }
        };
    }

    /**
     * Generates a validator that ensures the data is not null.
     * 
     * @param <T>
     *            the data type stored in the registry
     * @return a validator that checks if the value is null
     */
    public static <T> Validator<T> notNull() {
        return new Validator<T>() {
            @Override
            void isValid(String key, T value) throws SystemConfigurationException {
                // Only null is rejected; empty strings pass.
                if (value == null) {
                    throw new SystemConfigurationException(String.format("The value [null] for the registry key [%s] is not allowed. Null is not allowed.",
                            key));
                }
            }
        };
    }

    /**
     * Returns a validator that make sure the string entered isn't null or empty.
     *
     * @return the validator that checks for empty or null string.
     */
    public static Validator<String> notEmpty() {
        return new Validator<String>() {
            @Override
            void isValid(String key, String value) throws SystemConfigurationException {
                // Whitespace-only strings are not empty and pass.
                if (value == null || value.isEmpty()) {
                    throw new SystemConfigurationException(String.format("The value [%s] for the registry key [%s] is not allowed. Value cannot be null or empty string.",
                            value, key));
                }
            }
        };
    }
}
