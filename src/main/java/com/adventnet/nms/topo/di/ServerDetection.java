/*
 * Sets ISSERVER to true on at most one NetworkElement. That element belongs to the first NEService
 * row in the task's DataObject whose SERVICENAME appears in the ServerDetectConfiguration table
 * read from persistence. A service is tied to its element through NEComponent: the service's
 * RESOURCEID finds the NEComponent row, and that row's NETWORKELEMENTID is the element's
 * RESOURCEID. If the DataObject lacks either NetworkElement or NEService, nothing changes, but it
 * is still stored back. Data-access, argument, topology and remote exceptions are all rethrown as
 * TaskExecutionException.
 */
package com.adventnet.nms.topo.di;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Task that flags a network element as a server when it runs
 * a service listed in ServerDetectConfiguration.
 */
public class ServerDetection implements Task
{
    private Logger logger = Logger.getLogger(ServerDetection.class.getName());
    
    /**
     * Marks the network element of the first NEService whose name is
     * configured in ServerDetectConfiguration as a server.
     *
     * @param ctxt contains the taskId, current workflow run id and 
     * the <code> ObjectStore</code> containing the DataObject.
     */
    public void executeTask(TaskContext ctxt) 
	throws TaskExecutionException
    {
        logger.entering("ServerDetection", "executeTask");

        try 
        {
            List serviceNames = new ArrayList();
            ObjectStore store = ctxt.getObjectStore();
            DataObject dao = (DataObject)store.getObject("Object");

            // Both tables are needed: services supply the names, and elements receive the flag.
            if (dao.containsTable("NetworkElement") && dao.containsTable("NEService")) 
            {
                // A null Criteria fetches every configured row. The configuration is read again on
                // each run rather than cached.
                DataObject serverDetectConf = DiscoveryUtil.getPersistence().get("ServerDetectConfiguration", (Criteria)null);
                Iterator servNames = serverDetectConf.get("ServerDetectConfiguration", "SERVICENAME");
                while (servNames.hasNext()) 
                {
                    serviceNames.add((String)servNames.next());
                }
                Iterator neServiceRows = dao.getRows("NEService");
                while (neServiceRows.hasNext()) 
                {
                    Row neServiceRow = (Row)neServiceRows.next();
                    String serviceName = (String)neServiceRow.get("SERVICENAME");

                    // List.contains uses String.equals, so matching is exact and case-sensitive.
                    // For example, "HTTP" does not match "http".
                    if (!serviceNames.contains(serviceName)) 
                    {
                        continue;
                    }

                    String[] resourceId = {"RESOURCEID"};
                    // Joins the service to its NEComponent row on RESOURCEID.
                    Join join = new Join("NEService", "NEComponent", resourceId, resourceId, 2);
                    Row necomponent = dao.getFirstRow("NEComponent", neServiceRow, join);

                    // A row holding only RESOURCEID serves as the key to find the stored
                    // NetworkElement row.
                    Row networkElementRow = new Row("NetworkElement");
                    networkElementRow.set("RESOURCEID", necomponent.get("NETWORKELEMENTID"));
                    networkElementRow = dao.findRow(networkElementRow);
                    networkElementRow.set("ISSERVER", new Boolean(true));
                    dao.updateRow(networkElementRow);
                    // Stops at the first match, so later matching services in the same DataObject
                    // mark nothing.
                    break;
                }
            }
            // Stored back even when nothing was changed.
            store.addObject("Object", dao);
        }
        catch (DataAccessException dae) 
        {
            throw new TaskExecutionException(dae.getMessage(), dae, "ServerDetection");
        }
        catch(IllegalArgumentException dae)
        {
            throw new TaskExecutionException(dae.getMessage(), dae, "ServerDetection");
        }
        catch (TopoException dae) 
        {
            throw new TaskExecutionException(dae.getMessage(), dae, "ServerDetection");
        }
        catch (RemoteException dae) 
        {
            throw new TaskExecutionException(dae.getMessage(), dae, "ServerDetection");
        }
    }
    public void stopTask() throws TaskExecutionException {}
}
