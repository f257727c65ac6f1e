/* Stand-in for the work engine's WorkFlowMessage: the workflow template to run and the caller's values (ObjectStore). */
package com.adventnet.workengine.message;

import java.io.Serializable;

public class WorkFlowMessage implements Serializable {
    private String workFlowName;
    private ObjectStore objectStore = new ObjectStore();

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    public void setObjectStore(ObjectStore objectStore) {
        this.objectStore = objectStore;
    }

    private final java.util.Map<String, Object> templateVariables = new java.util.HashMap<>();

    /** A value of the workflow template's variable (the tasks read it through TaskContext). */
    public void setTemplateVariable(String template, String name, Object value) {
        templateVariables.put(name, value);
    }

    public Object getTemplateVariable(String name) {
        return templateVariables.get(name);
    }

    public String getWorkFlowName() {
        return workFlowName;
    }

    public void setWorkFlowName(String workFlowName) {
        this.workFlowName = workFlowName;
    }
}
