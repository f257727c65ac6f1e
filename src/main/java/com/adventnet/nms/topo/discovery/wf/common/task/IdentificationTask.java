package com.adventnet.nms.topo.discovery.wf.common.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.wf.common.rule.MatchCriteriaRule;
import com.adventnet.nms.topo.discovery.wf.ne.model.DataRetrievalResponseRecord;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.workengine.message.ObjectStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 * Identifies a network element against one configuration row (a TypeConfiguration or a
 * TypeRecordConfiguration): when the row names a data retrieval (DATARETRIEVALID), the element is
 * asked for it and the first row of each answer is added to the discovered properties (column
 * name to value); a row whose retrieval gets no answer does not identify the element. The row's
 * match criteria then decide.
 */
public class IdentificationTask
{
    private static Logger logger = Logger.getLogger(IdentificationTask.class.getName());

    public static boolean executeTask(ObjectStore store, Row conf) throws TopoException
    {
        NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
        logger.entering("IdentificationTask", "executeTask", new Object[] {conf, neCtxt.getRemoteHost()});
        boolean identified = false;
        try
        {
            if (conf.get("DATARETRIEVALID") != null)
            {
                DataRetrievalResponseRecord rec = DataRetrievalTask.sendDataRetrievalRequest(store, conf, neCtxt);
                if (rec == null || rec.getResponseMap().isEmpty())
                {
                    return identified;
                }
                HashMap prop = neCtxt.getCurrentDiscoveredProperties();
                if (prop == null)
                {
                    prop = new HashMap();
                    neCtxt.setCurrentDiscoveredProperties(prop);
                }
                for (Iterator it = rec.getResponseMap().values().iterator(); it.hasNext();)
                {
                    ProtocolResponseRecord resp = (ProtocolResponseRecord) it.next();
                    ProtocolTableRecord table = resp.getTabularData();
                    if (table != null && table.next())
                    {
                        for (int i = 1; i <= table.getColumnCount(); i++)
                        {
                            prop.put(table.getColumnName(i), table.getObject(i));
                        }
                    }
                }
            }
            identified = MatchCriteriaRule.evaluateRule(neCtxt, conf);
            return identified;
        }
        catch (ResourceException e)
        {
            logger.log(Level.FINE, "Identification of " + neCtxt.getRemoteHost() + " failed", e);
            return identified;
        }
        finally
        {
            logger.exiting("IdentificationTask", "executeTask", Boolean.valueOf(identified));
        }
    }
}
