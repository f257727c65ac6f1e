/* Stand-in for the work engine's TaskContext: what a running task sees of its workflow (the message's ObjectStore). */
package com.adventnet.workengine.task.internal;

import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;

public class TaskContext {
    private final WorkFlowMessage message;

    public TaskContext(WorkFlowMessage message) {
        this.message = message;
    }

    public ObjectStore getObjectStore() {
        return message.getObjectStore();
    }

    public WorkFlowMessage getWorkFlowMessage() {
        return message;
    }
}
