package com.adventnet.nms.maf.internal;

import com.adventnet.ds.notification.ViewNotificationInfo;
import com.adventnet.ds.notification.ViewRow;
import com.adventnet.ds.notification.ViewRowAction;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.nms.maf.MafException;
import com.adventnet.nms.maf.notification.internal.AbstractSQNProcessor;
import com.adventnet.nms.maf.notification.internal.SQNListener;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.service.WorkEngineService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class will register for Select Query Notifications on the requests from the
 * ManagementActionsServiceProvider to register on the respective Select Queries.
 * It supports both Sync and Async Mode of processing.
 * This class will receive Call Backs from the Notification Source
 * and it will trigger the respective Work Flows.
 */
public class ManagementActionsHandler extends AbstractSQNProcessor
{
    private String className = ManagementActionsHandler.class.getName();

    private Logger logger = Logger.getLogger(className);

    /**
     * Shared by all handlers. It is filled by the first getWorkEngine() call that succeeds.
     */
    private static WorkEngine we = null;

    private SQNListener asyncSqnListener = null;
    private SQNListener syncSqnListener = null;

    /**
     * Records which listener each action was added to, so processNotification asks the same
     * listener for the query.
     */
    private HashMap actionNameToTxnModeMap = new HashMap(); //[key = actionName, value = Boolean]

    /**
     * This method will kick start this Management Actions Handler.
     * It will create the ASYNC and SYNC Notification Listeners
     *
     * @throws com.adventnet.nms.maf.MafException
     */
    public void start() throws MafException
    {
        // Must run before registerForSQNotifications or deRegisterFromSQNotifications, which use
        // these listeners. The third argument is false for the async listener and true for the
        // sync one.
        asyncSqnListener = new SQNListener(this, "ASYNCMANAGEMENTACTIONS", false);
        asyncSqnListener.startListen();

        syncSqnListener = new SQNListener(this, "SYNCMANAGEMENTACTIONS", true);
        syncSqnListener.startListen();
    }

    /**
     * This method will register with the Select Query on the respective SQNListener
     * for either ASYNC Mode or SYNC Mode notifications.
     *
     * @param actionName - Management Action Name
     * @param selectQueryId - Associated Select Query ID for this Action
     * @param isSync - boolean for notification mode in which the Work Flow associated with
     * this Action will be run. ASYNC Mode if 'false', 'Sync' Mode if 'true'.
     *
     * @throws com.adventnet.nms.maf.MafException
     */
    public void registerForSQNotifications(String actionName, Long selectQueryId, boolean isSync) throws MafException
    {
        Object[] param = {actionName, selectQueryId, new Boolean(isSync)};
        logger.entering(className, "registerForSQNotifications", param);

        // A failed query lookup throws before any listener or map entry is touched.
        SelectQuery selectQuery = getSelectQuery(selectQueryId);

        Object[] logP = {actionName, selectQuery, new Boolean(isSync)};

        if(isSync)
        {
            syncSqnListener.addSQToTheListener(actionName, selectQuery);
        }
        else
        {
            asyncSqnListener.addSQToTheListener(actionName, selectQuery);
        }

        //Add the entry.
        actionNameToTxnModeMap.put(actionName, new Boolean(isSync));

        logger.log(Level.FINE, "Registered for SQN. Action Name : {0},  SelectQuery {1} isSync Mode:{2} ", logP);
    }

