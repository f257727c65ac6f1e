/*
 * Stand-in for the work engine's database-backed scheduler. Schedules are rows of the Schedule
 * table (SCHEDULE_ID, SCHEDULE_NAME, ADMIN_STATUS) with one Calendar, Periodic or Composite row
 * each; scheduleWorkFlow binds a workflow template to a schedule by storing the caller's Task_Input
 * row (SCHEDULE_ID, WORKFLOW_TEMPLATE_ID; the template in WorkFlowTemplate) and arms a timer. When
 * the schedule is due, the workflow runs (on its own thread) with the Task_Input data object in the
 * ObjectStore under "TaskInput", then the timer is armed for the next time.
 * Calendar: TIME_OF_DAY in UNIT_OF_TIME (seconds/minutes/hours) after midnight (local time) on
 * the days that match REPEAT_FREQUENCY: Daily (and DAY_OF_WEEK when set, 1 = Sunday), Weekly
 * (DAY_OF_WEEK, and MONTH_OF_YEAR 0-11 / WEEK_OF_MONTH when not -1), Monthly (DATE_OF_MONTH,
 * MONTH_OF_YEAR when not -1), otherwise once (DATE_OF_MONTH, MONTH_OF_YEAR 0-11, YEAR_OF_DECADE).
 * Periodic: from START_DATE (ms) every TIME_PERIOD UNIT_OF_TIME, until END_DATE when set. Composite
 * "union": the earlier of its two sub-schedules. A Task_Input with ADMIN_STATUS 4 (disabled) is not
 * armed; 3 (enabled) is.
 */
