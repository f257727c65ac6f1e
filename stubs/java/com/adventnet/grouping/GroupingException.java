/* Stand-in for the grouping framework's GroupingException. */
package com.adventnet.grouping;

public class GroupingException extends Exception {
    public GroupingException(String message) {
        super(message);
    }

    public GroupingException(String message, Throwable cause) {
        super(message, cause);
    }
}
