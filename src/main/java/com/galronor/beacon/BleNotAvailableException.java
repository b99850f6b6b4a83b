/*
 * Unchecked exception that only passes a message to RuntimeException.
 */
package com.galronor.beacon;

public class BleNotAvailableException extends RuntimeException {
    public BleNotAvailableException(String message) {
        super(message);
    }
}
