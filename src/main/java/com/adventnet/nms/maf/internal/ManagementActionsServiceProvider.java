package com.adventnet.nms.maf.internal;

import com.adventnet.cis.service.CISNotificationObject;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.maf.MafException;
import com.adventnet.nms.maf.notification.internal.TopicNotificationListener;
import com.adventnet.nms.maf.service.internal.MafServiceProvider;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This Service Provider will get the available Management Actions List from
 * the Persistence and will invoke the ManagementActionsHandler to register with
 * the SQNListener.
 * This will register with the CISTopic to get the Notifications for any addition
 * or deletion of the records from the ManagementActionList table.
 * This class also provides the util methods to access the Persistence from anywhere.
 *
 **/
public class ManagementActionsServiceProvider implements MafServiceProvider, MessageListener 
{
    private String className = ManagementActionsServiceProvider.class.getName();
    private Logger logger = Logger.getLogger(className);

    private ManagementActionsHandler handler = null;
    private TopicNotificationListener notifListener = null;

    /**
     * Shared by all instances and filled by the first getPersistence() call that succeeds.
     */
    private static PersistenceRemote persistence = null;

    public ManagementActionsServiceProvider()
    {
        // The handler's listeners exist only after start() calls handler.start().
        handler = new ManagementActionsHandler();
    }

    /**
     * start() will get called by the Service Container to kick start
     * the ManagementActionServiceProvider.
     *
     */
    public void start() throws MafException
    {
        try
        {
            logger.entering(className, "start");
            // Must precede the registrations below, which add queries to the listeners created
            // here.
            handler.start();

            DataObject actionsList = getActionsList();

            logger.log(Level.FINEST, " Actions List obtained are {0}", actionsList);

            // Every stored action is registered. One failure or a null ISSYNC stops the loop, and
            // the CIS registration after it is skipped.
            Iterator it = actionsList.getRows("ManagementActionList");

            while(it.hasNext())
            {
                Row row = (Row)it.next();

                String actionName = (String) row.get("MACTIONNAME");

                Long sqid = (Long) row.get("SELECTQUERYID");

                boolean isSync = ((Boolean) row.get("ISSYNC")).booleanValue();

                handler.registerForSQNotifications(actionName, sqid, isSync);
            }

            // Subscribing after the initial load means changes made between the load and this call
            // are not seen.
            registerWithCISTopic();
            logger.exiting(className, "start");
        }
        catch(DataAccessException e)
        {
            throw new MafException(e.getMessage(), e);
        }
    }

    /**
     * This method will register for the Notifications with the CIS Topic for
     * addition/deletion of records from the ManagementActionList table.
     *
     */
    public void registerWithCISTopic() throws MafException
    {
        logger.log(Level.FINEST, "Registering for CIS notifications.");

        notifListener = new TopicNotificationListener();
        notifListener.setNotificationSourceName("CISTopic");                          
        notifListener.setTransacted(false);                                           
        notifListener.setAcknowledgeMode(Session.AUTO_ACKNOWLEDGE);                   
        notifListener.setSyncMode(true);                                              
        // Only changes to ManagementActionList reach onMessage.
        notifListener.setMessageSelector("(CR_TYPE='ManagementActionList')");           
        notifListener.setNoLocal(false);                                              
        notifListener.setMessageListener(this);                                       
        notifListener.start();                                                        

        logger.log(Level.FINEST, "Registered for CIS notifications.");
    }

    /**
     * onMessage(Message message) will get invoked when there is any change in the records
     * from the ManagementActionList table. If a new record is added to the table,
     * the Service Provider will register for the Select Query Notifications on the
     * SQNListener. If any Management Action is deleted from the table, then the
     * service provider will deregister from receiving notifications for that particular
     * select query.
     *
     * @param message - Message object containing the CISNotificationObject
     *
     */
    public void onMessage(Message message)
    {
        try
        {
            ObjectMessage objectMessage = (ObjectMessage) message;
            CISNotificationObject nobj = (CISNotificationObject) objectMessage.getObject();

            logger.log(Level.FINE, "CISNotificationObject : {0}", nobj);

            DataObject actionsList = nobj.getRecord();

            // Cause values other than 0 and 2 are ignored.
            byte cause = nobj.getCause();

            // 0 = create, 2 = delete
            if(cause == 0)
            {
                logger.log(Level.FINE, "CISNotification. cause : CREATE "
                        + "   CISNotificationObject : {0}", nobj);

                // Only the first ManagementActionList row of the record is handled.
                Row row = actionsList.getFirstRow("ManagementActionList");

                String actionName = (String) row.get("MACTIONNAME");

                Long sqid = (Long) row.get("SELECTQUERYID");

                boolean isSync = ((Boolean) row.get("ISSYNC")).booleanValue();

                handler.registerForSQNotifications(actionName, sqid, isSync);                     
            }
            else if(cause == 2)
            {
                logger.log(Level.FINER, "CISNotification. cause : DELETE "
                        + "   CISNotificationObject : {0}", nobj);

                Row row = actionsList.getFirstRow("ManagementActionList");
                String actionName = (String) row.get("MACTIONNAME");

                // The deleted record's ISSYNC picks the listener, so it must match the value used
                // at registration.
                boolean isSync = ((Boolean) row.get("ISSYNC")).booleanValue();

                handler.deRegisterFromSQNotifications(actionName, isSync);
            }
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception while processing CISNotificationObject : ", e);
        }
    }

    /**
     * close() will get called by the Service Container to close and clean up
     * this Service Provider. This will stop this Service from receiving
     * notifications from the CIS Topic and also from the SQNListener
     */
    public void close() throws MafException
    {
        // The CIS listener closes first, so no register or deregister arrives while the query
        // listeners stop.
        notifListener.close();
        handler.stopListeningForSQNotifications();
    }

    /**
     * This method will obtain the Persistence Remote Interface by looking up the JNDI name.
     *
     * @return PersistenceRemote instance with which clients can fetch/update/delete/add
     * database records.
     */
    public static PersistenceRemote getPersistence() throws MafException
    {
        // Only a successful lookup and create is cached. After a failure the next call tries
        // again.
        if(persistence != null)
        {
            return persistence;
        }
        try
        {
            InitialContext ic = new InitialContext();
            Object obj = ic.lookup("Persistence");
            PersistenceRemoteHome home =
                (PersistenceRemoteHome) PortableRemoteObject.narrow(obj, PersistenceRemoteHome.class);
            persistence = home.create();
            return persistence;
        }
        catch (NamingException me)
        {
            throw new MafException(me.getMessage(), me);
        }
        catch (RemoteException me)
        {
            throw new MafException(me.getMessage(), me);
        }
        catch (CreateException me)
        {
            throw new MafException(me.getMessage(), me);
        }
    }

    /**
     * This method will obtain the Management Actions List from Persistence.
     * This method will form an internal Select Query for querying the
     * ManagementActionList table and get the result from the Persistence.
     *
     * @return DataObject containing the results of the SelectQuery for
     * Management Actions List.
     */
    private DataObject getActionsList() throws MafException
    {
        logger.entering(className, "getActionsList");

        try
        {
            SelectQuery query = new SelectQueryImpl(new Table("ManagementActionList"));
            query.addSelectColumn(new Column("ManagementActionList", "*"));

            logger.log(Level.FINEST, "Select Query formed for getting the Actions List is {0}", query);

            return getPersistence().get(query);
        }
        catch (DataAccessException e)
        {
            throw new MafException(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            throw new MafException(e.getMessage(), e);
        }
        finally
        {
            logger.exiting(className, "getActionsList");
        }
    }

}
