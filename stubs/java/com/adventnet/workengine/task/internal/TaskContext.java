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

    public Object getWorkFlowTemplateVariable(String name) {
        return message.getTemplateVariable(name);
    }

    /** The task's constants from the workflow definition (none are defined: an empty map). */
    public Object getTaskConstants() {
        return new java.util.HashMap<String, String>();
    }

    public WorkFlowMessage getWorkFlowMessage() {
        return message;
    }
}
