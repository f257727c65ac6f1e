/* Stand-in for the work engine's WorkFlowResultListener: told when a workflow it was given to ends. */
package com.adventnet.workengine;

public interface WorkFlowResultListener {
    void notifyListener(WorkFlowEvent event);
}
