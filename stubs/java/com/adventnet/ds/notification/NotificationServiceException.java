/* Stand-in for the select-query notification service's NotificationServiceException. */
package com.adventnet.ds.notification;

public class NotificationServiceException extends Exception {
    public NotificationServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
