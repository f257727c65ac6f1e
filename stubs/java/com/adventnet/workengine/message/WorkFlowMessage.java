/* Stand-in for the work engine's WorkFlowMessage: the workflow template to run and the caller's values (ObjectStore). */
package com.adventnet.workengine.message;

import java.io.Serializable;

public class WorkFlowMessage implements Serializable {
    private String workFlowName;
    private ObjectStore objectStore = new ObjectStore();

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    public String getWorkFlowName() {
        return workFlowName;
    }

    public void setWorkFlowName(String workFlowName) {
        this.workFlowName = workFlowName;
    }
}