    /**
     * This method will get invoked when a Notification is received from the NotificationSource.
     * The corresponding workflow for this Action will be executed with a message that
     * gets constructed with the DataObject containing the result.
     *
     * @param notificationInfo - Notification received from the NotificationSource
     * 
     * @throws com.adventnet.nms.maf.MafException
     */
    // Builds the new and old row DataObjects for each row action; for an update the
    // input DataObject is the old one with the differences applied.
    public void processNotification(ViewNotificationInfo notificationInfo) throws MafException
    {
        logger.entering(className, "processNotification", notificationInfo);

        try
        {
            // Listeners are keyed by action name, so this ID is the action name given to
            // addSQToTheListener.
            String actionName = notificationInfo.getSelectQueryID();

            SelectQuery selectQuery = null;

            // Unboxing throws NullPointerException for an action never registered. Only
            // DataAccessException is caught below, so it reaches the caller.
            if(((Boolean)actionNameToTxnModeMap.get(actionName)).booleanValue())
            {
                selectQuery = syncSqnListener.getSelectQueryFromSQNS(actionName);
            }
            else
            {
                selectQuery = asyncSqnListener.getSelectQueryFromSQNS(actionName);
            }

            List rowactions = notificationInfo.getViewRowActions();
            int size = rowactions.size();

            // One workflow runs per row action, in list order. An exception stops the remaining
            // row actions.
            for(int i=0; i< size; i++)
            {
                ViewRowAction viewrowaction = (ViewRowAction)rowactions.get(i);

                ViewRow vrow = viewrowaction.getRow();
                ViewRow oldvrow = viewrowaction.getOldRow();

                logger.log(Level.FINEST, "Old Row : {0}", oldvrow);
                logger.log(Level.FINEST, "New Row : {0}", vrow);

                int operationType = viewrowaction.getViewOperation();
                String updateType = getUpdateType(operationType);

                DataObject resourceDO = null;
                DataObject oldResourceDO = null;

                DataObject inputDO = null;

              
                // Either row may be null. clearOperations drops the operations recorded while the
                // DataObject was built, so only changes applied later show as operations.
                if(vrow != null)
                {
                    resourceDO = getDataObjectFromList(selectQuery, vrow.getValues());
                    ((WritableDataObject)resourceDO).clearOperations();
                }
                if(oldvrow != null)
                {
                    oldResourceDO = getDataObjectFromList(selectQuery, oldvrow.getValues());
          	        ((WritableDataObject)oldResourceDO).clearOperations();
                }
                

                Object[] logP = {resourceDO, oldResourceDO};
                logger.log(Level.FINEST, "New and Old DataObjects are {0}, {1} respectively", logP);
				
                // Update (2): the old/new difference is replayed onto a copy of the old
                // DataObject. Both rows must be present, or clone() throws NullPointerException.
                // For any code other than 1, 2 or 3, inputDO stays null and the workflow runs with
                // "Unknown".
                if(operationType == 2)
                {
                            
                    List actioninfos = PersistenceUtil.diff(oldResourceDO, resourceDO);
                    // Cloned so oldResourceDO itself is not changed by getUpdatedDO.
                    inputDO = (DataObject)oldResourceDO.clone();
                    inputDO = getUpdatedDO(inputDO, actioninfos);
                }
                else if((operationType == 1) || (operationType == 3))
                {
                    inputDO = resourceDO;
                }
                
                Object[] logP1 = {actionName, updateType, inputDO};
                logger.log(Level.FINE, "Executing WorkFlow with Name : {0} " +
                    "and Context Data are Update Type : {1} and with Input DO {2}", logP1);

                // A MafException from the workflow is not caught below and stops this
                // notification.
                executeWorkFlow(actionName, updateType, inputDO);
            }
        }
        catch (DataAccessException e)
        {
            logger.log(Level.SEVERE, "Exception while processing ViewNotificationInfo ", e);
            throw new MafException(e.getMessage(), e);
        }
    }
    
    /**
     * Replays the diff on inputDO, which is changed in place and returned. Operation 1 adds, 2
     * updates and 3 deletes the row; other codes are skipped. Pending operations are cleared
     * first, so afterwards inputDO holds only these.
     */
    private DataObject getUpdatedDO(DataObject inputDO, List actioninfos) throws MafException
    {
        try
        {
            // A copy is logged so the entry log shows the state before the rows change.
            Object[] param = {inputDO.clone(), actioninfos}; 
            logger.entering(className, "getUpdatedDO", param);
            ((WritableDataObject)inputDO).clearOperations(); 
            for(int i = 0; i < actioninfos.size(); i++)
            {
                ActionInfo info = (ActionInfo) actioninfos.get(i);
                int operation = info.getOperation(); 
                Row row = info.getValue(); 
                if(operation == 1)
                {
                    inputDO.addRow(row);
                }
                else if(operation == 2)
                {
                    inputDO.updateRow(row);
                }
                else if(operation == 3)
                {
                    inputDO.deleteRow(row);
                } 
            }
            return inputDO;
        }
        catch(DataAccessException e)
        {
            throw new MafException(e.getMessage(), e);
        }
    }

