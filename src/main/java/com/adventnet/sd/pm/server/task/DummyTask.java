/*
 * Reads the INSTANCE_ID from the "TaskInput" data object in the object store and fetches every
 * EPMTaskInput row with that id. The result is stored back under "operationTypeObj" so later steps
 * of the same workflow can read it. Data access and remote failures are rethrown as
 * TaskExecutionException, and the constructor and stop only log.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DummyTask implements Task {
	private Logger logger = Logger.getLogger(DummyTask.class.getName());
	
	public DummyTask() {
		this.logger.log(Level.INFO,"Dummy task constructor called.");
	}
	
	/* (non-Javadoc)
	 * @see com.adventnet.workengine.task.Task#executeTask(com.adventnet.workengine.task.internal.TaskContext)
	 */
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		this.logger.log(Level.INFO,"Dummy task execute called.");
		try {
			ObjectStore objectStore = taskContext.getObjectStore();
			// The store must already hold a "TaskInput" data object with a Task_Input row, because
			// its INSTANCE_ID keys the lookup below.
			DataObject taskInputDo = (DataObject) objectStore.getObject("TaskInput");
			Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
			Long id = (Long)taskInputRow.get("INSTANCE_ID");
			Long scheduleID = (Long)taskInputRow.get("SCHEDULE_ID");
			PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
			Column critcol = new Column("EPMTaskInput", "INSTANCE_ID");
			// 0 is the equality comparator
			Criteria cri = new Criteria(critcol, id, 0 );
			// Returns all EPMTaskInput rows whose INSTANCE_ID equals the task input's id.
			DataObject extnTaskDo = persistenceAPI.get("EPMTaskInput", cri);
			
			objectStore.addObject("operationTypeObj", extnTaskDo);
		} catch (DataAccessException daex) {
			throw new TaskExecutionException(daex);
		} catch (RemoteException reex) {
			throw new TaskExecutionException(reex);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.adventnet.workengine.task.Task#stopTask()
	 */
	public void stopTask() throws TaskExecutionException {
		this.logger.log(Level.INFO,"Dummy task stop called.");
	}

}
