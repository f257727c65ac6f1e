/*
 * Collects the ids of the resources a resource's status should reach, by reading three link tables
 * keyed on the resource's RESOURCEID: the owning network element from NEComponent, and the
 * networks from NENetwork and IPInterfaceNetwork. The queries run in that order, and each adds its
 * non-null targets, skipping ids already collected, so an id found in more than one table is
 * listed once.
 */
package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.spgn.model.StatusPropagateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Propagates a resource's status to the resources it belongs to in the network model: the
 * network element owning a component (NEComponent.NETWORKELEMENTID) and the networks the element
 * or interface is in (NENetwork, IPInterfaceNetwork).
 */
public class RelatedResourcesPropagateCriteria implements StatusPropagateCriteria
{
    private static Logger logger = Logger.getLogger(RelatedResourcesPropagateCriteria.class.getName());

    public List getIDsToPropagate(Row row) throws TopoException
    {
        logger.entering("RelatedResourcesPropagateCriteria", "getIDsToPropagate", row);
        List ids = new ArrayList();
        // The same id is used as the key in all three tables.
        Object id = row.get("RESOURCEID");
        try
        {
            add(ids, "NEComponent", id, "NETWORKELEMENTID");
            add(ids, "NENetwork", id, "NETWORKID");
            add(ids, "IPInterfaceNetwork", id, "NETWORKID");
            return ids;
        }
        catch (DataAccessException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        finally
        {
            // Logs the list on every exit, including a partial list when a later query failed.
            logger.exiting("RelatedResourcesPropagateCriteria", "getIDsToPropagate", ids);
        }
    }

    private void add(List ids, String table, Object id, String column) throws TopoException, DataAccessException, RemoteException
    {
        // One persistence query per table, so each getIDsToPropagate call makes three queries.
        DataObject dao = DiscoveryUtil.getPersistence().get(table, new Criteria(new Column(table, "RESOURCEID"), id, 0));
        for (Iterator it = dao.getRows(table); it.hasNext();)
        {
            Object related = ((Row) it.next()).get(column);
            // Null targets are dropped and duplicates skipped, while the order in which ids were
            // first found is kept.
            if (related != null && !ids.contains(related))
            {
                ids.add(related);
            }
        }
    }
}