    /**
     * This method will use the WorkEngine Module to initialise and
     * run the Work Flow with the specific modeler name using the AppName (MAF).
     *
     * @param modelerName - Modeler Name
     * @param updateType - Type of Update (Add/Delete/Update)
     * @param inputDO - DataObject associated with this Notification Type.
     *
     * @throws com.adventnet.nms.maf.MafException
     */
    private void executeWorkFlow(String modelerName, String updateType, DataObject inputDO) throws MafException
    {
        // The modeler name is the action name. updateType goes in as a template variable. INPUTDO
        // is stored only when a DataObject exists, so a workflow must allow it to be absent.
        try
        {
            WorkFlowMessage msg = new WorkFlowMessage();
            getWorkEngine().initWorkFlowMessage(modelerName, msg);

            msg.setTemplateVariable(modelerName, "updateType", updateType);

            ObjectStore objs = msg.getObjectStore();
            if(inputDO != null)
            {
                objs.addObject("INPUTDO", inputDO);
            }
            // The store is set back after the object is added, so the message carries INPUTDO.
            msg.setObjectStore(objs);
            getWorkEngine().executeWorkFlow(msg);
            logger.log(Level.FINER, "Destroying the WorkFlowSession with message {0}", msg);
        }
        catch(WorkEngineException e)
        {
            throw new MafException(e.getMessage(), e);
        }
    }

    /**
     * This method will retrieve the associated SelectQuery Object from the
     * Persistence for a particular Management Action.
     *
     * @param queryId - Management Action Select Query ID
     *
     * @return SelectQuery object for the specified query Id.
     */
    private SelectQuery getSelectQuery(Long queryId) throws MafException
    {
        // Loads every definition row for one query id, including tables, columns, joins, criteria
        // and sort columns. QueryUtil can then rebuild the SelectQuery from them.
        try
        {
            Table table = new Table("SelectQuery");

            SelectQuery query = new SelectQueryImpl(table);

            query.addJoin(new Join("SelectQuery", "SelectTable",
                    new String[]{"QUERYID"}, new String[]{"QUERYID"}, 1));
            query.addJoin(new Join("SelectTable", "SelectColumn",
                    new String[]{"QUERYID","TABLEALIAS"}, new String[]{"QUERYID", "TABLEALIAS"}, 1));
            query.addJoin(new Join("SelectTable", "JoinTable",
                    new String[]{"QUERYID","TABLEALIAS"}, new String[]{"QUERYID", "TABLEALIAS"}, 1));
            query.addJoin(new Join("JoinTable", "JoinColumns",
                    new String[]{"QUERYID","TABLEALIAS"}, new String[]{"QUERYID", "TABLEALIAS"}, 1));
            query.addJoin(new Join("SelectQuery", "Criteria",
                    new String[]{"QUERYID"}, new String[]{"QUERYID"}, 1));
            query.addJoin(new Join("Criteria", "RelationalCriteria",
                    new String[]{"QUERYID", "CRITERIAID"}, new String[]{"QUERYID", "CRITERIAID"}, 1));
            query.addJoin(new Join("SelectTable", "SortColumn",
                    new String[]{"QUERYID","TABLEALIAS"}, new String[]{"QUERYID", "TABLEALIAS"}, 1));

            query.addSelectColumn(new Column(null, "*"));

            Column sqid = new Column("SelectQuery", "QUERYID");

            Criteria criteria = new Criteria(sqid, queryId, 0);

            query.setCriteria(criteria);

            // Only the first rebuilt query is used, since one query id is expected to yield a
            // single query.
            return QueryUtil
                    .getSelectQueryFromDO(ManagementActionsServiceProvider.getPersistence().get(query))[0];
        }
        catch(DataAccessException e)
        {
            throw new MafException(e.getMessage(), e);
        }
        catch(RemoteException e)
        {
            throw new MafException(e.getMessage(), e);
        }
    }

    /**
     * This method will get the String representation of the Operation Type (Add/Delete
     * Update) for the given view operation type: 1 is Add, 2 is Update and 3 is Delete.
     *
     * @param operationType - int value specifying the Operation Type.
     *
     * @return "Add", "Update", "Delete" or "Unknown".
     */
    private String getUpdateType(int operationType)
    {
        if(operationType == 1)
        {
            return "Add";
        }
        else if(operationType == 2)
        {
            return "Update";
        }
        else if(operationType == 3)
        {
            return "Delete";
        }
        else
        {
            return "Unknown";
        }
    }

    /**
     * This method will call the stopListen() method on the sync and async listeners.
     * It will deregister this listener from receiving the notifications from the underlying
     * Notification Source for all the Select Queries.
     *
     */
    public void stopListeningForSQNotifications()
    {
        try
        {
            // Both stops share one try. If the sync listener throws, the async one is not stopped.
            // The exception is logged, not rethrown.
            syncSqnListener.stopListen();
            asyncSqnListener.stopListen();
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception while invoking stopListen method.", e);
        }
    }

