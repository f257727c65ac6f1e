/*
 * Turns scan schedule form input into schedule and workflow rows for a database-backed scheduler,
 * and manages the auto-update schedule and existing scan task instances. A single static scheduler
 * is looked up through JNDI the first time any instance is built and is then shared by all
 * instances. schedule validates the form and sends each schedule type to a builder. The builder
 * fills Schedule plus Periodic or Calendar rows and hands them to startSchedule, which creates the
 * schedule, attaches the ScheduleScanWorkFlow under the same name and sets its skip status.
 * Callers must set the schedule name, and a scan id where needed, before calling schedule.
 */
package com.adventnet.netvax.client.util;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.netvax.client.action.ScheduleActionForm;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.service.WorkEngineService;

import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

public class ScheduleUtil{

    private static Logger log = java.util.logging.Logger.getLogger(ScheduleUtil.class.getName());
    /**
     * Written into every ScheduleScanTaskInput row as SCANID. It stays null when the no-argument
     * constructor is used.
     */
    private Long scanId = null;
    /**
     * The name given to created schedules. Weekly schedules add the day's loop index to it, so
     * there is one name per chosen day.
     */
    private String scheduleName = "";
    /**
     * Shared by all instances and set only by initiateDBScheduler. If setup fails it stays null,
     * and the next constructor call tries again.
     */
    public static Scheduler dbScheduler = null;
    /**
     * Set by schedule and read by the one-argument startSchedule, so that overload only works
     * after schedule has stored a form.
     */
    private ScheduleActionForm addSchForm = null;

