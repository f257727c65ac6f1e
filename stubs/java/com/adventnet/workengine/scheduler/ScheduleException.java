/* Stand-in for the work engine's ScheduleException: a schedule could not be stored or bound. */
package com.adventnet.workengine.scheduler;

public class ScheduleException extends Exception {
    public ScheduleException(String message) {
        super(message);
    }

    public ScheduleException(String message, Throwable cause) {
        super(message, cause);
    }
}
