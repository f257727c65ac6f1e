/*
 * Session bean that answers the three MapperLocalAPI lookups; its query methods have the same
 * signatures as that interface's. Each call builds a fresh SelectQuery, hands it to
 * MapperUtil.getConfigurationRecord and returns the resulting DataObject as is. Each method adds
 * one more filter than the one before it: getOperations filters by personality across Operations,
 * ProtocolInformation and RecordInformation; getProtocols drops Operations and adds the operation;
 * getProtocol also adds the protocol. Calls share nothing but the logger, so they can be made in
 * any order, and entry and exit are traced around each one.
 */
package com.adventnet.nms.topo.mapper.ejb.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Mapper API Bean (Session Bean) for getting Operation information.
 * 
 */
public class MapperAPIBean implements SessionBean {
  
    private SessionContext context = null;
    private Logger mapper_out = Logger.getLogger(MapperAPIBean.class.getName());
  
    /**
     * The bean holds only the context and a logger and opens nothing per instance, so these
     * container lifecycle callbacks have nothing to set up, release or restore.
     */
    public void ejbRemove() {
    }
    public void ejbActivate() {
    }
    public void ejbPassivate() {
    }
    public void setSessionContext(SessionContext ctx) {
        context = ctx;
    }
    public void ejbCreate() throws CreateException {
    }
  
    public DataObject getOperations(String personalityName) throws MapperException {
        mapper_out.entering("MapperAPIBean", "getOperations", personalityName);
        try {
            // Rooting the query at Operations lets the filter below be placed on
            // Operations.PERSONALITYNAME, while the two joins bring in the related
            // ProtocolInformation and RecordInformation rows.
            SelectQuery query = new SelectQueryImpl(new Table("Operations"));
            
            String[] operationColumns = {"PERSONALITYNAME", "OPERATIONNAME"};
            String[] protocolColumns = {"PERSONALITYNAME", "OPERATIONNAME", "PROTOCOL"};
            // Each join lists the same column names on both sides, so every column pairs with its
            // namesake. The first join pairs on personality and operation. The second also pairs
            // PROTOCOL, so record rows attach only to the protocol row that shares all three
            // values with them.
            Join join = new Join("Operations", "ProtocolInformation", 
            operationColumns, operationColumns, 2);
            query.addJoin(join);
            Join join1 = new Join("ProtocolInformation", "RecordInformation", 
                protocolColumns, protocolColumns, 2);
            query.addJoin(join1);
      
            query.addSelectColumn(new Column("Operations", "*"));
            query.addSelectColumn(new Column("ProtocolInformation", "*"));
            query.addSelectColumn(new Column("RecordInformation", "*"));
      
            Criteria criteria = new Criteria(new Column("Operations", "PERSONALITYNAME"),
                                             personalityName, 0);
            query.setCriteria(criteria);
            // A MapperException from the lookup propagates to the caller unchanged; the finally
            // block still logs the exit.
            DataObject dao = MapperUtil.getConfigurationRecord(query);
            mapper_out.log(Level.FINEST, "Operations obtained for the personality {0} are {1} ",
                         new Object[] { personalityName, dao } );
            return dao;
        }
        finally {
            mapper_out.exiting("MapperAPIBean", "getOperations");
        }
    }

    public DataObject getProtocols(String personalityName, String operationName) throws MapperException {
        mapper_out.entering("MapperAPIBean", "getProtocols", new Object[] { personalityName, operationName } );
        try {
            // Operations is not joined here, so the result holds only ProtocolInformation and
            // RecordInformation rows.
            SelectQuery query = new SelectQueryImpl(new Table("ProtocolInformation"));
            String[] protocolColumns = {"PERSONALITYNAME", "OPERATIONNAME", "PROTOCOL"};
            Join join1 = new Join("ProtocolInformation", "RecordInformation", 
                protocolColumns, protocolColumns, 2);
            query.addJoin(join1);
      
            query.addSelectColumn(new Column("ProtocolInformation", "*"));
            query.addSelectColumn(new Column("RecordInformation", "*"));
      
            Criteria criteria = new Criteria(new Column("ProtocolInformation", "PERSONALITYNAME"),
                                             personalityName, 0);
            Criteria opcriteria = new Criteria(new Column("ProtocolInformation", "OPERATIONNAME"),
                                             operationName, 0);
            // The combined criteria returned by and() is kept so that both the personality and the
            // operation filters reach setCriteria.
            criteria = criteria.and(opcriteria);
            query.setCriteria(criteria);
            DataObject dao = MapperUtil.getConfigurationRecord(query);
            mapper_out.log(Level.FINEST, "Protocols obtained for the personality {0} and operation {1} are {2} ",
                         new Object[] { personalityName, operationName, dao } );
            return dao;
        }
        finally {
            mapper_out.exiting("MapperAPIBean", "getProtocols");
        }
    }
    
    public DataObject getProtocol(String personalityName, String operationName, String protocol) throws MapperException {
        mapper_out.entering("MapperAPIBean", "getProtocol", new Object[] { personalityName, operationName, protocol } );
        try {
            // This is the same query as getProtocols with a third filter on PROTOCOL, narrowing
            // the result to the rows of one personality, operation and protocol.
            SelectQuery query = new SelectQueryImpl(new Table("ProtocolInformation"));
            String[] protocolColumns = {"PERSONALITYNAME", "OPERATIONNAME", "PROTOCOL"};
            Join join1 = new Join("ProtocolInformation", "RecordInformation",
            protocolColumns, protocolColumns, 2);
            query.addJoin(join1);
      
            query.addSelectColumn(new Column("ProtocolInformation", "*"));
            query.addSelectColumn(new Column("RecordInformation", "*"));
      
            Criteria criteria = new Criteria(new Column("ProtocolInformation", "PERSONALITYNAME"),
                                             personalityName, 0);
            Criteria opcriteria = new Criteria(new Column("ProtocolInformation", "OPERATIONNAME"),
                                             operationName, 0);
            criteria = criteria.and(opcriteria);
            Criteria procriteria = new Criteria(new Column("ProtocolInformation", "PROTOCOL"),
                                             protocol, 0);
            criteria = criteria.and(procriteria);
            query.setCriteria(criteria);
            DataObject dao = MapperUtil.getConfigurationRecord(query);
            mapper_out.log(Level.FINEST, "Protocol obtained for the personality {0}, operation {1} and {2} is {3} ",
                         new Object[] { personalityName, operationName, protocol, dao } );
            return dao;
        }
        finally {
            mapper_out.exiting("MapperAPIBean", "getProtocol");
        }
    }
}
