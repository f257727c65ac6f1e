/*
 * Runs a scheduled multi-patch task by handing the task context and the "DownloadInstall" workflow
 * template to PatchTaskUtil.executePatchTask. Any exception from that call is logged and rethrown
 * wrapped in a TaskExecutionException, and stopTask has no body.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiplePatchDownloadInstallTask implements Task
{
    private Logger logger = Logger.getLogger(MultiplePatchDownloadInstallTask.class.getName());
    /**
     * Template name passed to PatchTaskUtil.executePatchTask along with the task context.
     */
    private String weTemplateName = "DownloadInstall";
    
    public void executeTask(TaskContext taskContext) throws TaskExecutionException 
    {
        logger.log(Level.INFO,"Executing Multiple patch Task");
        try
        {
            PatchTaskUtil.executePatchTask(taskContext, weTemplateName);
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Unable to execute the MultiPatchtask ",ex);
            // Wrapping the exception lets the caller see the failure as a TaskExecutionException.
            throw new TaskExecutionException(ex);
        }
    }
    
    public void stopTask() throws TaskExecutionException
    {
    }
    
}
