/* Stand-in for the persistence framework's PersistenceException: the persistence service cannot start or deploy. */
package com.adventnet.persistence;

public class PersistenceException extends Exception {
    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
