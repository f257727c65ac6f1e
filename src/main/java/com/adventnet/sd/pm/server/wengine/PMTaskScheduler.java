/*
 * Turns a Properties bag describing a task over devices, patches or service packs into persisted
 * task records and work-engine runs, either on a calendar schedule or right away. addSchedule
 * builds Schedule, Calendar, Composite or Periodic rows through createSchedule and stores them via
 * the ConfigurationRecord bean. It then records a PMTaskDetails row linked to the root schedule,
 * adds optional reboot and scan policy rows, and hands a Task_Input DataObject to the work-engine
 * scheduler. executeNow expands group ids with getDevicesAndPatchesList, creates or reuses a task
 * id, then starts one workflow per device, patch, service pack or host name on a background thread
 * and reports progress to the message board. The Properties object is the only channel between
 * steps: operationType, dataType, scheduleType and the id lists choose every branch.
 */
package com.adventnet.sd.pm.server.wengine;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.task.PatchTaskUtil;
import com.adventnet.sd.pm.server.task.TaskUtil;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.scheduler.ScheduleException;
import com.adventnet.workengine.scheduler.Scheduler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Keeps no state of its own beyond the logger, so one instance can serve many calls; every method
 * builds fresh DataObjects and fetches the persistence, work-engine and bean handles on each use.
 */
public class PMTaskScheduler {

	//Log definitions
	private Logger logger = Logger.getLogger(PMTaskScheduler.class.getName());

	/**
	 * <code>PMTaskScheduler</code>constructor
	 *
	 */
	public PMTaskScheduler(){
		logger.log(Level.INFO,"PMTaskScheduler constructor called");
	}

	/**
	 * <code>addSchedule</code>
	 *creates a new schedule(Platform created) and 
	 *associating it with the passed taskInstance
	 *@param prop Properties object containing the task properties.
	 *
	 * @return Long
	 */
	public Long addSchedule(Properties prop){
		logger.log(Level.INFO,"PMTaskScheduler addSchedule called");
		logger.log(Level.INFO,"The props in addSchedule are "+prop);
		try{
			// operationType must be present and numeric; a NumberFormatException from here is not
			// one of the caught types, so it reaches the caller instead of turning into a null
			// result.
			int operationType = Integer.parseInt(prop.getProperty("operationType"));
			// The name is a type-specific prefix plus the current time in milliseconds, e.g. type
			// 2 at time 1000 gives scan_1000.
			String scheduleName = getScheduleName(operationType);
			DataObject scheduleDO = createSchedule(scheduleName,prop);
			logger.log(Level.INFO,"Schedule added ");
			// Must happen before createPMTaskDetails, which reads scheduleName back out of prop to
			// find the root Schedule row among the persisted rows; the key also stays in the
			// caller's Properties afterwards.
			prop.put("scheduleName",scheduleName);
			DataObject dOPMTaskDetails = createPMTaskDetails(scheduleDO,operationType,true,prop);
			// TASKID is read from the DataObject returned by persistenceAPI.add, so it is the
			// value assigned on persistence; both policy rows and the return value use it.
			Long taskId = (Long) (dOPMTaskDetails.getFirstRow("PMTaskDetails")).get("TASKID");				

			// Each policy helper checks the operation type itself: reboot rows only for types 5
			// and 8, scan rows only for 2, 6 and 9 and only when updateDB is set, so both are
			// called unconditionally here.
			createRebootPolicy(taskId, operationType, prop);
			createScanPolicy(taskId, operationType, prop);
			
			WorkEngine we = PMUtil.getWorkEngine("EnterprisePatchManager");
            // Scheduler index 1 of the work engine registered under the module name; the same
            // module name is set as owner on the segmentation parameters below and in
            // createSchedule.
            Scheduler sch = we.getScheduler(1);
			
			// Built only after the task details row exists; the returned DataObject is passed to
			// scheduleWorkFlow as the scheduled workflow's input.
			DataObject taskInputDO = getTaskInputDo(prop);


			// The message is left empty here and the per-run values travel in taskInputDO, whereas
			// executeNow fills each message's ObjectStore directly.
			WorkFlowMessage wfMsg = new WorkFlowMessage();
			// The template name comes from the caller's workflowName key, unlike executeNow, which
			// derives it from the operation type through PMUtil.getWETemplateName.
			String weTemplateName = prop.getProperty("workflowName");
			//add the SegmentationParams
			SegmentationParameters segParm1 = new SegmentationParameters();
			segParm1.setOwnerModuleName("EnterprisePatchManager");
			
			// Binds the workflow to the root schedule by name, which is why createSchedule gives
			// the top composite, or the only Schedule row, exactly scheduleName.
			sch.scheduleWorkFlow(scheduleName, weTemplateName,
						   wfMsg, taskInputDO,segParm1);
			logger.log(Level.INFO,"PMTaskScheduler Schedule added");
			return taskId;
		}
		catch(DataAccessException daex){
			// Every checked failure here is only logged and the method returns null, so callers
			// must treat null as failure; rows already persisted by earlier steps stay in place.
			logger.log(Level.INFO,"Unable to add schedule ",daex);
		}
		catch(NamingException naex){
			logger.log(Level.INFO,"Unable to add schedule ",naex);
		}
		catch(RemoteException reex){
			logger.log(Level.INFO,"Unable to add schedule ",reex);
		}
		catch(WorkEngineException weex){
			logger.log(Level.INFO,"Unable to add schedule ",weex);
		}
		catch(ScheduleException scex){
			logger.log(Level.INFO,"Unable to add schedule ",scex);
		}
		catch(CISException cisex){
			logger.log(Level.INFO,"Unable to add schedule ",cisex);
		}
		return null;
	}
	