     public  ScheduleUtil()
    {
        if(dbScheduler == null){
        try{
        initiateDBScheduler();
        }
        catch(Exception e)
        {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        }
    }

    public  ScheduleUtil(Long id)
    {
        scanId=id;
        if(dbScheduler == null){
        try{
        initiateDBScheduler();
        }
        catch(Exception e)
        {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        }
    }

    public void setScheduleName(String schName) {
        scheduleName = schName;
    }

     /**
      * Replaces the auto-update schedule. The old workflow and schedule are removed first, and
      * failures there are only printed, so a first run with nothing to remove still goes on. An
      * interval of "0" stops after the removal, leaving no update schedule. Other values are read
      * as a whole number of hours; a non-numeric value throws NumberFormatException.
      */
     public void scheduleUpdate(String interval) throws Exception
  {
      try{
      dbScheduler.unscheduleWorkFlow("updateSchedule","AutoUpdateWorkFlow");
      DataObject scheduleDo = PersistenceHandler.getObjects("Schedule","SCHEDULE_NAME","updateSchedule");
      if(scheduleDo.containsTable("Schedule")){
          Row tempRow = scheduleDo.getFirstRow("Schedule");
          Long schID = (Long) tempRow.get("SCHEDULE_ID");
          dbScheduler.removeSchedule(schID);
      }
      }
      catch(Exception e){
        e.printStackTrace();
      }
      if(interval.equals("0")){
          return;
      }
      DataObject doo = DataAccess.constructDataObject();
      Row sch = new Row("Schedule");
      sch.set("SCHEDULE_NAME","updateSchedule");
      doo.addRow(sch);
      Row per = new Row("Periodic");
      // Copies the SCHEDULE_ID value held by the new Schedule row so that the Periodic row points
      // at the same schedule inside one DataObject.
      per.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
      per.set("TIME_PERIOD", new Long(interval));
      per.set("UNIT_OF_TIME", "Hours");
      doo.addRow(per);
      SegmentationParameters sp = new SegmentationParameters();
      sp.setOwnerModuleName("NetVAXServer");
      dbScheduler.createSchedule(doo, sp);
      Row taskInput = new Row("Task_Input");
      DataObject tIDO = new WritableDataObject();
      tIDO.addRow(taskInput);
      // The workflow refers to the schedule by name, so the schedule has to exist before this
      // call.
      dbScheduler.scheduleWorkFlow("updateSchedule","AutoUpdateWorkFlow",null, tIDO, 0, 5, sp);
      dbScheduler.setScheduledWorkFlowSkipStatus("updateSchedule","AutoUpdateWorkFlow",true);
  }

    /**
     * Finds the WorkEngine registered for the NetVAXServer module through JNDI and stores its
     * scheduler in the shared static field. Any lookup failure is thrown to the caller.
     */
    public static void initiateDBScheduler() throws Exception
       {
         InitialContext initCtx = new InitialContext();

         WorkEngineService weservice = (WorkEngineService)initCtx.lookup("WorkEngineService");
         WorkEngine we = weservice.getWorkEngine("NetVAXServer");
         // database-backed scheduler
         dbScheduler = we.getScheduler(1);
   }

    /**
     * Unschedules the workflow recorded on the Task_Input row whose INSTANCE_ID matches. If no row
     * matches, nothing happens. A non-numeric id throws NumberFormatException.
     */
    public void deleteSchedule(String instanceID) throws Exception
    {
     DataObject tempdo = PersistenceHandler.getObjects("Task_Input","INSTANCE_ID",new Long(instanceID));
     if(tempdo.containsTable("Task_Input")){
      Row taskInput = tempdo.getFirstRow("Task_Input");
      Long scheudleID = (Long)taskInput.get("SCHEDULE_ID");
      Long workFlowTID = (Long)taskInput.get("WORKFLOW_TEMPLATE_ID");
       dbScheduler.unscheduleWorkFlow(scheudleID.longValue(),workFlowTID.longValue());
    }
    }

    public void changeAdminStatus(String instanceID) throws Exception
    {
     Long inID = new Long(instanceID);
     DataObject tempdo = PersistenceHandler.getObjects("Task_Input","INSTANCE_ID",inID);
     if(tempdo.containsTable("Task_Input")){
      Row taskInput = tempdo.getFirstRow("Task_Input");
      Integer oldstatus =(Integer)taskInput.get("ADMIN_STATUS");
      // toggle the admin status between 3 and 4
      if(oldstatus.intValue()==3)
         dbScheduler.setTaskInputAdminStatus(inID,4);
      else
         dbScheduler.setTaskInputAdminStatus(inID,3);
     }
    }

   /**
    * Builds a Schedule row and a Periodic row that repeats every timePeriod hours from the given
    * start. For a one-off schedule the unit becomes seconds, and the end date is set equal to the
    * start date.
    */
   private DataObject getPeriodicDo(String date, String time, String timePeriod, boolean isOnce) throws Exception
    {
       Long timeInMillis = getTimeInMillis(date, time);
      Timestamp stamp = new Timestamp(timeInMillis.longValue());
      DataObject doo = DataAccess.constructDataObject();
      Row sch = new Row("Schedule");
      sch.set("SCHEDULE_NAME", scheduleName);
      doo.addRow(sch);
      Row per = new Row("Periodic");
      per.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
      per.set("START_DATE", stamp);
      per.set("TIME_PERIOD", new Long(timePeriod));
      if(isOnce){
          per.set("UNIT_OF_TIME", "Seconds");
          per.set("END_DATE", stamp);
      }
      else{
          per.set("UNIT_OF_TIME", "Hours");
      }
      doo.addRow(per);
      return doo;
    }

   private void startSchedule(DataObject doo) throws Exception
   {
      SegmentationParameters sp = new SegmentationParameters();
      sp.setOwnerModuleName("NetVAXServer");
      dbScheduler.createSchedule(doo, sp);
      log.log(Level.FINE, "DO given to createSchedule is {0}", doo);
      dbScheduler.scheduleWorkFlow(scheduleName,"ScheduleScanWorkFlow",null, getTaskInputDataObject(addSchForm.getScheduleType()), 0, 5, sp);
      dbScheduler.setScheduledWorkFlowSkipStatus(scheduleName,"ScheduleScanWorkFlow",true);
   }

   private void startSchedule(DataObject doo,String schName, String scheduleType) throws Exception
   {
      SegmentationParameters sp = new SegmentationParameters();
      sp.setOwnerModuleName("NetVAXServer");
      dbScheduler.createSchedule(doo, sp);
      dbScheduler.scheduleWorkFlow(schName,"ScheduleScanWorkFlow",null, getTaskInputDataObject(scheduleType), 0, 5, sp);
      dbScheduler.setScheduledWorkFlowSkipStatus(schName,"ScheduleScanWorkFlow",true);
   }

    /**
     * Builds the workflow input: a Task_Input row plus a ScheduleScanTaskInput row. The second row
     * is linked through the first row's INSTANCE_ID value and carries the scan id and a
     * schedule-type label.
     */
    private DataObject getTaskInputDataObject(String scheduleType) throws Exception{
       Row taskInput = new Row("Task_Input");
       Row schScanTaskInput = new Row("ScheduleScanTaskInput");
       schScanTaskInput.set("INSTANCEID", taskInput.get("INSTANCE_ID"));
       schScanTaskInput.set("SCANID", scanId);
       schScanTaskInput.set("SCHEDULETYPE", scheduleType);
       DataObject tIDO = new WritableDataObject();
       tIDO.addRow(taskInput);
       tIDO.addRow(schScanTaskInput);
       return tIDO;
     }

   /**
    * Parses the date by fixed positions: month from characters 0 to 1, day from 3 to 4 and year
    * from 6 to the end. Time is parsed as hh:mm, so "09:30" gives hour 9 and minute 30. Values are
    * read in the JVM's default time zone, and shorter strings throw
    * StringIndexOutOfBoundsException.
    */
   private Long getTimeInMillis(String date, String time) throws Exception
   {

      int year = new Integer(date.substring(6));
      int month = new Integer(date.substring(0, 2)).intValue() - 1;//Month starts at zero
      int day = new Integer(date.substring(3, 5));
      int hr = new Integer(time.substring(0, 2));
      int mnt = new Integer(time.substring(3, 5));
      int sec = 0;

      log.info("year: "+year);
      log.info("month: "+month);
      log.info("day: "+day);
      log.info("hr: "+hr);
      log.info("mnt: "+mnt);
      log.info("sec: "+sec);

      GregorianCalendar clndr = new GregorianCalendar();
      clndr.set(year, month, day, hr, mnt, sec);
      clndr.getTime();
      Long timeInMillis = new Long(clndr.getTimeInMillis());
      return timeInMillis;
   }

   /**
    * Returns false for a null form or for any date or time that fails validation, and true once a
    * schedule is created. A type that matches no branch schedules nothing and still returns true.
    */
   public boolean schedule(ScheduleActionForm addSchForm) throws Exception{
       if(addSchForm == null){
            return false;
       }
       this.addSchForm = addSchForm;
       String scheduleType = addSchForm.getScheduleType();
       String date = null;
       String time = null;


       if(scheduleType.equals("Hourly")){
           date = addSchForm.getHourlyStartDate();
           if(!ClientUtil.validateInput(ClientUtil.DATE,date))
           {
              return false;
           }
           String timeH = addSchForm.getHourlyStartTimeH();
           String timeM = addSchForm.getHourlyStartTimeM();
           if(!validateMinuteAndHour(timeH,timeM)){
               return false;
           }
           time = timeH+":"+timeM;
           String hourlyInterval = addSchForm.getHourlyInterval();
           addHourlySchedule(addSchForm,date,time,hourlyInterval);
       }
       else if(scheduleType.equals("Daily")){
            date = addSchForm.getDailyStartDate();
            if(!ClientUtil.validateInput(ClientUtil.DATE,date))
             {
              return false;
             }
           // The Daily, Weekly, Monthly and Once branches all read their start time from the
           // hourly time fields of the form.
           String timeH = addSchForm.getHourlyStartTimeH();
           String timeM = addSchForm.getHourlyStartTimeM();
           if(!validateMinuteAndHour(timeH,timeM)){
               return false;
           }
           time = timeH+":"+timeM;
           addDailySchedule(addSchForm,date,time);
       }
       else if(scheduleType.equals("Weekly")){
           String timeH = addSchForm.getHourlyStartTimeH();
           String timeM = addSchForm.getHourlyStartTimeM();
           if(!validateMinuteAndHour(timeH,timeM)){
               return false;
           }
           time = timeH+":"+timeM;
           String[] days = addSchForm.getWeeklyDays();
           String daysString = "";
           // Joins the chosen days with ", ", so Monday and Friday become "Monday, Friday".
           for(int i=0;i<days.length;i++){
             if(i< (days.length-1))
                 daysString = daysString + days[i]+", ";
             else
                 daysString = daysString + days[i];
           }
           addWeeklySchedule(addSchForm,time,days,daysString);
       }
       else if(scheduleType.equals("Monthly")){
           String timeH = addSchForm.getHourlyStartTimeH();
           String timeM = addSchForm.getHourlyStartTimeM();
           if(!validateMinuteAndHour(timeH,timeM)){
               return false;
           }
           time = timeH+":"+timeM;
           String dayOfMonth = addSchForm.getMonthlyDayOfMonth();
           addMonthlySchedule(time,dayOfMonth);
       }
       else if(scheduleType.equals("Once")){
            String timeH = addSchForm.getHourlyStartTimeH();
           String timeM = addSchForm.getHourlyStartTimeM();
           if(!validateMinuteAndHour(timeH,timeM)){
               return false;
           }
           time = timeH+":"+timeM;
           date = addSchForm.getOnceDate();
           if(!ClientUtil.validateInput(ClientUtil.DATE,date))
           {
             return false;
           }
           addOnlyOnceSchedule(time,date);
       }
       return true;
    }

   /**
    * Accepts hours 0 to 24 and minutes up to 59. Hour 24 is allowed only with minute 0, so 24:00
    * passes and 24:01 fails. Any text that does not parse as an integer returns false.
    */
   private boolean validateMinuteAndHour(String hour,String min){
       try{
           int minute = Integer.parseInt(min);
           int hrs = Integer.parseInt(hour);
           if((minute > 59) || (hrs>24)){
                return false;
           }
           else if((hrs == 24) && (minute > 0)){
                return false;
           }
           else
                return true;
           }
           catch(Exception ex){
               return false;
           }
   }

    private void addHourlySchedule(ScheduleActionForm form,String date,String time,String hourly) throws Exception{
       DataObject doo = getPeriodicDo(date,time,hourly,false);
       startSchedule(doo);
   }

    private void addOnlyOnceSchedule(String time,String date) throws Exception{
       // A one-off run uses a period of 100 seconds, and getPeriodicDo sets the end date to the
       // start date.
       DataObject doo = getPeriodicDo(date,time,"100",true);
       startSchedule(doo);
    }

    private void addDailySchedule(ScheduleActionForm form,String date,String time) throws Exception{
       getTimeInMillis(date, time);
       // Daily is stored as a periodic schedule that repeats every 24 hours from the start date
       // and time.
       DataObject doo = getPeriodicDo(date,time,"24",false);
       startSchedule(doo);
   }

    /**
     * Creates one Calendar schedule and one workflow for each chosen day. Time of day is stored in
     * seconds since midnight, so "09:30" gives 9*3600 + 30*60 = 34200. Day names map to 1 for
     * Sunday through 7 for Saturday, and a name not in the map yields a null DAY_OF_WEEK.
     */
    private void addWeeklySchedule(ScheduleActionForm form, String time, String[] days,String daysString) throws Exception{
        int hr = new Integer(time.substring(0, 2));
        int mnt = new Integer(time.substring(3, 5));
        int sec = 0;
        Long timeinsecs = new Long((hr * 60 * 60) + (mnt * 60) + sec);
        HashMap chosendays = new HashMap();
        chosendays.put("Sunday", new Integer(1));
        chosendays.put("Monday", new Integer(2));
        chosendays.put("Tuesday", new Integer(3));
        chosendays.put("Wednesday", new Integer(4));
        chosendays.put("Thursday", new Integer(5));
        chosendays.put("Friday", new Integer(6));
        chosendays.put("Saturday", new Integer(7));
        //schedule should be added for the chosen weekdays
        for (int i = 0; i < days.length; i++) {
          DataObject doo = DataAccess.constructDataObject();
          Row sch = new Row("Schedule");
          sch.set("SCHEDULE_NAME", scheduleName+i);
          doo.addRow(sch);
          String dayOfWeek = days[i];
          Integer dayNumber = (Integer) chosendays.get(dayOfWeek);
          Row cal = new Row("Calendar");
          cal.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
          cal.set("REPEAT_FREQUENCY", "Weekly");
          cal.set("TIME_OF_DAY", timeinsecs);
          cal.set("UNIT_OF_TIME", "seconds");
          cal.set("DAY_OF_WEEK", dayNumber);
          // -1 in the month, date and week-of-month fields leaves them unset, so only the weekday
          // fixes when the schedule runs.
          cal.set("MONTH_OF_YEAR", new Integer(-1));
          cal.set("DATE_OF_MONTH", new Integer(-1));
          cal.set("WEEK_OF_MONTH", new Integer(-1));
          doo.addRow(cal);
          // The schedule-type label records the chosen day, for example "Weekly(Monday)", so each
          // per-day task input can be told apart.
          String scheduleType = addSchForm.getScheduleType()+"("+dayOfWeek+")";
          startSchedule(doo, scheduleName+i,scheduleType);
        }
    }

    /**
     * Expects a two-digit hour and minute in hh:mm form and turns them into seconds since
     * midnight, as the weekly builder does.
     */
    private void addMonthlySchedule(String time,String day) throws Exception{
        int hr = new Integer(time.substring(0, 2));
        int mnt = new Integer(time.substring(3, 5));
        int sec = 0;
        Long timeinsecs = new Long((hr * 60 * 60) + (mnt * 60) + sec);
        addSchedulersForChosenMonths(timeinsecs, day);
    }

    /**
     * Builds one monthly Calendar schedule on the given date of the month. Any exception,
     * including a non-numeric day, is caught and printed, so the caller is not told that it
     * failed.
     */
    private void addSchedulersForChosenMonths(Long time, String day) throws Exception {
        try{
        Integer dayOfMonth = new Integer(day);
        DataObject doo = DataAccess.constructDataObject();
        Row sch = new Row("Schedule");
        sch.set("SCHEDULE_NAME", scheduleName);
        doo.addRow(sch);
        Row cal = new Row("Calendar");
        cal.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
        cal.set("REPEAT_FREQUENCY", "Monthly");
        cal.set("TIME_OF_DAY", time);
        cal.set("UNIT_OF_TIME", "seconds");
        cal.set("DATE_OF_MONTH", dayOfMonth);
        cal.set("MONTH_OF_YEAR", new Integer(-1));
        doo.addRow(cal);
        startSchedule(doo);
        }
        catch(Exception e){
          e.printStackTrace();
        }
    }
}
