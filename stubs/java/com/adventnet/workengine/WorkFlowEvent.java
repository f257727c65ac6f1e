/* Stand-in for the work engine's WorkFlowEvent: the end of a workflow, with its message and the failure if one task failed. */
package com.adventnet.workengine;

import com.adventnet.workengine.message.WorkFlowMessage;

public class WorkFlowEvent {
    private final WorkFlowMessage message;
    private final Throwable failure;

    public WorkFlowEvent(WorkFlowMessage message, Throwable failure) {
        this.message = message;
        this.failure = failure;
    }

    public WorkFlowMessage getMessage() {
        return message;
    }

    public WorkFlowMessage getWorkFlowMessage() {
        return message;
    }

    public Throwable getFailure() {
        return failure;
    }

    public boolean isSuccess() {
        return failure == null;
    }
}
