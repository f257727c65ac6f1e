package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;

/**
 * A resource takes the status propagated to it when that status is more severe (compared through
 * the severity bean) than its own propagated status, or its alarm status when nothing was
 * propagated yet; otherwise it keeps its status (0).
 */
public class MostSevereUpdateCriteria implements StatusUpdateCriteria
{
    public int getPropagatedStatus(Row alarmStateHolderRow, DataObject partialDO) throws TopoException
    {
        try
        {
            Row changed = partialDO.getFirstRow("AlarmStateHolder");
            if (changed == null || changed.get("ALARMSTATUS") == null)
            {
                return 0;
            }
            int incoming = ((Integer) changed.get("ALARMSTATUS")).intValue();
            Object current = alarmStateHolderRow.get("PROPAGATEDSTATUS");
            if (current == null)
            {
                current = alarmStateHolderRow.get("ALARMSTATUS");
            }
            if (current == null || DiscoveryUtil.getSeverityAPI().compare(incoming, ((Integer) current).intValue()) > 0)
            {
                return incoming;
            }
            return 0;
        }
        catch (DataAccessException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (SeverityException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
    }
}
