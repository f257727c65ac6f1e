/*
 * Decides whether a discovered network element satisfies a discovery configuration row.
 * evaluateRule loads the match criteria tied to that row from cache persistence, then passes them,
 * the row's CRITERIA value, the current discovered properties and the discovered DataObject to
 * ExpressionParser.applyCriteria. Rows from tables other than TypeRecordConfiguration or
 * NetworkComponentConfiguration have no criteria and always match. Entry and result are logged
 * together with the remote host.
 */
package com.adventnet.nms.topo.discovery.wf.common.rule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ExpressionParser;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MatchCriteriaRule {

    private static Logger logger = Logger.getLogger(MatchCriteriaRule.class.getName());

    public static boolean evaluateRule(NetworkElementDiscoveryContext neCtxt, Row discConf) throws TopoException {
        Object [] param = {neCtxt};
        logger.entering("MatchCriteriaRule", "evaluateRule", param);
        boolean ret = false;
        try {
            HashMap prop = neCtxt.getCurrentDiscoveredProperties();
            logger.log(Level.FINEST,"Properties in MatchCriteriaRule is {0}:: for host ::{1}" , new Object[] {prop,neCtxt.getRemoteHost()});
            List matchCriteriaList = getMatchCriteria(discConf);
            // A null list only comes from an unsupported table type, which counts as a match; an
            // empty list from a supported type still goes to the parser.
            if(matchCriteriaList == null) {
                ret = true;
                return ret;
            }
            
            // The row's CRITERIA string is the expression that the parser applies to the criteria
            // list against the discovered properties.
            if(ExpressionParser.applyCriteria(matchCriteriaList, (String)discConf.get("CRITERIA"), prop, neCtxt.getDiscoveredDO())){
                ret = true;
            }
        }
        finally
        {
        // Runs on exceptions too, in which case the logged result is false.
        logger.exiting("MatchCriteriaRule", "evaluateRule", String.valueOf(ret) +  ":: for host ::" + neCtxt.getRemoteHost() );
        }

        return ret;
    }

    private static List getMatchCriteria(Row discConf) throws TopoException {
        Object [] param = {discConf};
        logger.entering("MatchCriteriaRule", "getMatchCriteria", param);

        List retList = null;
        try{
            Criteria tempCriteria = null;
            String tableName = null;
            // The configuration row's table picks which criteria table and key column to read;
            // e.g. a TypeRecordConfiguration row is matched by TYPERECORDNAME in
            // TypeMatchCriteria.
            if(discConf.getTableName().equals("TypeRecordConfiguration")){
                tableName = "TypeMatchCriteria";
                tempCriteria = new Criteria(new Column(tableName, "TYPERECORDNAME"), (Object)discConf.get("TYPERECORDNAME"), 0);

            }
            else if(discConf.getTableName().equals("NetworkComponentConfiguration")){
                tableName = "NetworkComponentMatchCriteria";
                tempCriteria = new Criteria(new Column(tableName, "NETWORKCOMPONENTNAME"), (Object)discConf.get("NETWORKCOMPONENTNAME"), 0);
            }
            else {
                return retList;
            }

            // Criteria are read through the cache persistence rather than the main persistence.
            DataObject tempDO = DiscoveryUtil.getCachePersistence().get(tableName, tempCriteria);
            retList = DiscoveryUtil.getList(tempDO.getRows(tableName));
            
            return retList;
        }
        catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
        catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
        finally{
            // Logs null when the table type is unsupported or the lookup failed.
            logger.exiting("MatchCriteriaRule", "getMatchCriteria", retList);        
        }
    }
}
