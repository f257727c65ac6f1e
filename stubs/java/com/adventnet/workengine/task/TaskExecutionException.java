/* Stand-in for the work engine's TaskExecutionException: a task failed. */
package com.adventnet.workengine.task;

public class TaskExecutionException extends Exception {
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }

    public TaskExecutionException(String message) {
        super(message);
    }

    public TaskExecutionException(String message, Throwable cause, String taskName) {
        super(taskName + ": " + message, cause);
    }
}
