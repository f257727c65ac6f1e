/*
 * Workflow task that downloads one patch with PatchDownloadHelper.externalDownloadOfPatch. It uses
 * the patchId and taskId stored in the workflow's object store. A start message goes to the task's
 * message board before the download and the helper's remarks after it. Stopping does nothing.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalPatchDownloadTask implements Task {
	
	private Logger logger = Logger.getLogger(ExternalPatchDownloadTask.class.getName());
	
	/* (non-Javadoc)
	 * @see com.adventnet.workengine.task.Task#executeTask(com.adventnet.workengine.task.internal.TaskContext)
	 */
	public void executeTask(TaskContext taskContext) {
		this.logger.log(Level.INFO,"Executing External Patch Download Task");
		ObjectStore objStore = taskContext.getObjectStore();
		
		//read objStore
		Long patchId = (Long)objStore.getObject("patchId");
		Long taskId = (Long)objStore.getObject("taskId");
		
		// The patch name appears only in the message board text.
		String patchName = PMUtil.getPatchName(patchId);
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading patch "+patchName+". Please wait...");		
		// The helper returns its result as Properties. Only "remarks" is shown to the user. If
		// that key is missing, string concatenation prints "null".
		Properties prop = PatchDownloadHelper.externalDownloadOfPatch(patchId, taskId);
		String remarks = (String)prop.get("remarks");
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", patchName+" Patch status : "+remarks);
		// The whole result is logged, including any entries besides remarks.
		this.logger.log(Level.INFO,"download status "+prop);
		
	}

	/* (non-Javadoc)
	 * @see com.adventnet.workengine.task.Task#stopTask()
	 */
	public void stopTask() throws TaskExecutionException {

	}

}
