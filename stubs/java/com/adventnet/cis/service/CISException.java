/* Stand-in for the configuration-record service's CISException: a record could not be read or written. */
package com.adventnet.cis.service;

public class CISException extends Exception {
    public CISException(String message, Throwable cause) {
        super(message, cause);
    }
}
