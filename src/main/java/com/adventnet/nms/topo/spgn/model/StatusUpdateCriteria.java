package com.adventnet.nms.topo.spgn.model;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * A <code>StatusUpdateCriteria</code> computes the status propagated to a resource.
 * Implementations are named in StatusUpdateCriteria.SUCCLASSNAME and are created with their
 * no-argument constructor.
 */
public interface StatusUpdateCriteria
{
    /**
     * Returns the new PROPAGATEDSTATUS of the resource whose AlarmStateHolder row is given, for
     * the change in partialDO (the AlarmStateHolder row whose status changed); 0 means no change.
     */
    public int getPropagatedStatus(Row alarmStateHolderRow, DataObject partialDO) throws TopoException;
}