	/**
	 * creates Schedule
	 * @param scheduleName name of the schedule to be created
	 * @param prop Properties object
	 * @return DataObject scheduleDO
	 */
	private DataObject createSchedule(String scheduleName, Properties prop) throws DataAccessException, CISException, RemoteException{
		// All rows go into one DataObject that is persisted by a single addRecord call at the end.
		// scheduleType picks the shape: Daily, Weekly and Monthly produce Calendar rows, joined by
		// Composite unions when there is more than one, Once gives a single non-repeating Calendar
		// row, Hourly a Periodic row, and any other value adds no rows.
		DataObject scheduleDO = null;
		logger.log(Level.INFO,"PMTaskScheduler creating schedule for "+prop);
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();			
		scheduleDO = persistenceAPI.constructDataObject();
		String rectype = prop.getProperty("scheduleType");
		if("Daily".equals(rectype)){
			String weekDays = prop.getProperty("dailyScheduleType");
			if("weekDays".equals(weekDays)){
				//create a schedule for each day from monday to friday and join them
				//with "union" composite schedules
				for(int i = 2; i <= 6 ;i++){
					// Each weekday gets its own Schedule row named scheduleName_2 through
					// scheduleName_6; the suffix is the loop's DAY_OF_WEEK value, not a running
					// index.
					Row scheduleRow = new Row("Schedule");
					Row calScheduleRow = new Row("Calendar");

					scheduleRow.set("SCHEDULE_NAME", scheduleName+"_"+i);
					scheduleRow.set("ADMIN_STATUS","Enabled");
					// Copies the SCHEDULE_ID the new Schedule row holds before either row is
					// added, so the Calendar row refers to that same schedule when both are
					// persisted together.
					calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
					calScheduleRow.set("REPEAT_FREQUENCY",rectype);

					String timeOfDay = prop.getProperty("timeOfDay");
					// timeOfDay is a decimal hour string; multiplying by 60 and truncating gives
					// minutes past midnight, e.g. 13.5 becomes 810 and 9.99 becomes 599.
					long timeInMinutes = (long) (Float.parseFloat(timeOfDay)*60);
					calScheduleRow.set("TIME_OF_DAY", new Long(timeInMinutes));
					calScheduleRow.set("UNIT_OF_TIME","minutes");

					calScheduleRow.set("DAY_OF_WEEK",new Integer(i));
					// dateOfMonth, monthOfYear and yearOfDecade must be numeric strings, because
					// new Integer throws NumberFormatException on null or text.
					calScheduleRow.set("DATE_OF_MONTH",new Integer(prop.getProperty("dateOfMonth")));
					calScheduleRow.set("MONTH_OF_YEAR",new Integer(prop.getProperty("monthOfYear")));
					calScheduleRow.set("YEAR_OF_DECADE",new Integer(prop.getProperty("yearOfDecade")));

					scheduleDO.addRow(scheduleRow);
					scheduleDO.addRow(calScheduleRow);
				}
				
				// Folds the calendar rows into a left-leaning union chain: the first composite
				// unites calendars one and two, each later one unites the previous composite with
				// the next calendar. N calendars therefore give N-1 composites, four for the five
				// weekday rows.
				Iterator iter = scheduleDO.getRows("Calendar");
				Iterator iterSchedule = scheduleDO.getRows("Schedule");
				Row previousRow = (Row)iter.next();
				Row scheduleRow = null;
				int j = 0;
				while(iter.hasNext()){
					Row currentRow = (Row) iter.next();
					
					// iterSchedule only supplies a base for the composite's interim name, its
					// SCHEDULE_NAME plus _ and the counter j; the composite's members come from
					// previousRow and currentRow.
					Row schRow = (Row) iterSchedule.next();
					scheduleRow = new Row("Schedule");
					scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME")+"_"+(j++));
					scheduleRow.set("ADMIN_STATUS","Enabled");
					Row compositeRow = new Row("Composite");
					compositeRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
					compositeRow.set("SUB_SCHEDULE_ID1",previousRow.get("SCHEDULE_ID"));
					compositeRow.set("OPERATOR","union");
					compositeRow.set("SUB_SCHEDULE_ID2",currentRow.get("SCHEDULE_ID"));

					scheduleDO.addRow(scheduleRow);
					scheduleDO.addRow(compositeRow);
					// The next composite's first member is this composite, so the last composite
					// covers every calendar row.
					previousRow = compositeRow;
				}
				// Only the last composite, the root of the chain, receives the bare scheduleName
				// that createPMTaskDetails and scheduleWorkFlow look up; the intermediate rows
				// keep their suffixed names.
				scheduleRow.set("SCHEDULE_NAME", scheduleName);
			} else {
				// Any other dailyScheduleType gives one Calendar row repeating daily with no
				// DAY_OF_WEEK set.
				Row scheduleRow = new Row("Schedule");
				Row calScheduleRow = new Row("Calendar");

				scheduleRow.set("SCHEDULE_NAME", scheduleName);
				scheduleRow.set("ADMIN_STATUS","Enabled");
				calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
				calScheduleRow.set("REPEAT_FREQUENCY",rectype);

				String timeOfDay = prop.getProperty("timeOfDay");
				long timeInMinutes = (long) (Float.parseFloat(timeOfDay)*60);
				calScheduleRow.set("TIME_OF_DAY", new Long(timeInMinutes));
				calScheduleRow.set("UNIT_OF_TIME","minutes");

				calScheduleRow.set("DATE_OF_MONTH",new Integer(prop.getProperty("dateOfMonth")));
				calScheduleRow.set("MONTH_OF_YEAR",new Integer(prop.getProperty("monthOfYear")));
				calScheduleRow.set("YEAR_OF_DECADE",new Integer(prop.getProperty("yearOfDecade")));

				scheduleDO.addRow(scheduleRow);
				scheduleDO.addRow(calScheduleRow);
			}
		} else if("Weekly".equals(rectype)) {
			// daysOfWeek must be an ArrayList of numeric strings stored with put, since
			// getProperty ignores non-String values and each entry is cast to String below; each
			// entry becomes one weekly Calendar row.
			ArrayList listOfDays = (ArrayList)prop.get("daysOfWeek");
			int size = listOfDays.size();
			for(int i = 0; i < size; i++) {
				Row scheduleRow = new Row("Schedule");
				Row calScheduleRow = new Row("Calendar");
				// With one day the row takes scheduleName directly because no composite is built;
				// with several, rows are suffixed _0, _1 and so on and the chain below supplies
				// the root name.
				if(size > 1)
					scheduleRow.set("SCHEDULE_NAME", scheduleName+"_"+i);
				else
					scheduleRow.set("SCHEDULE_NAME", scheduleName);
				scheduleRow.set("ADMIN_STATUS","Enabled");
				calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
				calScheduleRow.set("REPEAT_FREQUENCY",rectype);

				String timeOfDay = prop.getProperty("timeOfDay");
				long timeInMinutes = (long) (Float.parseFloat(timeOfDay)*60);
				calScheduleRow.set("TIME_OF_DAY", new Long(timeInMinutes));
				calScheduleRow.set("UNIT_OF_TIME","minutes");

				calScheduleRow.set("DAY_OF_WEEK", new Integer((String)listOfDays.get(i)));
				// Weekly rows set DATE_OF_MONTH, MONTH_OF_YEAR and WEEK_OF_MONTH to -1 instead of
				// copying date fields from prop as the daily branch does.
				calScheduleRow.set("DATE_OF_MONTH",new Integer(-1));
				calScheduleRow.set("MONTH_OF_YEAR",new Integer(-1));
				calScheduleRow.set("WEEK_OF_MONTH",new Integer(-1));
			
				scheduleDO.addRow(scheduleRow);
				scheduleDO.addRow(calScheduleRow);
			}
			// Same union chain as the weekday case; e.g. three days give calendars _0, _1 and _2,
			// a composite _0_0 uniting _0 and _1, and a second composite uniting that with _2,
			// renamed to scheduleName.
			if(size > 1) {
				Iterator iter = scheduleDO.getRows("Calendar");
				Iterator iterSchedule = scheduleDO.getRows("Schedule");
				Row previousRow = (Row)iter.next();
				Row scheduleRow = null;
				int j = 0;
				while(iter.hasNext()){
					Row currentRow = (Row) iter.next();
					
					Row schRow = (Row) iterSchedule.next();
					scheduleRow = new Row("Schedule");
					scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME")+"_"+(j++));
					scheduleRow.set("ADMIN_STATUS","Enabled");
					Row compositeRow = new Row("Composite");
					compositeRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
					compositeRow.set("SUB_SCHEDULE_ID1",previousRow.get("SCHEDULE_ID"));
					compositeRow.set("OPERATOR","union");
					compositeRow.set("SUB_SCHEDULE_ID2",currentRow.get("SCHEDULE_ID"));

					scheduleDO.addRow(scheduleRow);
					scheduleDO.addRow(compositeRow);
					previousRow = compositeRow;
				}
				scheduleRow.set("SCHEDULE_NAME", scheduleName);
			}
		} else if("Monthly".equals(rectype)) {
			// Two monthly forms: when dayOfWeek is given, each listed month gets a
			// Weekly-repeating row pinned to that DAY_OF_WEEK with WEEK_OF_MONTH 1; otherwise a
			// Monthly row on dateOfMonth. monthsList entries are converted with toString, so
			// Integer or String values both parse.
			String dayOfWeek = prop.getProperty("dayOfWeek");
			String dateOfMonth = prop.getProperty("dateOfMonth");
			ArrayList monthsList = (ArrayList)prop.get("monthsList");
			int monthsSize = monthsList.size();
			for(int i = 0; i < monthsSize; i++) {
				Row scheduleRow = new Row("Schedule");
				Row calScheduleRow = new Row("Calendar");
				if(monthsSize > 1)
					scheduleRow.set("SCHEDULE_NAME", scheduleName+"_"+(i));
				else
					scheduleRow.set("SCHEDULE_NAME", scheduleName);
				scheduleRow.set("ADMIN_STATUS","Enabled");
				calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
				String timeOfDay = prop.getProperty("timeOfDay");
				long timeInMinutes = (long) (Float.parseFloat(timeOfDay)*60);
				calScheduleRow.set("TIME_OF_DAY", new Long(timeInMinutes));
				calScheduleRow.set("UNIT_OF_TIME","minutes");
				if(dayOfWeek != null) {
					calScheduleRow.set("REPEAT_FREQUENCY","Weekly");
					calScheduleRow.set("DAY_OF_WEEK",new Integer(dayOfWeek));
					calScheduleRow.set("MONTH_OF_YEAR",new Integer(monthsList.get(i).toString()));
					calScheduleRow.set("WEEK_OF_MONTH",new Integer(1));
					calScheduleRow.set("DATE_OF_MONTH",new Integer(-1));
				} else {
					calScheduleRow.set("REPEAT_FREQUENCY","Monthly");
					// dateOfMonth is read once above and must be numeric whenever dayOfWeek is
					// absent.
					calScheduleRow.set("DATE_OF_MONTH",new Integer(dateOfMonth));
					calScheduleRow.set("MONTH_OF_YEAR",new Integer(monthsList.get(i).toString()));
				}
				scheduleDO.addRow(scheduleRow);
				scheduleDO.addRow(calScheduleRow);
			}
			// One row per listed month, chained with unions exactly as in the weekly case when
			// more than one month is listed.
			if(monthsSize > 1) {
				Iterator iter = scheduleDO.getRows("Calendar");
				Iterator iterSchedule = scheduleDO.getRows("Schedule");
				Row previousRow = (Row)iter.next();
				Row scheduleRow = null;
				int j = 0;
				while(iter.hasNext()){
					Row currentRow = (Row) iter.next();
					
					Row schRow = (Row) iterSchedule.next();
					scheduleRow = new Row("Schedule");
					scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME")+"_"+(j++));
					scheduleRow.set("ADMIN_STATUS","Enabled");
					Row compositeRow = new Row("Composite");
					compositeRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
					compositeRow.set("SUB_SCHEDULE_ID1",previousRow.get("SCHEDULE_ID"));
					compositeRow.set("OPERATOR","union");
					compositeRow.set("SUB_SCHEDULE_ID2",currentRow.get("SCHEDULE_ID"));

					scheduleDO.addRow(scheduleRow);
					scheduleDO.addRow(compositeRow);
					previousRow = compositeRow;
				}
				scheduleRow.set("SCHEDULE_NAME", scheduleName);
			}
		} else if("Once".equals(rectype)){
			Row scheduleRow = new Row("Schedule");
			Row calScheduleRow = new Row("Calendar");

			scheduleRow.set("SCHEDULE_NAME", scheduleName);
			scheduleRow.set("ADMIN_STATUS","Enabled");
			calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
			// REPEAT_FREQUENCY NONE with explicit date, month and year fields gives a single run,
			// instead of the scheduleType label the repeating branches store.
			calScheduleRow.set("REPEAT_FREQUENCY","NONE");

			String timeOfDay = prop.getProperty("timeOfDay");
			long timeInMinutes = (long) (Float.parseFloat(timeOfDay)*60);
			calScheduleRow.set("TIME_OF_DAY", new Long(timeInMinutes));
			calScheduleRow.set("UNIT_OF_TIME","minutes");

			calScheduleRow.set("DATE_OF_MONTH",new Integer(prop.getProperty("dateOfMonth")));
			calScheduleRow.set("MONTH_OF_YEAR",new Integer(prop.getProperty("monthOfYear")));
			calScheduleRow.set("YEAR_OF_DECADE",new Integer(prop.getProperty("yearOfDecade")));

			scheduleDO.addRow(scheduleRow);
			scheduleDO.addRow(calScheduleRow);
		} else if("Hourly".equals(rectype)){
			Row scheduleRow = new Row("Schedule");
			Row perScheduleRow = new Row("Periodic");

			scheduleRow.set("SCHEDULE_NAME", scheduleName);
			scheduleRow.set("ADMIN_STATUS","Enabled");
			perScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
			// Hourly uses a Periodic row instead of a Calendar row: startDate and timePeriod are
			// parsed as longs and the period is counted in hours, so a timePeriod of 6 repeats
			// every six hours from the start date.
			perScheduleRow.set("START_DATE",new Long(prop.getProperty("startDate")));
			perScheduleRow.set("TIME_PERIOD",new Long(prop.getProperty("timePeriod")));
			perScheduleRow.set("UNIT_OF_TIME","hours");

			scheduleDO.addRow(scheduleRow);
			scheduleDO.addRow(perScheduleRow);
		}

		// All built rows, composites included, are persisted together by the ConfigurationRecord
		// bean; the returned DataObject is what addSchedule passes to createPMTaskDetails to find
		// the root SCHEDULE_ID.
		SegmentationParameters segParm = new SegmentationParameters();
		segParm.setOwnerModuleName("EnterprisePatchManager");
        DataObject scheduleDOReturned = getConfigurationRecord().addRecord(segParm,scheduleDO);			
		return scheduleDOReturned;
	}

