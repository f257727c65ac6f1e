/*
 * Workflow task that downloads one service pack with SPDownloadHelper.externalDownloadOfSP. It
 * uses the spId, an Integer, and the taskId stored in the object store. The task's message board
 * gets a start message and then the helper's remarks. Stopping does nothing.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalSPDownloadTask implements Task {
	
	private Logger logger = Logger.getLogger(ExternalSPDownloadTask.class.getName());
	
	/* (non-Javadoc)
	 * @see com.adventnet.workengine.task.Task#executeTask(com.adventnet.workengine.task.internal.TaskContext)
	 */
	public void executeTask(TaskContext taskContext) {
		this.logger.log(Level.INFO,"Executing External SP Download Task");
		ObjectStore objStore = taskContext.getObjectStore();
		
		//read objStore
		Integer spId = (Integer)objStore.getObject("spId");
		Long taskId = (Long)objStore.getObject("taskId");
		
		// The service pack name appears only in the message board text.
		String spName = PMUtil.getServicePackName(spId);
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading Service Pack "+spName+". This may take several minutes. Please wait...");		
			
		// The call blocks until the helper returns. The start message above warns the user that
		// this may take several minutes.
		Properties prop = SPDownloadHelper.externalDownloadOfSP(spId, taskId);
		String remarks = (String)prop.get("remarks");
		// If the helper's result has no "remarks" entry, string concatenation makes the message
		// show "null".
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", spName+" Service Pack status : "+remarks);
		this.logger.log(Level.INFO,"sp download status "+prop);
		
	}

	/* (non-Javadoc)
	 * @see com.adventnet.workengine.task.Task#stopTask()
	 */
	public void stopTask() throws TaskExecutionException {

	}

}
