/*
 * Runs a scheduled multi-patch uninstall by passing the task context and the "UnInstall" workflow
 * template to PatchTaskUtil.executePatchTask. Any exception from that call is logged and rethrown
 * as a TaskExecutionException, and stopTask has no body.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiplePatchUnInstallTask implements Task
{
    private Logger logger = Logger.getLogger(MultiplePatchUnInstallTask.class.getName());
    /**
     * Template name handed to PatchTaskUtil.executePatchTask together with the task context.
     */
    private String weTemplateName = "UnInstall";
    
    public void executeTask(TaskContext taskContext) throws TaskExecutionException 
    {
        
        logger.log(Level.INFO,"Executing Multiple patch uninstall Task");
        try
        {
            PatchTaskUtil.executePatchTask(taskContext, weTemplateName);  
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Unable to execute the Multi Patch UnInstall task ",ex);
            // The failure is logged and then surfaced to the caller wrapped in a
            // TaskExecutionException.
            throw new TaskExecutionException(ex);
        }
    }
    
    public void stopTask() throws TaskExecutionException
    {
    }
}