package com.adventnet.workengine.scheduler;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.message.WorkFlowMessage;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {
    private static final Logger LOG = Logger.getLogger(Scheduler.class.getName());

    private final WorkEngine engine;
    private Timer timer;
    private final Map<Long, TimerTask> armed = new HashMap<>();

    public Scheduler(WorkEngine engine) {
        this.engine = engine;
    }

    public void scheduleWorkFlow(String scheduleName, String template, WorkFlowMessage message, DataObject taskInput,
            SegmentationParameters segmentation) throws ScheduleException {
        try {
            if (!engine.hasWorkFlow(template)) {
                throw new ScheduleException("no workflow template " + template + " in the work engine " + engine.getName());
            }
            DataObject schedule = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0));
            if (!schedule.containsTable("Schedule")) {
                throw new ScheduleException("no schedule named " + scheduleName);
            }
            Row input = taskInput.getFirstRow("Task_Input");
            input.set("SCHEDULE_ID", schedule.getFirstRow("Schedule").get("SCHEDULE_ID"));
            input.set("WORKFLOW_TEMPLATE_ID", templateId(template));
            taskInput.updateRow(input);
            DataObject stored = DataAccess.add(taskInput);
            arm((Long) stored.getFirstRow("Task_Input").get("INSTANCE_ID"));
        } catch (DataAccessException e) {
            throw new ScheduleException("cannot schedule " + template + " on " + scheduleName, e);
        }
    }

    /** The form with a priority and a retry count, which this scheduler does not use. */
    public void scheduleWorkFlow(String scheduleName, String template, WorkFlowMessage message, DataObject taskInput,
            int priority, int retries, SegmentationParameters segmentation) throws ScheduleException {
        scheduleWorkFlow(scheduleName, template, message, taskInput, segmentation);
    }

    /** Stores the schedule's rows (a Schedule row and its Calendar, Periodic or Composite row). */
    public void createSchedule(DataObject schedule, SegmentationParameters segmentation) throws DataAccessException {
        DataAccess.add(schedule);
    }

    /** Deletes the schedule and what it runs. */
    public synchronized void removeSchedule(Long scheduleId) throws DataAccessException {
        unscheduleWorkFlow(scheduleId.longValue(), -1);
        DataAccess.delete(new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleId, 0));
    }

    public synchronized void unscheduleWorkFlow(String scheduleName, String template) throws ScheduleException {
        try {
            DataObject schedule = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0));
            Criteria c = new Criteria(new Column("WorkFlowTemplate", "ENGINE_NAME"), engine.getName(), 0)
                    .and(new Criteria(new Column("WorkFlowTemplate", "WORKFLOW_NAME"), template, 0));
            DataObject found = DataAccess.get("WorkFlowTemplate", c);
            if (schedule.containsTable("Schedule") && found.containsTable("WorkFlowTemplate")) {
                unscheduleWorkFlow((Long) schedule.getFirstValue("Schedule", "SCHEDULE_ID"),
                        (Long) found.getFirstValue("WorkFlowTemplate", "WORKFLOW_TEMPLATE_ID"));
            }
        } catch (DataAccessException e) {
            throw new ScheduleException("cannot unschedule " + template + " on " + scheduleName, e);
        }
    }

    /** Removes the workflow's Task_Input rows on the schedule (every workflow's for template -1) and their timers. */
    public synchronized void unscheduleWorkFlow(long scheduleId, long templateId) throws DataAccessException {
        Criteria c = new Criteria(new Column("Task_Input", "SCHEDULE_ID"), scheduleId, 0);
        if (templateId != -1) {
            c = c.and(new Criteria(new Column("Task_Input", "WORKFLOW_TEMPLATE_ID"), templateId, 0));
        }
        for (Iterator i = DataAccess.get("Task_Input", c).getRows("Task_Input"); i.hasNext();) {
            disarm((Long) ((Row) i.next()).get("INSTANCE_ID"));
        }
        DataAccess.delete(c);
    }

    /** Whether a run missed while the server was down is skipped (this scheduler never runs missed times). */
    public void setScheduledWorkFlowSkipStatus(String scheduleName, String template, boolean skip) throws DataAccessException {
        DataObject schedule = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0));
        DataObject inputs = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "SCHEDULE_ID"),
                schedule.getFirstValue("Schedule", "SCHEDULE_ID"), 0).and(new Criteria(new Column("Task_Input", "WORKFLOW_TEMPLATE_ID"),
                templateId(template), 0)));
        for (Iterator i = inputs.getRows("Task_Input"); i.hasNext();) {
            Row row = (Row) i.next();
            row.set("SKIP_MISSED", skip);
            inputs.updateRow(row);
        }
        DataAccess.update(inputs);
    }

    /** 3 enables the Task_Input (armed again), 4 disables it (its timer is cancelled). */
    public synchronized void setTaskInputAdminStatus(Long instanceId, int status) throws ScheduleException {
        try {
            DataObject input = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0));
            Row row = input.getFirstRow("Task_Input");
            if (row == null) {
                return;
            }
            row.set("ADMIN_STATUS", status);
            input.updateRow(row);
            DataAccess.update(input);
            disarm(instanceId);
            arm(instanceId);
        } catch (DataAccessException e) {
            throw new ScheduleException("cannot set the admin status of " + instanceId, e);
        }
    }

    /** The Task_Input rows binding the workflow template to the schedule. */
    public List getAllTaskInput(String scheduleName, String template) throws ScheduleException {
        try {
            DataObject schedule = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0));
            List<Row> rows = new java.util.ArrayList<>();
            if (!schedule.containsTable("Schedule")) {
                return rows;
            }
            Criteria c = new Criteria(new Column("Task_Input", "SCHEDULE_ID"), schedule.getFirstRow("Schedule").get("SCHEDULE_ID"), 0)
                    .and(new Criteria(new Column("Task_Input", "WORKFLOW_TEMPLATE_ID"), templateId(template), 0));
            for (Iterator it = DataAccess.get("Task_Input", c).getRows("Task_Input"); it.hasNext();) {
                rows.add((Row) it.next());
            }
            return rows;
        } catch (DataAccessException e) {
            throw new ScheduleException("cannot read the task inputs of " + template + " on " + scheduleName, e);
        }
    }

    public void unscheduleTaskInput(DataObject taskInput) throws ScheduleException {
        try {
            for (Iterator it = taskInput.getRows("Task_Input"); it.hasNext();) {
                unscheduleTaskInput(((Number) ((Row) it.next()).get("INSTANCE_ID")).longValue());
            }
        } catch (DataAccessException e) {
            throw new ScheduleException("cannot unschedule", e);
        }
    }

    /** Disarms and deletes the task input. */
    public void unscheduleTaskInput(long instanceId) throws ScheduleException {
        disarm(instanceId);
        try {
            DataAccess.delete(new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0));
        } catch (DataAccessException e) {
            throw new ScheduleException("cannot unschedule " + instanceId, e);
        }
    }

    private synchronized void disarm(Long instanceId) {
        TimerTask task = armed.remove(instanceId);
        if (task != null) {
            task.cancel();
        }
    }

    /** Arms every stored Task_Input of this engine's templates. */
    public synchronized void start() throws DataAccessException {
        DataObject templates = DataAccess.get("WorkFlowTemplate", new Criteria(new Column("WorkFlowTemplate", "ENGINE_NAME"), engine.getName(), 0));
        for (Iterator t = templates.getRows("WorkFlowTemplate"); t.hasNext();) {
            Object id = ((Row) t.next()).get("WORKFLOW_TEMPLATE_ID");
            DataObject inputs = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "WORKFLOW_TEMPLATE_ID"), id, 0));
            for (Iterator i = inputs.getRows("Task_Input"); i.hasNext();) {
                arm((Long) ((Row) i.next()).get("INSTANCE_ID"));
            }
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        armed.clear();
    }

    private Long templateId(String template) throws DataAccessException {
        Criteria c = new Criteria(new Column("WorkFlowTemplate", "ENGINE_NAME"), engine.getName(), 0)
                .and(new Criteria(new Column("WorkFlowTemplate", "WORKFLOW_NAME"), template, 0));
        DataObject found = DataAccess.get("WorkFlowTemplate", c);
        if (!found.containsTable("WorkFlowTemplate")) {
            DataObject add = DataAccess.constructDataObject();
            Row row = new Row("WorkFlowTemplate");
            row.set("ENGINE_NAME", engine.getName());
            row.set("WORKFLOW_NAME", template);
            add.addRow(row);
            found = DataAccess.add(add);
        }
        return (Long) found.getFirstRow("WorkFlowTemplate").get("WORKFLOW_TEMPLATE_ID");
    }

    private synchronized void arm(Long instanceId) throws DataAccessException {
        DataObject input = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0));
        if (!input.containsTable("Task_Input")) {
            return;
        }
        Row row = input.getFirstRow("Task_Input");
        if (Integer.valueOf(4).equals(row.get("ADMIN_STATUS"))) {
            return;
        }
        long next = nextTime((Long) row.get("SCHEDULE_ID"), System.currentTimeMillis(), 0);
        if (next < 0) {
            return;
        }
        if (timer == null) {
            timer = new Timer("Scheduler " + engine.getName(), true);
        }
        TimerTask task = new TimerTask() {
            public void run() {
                fire(instanceId);
            }
        };
        armed.put(instanceId, task);
        timer.schedule(task, new java.util.Date(next));
    }

    private void fire(Long instanceId) {
        try {
            DataObject input = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0));
            if (!input.containsTable("Task_Input")) {
                return;
            }
            Long templateId = (Long) input.getFirstRow("Task_Input").get("WORKFLOW_TEMPLATE_ID");
            DataObject template = DataAccess.get("WorkFlowTemplate", new Criteria(new Column("WorkFlowTemplate", "WORKFLOW_TEMPLATE_ID"), templateId, 0));
            WorkFlowMessage message = new WorkFlowMessage();
            engine.initWorkFlowMessage((String) template.getFirstRow("WorkFlowTemplate").get("WORKFLOW_NAME"), message);
            message.getObjectStore().addObject("TaskInput", input);
            engine.executeWorkFlow(message, null);
            Thread.sleep(1000);
            arm(instanceId);
        } catch (DataAccessException | WorkEngineException | InterruptedException e) {
            LOG.log(Level.WARNING, "scheduled workflow " + instanceId + " did not start", e);
        }
    }

    /** The next time after 'after' at which the schedule is due, or -1. */
    private long nextTime(Long scheduleId, long after, int depth) throws DataAccessException {
        if (scheduleId == null || depth > 50) {
            return -1;
        }
        DataObject s = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleId, 0));
        if (!s.containsTable("Schedule") || "Disabled".equals(s.getFirstRow("Schedule").get("ADMIN_STATUS"))) {
            return -1;
        }
        DataObject comp = DataAccess.get("Composite", new Criteria(new Column("Composite", "SCHEDULE_ID"), scheduleId, 0));
        if (comp.containsTable("Composite")) {
            Row r = comp.getFirstRow("Composite");
            long a = nextTime(((Number) r.get("SUB_SCHEDULE_ID1")).longValue(), after, depth + 1);
            long b = nextTime(((Number) r.get("SUB_SCHEDULE_ID2")).longValue(), after, depth + 1);
            return a < 0 ? b : b < 0 ? a : Math.min(a, b);
        }
        DataObject per = DataAccess.get("Periodic", new Criteria(new Column("Periodic", "SCHEDULE_ID"), scheduleId, 0));
        if (per.containsTable("Periodic")) {
            Row r = per.getFirstRow("Periodic");
            long start = r.get("START_DATE") == null ? after : ((Number) r.get("START_DATE")).longValue();
            long period = unit((String) r.get("UNIT_OF_TIME")) * ((Number) r.get("TIME_PERIOD")).longValue();
            long next = start > after || period <= 0 ? Math.max(start, after) : start + ((after - start) / period + 1) * period;
            return r.get("END_DATE") != null && next > ((Number) r.get("END_DATE")).longValue() ? -1 : next;
        }
        DataObject cal = DataAccess.get("Calendar", new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, 0));
        if (!cal.containsTable("Calendar")) {
            return -1;
        }
        Row r = cal.getFirstRow("Calendar");
        long offset = unit((String) r.get("UNIT_OF_TIME")) * num(r, "TIME_OF_DAY", 0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(after);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 2000; i++, day.add(Calendar.DATE, 1)) {
            long time = day.getTimeInMillis() + offset;
            if (time > after && matches(r, day)) {
                return time;
            }
        }
        return -1;
    }

    private static boolean matches(Row r, Calendar day) {
        String freq = (String) r.get("REPEAT_FREQUENCY");
        int dow = num(r, "DAY_OF_WEEK", -1);
        int month = num(r, "MONTH_OF_YEAR", -1);
        int date = num(r, "DATE_OF_MONTH", -1);
        int week = num(r, "WEEK_OF_MONTH", -1);
        boolean dowOk = dow < 1 || day.get(Calendar.DAY_OF_WEEK) == dow;
        boolean monthOk = month < 0 || day.get(Calendar.MONTH) == month;
        if ("Daily".equals(freq)) {
            return dowOk;
        }
        if ("Weekly".equals(freq)) {
            return dowOk && monthOk && (week < 1 || (day.get(Calendar.DAY_OF_MONTH) + 6) / 7 == week);
        }
        if ("Monthly".equals(freq)) {
            return day.get(Calendar.DAY_OF_MONTH) == date && monthOk;
        }
        int year = num(r, "YEAR_OF_DECADE", -1);
        int y = day.get(Calendar.YEAR);
        return day.get(Calendar.DAY_OF_MONTH) == date && monthOk && (year < 0 || year == y || year == y % 10 || year == y % 100);
    }

    private static int num(Row r, String col, int dflt) {
        Object v = r.get(col);
        return v == null ? dflt : ((Number) v).intValue();
    }

    private static long unit(String unit) {
        if (unit == null) {
            return 60000L;
        }
        switch (unit.toLowerCase()) {
            case "seconds": return 1000L;
            case "hours": return 3600000L;
            case "days": return 86400000L;
            default: return 60000L;
        }
    }
}
