/*
 * Tracks whether each discovery job is still running, using a persisted JobStatus row per job plus
 * an in-memory map from job id to a workflow counter. addJobStatus registers the job and writes
 * INPROGRESS, incrementWorkflowCount and workflowCompleted move the counter up and down, and
 * allWorkflowStarted says no more workflows will be counted. Once that flag is set and the counter
 * is zero, updateJobStatus drops the map entry and writes COMPLETED. Counter calls for a job with
 * no map entry are ignored, so addJobStatus must run first.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.logging.Logger;

public class JobStatusUtil
{
    private static Logger log = Logger.getLogger(JobStatusUtil.class.getName());

    public static Integer INPROGRESS = new Integer(1);
    public static Integer COMPLETED = new Integer(2);
    /**
     * Keys are Long job ids and values are JobWorkflowCount objects. An entry lives from
     * addJobStatus until updateJobStatus removes it.
     */
    static HashMap map = new HashMap();

    /**
     * Per-job state; the three counter methods change it only while synchronized on the instance.
     */
    static class JobWorkflowCount
    {
        boolean isAllWorkflowStarted;
        int wfcount;
    }

    public static void addJobStatus(Long jobid) throws DataAccessException, TopoException, RemoteException
    {
        log.info("addJobStatus:"+jobid);

        JobWorkflowCount  jwf = new JobWorkflowCount();
        // Registering an id again replaces its counter with a fresh one: count zero, flag false.
        map.put(jobid, jwf);

        Row row = new Row("JobStatus");
        row.set("JOBID", jobid);

        DataObject dobj = DiscoveryUtil.getPersistence().get("JobStatus", row);
        // The lookup is by JOBID alone, so an existing row is reused and set back to INPROGRESS
        // instead of a second row being added.
        if(dobj.containsTable("JobStatus"))
        {
            dobj.set("JobStatus", "STATUS", INPROGRESS);
            DiscoveryUtil.getPersistence().update(dobj);
        }
        else
        {
            row = new Row("JobStatus");
            row.set("JOBID", jobid);
            row.set("STATUS", INPROGRESS);
            dobj.addRow(row);
            DiscoveryUtil.getPersistence().add(dobj);
        }
    }

    // update job status

    public static void updateJobStatus(Long jobid) throws DataAccessException, TopoException, RemoteException
    {
        log.info("updateJobStatus: "+jobid);
        // Removing the entry is a once-only gate: only the call that finds the entry writes
        // COMPLETED, and any later call for that id does nothing.
        if(map.remove(jobid) != null)
        {
            Row row = new Row("JobStatus");
            row.set("JOBID", jobid);

            DataObject dobj = DiscoveryUtil.getPersistence().get("JobStatus", row);
            dobj.set("JobStatus", "STATUS", COMPLETED);
            DiscoveryUtil.getPersistence().update(dobj);
        }
    }

    public static void allWorkflowStarted(Long jobid) throws DataAccessException, TopoException, RemoteException
    {
        log.info("allWorkflowStarted: "+jobid);
        JobWorkflowCount  jwf = (JobWorkflowCount)map.get(jobid);
        if(jwf == null)
            return;

        synchronized(jwf)
        {
            jwf.isAllWorkflowStarted = true;
            // Covers workflows that finished before this call; e.g. two increments and two
            // completions leave wfcount 0, so the job completes here.
            if(jwf.wfcount == 0)
                updateJobStatus(jobid);
        }
    }

    public static void workflowCompleted(Long jobid) throws DataAccessException, TopoException, RemoteException
    {
        log.info("workflowCompleted: "+jobid);
        JobWorkflowCount  jwf = (JobWorkflowCount)map.get(jobid);
        if(jwf == null)
            return;
        synchronized(jwf)
        {
            jwf.wfcount--;
            // A count of 0 alone is not enough; e.g. with one workflow started, its completion
            // takes the count from 1 to 0 but the job stays INPROGRESS until allWorkflowStarted is
            // called.
            if((jwf.isAllWorkflowStarted) && (jwf.wfcount == 0))
                updateJobStatus(jobid);
        }
    }

    public static void incrementWorkflowCount(Long jobid)
    {
        log.info("incrementWorkflowCount: "+jobid);
        JobWorkflowCount  jwf = (JobWorkflowCount)map.get(jobid);
        if(jwf == null)
            return;
        synchronized(jwf)
        {
            jwf.wfcount++;
        }
    }
}