    /**
     * This method will remove the associated Select Query object from the underlying
     * listener based on the Action Name. The corresponding Select Query
     * will be deregistered from the Notification Source.
     *
     * @param actionName - Management Action Name for De-Registration.
     * @param isSync - whether the action was registered in Sync Mode.
     *
     */
    public void deRegisterFromSQNotifications(String actionName, boolean isSync)
    {
        logger.log(Level.INFO, "DeRegistering from SQN. Action Name : {0}", actionName);

        // isSync must match the mode used at registration, or the removal is asked of the other
        // listener.
        if(isSync)
        {
            syncSqnListener.removeSQFromTheListener(actionName);
        }
        else
        {
            asyncSqnListener.removeSQFromTheListener(actionName);
        }
    }

    /**
     * This method will initialze the Work Engine remote interface.
     *
     * @return - WorkEngine instance obtained from the WorkEngineService.
     */
    public static WorkEngine getWorkEngine() throws MafException
    {
        // Only a successful lookup is cached. After a failure the next call looks up again.
        if(we != null)
        {
            return we;
        }

        try
        {
            InitialContext ctx = new InitialContext();
            WorkEngineService weSvc = (WorkEngineService) ctx.lookup("WorkEngineService");
            we = weSvc.getWorkEngine("MAF");
            return we;
        }
        catch(NamingException ne)
        {
            throw new MafException(ne.getMessage(), ne);
        }
        catch(WorkEngineException ne)
        {
            throw new MafException(ne.getMessage(), ne);
        }
    }

    /**
     * This method will return a DataObject instance that contains this List of Values.
     * Each value is set on the row of the table that its select column belongs to;
     * the column name and table name are derived from the SelectQuery object.
     * One row is created per table alias, and the joins of the SelectQuery are
     * added to the DataObject.
     *
     * @param selectQuery - SelectQuery pojo object that contains the metadata for interpreting
     *          the given list of values.
     * @param rowContents - List of values associated with a ViewRow
     *
     * @return DataObject that contains the combined values from ViewRow and SelectQuery
     *
     */
    public DataObject getDataObjectFromList(SelectQuery selectQuery, List rowContents) throws MafException
    {
        // Values are matched to select columns by position: value i goes to column i. rowContents
        // needs at least as many values as there are select columns. For example, columns [A.x,
        // A.y, B.z] with values [1, 2, 3] give row A {x=1, y=2} and row B {z=3}.
        try
        {
            List tableAliases = new ArrayList();

            Properties tableAliasesToTableNames = new Properties();

            List columnsList = selectQuery.getSelectColumns();

            Column[] columns = (Column[])(Column[]) columnsList.toArray
                    (new Column[columnsList.size()]);

            int columnCount = columns.length;

            List tables = selectQuery.getTableList();

            int tableSize = tables.size();

            for(int i = 0; i < tableSize; i++)
            {
                Table selectTable = (Table)tables.get(i);
                String tableName = selectTable.getTableName();
                String aliasName = selectTable.getTableAlias();

                tableAliases.add(aliasName);
                // Properties rejects null keys and values, so every table needs a name and alias.
                tableAliasesToTableNames.setProperty(aliasName, tableName);
            }

            HashMap tableVsRows = new HashMap();

            for (int i = 0; i < columnCount; i++)
            {
                String tableAlias = columns[i].getTableAlias();

                Row row = (Row) tableVsRows.get(tableAlias);

                String tableName = tableAliasesToTableNames.getProperty(tableAlias);

                // A row is created the first time a column of that alias appears and is reused for
                // later columns.
                if(row == null)
                {
                    row = new Row(tableName, tableAlias);
                    tableVsRows.put(tableAlias, row);
                }
                row.set(columns[i].getColumnName(), rowContents.get(i));
            }

            DataObject dataObjForRow = ManagementActionsServiceProvider.getPersistence().constructDataObject();

            // Rows are added in table-list order. An alias with no select column has no row, and
            // the lookup gives null.
            for(int i = 0; i < tableSize; i++)
            {
                dataObjForRow.addRow((Row) (tableVsRows.get(tableAliases.get(i))));
            }

            // Joins are copied from the query so the DataObject relates its rows the same way.
            List joins = selectQuery.getJoins();

            for(int j=0; j < joins.size(); j++)
            {
                Join join = (Join) joins.get(j);
                dataObjForRow.addJoin(join);
            }

            return dataObjForRow;
        }
        catch (DataAccessException e)
        {
            throw new MafException(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            throw new MafException(e.getMessage(), e);
        }
    }

}