	/**
	 *gets the ConfigurationRecord EJB for addition of record to Schedule table
	 *
	 * @return ConfigurationRecord
	 */
    private ConfigurationRecord getConfigurationRecord(){
        // Looks up the home interface under the JNDI name ConfigurationRecord, narrows it for
        // RMI-IIOP and creates a new bean instance on every call; any lookup, creation or remote
        // failure is logged and null is returned.
        try{
            InitialContext context = new InitialContext();
            ConfigurationRecordHome configurationRecordHome = (ConfigurationRecordHome) PortableRemoteObject.narrow(context.lookup("ConfigurationRecord"),ConfigurationRecordHome.class);
            ConfigurationRecord configurationRecord = (ConfigurationRecord) configurationRecordHome.create();
            return configurationRecord;
        }
        catch (NamingException naex){
            logger.log(Level.INFO,"Unable to get ConfigurationRecord",naex);
        }
        catch (CreateException ceex){
            logger.log(Level.INFO,"Unable to get ConfigurationRecord",ceex);
        }
        catch (RemoteException reex){
            logger.log(Level.INFO,"Unable to get ConfigurationRecord",reex);
        }
        return null;
    }

	/**
	 * <code>getTaskInputDo</code> method
	 *
	 * @param prop Properties object containing the data
	 * @return DataObject taskInputDO
	 */
	private DataObject getTaskInputDo(Properties prop) 
		throws DataAccessException, RemoteException{
		// Builds one Task_Input row plus an EPMTaskInput row holding the operation and data types,
		// then child rows that share the Task_Input row's INSTANCE_ID; nothing is persisted here,
		// and the DataObject goes to the scheduler.
		DataObject taskInputDO = null;
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();			
		taskInputDO = persistenceAPI.constructDataObject();
		Row newTaskRow = new Row("Task_Input");
		taskInputDO.addRow(newTaskRow);
		String operationType = prop.getProperty("operationType");
		String dataType = prop.getProperty("dataType");
		Row newExtnOperTaskRow = new Row("EPMTaskInput");
		newExtnOperTaskRow.set("INSTANCE_ID",newTaskRow.get("INSTANCE_ID"));
		newExtnOperTaskRow.set("OPERATIONTYPE",new Integer(operationType));
		
		int intDataType = 0;
		// An absent dataType leaves DATATYPE unset and is treated as 0 below.
		if(dataType != null) {
			newExtnOperTaskRow.set("DATATYPE",new Integer(dataType));
			intDataType = Integer.parseInt(dataType);
		}

		taskInputDO.addRow(newExtnOperTaskRow);


		Object instanceID = newTaskRow.get("INSTANCE_ID");

		// With data type 0 the plain devices and patches lists are stored whatever the operation
		// type, alongside the service pack rows that types 11 and 12 add.
		if(intDataType == 0) {
			ArrayList deviceArray = (ArrayList)prop.get("devices");
			addDeviceTaskInputRows(deviceArray, instanceID, taskInputDO);
			ArrayList patchesArray = (ArrayList)prop.get("patches");
			addPatchTaskInputRows(patchesArray, instanceID, taskInputDO);
		}
		
		
		int operType = Integer.parseInt(operationType);
		//handle devicegroups, patchgroups
		if(operType == 2 || operType == 6 || operType == 9){
			if(intDataType == 2){
				ArrayList deviceGroupIdList = (ArrayList) prop.get("deviceGroupIds");
				addDeviceGroupTaskInput(deviceGroupIdList, instanceID, taskInputDO);
			}
		}
		else if(operType == 5 || operType == 8){
			if(intDataType == 1){
				ArrayList deviceGroupIdList = (ArrayList) prop.get("deviceGroupIds");
				addDeviceGroupTaskInput(deviceGroupIdList, instanceID, taskInputDO);
				ArrayList patchGroupIdList = (ArrayList) prop.get("patchGroupIds");
				addPatchGroupTaskInput(patchGroupIdList, instanceID, taskInputDO);
			} 
			else if(intDataType == 4){
				ArrayList deviceGroupIdList = (ArrayList) prop.get("deviceGroupIds");
				addDeviceGroupTaskInput(deviceGroupIdList, instanceID, taskInputDO);
				ArrayList patchesArray = (ArrayList)prop.get("patches");
				addPatchTaskInputRows(patchesArray, instanceID, taskInputDO);
			}
			else if(intDataType == 5){
				ArrayList deviceArray = (ArrayList)prop.get("devices");
				addDeviceTaskInputRows(deviceArray, instanceID, taskInputDO);
				ArrayList patchGroupIdList = (ArrayList) prop.get("patchGroupIds");
				addPatchGroupTaskInput(patchGroupIdList, instanceID, taskInputDO);
			}
			else if(intDataType == 6){
				HashMap multipleDevicesPatchesMap = (HashMap)prop.get("multipleDevicesPatches");
				addDevicePatchTaskInputRows(multipleDevicesPatchesMap, instanceID, taskInputDO);
			}
		}
		else if(operType == 7){
			ArrayList patchesArray = null;
			// For type 7 only data type 3 adds rows here, one PatchGroupTaskInput per patch group
			// id.
			if(intDataType == 3){
				ArrayList patchGroupIdList = (ArrayList) prop.get("patchGroupIds");
				addPatchGroupTaskInput(patchGroupIdList, instanceID, taskInputDO);
				patchesArray = PMUtil.getPatchListFromGroups(patchGroupIdList);
			}
			else{
				patchesArray = (ArrayList)prop.get("patches");
			}
		}
		else if(operType == 11 || operType == 12){
			if(intDataType == 2){
				ArrayList deviceGroupIdList = (ArrayList) prop.get("deviceGroupIds");
				addDeviceGroupTaskInput(deviceGroupIdList, instanceID, taskInputDO);
			}
			
			ArrayList spIdList = (ArrayList) prop.get("spIds");
			addServicePackTaskInput(spIdList, instanceID, taskInputDO);
		}
		
		return taskInputDO;
	}

