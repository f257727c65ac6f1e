package com.adventnet.nms.topo.spgn.model;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.Row;

import java.util.List;

/**
 * A <code>StatusPropagateCriteria</code> names the resources to which a resource's status is
 * propagated. Implementations are named in StatusPropagateCriteria.SPCCLASSNAME and are created
 * with their no-argument constructor.
 */
public interface StatusPropagateCriteria
{
    /**
     * Returns the RESOURCEIDs (Long) of the resources related to the resource of the given row
     * (a row carrying RESOURCEID: a Resources or an AlarmStateHolder row).
     */
    public List getIDsToPropagate(Row row) throws TopoException;
}
