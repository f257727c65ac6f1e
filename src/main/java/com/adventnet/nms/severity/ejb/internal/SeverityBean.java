package com.adventnet.nms.severity.ejb.internal;

import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.severity.model.SeverityIterator;
import com.adventnet.nms.severity.util.SeverityConfigurationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.SessionBean;

/**
 * Severity Bean class 
 */

public class SeverityBean implements SessionBean
{
    /**
     * Each instance has its own logger. The lifecycle callbacks below only log at FINEST and keep
     * no state, so activation and passivation need no other handling.
     */
    private Logger logger = Logger.getLogger(SeverityBean.class.getName());
    /**
     * Session beans need a public no-argument constructor so the container can create instances.
     */
    public SeverityBean()
    {
        logger.log( Level.FINEST, "Constructor called." );
    }

    public void ejbActivate()
    {
        logger.log( Level.FINEST, "Method called." );
    }

    public void ejbPassivate()
    {
        logger.log( Level.FINEST, "Method called." );
    }

    public void ejbRemove()
    {
        logger.log( Level.FINEST, "Method called." );
    }

    public void ejbCreate() throws javax.ejb.CreateException
    {
        logger.log( Level.FINEST, "Method called." );
    }

    /**
     * The context is logged but not stored, so no business method here can use it.
     */
    public void setSessionContext( javax.ejb.SessionContext stx )
    {
        logger.log( Level.FINEST, "Method called : {0}", stx );
    }

    /**
     * Get the DataObject for the SeverityId  
     * @param row the row holding the severityId for the severity node, which is associated
     *            with the ApplicationEvent or a Fault.
     * @return DataObject will have the details of the SeverityNode
     * @throws SeverityException 
     */
    public DataObject getSeverityNode ( Row row) throws SeverityException {
      // Every business method delegates to the shared SeverityConfigurationUtil singleton. The
      // first call creates it and looks up the ConfigurationRecord bean, so that call can also
      // throw an unchecked EJBException.
      return SeverityConfigurationUtil.getInstance().getSeverityNode(row);
    }

    /**
     * Get the DataObject for the SeverityValue 
     * @param severityValue the severityValue for the severity node, which is associated
     *                     with the ApplicationEvent or a Fault.
     * @return DataObject will have the details of the SeverityNode
     * @throws SeverityException 
     */
    public DataObject getSeverityNode ( int severityValue ) throws SeverityException {
      return SeverityConfigurationUtil.getInstance().getSeverityNode(severityValue);
    }

    /**
     * Returns DataObject, having all the SeverityNodes  which have criticality
     *
     * @return a DataObject for associated all the SeverityId which has criticality. Object
     * will be ordered in descending order of their criticality
     * @throws SeverityException 
     */
     public DataObject getSeverityNodesWithCriticality () throws SeverityException {
       // Only nodes with SEVERITYVALUE greater than zero are returned. Zero-valued nodes are not
       // included.
       return SeverityConfigurationUtil.getInstance().getSeverityNodesWithCriticality();
    }

    /**
     * Returns DataObject, having all the SeverityNodes which does not have criticality.
     *
     * @return a DataObject for associated all the SeverityId which does not have criticality. Object
     *         will be ordered in descending order of their criticality
     * @throws SeverityException
     */
    public DataObject getSeverityNodesWithNoCriticality() throws SeverityException {
        // Only nodes with SEVERITYVALUE less than zero are returned.
        return SeverityConfigurationUtil.getInstance().getSeverityNodesWithNoCriticality();
    }

    /**
      * Returns DataObject, having all the SeverityNodes.
      *
      * @return a DataObject for associated all the Severityid. Object
      *         will be ordered in descending order of their criticality
      * @throws SeverityException
      */
    public DataObject getSeverityNodes() throws SeverityException {
        return SeverityConfigurationUtil.getInstance().getSeverityNodes();
    }

    /**
     * Method to check weather the SeverityId exist in the database or not
     *
     * @return boolean, true if it exist in database
     * @throws SeverityException
     */
    public boolean contains ( String severityId ) throws SeverityException {
      return SeverityConfigurationUtil.getInstance().contains(severityId);
    }

    /**
    * Method to check weather the object with the severityValue exist in the database or not
    *
    * @return true, if SeverityValue exist in the database. false, if SeverityValue does not exist.
    * @throws SeverityException
    */
    public boolean contains( int severityValue ) throws SeverityException {
      return SeverityConfigurationUtil.getInstance().contains(severityValue);
    }

    /**
    * Returns iterator of DataObject, having all the SeverityId, which are configured in the system.
    *
    * @return a DataObject for all the Severity node. Object Will be ordered in descending order of 
    *         their SeverityValue.
    * @throws SeverityException 
    */
    public SeverityIterator getSeverityIterator () throws SeverityException {
      // The iterator holds only the nodes with SEVERITYVALUE above zero.
      return SeverityConfigurationUtil.getInstance().getSeverityIterator();
    }


    /**
    * Compares the order of two SeverityId
    * TEMPLATE  severityId1           severityId2
    *           ------------          ----------
    *           LOWEST                HIGHEST
    *              |                     |
    *              |-----HIGH            V
    *              |      |              |
    *              |      |---- CLEAR    |
    *              |      |       |      |
    *              |      |       |      |
    *              |      |       |      |
    *              V      V       V      V
    *  severityId1 = severityId2   => return 0
    *  severityId2 < severityId1   => return 1
    *  severityId2 > severityId1   => return -1
    *
    *  @return 0, if both have same SeverityValue
    *  @return 1, if severityId2 has lesser order than severityId1
    *  @return -1, if severityId2 has greater order than severityId1
    *  @throws SeverityException
    */
    public int compare ( int severityValue1, int severityValue2) throws SeverityException {
      // Negative values raise IllegalArgumentException rather than SeverityException. For example,
      // compare(5, 3) is 1, compare(3, 5) is -1 and compare(4, 4) is 0.
      return SeverityConfigurationUtil.getInstance().compare(severityValue1, severityValue2);
    }

    /**
     * A null id raises SeverityException. Each id is resolved to its SEVERITYVALUE and compared as
     * above, so an id whose value is negative raises IllegalArgumentException.
     */
    public int compare ( String severityId1, String severityId2) throws SeverityException {
      return SeverityConfigurationUtil.getInstance().compare(severityId1, severityId2);
    }
}