	/**
	 * <code>executeNow</code> method
	 *Executes the task immediately
	 *@param taskProp Properties object containing the task properties.
	 *
	 * @return Long taskid
	 */
	public Long executeNow(Properties taskProp) 
		throws Exception {
		// Validation, list expansion and the task details row happen on the caller's thread; the
		// workflows start on a new thread while this method returns the task id. Exceptions before
		// the thread starts are logged and rethrown, failures inside the thread are only logged.
		Properties prop = taskProp;
		logger.log(Level.INFO,"executeNow being called : "+prop.getProperty("deviceName"));
		Long taskIDTemp = null;
		int operationType = Integer.parseInt(prop.getProperty("operationType"));
		
		// The template is derived from operationType, so every workflow started below uses it,
		// apart from the optional update-db run, which asks for type 10's template.
		String weTemplateName = PMUtil.getWETemplateName(operationType);
		try {
			// Group ids are expanded here into concrete device and patch lists so the workflows
			// receive individual ids; a list that could not be formed is a missing key and reads
			// as null.
			Properties propDataList = getDevicesAndPatchesList(prop);
			ArrayList deviceArray = (ArrayList)propDataList.get("devices");
			final ArrayList patchesArrayFinal = (ArrayList)propDataList.get("patches");		
				
			// A caller-supplied taskId, which must be a Long, reuses an existing task and skips
			// both the COUNTER computation and creating PMTaskDetails.
			if(prop.get("taskId") != null) {
				taskIDTemp = (Long) prop.get("taskId");
			} else {
				// COUNTER is the number of work units: device count by default, replaced by patch
				// count for type 7 and by spIds count for type 11. E.g. type 7 with 3 devices and
				// 5 patches stores 5; no devices and no patches store no COUNTER. Type 11 needs
				// spIds present, since its size is read directly.
				int counter = 0;
				if(deviceArray != null && deviceArray.size() > 0) {
						counter = deviceArray.size();
						prop.put("COUNTER", new Integer(counter));
				}
				if(patchesArrayFinal != null && patchesArrayFinal.size() > 0 && operationType == 7) {
						counter = patchesArrayFinal.size();
						prop.put("COUNTER", new Integer(counter));
				} 
				if(operationType == 11) {
					ArrayList spIdArray = (ArrayList)prop.get("spIds");
					counter = spIdArray.size();
					prop.put("COUNTER", new Integer(counter));
				}
				
				// Created with isScheduled false, so the row starts as RUNNING with STARTTIME
				// equal to CREATIONTIME and no schedule link.
				DataObject pmTaskDetailsDO = createPMTaskDetails(null,operationType,false, prop);
				taskIDTemp = (Long) (pmTaskDetailsDO.getFirstRow("PMTaskDetails")).get("TASKID");
			}
			
			// A final copy so the anonymous Runnable and listeners can capture it; deviceArray,
			// prop and operationType are captured the same way and so must stay unassigned after
			// their first value.
			final Long taskID = new Long(taskIDTemp.longValue());
			
			Thread taskExecThread = new Thread(new Runnable() {
					public void run() {
					try {
						// The thread waits 100 ms before any work, and the reboot policy row is
						// written inside the thread, so it may not exist yet when the caller
						// receives the task id.
						Thread.sleep(100);						
						createRebootPolicy(taskID, operationType, prop);

						WorkEngine we = PMUtil.getWorkEngine("EnterprisePatchManager");
						
						// A copy of the expanded patch list; for data type 6 this variable is
						// replaced per device, leaving patchesArrayFinal unchanged.
						ArrayList patchesArray = null;
						if(patchesArrayFinal != null)
							patchesArray = new ArrayList(patchesArrayFinal);
				
						if(operationType == 2 || operationType == 5 || operationType == 8 ||
						   operationType == 6 || operationType == 9) {
							if(deviceArray != null) {
								final int size = deviceArray.size(); //number of devices
								// One listener instance is shared by every device's run, and its
								// notifyListener body is empty, so completion of these types is
								// not recorded from this class.
								WorkFlowResultListener listener = new WorkFlowResultListener() {
									private int noOfDevices = size;
									private int counter = 0;

									public void notifyListener(WorkFlowEvent wEvt) {
									}
								};

								// Without CALL_LISTENER, types 2, 6 and 9 first run the type-10
								// template with isScan true when updateDB is true, then write
								// DeviceToScanInfo rows marked Running for every device; a failure
								// of the update run is logged and the device runs still start.
								String callListener = prop.getProperty("CALL_LISTENER");
								if(callListener == null && (operationType == 9 || operationType == 2 || operationType == 6)) {
									// updateDB must hold a Boolean when present, because it is
									// cast without a type check.
									Boolean updateDBObj = (Boolean)prop.get("updateDB");
									if(updateDBObj != null && updateDBObj.booleanValue()) {
										try {
											WorkFlowMessage wfMsgUpdateDB = new WorkFlowMessage();
											String updateDBTemplate = PMUtil.getWETemplateName(10);
											we.initWorkFlowMessage(updateDBTemplate, wfMsgUpdateDB);
											ObjectStore newObjectStore = wfMsgUpdateDB.getObjectStore();
											newObjectStore.addObject("taskId", taskID);
											newObjectStore.addObject("isScan", new Boolean(true));
											logger.log(Level.INFO,"executing for update db "+taskID);
											we.executeWorkFlow(wfMsgUpdateDB);
										} catch(Exception ex) {
											logger.log(Level.INFO,"Error updating DB while Scan Task : ",ex);
										}
									}
									TaskUtil.createDeviceToScanInfoRows(taskID, deviceArray, "Running");
								}

								// Without MESSAGE_LISTENER, types 5, 8 and 9 post progress: Total
								// once with the device count, then RequestSent with a 1-based
								// index per device, e.g. 3 devices give Total 3 followed by 1, 2
								// and 3.
								String messageListener = prop.getProperty("MESSAGE_LISTENER");
								if(messageListener == null && (operationType == 9 || operationType == 5 || operationType == 8)) {
									PMUtil.sendToMessageBoard(taskID.longValue(),"Total",
															  String.valueOf(size));
								}

								String dataType = prop.getProperty("dataType");
								int intDataType = 0;
								if(dataType != null) {
									intDataType = Integer.parseInt(dataType);
								}

								for(int i = 0; i < size; i++) {
									Integer deviceId = (Integer)deviceArray.get(i);
									// Stays empty for types other than 5 and 8, so for those types
									// a patchIds entry, when sent, is an empty list.
									ArrayList filteredPatchesArray = new ArrayList();
									if(operationType == 5 || operationType == 8) {
										// Data type 6 gives each device its own patch list from
										// the multipleDevicesPatches map keyed by Integer device
										// id; the workflow then receives the filtered list that
										// createDeviceToPatchStatusRows returns, not the raw list.
										if(intDataType == 6) {
											HashMap multipleDevicesPatchesMap = (HashMap)prop.get("multipleDevicesPatches");
											patchesArray = (ArrayList)multipleDevicesPatchesMap.get(deviceId);
										}
										TaskUtil.createDPStatusAuditInfoRows(taskID, deviceId, patchesArray, "Running");
										filteredPatchesArray = PatchTaskUtil.createDeviceToPatchStatusRows(taskID, deviceId, patchesArray, operationType);
									}
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);
						
									ObjectStore newObjectStore = wfMsg.getObjectStore();
							
									newObjectStore.addObject("deviceId", deviceId);
									newObjectStore.addObject("taskId", taskID);
									newObjectStore.addObject("operationType", new Integer(operationType));
									// The check is on the unfiltered list while the filtered list
									// is what gets sent.
									if(patchesArray != null) {
										newObjectStore.addObject("patchIds", filteredPatchesArray);
									}
									logger.log(Level.INFO,"executing for "+deviceId);
									if(messageListener == null && (operationType == 9 || operationType == 5 || operationType == 8)) {
										PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",
																	String.valueOf(i+1));
									}
									// Types 5 and 8 run through executeWorkFlowWithoutTransaction
									// and the others through executeWorkFlow; an exception for one
									// device is logged and the loop goes on to the next device.
									try{
										if(operationType != 5 && operationType != 8) {
											if(callListener != null && callListener.equals("OFF")) {
												we.executeWorkFlow(wfMsg, listener);
											} else {
												we.executeWorkFlow(wfMsg, listener);
											}
										} else {
											we.executeWorkFlowWithoutTransaction(wfMsg, listener);
										}
									}
									catch(Exception ex) {
										logger.log(Level.INFO, "Error executing the task ", ex);
									}
								}
							}
						} else if(operationType == 7) {
							if(patchesArray != null) {
								final int size = patchesArray.size();
								// The listener counts finished patch workflows, and when the count
								// reaches the number of patches it marks the task COMPLETED with
								// completion time and remarks. E.g. with 3 patches the third
								// notification triggers the update; with one patch the first does.
								WorkFlowResultListener listener = new WorkFlowResultListener() {
									private int noOfPatches = size;
									private int counter = 0;

									public void notifyListener(WorkFlowEvent wEvt) {
										// For more than one patch the remarks are also regenerated
										// on every notification, and that returned text is
										// discarded.
										if(noOfPatches > 1){
											PMUtil.generateTaskRemarks(taskID);
										}
										++counter;
										if(noOfPatches == counter) {
											Properties props = new Properties();
											props.setProperty("STATUS","COMPLETED");
											props.put("COMPLETIONTIME",new Long(System.currentTimeMillis()));
											String remarks = PMUtil.generateTaskRemarks(taskID);
											props.put("REMARKS",remarks);
											try {
												PMUtil.updatePMTaskDetails(taskID, props);
												
											} catch(Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								};
							
								// Before any run starts, audit rows are created as Running, each
								// patch's download status becomes DLOAD_RUNNING and Total is
								// posted; patch ids must be Long values.
								TaskUtil.createPatchStoreAuditInfoRows(taskID, patchesArray,"Running");
								TaskUtil.updatePatchDownloadStatus(patchesArray,"DLOAD_RUNNING");
								PMUtil.sendToMessageBoard(taskID.longValue(),"Total",
														  String.valueOf(size));
								
								for(int i = 0; i < size; i++) {
									Long patchId = (Long)patchesArray.get(i);
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);
						
									ObjectStore newObjectStore = wfMsg.getObjectStore();
								
									newObjectStore.addObject("patchId", patchId);
									newObjectStore.addObject("taskId", taskID);
									logger.log(Level.INFO,"executing for Patch "+patchId);
									
									PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",
															  String.valueOf(i+1));
									try {
										we.executeWorkFlowWithoutTransaction(wfMsg,listener);
									}
									catch(Exception ex) {
										logger.log(Level.INFO, "Error executing the task ", ex);
									}
								}
							}
						} else if(operationType == 10) {
							// Type 10 starts one workflow that carries only the task id and has no
							// listener.
							WorkFlowMessage wfMsg = new WorkFlowMessage();
							we.initWorkFlowMessage(weTemplateName, wfMsg);
						
							ObjectStore newObjectStore = wfMsg.getObjectStore();
							newObjectStore.addObject("taskId", taskID);
							logger.log(Level.INFO,"executing for update db "+taskID);

							we.executeWorkFlow(wfMsg);
						
						} else if(operationType == 11) {
							// Type 11 mirrors type 7 for service packs: Integer spIds, one
							// workflow per id, and the task marked COMPLETED when the last
							// notification arrives.
							ArrayList spIdArray = (ArrayList)prop.get("spIds");
							if(spIdArray != null) {
								final int size = spIdArray.size();
								WorkFlowResultListener listener = new WorkFlowResultListener() {
									private int noOfSPs = size;
									private int counter = 0;

									public void notifyListener(WorkFlowEvent wEvt) {
										if(noOfSPs > 1){
											PMUtil.generateTaskRemarks(taskID);
										}
										++counter;
										if(noOfSPs == counter) {
											Properties props = new Properties();
											props.setProperty("STATUS","COMPLETED");
											props.put("COMPLETIONTIME",new Long(System.currentTimeMillis()));
											String remarks = PMUtil.generateTaskRemarks(taskID);
											props.put("REMARKS",remarks);
											try {
												PMUtil.updatePMTaskDetails(taskID, props);
												
											} catch(Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								};
							
								TaskUtil.createServicePackStoreAuditInfoRows(taskID, spIdArray,"Running");
								TaskUtil.updateSPDownloadStatus(spIdArray,"DLOAD_RUNNING");
								PMUtil.sendToMessageBoard(taskID.longValue(),"Total",
														  String.valueOf(size));
								
								for(int i = 0; i < size; i++) {
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);
						
									ObjectStore newObjectStore = wfMsg.getObjectStore();
									Integer spId = (Integer)spIdArray.get(i);
									newObjectStore.addObject("spId", spId);
									newObjectStore.addObject("taskId", taskID);
									logger.log(Level.INFO,"executing for SP "+spId);
									
									PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",
															  String.valueOf(i+1));
									try {
										we.executeWorkFlowWithoutTransaction(wfMsg,listener);
									}
									catch(Exception ex) {
										ex.printStackTrace();
										logger.log(Level.INFO, "Error executing the task ", ex);
									}
								}
							}
						}
						else if(operationType == 12) {
							// Type 12 needs both spIds and devices; it runs one workflow per
							// device with the service pack ids createDeviceToServicePackRows
							// returns for that device, and Total counts devices, not service
							// packs.
							ArrayList spIdArray = (ArrayList)prop.get("spIds");
							if(spIdArray != null && deviceArray != null) {
								final int size = deviceArray.size();
								WorkFlowResultListener listener = new WorkFlowResultListener() {
									private int noOfDevices = size;
									private int counter = 0;

									public void notifyListener(WorkFlowEvent wEvt) {
									}
								};
							
								TaskUtil.createDeviceSPStatusAuditInfoRows(taskID, deviceArray, spIdArray,"Running");
								PMUtil.sendToMessageBoard(taskID.longValue(),"Total",
														  String.valueOf(size));
								
								for(int i = 0; i < size; i++) {
									Integer deviceId = (Integer)deviceArray.get(i);
									
									//add the device to sp status table
									ArrayList filteredSPIdArray = TaskUtil.createDeviceToServicePackRows(taskID, deviceId, spIdArray);
									
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);
						
									ObjectStore newObjectStore = wfMsg.getObjectStore();
									newObjectStore.addObject("deviceId", deviceId);
									newObjectStore.addObject("spIds", filteredSPIdArray);
									newObjectStore.addObject("taskId", taskID);
									logger.log(Level.INFO,"executing for SPs "+filteredSPIdArray);
									
									PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",
															  String.valueOf(i+1));
									try {
										we.executeWorkFlowWithoutTransaction(wfMsg,listener);
									}
									catch(Exception ex) {
										ex.printStackTrace();
										logger.log(Level.INFO, "Error executing the task ", ex);
									}
								}
							}
						}				
						else if(operationType == 1 ||
							operationType == 13) {
							
							// Types 1 and 13 work from host names instead of ids: addDeviceType ip
							// expands the startIP to endIP range, name splits deviceName on
							// commas, and any other value leaves the list null so nothing runs.
							String addDeviceType = prop.getProperty("addDeviceType");
							
							ArrayList deviceNames = null;
							if("ip".equals(addDeviceType)) {
								String startIP = prop.getProperty("startIP");
								String endIP = prop.getProperty("endIP");
								deviceNames = getDevicesIPAddress(startIP, endIP);
							} else if("name".equals(addDeviceType)) {
								deviceNames = new ArrayList();
								String deviceName = prop.getProperty("deviceName");
								if(deviceName.indexOf(",") != -1) {
									// StringTokenizer skips empty tokens, so a,,b yields two
									// names.
									StringTokenizer st = new StringTokenizer(deviceName, ",");
									while(st.hasMoreTokens()) {
										deviceNames.add(st.nextToken());	
									}
								} else {
									deviceNames.add(deviceName);
								}
							}
							final int size = (deviceNames != null) ? deviceNames.size() : 0;
							if(deviceNames != null && size > 0) {
								PMUtil.sendToMessageBoard(taskID.longValue(),"Total",
																	  String.valueOf(size));	
								// The host count is known only at this point, so COUNTER is
								// written to the existing task row here instead of at creation.
								Properties prop1 = new Properties();
								prop1.put("COUNTER", new Integer(size));
								PMUtil.updatePMTaskDetails(taskID, prop1);
								WorkFlowResultListener listener = new WorkFlowResultListener() {
									private int noOfDevices = size;
									private int counter = 0;

									public void notifyListener(WorkFlowEvent wEvt) {
									}
								};
								
								for(int i = 0; i < size; i++) {
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);
						
									ObjectStore newObjectStore = wfMsg.getObjectStore();
									
									String deviceName = (String)deviceNames.get(i);
									try {
										// Each name is replaced by its canonical host name; if it
										// cannot be resolved the original text is kept and the run
										// still proceeds.
										deviceName = InetAddress.getByName(deviceName).getCanonicalHostName();
									} catch(UnknownHostException unkhex) {
										unkhex.printStackTrace();
									}
									createDeviceAuditInfoRow(taskID, deviceName, "Running");
									
									// The agent gets its own Properties. mode, type and protocol
									// are copied unconditionally and setProperty rejects null, so
									// those keys must be present; optional keys are copied only
									// when present, and guest credentials are also skipped when
									// empty.
									Properties agentProperties = new Properties();
									agentProperties.setProperty("host", deviceName);
									agentProperties.setProperty("DEVICENAME", deviceName);
									agentProperties.setProperty("mode",prop.getProperty("mode"));
									if(prop.getProperty("ipbasedsearch") != null) {
										agentProperties.setProperty("ipbasedsearch",prop.getProperty("ipbasedsearch"));
									}
									if(prop.getProperty("lin_globalcredname") != null){
										agentProperties.setProperty("lin_globalcredname",prop.getProperty("lin_globalcredname"));
									}
									if(prop.getProperty("win_globalcredname") != null){
										agentProperties.setProperty("win_globalcredname",prop.getProperty("win_globalcredname"));
									}
									// When admin_loginname is present admin_password must be too,
									// for the same null reason; when absent both default to the
									// literal default.
									if(prop.getProperty("admin_loginname") != null) {
										agentProperties.setProperty("admin_loginname",prop.getProperty("admin_loginname"));
										agentProperties.setProperty("admin_password",prop.getProperty("admin_password"));
									} else {
										agentProperties.setProperty("admin_loginname","default");
										agentProperties.setProperty("admin_password","default");
									}
									agentProperties.setProperty("type",prop.getProperty("type"));
									agentProperties.setProperty("protocol",prop.getProperty("protocol"));
									String guest_loginname =prop.getProperty("guest_loginname");
									String guest_password =prop.getProperty("guest_password");
									
									if(guest_loginname != null && !"".equals(guest_loginname) ) {
										agentProperties.setProperty("guest_loginname",guest_loginname);
									}
									if(guest_password != null && !"".equals(guest_password) ) {
										agentProperties.setProperty("guest_password",guest_password);
									}
								
									String ip_lin_admin_loginname = prop.getProperty("ip_lin_admin_loginname");
									String ip_lin_admin_password = prop.getProperty("ip_lin_admin_password");
									String ip_lin_guest_loginname = prop.getProperty("ip_lin_guest_loginname");
									String ip_lin_guest_password = prop.getProperty("ip_lin_guest_password");
									String ip_win_admin_loginname = prop.getProperty("ip_win_admin_loginname");
									String ip_win_admin_password = prop.getProperty("ip_win_admin_password");
									if(ip_lin_admin_loginname != null) {
										agentProperties.setProperty("ip_lin_admin_loginname",ip_lin_admin_loginname);
									}
									if(ip_lin_admin_password != null) {
										agentProperties.setProperty("ip_lin_admin_password",ip_lin_admin_password);
									}
									if(ip_lin_guest_loginname != null) {
										agentProperties.setProperty("ip_lin_guest_loginname",ip_lin_guest_loginname);
									}
									if(ip_lin_guest_password != null) {
										agentProperties.setProperty("ip_lin_guest_password",ip_lin_guest_password);
									}
									if(ip_win_admin_loginname != null) {
										agentProperties.setProperty("ip_win_admin_loginname",ip_win_admin_loginname);
									}
									if(ip_win_admin_password != null) {
										agentProperties.setProperty("ip_win_admin_password",ip_win_admin_password);
									}
									newObjectStore.addObject("agentProps", agentProperties);
									newObjectStore.addObject("taskId", taskID);
									logger.log(Level.INFO,"executing for device  "+deviceNames.get(i));
									PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",
																		  String.valueOf(i+1));
									try {
										we.executeWorkFlow(wfMsg, listener);
									} catch(Exception ex) {
										logger.log(Level.INFO, "Error executing the task ", ex);
									}
								}
							}
						}
					 } catch(Exception ex) {
						// Anything thrown in the thread ends the remaining work for this task and
						// is only logged; the caller already holds the task id.
						logger.log(Level.INFO,"Unable to execute the task thread ",ex);
					 }
				   }
				});
				taskExecThread.start();
				return taskIDTemp;
			} catch(Exception ex) {
				logger.log(Level.INFO,"Unable to execute the task ",ex);
				throw ex;
			}
	}

	/**
	 * <code>getScheduleName</code> method
	 * This method gets schedule name based on operation type
	 *
	 * @param operationType type of operation
	 *
	 * @return String scheduleName
	 */
	private String getScheduleName(int operationType){
		// Types 6 and 9 share the inventory_ prefix, and any type not listed, such as 1 or 13,
		// gets null.
		if (operationType == 2){
			return "scan_"+(System.currentTimeMillis());
		} else if(operationType == 5){
			return "downloadInstall_"+(System.currentTimeMillis());
		} else if(operationType == 7){
			return "externalPatchDownload_"+(System.currentTimeMillis());
		} else if(operationType == 8){
			return "patchUnInstall_"+(System.currentTimeMillis());
		} else if(operationType == 6 || 
			operationType == 9){
			return "inventory_"+(System.currentTimeMillis());
		} else if(operationType == 10){
			return "updatedb_"+System.currentTimeMillis();
		} else if(operationType == 11){
            return "externalSPDownload_"+System.currentTimeMillis();
		} else if(operationType == 12){
			return "SPDownloadInstall_"+System.currentTimeMillis();
		} 
		return null;
	}

	/**
	 * <code>createPMTaskDetails</code> method
	 * This method creates a row in PMTaskDetails
	 *
	 * @param scheduleDO scheduleDO
	 * @param operationType type of operation
	 *
	 * @param isScheduled is scheduled
	 * @param prop Properties object containing data
	 * @return DataObject
	 */
	private DataObject createPMTaskDetails(DataObject scheduleDO, int operationType, boolean isScheduled, Properties prop) 
		throws DataAccessException, RemoteException{
		
		// Persists the PMTaskDetails row and, for scheduled tasks, a PMScheduledTaskDetails row in
		// one add call; the returned DataObject carries the generated TASKID that both callers
		// read.
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();			
		DataObject pmTaskDetailsDO = persistenceAPI.constructDataObject();

		Row pmTaskDetailsRow = new Row("PMTaskDetails");
		pmTaskDetailsRow.set("TYPE",new Integer(operationType));
		Long time = new Long(System.currentTimeMillis());
		
		pmTaskDetailsRow.set("CREATIONTIME", time);
		pmTaskDetailsDO.addRow(pmTaskDetailsRow);

		// Scheduled tasks search scheduleDO for the Schedule row whose SCHEDULE_NAME equals prop's
		// scheduleName, so scheduleDO must be non-null and contain that row for next() to succeed.
		if(isScheduled){
			String scheduleName = prop.getProperty("scheduleName");
			Criteria crt = new Criteria(new Column("Schedule", "SCHEDULE_NAME"),scheduleName,0);
			Iterator itr = scheduleDO.getRows("Schedule",crt);
			Row scheduleRow = (Row)itr.next();
            
			String repeatFreq = prop.getProperty("scheduleType");

			Long scheduleID = (Long) scheduleRow.get("SCHEDULE_ID");
			Row pmScheduledTaskDetailsRow = new Row("PMScheduledTaskDetails");
			// TASKID is copied from the unsaved PMTaskDetails row so both rows are linked when
			// persisted together.
			pmScheduledTaskDetailsRow.set("TASKID",pmTaskDetailsRow.get("TASKID"));
			pmScheduledTaskDetailsRow.set("SCHEDULE_ID",new Long(scheduleID.longValue()));
			// Records the caller's scheduleType label, e.g. Monthly, even when the Calendar rows
			// use Weekly for a day-of-week monthly schedule.
			pmScheduledTaskDetailsRow.set("REPEAT_FREQUENCY",repeatFreq);
			pmTaskDetailsDO.addRow(pmScheduledTaskDetailsRow);
			pmTaskDetailsRow.set("STATUS", "SCHEDULED");
		}
		else{
			pmTaskDetailsRow.set("STARTTIME", time);
			pmTaskDetailsRow.set("STATUS", "RUNNING");
		}
		if(prop.getProperty("email") != null) {
			pmTaskDetailsRow.set("EMAIL", prop.getProperty("email"));
		}
		// COUNTER is copied only if the caller, or executeNow's counting step, stored it.
		if(prop.get("COUNTER") != null) {
			pmTaskDetailsRow.set("COUNTER", prop.get("COUNTER"));
		}
		return persistenceAPI.add(pmTaskDetailsDO);
	}

	/**
	 * Writes a RebootPolicy row only for types 5 and 8, in its own add call; rebootPolicy must be
	 * numeric, while rebootTime, parsed as an integer, and rebootMsg are optional.
	 */
	private void createRebootPolicy(Long taskId, int operationType, Properties prop) throws DataAccessException, RemoteException{
		if(operationType == 5 || operationType == 8) {
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject dobj = perAPI.constructDataObject();
			Row row = new Row("RebootPolicy");
			row.set("TASKID",taskId);

			row.set("REBOOT",new Integer(prop.getProperty("rebootPolicy")));
			String rebootTime = prop.getProperty("rebootTime");
			if(rebootTime != null) {
				row.set("REBOOTTIME",new Integer(rebootTime));
			}
			String rebootMsg = prop.getProperty("rebootMsg");
			if(rebootMsg != null){
				row.set("MESSAGE", rebootMsg);
			}
			dobj.addRow(row);
			perAPI.add(dobj);
		}
	}
	
	/**
	 * Writes a ScanPolicy row when updateDB is present for types 2, 6 and 9, storing the object as
	 * given; addSchedule calls this, executeNow does not.
	 */
	private void createScanPolicy(Long taskId, int operationType, Properties prop) throws DataAccessException, RemoteException{
		if(prop.get("updateDB") != null && (operationType == 9 || operationType == 2 || operationType == 6)) {
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject dobj = perAPI.constructDataObject();
			Row row = new Row("ScanPolicy");
			row.set("TASKID",taskId);
			row.set("UPDATEDB",prop.get("updateDB"));
			dobj.addRow(row);
			perAPI.add(dobj);
		}
	}
	
	/**
	 * Enumerates dotted host strings octet by octet: each nested loop starts at the start
	 * address's octet when its enclosing octet equals the start address's octet at that level,
	 * else at 1. It stops at the end octet unless a flag says an outer octet is still below its
	 * end, in which case it runs up to 254; no octet of 255 or more is produced.
	 */
	private ArrayList getDevicesIPAddress(String startIP, String endIP){
		//loop through all the octets and add the hosts to the list and return it.
		ArrayList deviceArr = new ArrayList();
		
		int[] startIPAsInt = PMUtil.getAddressAsInt(startIP);
		int[] endIPAsInt = PMUtil.getAddressAsInt(endIP);
		
		// E.g. start x.y.1.253 and end x.y.2.2 give x.y.1.253, x.y.1.254, x.y.2.1 and x.y.2.2:
		// third octet 1 is below its end 2, so the last octet runs from 253 to the 254 cap, then
		// third octet 2 runs it from 1 to 2.
		for(int i = startIPAsInt[0] ; i <= endIPAsInt[0] && i < 255;i++) {
			boolean iscomp = false;
			if(i < endIPAsInt[0])
				iscomp = true;
				 
			int sub2Start = 1 , sub2end = 1 ;
			if(i == startIPAsInt[0])
				sub2Start = startIPAsInt[1];
				
			sub2end = endIPAsInt[1];
			
			// While iscomp is true this condition has no upper bound, so only the j >= 255 break
			// ends the loop.
			for(int j = sub2Start; (!iscomp && j <= sub2end) || (iscomp ); j++) {
				if(j >= 255) break ;		
				boolean iscomplete = false;
				if(j < endIPAsInt[1] || iscomp)
					iscomplete = true;

				int sub3Start = 1, sub3end = 1;
				if(j == startIPAsInt[1] ) 
					sub3Start = startIPAsInt[2];
				else
					sub3Start = 1;
				
				sub3end = endIPAsInt[2];
				
				for(int k = sub3Start; (!iscomplete && k <= sub3end) || (iscomplete ); k++) {
					if(k >= 255) break ;
					boolean iscompleteNet = false;
					if(k < endIPAsInt[2] || iscomplete)
						iscompleteNet = true;

					int sub4Start = 1, sub4end = 1;
					if(k == startIPAsInt[2]) 
						sub4Start = startIPAsInt[3];
					else
						sub4Start = 1;

					sub4end = endIPAsInt[3];

					for(int l = sub4Start; (!iscompleteNet && l <= sub4end)  || (iscompleteNet ); l++) {
						if(l >= 255) break ; //BAD IP address
						String hostName = (new StringBuffer()).append(i).append(".").append(j).append(".").append(k).append(".").append(l).toString();
						// Each generated host is also printed to standard output.
						System.out.println("The host is "+hostName+" "+i+"."+j+"."+k+"."+l) ;
						deviceArr.add(hostName);
					}
				}
			}
		}
	
		return deviceArr;
	}


	
	// function to get the device and patches from the groups
	public Properties getDevicesAndPatchesList(Properties prop) {
		// Resolves the targets into explicit devices and patches lists: data type 2 expands device
		// groups, 3 patch groups, 4 device groups plus explicit patches, 5 explicit devices plus
		// patch groups, 6 takes device ids from the multipleDevicesPatches keys, and 0 or absent
		// passes devices and patches through. Any other value, e.g. 1, returns an empty
		// Properties.
		Properties propDataList = new Properties() ;		
		ArrayList deviceArray = null;
		ArrayList patchesArray = null;
		
		String strDataType = prop.getProperty("dataType");
		int dataType = 0;
		
		if(strDataType != null)
			dataType = Integer.parseInt(strDataType);
		
		if(dataType != 0) { 
			if(2 == dataType) {
				ArrayList deviceGroupIdList = (ArrayList) prop.get("deviceGroupIds");
				deviceArray = PMUtil.getDeviceListFromGroups(deviceGroupIdList);                     
			} else if(3 == dataType) {
				ArrayList patchGroupIdList = (ArrayList) prop.get("patchGroupIds");
				patchesArray = PMUtil.getPatchListFromGroups(patchGroupIdList);
			} else if(4 == dataType) {
				ArrayList deviceGroupIdList = (ArrayList) prop.get("deviceGroupIds");
				deviceArray =  PMUtil.getDeviceListFromGroups(deviceGroupIdList);
				patchesArray = (ArrayList)prop.get("patches");
			} else if(5 == dataType) {
				deviceArray = (ArrayList)prop.get("devices");
				ArrayList patchGroupIdList = (ArrayList) prop.get("patchGroupIds");
				patchesArray = PMUtil.getPatchListFromGroups(patchGroupIdList);
			} else if(6 == dataType) {
				HashMap multipleDevicesPatchesMap = (HashMap)prop.get("multipleDevicesPatches");
				if(multipleDevicesPatchesMap != null){
					deviceArray =  new ArrayList();
					// Device order follows the HashMap's key iteration order, which is
					// unspecified.
					Iterator keyItr = multipleDevicesPatchesMap.keySet().iterator();
					while(keyItr.hasNext()) {
						Integer deviceId = (Integer)keyItr.next();
						deviceArray.add(deviceId);
					}
				}
			}
		} else {
			deviceArray = (ArrayList)prop.get("devices");
			patchesArray = (ArrayList)prop.get("patches");
		}
		
		// Properties is a Hashtable and rejects null values, hence the checks; a list that is
		// absent simply has no key in the result.
		if (deviceArray != null) propDataList.put("devices",deviceArray);
		if(patchesArray != null) propDataList.put("patches",patchesArray);
		return propDataList;
		
	}

	// function to add the device task input row to the Data Object
	private void addDeviceTaskInputRows(ArrayList deviceArray, Object instanceID,DataObject taskInputDO ) throws DataAccessException{
		// Adds one DeviceTaskInput row per device id under the shared INSTANCE_ID; a null list
		// adds nothing and elements must be Integer or the cast fails.
		if(deviceArray != null) {
			int deviceSize = deviceArray.size();
			for(int i = 0; i < deviceSize; i++) {
				Row newExtnDevTaskRow = new Row("DeviceTaskInput");
				newExtnDevTaskRow.set("INSTANCE_ID",instanceID);
				newExtnDevTaskRow.set("DEVICEID",(Integer)deviceArray.get(i));
				taskInputDO.addRow(newExtnDevTaskRow);
			}
		}
	}


	// function to add the patch task input row to the Data Object
	private void addPatchTaskInputRows(ArrayList patchesArray, Object instanceID,DataObject taskInputDO ) throws DataAccessException{
		// One PatchTaskInput row per patch id; a null list adds nothing and elements must be Long.
		if(patchesArray != null) {
			int patchSize = patchesArray.size();
			for(int i = 0; i < patchSize; i++) {
				Row newExtnPatchTaskRow = new Row("PatchTaskInput");
				newExtnPatchTaskRow.set("INSTANCE_ID",instanceID);
				newExtnPatchTaskRow.set("PATCHID",(Long)patchesArray.get(i));
				taskInputDO.addRow(newExtnPatchTaskRow);
			}
		}
	}

	/**
	 * One DeviceGroupTaskInput row per Integer group id; a null list adds nothing.
	 */
	private void addDeviceGroupTaskInput(ArrayList deviceGroupIdList, Object instanceID,DataObject taskInputDO ) throws DataAccessException{
		if(deviceGroupIdList != null){
			int size = deviceGroupIdList.size();
			for(int i=0;i<size;i++){
				Integer groupId = (Integer)deviceGroupIdList.get(i);
				Row newExtnDevTaskRow = new Row("DeviceGroupTaskInput");
				newExtnDevTaskRow.set("INSTANCE_ID",instanceID);
				newExtnDevTaskRow.set("GROUPID",groupId);
				taskInputDO.addRow(newExtnDevTaskRow);
			}
		}
	}
	
	/**
	 * One PatchGroupTaskInput row per Integer patch group id; a null list adds nothing.
	 */
	private void addPatchGroupTaskInput(ArrayList patchGroupIdList, Object instanceID,DataObject taskInputDO ) throws DataAccessException{
		if(patchGroupIdList != null){
			int size = patchGroupIdList.size();
			for(int i=0;i<size;i++){
				Integer groupId = (Integer)patchGroupIdList.get(i);
				Row newExtnPatchTaskRow = new Row("PatchGroupTaskInput");
				newExtnPatchTaskRow.set("INSTANCE_ID",instanceID);
				newExtnPatchTaskRow.set("PATCHGROUPID",groupId);
				taskInputDO.addRow(newExtnPatchTaskRow);
			}
		}
	}

	/**
	 * Adds one DevicePatchTaskInput row per device and patch pair from a map of Integer device id
	 * to a list of Long patch ids, e.g. devices with 2 and 3 patches give 5 rows; every mapped
	 * list must be non-null.
	 */
	private void addDevicePatchTaskInputRows(HashMap multipleDevicesPatchesMap, Object instanceID,DataObject taskInputDO ) throws DataAccessException{
		if(multipleDevicesPatchesMap != null) {
			Iterator keyItr = multipleDevicesPatchesMap.keySet().iterator();
			while(keyItr.hasNext()) {
				Integer deviceId = (Integer)keyItr.next();
				ArrayList patchesArray = (ArrayList)multipleDevicesPatchesMap.get(deviceId);
				int size = patchesArray.size();				
				for(int i=0; i < size; i++){
					Long patchId = (Long)patchesArray.get(i);
					Row newExtnTaskRow = new Row("DevicePatchTaskInput");
					newExtnTaskRow.set("INSTANCE_ID",instanceID);
					newExtnTaskRow.set("DEVICEID",deviceId);
					newExtnTaskRow.set("PATCHID",patchId);
					taskInputDO.addRow(newExtnTaskRow);
				}
			}
		}
	}
	
	/**
	 * One ServicePackTaskInput row per Integer service pack id; a null list adds nothing.
	 */
	private void addServicePackTaskInput(ArrayList spIdArray, Object instanceID,DataObject taskInputDO ) throws DataAccessException{
		if(spIdArray != null){
			int size = spIdArray.size();
			for(int i=0; i < size; i++){
				Row newExtnSPTaskRow = new Row("ServicePackTaskInput");
				newExtnSPTaskRow.set("INSTANCE_ID",instanceID);
				newExtnSPTaskRow.set("SERVICEPACKID",(Integer)spIdArray.get(i));
				taskInputDO.addRow(newExtnSPTaskRow);
			}
		}
	}

	/**
	 * Persists a single DeviceAuditInfo row at once, keyed by task id and host name with empty
	 * remarks; executeNow calls it for each host before starting that host's workflow.
	 */
	private void createDeviceAuditInfoRow(Long taskId, String deviceName, String status) throws DataAccessException, RemoteException{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
		DataObject newDO = persistenceAPI.constructDataObject();
		Row newRow = new Row("DeviceAuditInfo");
		newRow.set("TASKID", taskId);
		newRow.set("DEVICENAME", deviceName);
		newRow.set("STATUS", status);
		newRow.set("REMARKS","");
		newDO.addRow(newRow);

		persistenceAPI.add(newDO);
	}
                
	/**
	 * Prints the list getDevicesIPAddress builds for a fixed range whose second and third octets
	 * both change between start and end.
	 */
	public static void main(String[] args) {
		PMTaskScheduler pm = new PMTaskScheduler();
		System.out.println("The names are "+pm.getDevicesIPAddress("192.167.110.254","192.168.112.6"));
	}
}
