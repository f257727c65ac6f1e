/* Stand-in for the work engine's WorkFlowExecutionException: a task of a workflow failed. */
package com.adventnet.workengine;

public class WorkFlowExecutionException extends WorkEngineException {
    public WorkFlowExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
