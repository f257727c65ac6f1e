/*
 * Keeps the DeviceToGroup table in step with new devices: it subscribes to the data-model JMS
 * topic for changes touching the DeviceInfo, DeviceGroup or DeviceToGroup tables, and for each
 * added device row it inserts links to the "All Systems" group and, by device TYPE, to the
 * "Windows" or "Linux" group. start() builds the single listener instance, whose constructor opens
 * the subscription, then seeds four default DeviceGroup rows. The group lookups in onMessage find
 * groups by name, so they depend on those seeded rows. stop() closes the subscription and clears
 * the static started flag shared with start().
 */
package com.adventnet.sd.pm.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.manager.ejb.TreeManagerRemote;
import com.adventnet.tree.manager.ejb.TreeManagerRemoteHome;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

public class AgentTreeListener implements MessageListener
{

	/**
	 * Passed as the source-class name to the logger's entering and exiting traces.
	 */
	private String className = AgentTreeListener.class.getName();
	private static Logger logger = Logger.getLogger(AgentTreeListener.class.getName());

	/**
	 * JNDI name of the topic that initializeSession subscribes to.
	 */
	private String dmt = "topic/DataModelTopic";
	private TreeManagerRemote treeManager = null;

	private TopicSession session = null;
	private TopicSubscriber subscriber = null;

	/**
	 * Static guard shared by start and stop: start builds an instance only while it is false, and
	 * stop cleans up only while it is true, so a start after stop opens a fresh session.
	 */
	private static boolean started = false;
	private static AgentTreeListener agentTreeListener = null;
	private HierarchyNode hn = null;

	/**
	 * Private, so instances come only from start(); if initializeSession throws, the exception
	 * reaches start before started is set, leaving it false.
	 */
	private AgentTreeListener() throws Exception
	{
		initializeSession();
	}

	public static void start() throws Exception
	{
		if(!started)
		{
			agentTreeListener = new AgentTreeListener();
			started=true;
		}
		// Runs on every start call, even when already started; repeated calls add nothing because
		// each group row is inserted only when its GROUPID is missing.
		checkAndCreateDeviceGroup();
	}

	/**
	 * Checks GROUPID 1, 2, 3 and 4 in that order and inserts a named default group for each one
	 * that is absent; the inserted rows do not set GROUPID themselves.
	 */
	public static void checkAndCreateDeviceGroup()
	{
		DataObject dataObject = null;
		try{
				PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
				dataObject = (DataObject)DataAccess.constructDataObject();

				// One column object serves all four checks; only the compared integer changes.
				com.adventnet.ds.query.Column columnObj = new Column("DeviceGroup","GROUPID");
				Integer integerObj = new Integer(1);
				Criteria criteriaObj = new Criteria(columnObj,integerObj,0);
				DataObject tempDataObject = null;
				// Example: on a table holding only groups 1 and 2, the first two blocks skip and
				// the Windows and Linux rows are added.
				if(DataAccess.get("DeviceGroup",criteriaObj).isEmpty())
				{
						Row rowObjForUpdate = new Row("DeviceGroup");
						rowObjForUpdate.set("GROUPNAME","Epm Device Group");
						rowObjForUpdate.set("GROUPTYPE","PARENT");
						rowObjForUpdate.set("GROUPDESCRIPTION","Default tree root node, display all Device Group");
						logger.info("====================Adding row in DeviceGroup Table");
						dataObject.addRow(rowObjForUpdate);
						tempDataObject = persistenceAPI.add(dataObject );
				}
				integerObj = new Integer(2);
				criteriaObj = new Criteria(columnObj,integerObj,0);
				// A fresh DataObject per block keeps a row added earlier from being submitted
				// again with the next add.
				dataObject = (DataObject)DataAccess.constructDataObject();
				if(DataAccess.get("DeviceGroup",criteriaObj).isEmpty())
				{
						Row rowObjForUpdate = new Row("DeviceGroup");
						rowObjForUpdate.set("GROUPNAME","All Systems");
						rowObjForUpdate.set("GROUPTYPE","DEFAULT");
						rowObjForUpdate.set("GROUPDESCRIPTION","Default tree root node, display all Device Group");
						logger.info("====================Adding row in DeviceGroup Table");
						dataObject.addRow(rowObjForUpdate);
						tempDataObject = persistenceAPI.add(dataObject );
				}
				integerObj = new Integer(3);
				criteriaObj = new Criteria(columnObj,integerObj,0);
				dataObject = (DataObject)DataAccess.constructDataObject();
				if(DataAccess.get("DeviceGroup",criteriaObj).isEmpty())
				{
						Row rowObjForUpdate = new Row("DeviceGroup");
						rowObjForUpdate.set("GROUPNAME","Windows");
						rowObjForUpdate.set("GROUPTYPE","DEFAULT");
						rowObjForUpdate.set("GROUPDESCRIPTION","Default tree root node, display all Windows based Device ");
						logger.info("====================Adding row in DeviceGroup Table");
						dataObject.addRow(rowObjForUpdate);
						tempDataObject = persistenceAPI.add(dataObject );
				}
				integerObj = new Integer(4);
				criteriaObj = new Criteria(columnObj,integerObj,0);
				dataObject = (DataObject)DataAccess.constructDataObject();
				if(DataAccess.get("DeviceGroup",criteriaObj).isEmpty())
				{
						Row rowObjForUpdate = new Row("DeviceGroup");
						rowObjForUpdate.set("GROUPNAME","Linux");
						rowObjForUpdate.set("GROUPTYPE","DEFAULT");
						rowObjForUpdate.set("GROUPDESCRIPTION","Default tree root node, display all Linux based Device ");
						logger.info("====================Adding row in DeviceGroup Table");
						dataObject.addRow(rowObjForUpdate);
						tempDataObject = persistenceAPI.add(dataObject );
				}
		}catch(Exception e)
		{
				// Any failure ends the remaining checks; the exception is logged and not rethrown,
				// so start still returns normally.
				logger.info("Exception while Updating the DeviceGroup Table");
				e.printStackTrace();
		}
	}



	public static void stop() throws Exception
	{
		if(started)
		{
			agentTreeListener.cleanup();
			started=false;
		}
	}

	private void cleanup() throws Exception
	{
		// The subscriber is closed before the session it was created from.
		subscriber.close();
		session.close();
	}

	/**
	 * Looks up the topic and connection factory through JNDI, starts the connection and opens a
	 * non-transacted auto-acknowledge session; it returns true on success, and any failure is
	 * thrown instead.
	 */
	private boolean initializeSession() throws Exception
	{
		logger.entering(className,"initializeSession");
		InitialContext ic = new InitialContext();
		Topic topic = (Topic)ic.lookup(dmt);
		TopicConnectionFactory fact = (TopicConnectionFactory)ic.lookup("NotificationConnectionFactory");
		TopicConnection connection = fact.createTopicConnection();
		connection.start();
		session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

		// Message selector on the "tables" string property; a value such as
		// "<DeviceInfo><DeviceToGroup>" matches because it contains a bracketed name.
		String criteria = "tables like '%<DeviceInfo>%' or tables like '%<DeviceGroup>%' or tables like '%<DeviceToGroup>%'";
		// With noLocal false, messages published over this same connection are delivered too.
		subscriber=session.createSubscriber(topic, criteria, false);
		// From here, onMessage is called asynchronously on the JMS delivery thread.
		subscriber.setMessageListener(this);
		logger.log(Level.INFO, "MessageListener for ResourceContainment registered with criteria {0}", criteria);
		TreeManagerRemoteHome tmrh = (TreeManagerRemoteHome)ic.lookup("DeviceTreeManager");
		treeManager = tmrh.create();
		logger.exiting(className,"initializeSession");
		return true;
	}


	/**
	 * Reads the tables property, unwraps the OperationInfo carried in an ObjectMessage, and acts
	 * only when DeviceInfo is among the changed tables.
	 */
	public void onMessage(Message message)
	{
			try
			{
				logger.info("~~~~~~~~~~~~~~~~~~~~~~~~~~~~MessageListener.onMessage called~~~~~~~~~~~~~~~~~~~~~~~~~~");

				String tables = message.getStringProperty("tables");
				logger.info("~~~~~~~~~~~~~~~onMessage : TABLES :: "+tables);
				logger.info("~~~~~~~~~~~~~~~onMessage : TABLES INDEX :: "+tables.indexOf("DeviceToGroup"));
				if(tables==null)
				{
						return;
				}
				// Expects an ObjectMessage holding an OperationInfo; anything else throws, and the
				// exception is logged by the catch below.
				OperationInfo info = (OperationInfo)((ObjectMessage)message).getObject();
				DataObject dObj = info.getDataObject();
				// Messages that pass the selector only for DeviceGroup or DeviceToGroup are not
				// acted on, including the DeviceToGroup inserts this listener makes itself.
				if(tables.indexOf("DeviceInfo") != -1)
				{
					List operation = dObj.getOperations();
					for(int i=0; i<operation.size(); i++)
					{
							ActionInfo actionInfo =(ActionInfo) operation.get(i);
							// A single action with operation code 2 drops the whole message, so no
							// device in it is linked.
							if(actionInfo.getOperation() == 2)
							{
								return;
							}
					}
					Iterator iter = dObj.getRows("DeviceInfo");
					while(iter.hasNext())
					{
							Row agentInfoRow =(Row) iter.next();
							//populate DeviceToGroup Table with row
							Column dPColObj = new Column("DeviceGroup","GROUPNAME");
							Criteria dPCriObj = new Criteria(dPColObj,"All Systems",0);
							// Looked up by name on each pass, so a missing "All Systems" row makes
							// getFirstRow's result unusable and aborts the message in the catch.
							Row dPRowObj = DataAccess.get("DeviceGroup",dPCriObj).getFirstRow("DeviceGroup");
							populateDeviceToGroupTable(agentInfoRow,dPRowObj);

							// Exact, case-sensitive match; a "Windows" device gets two links (All
							// Systems and Windows), while any other type gets only All Systems.
							if(agentInfoRow.get("TYPE").equals("Windows"))
							{
									logger.info("---------------------Device Type is windows");
									dPColObj = new Column("DeviceGroup","GROUPNAME");
									dPCriObj = new Criteria(dPColObj,"Windows",0);
									dPRowObj = DataAccess.get("DeviceGroup",dPCriObj).getFirstRow("DeviceGroup");
									populateDeviceToGroupTable(agentInfoRow,dPRowObj);
							}
							if(agentInfoRow.get("TYPE").equals("Linux"))
							{
									logger.info("---------------------Device Type is Linux");
									dPColObj = new Column("DeviceGroup","GROUPNAME");
									dPCriObj = new Criteria(dPColObj,"Linux",0);
									dPRowObj = DataAccess.get("DeviceGroup",dPCriObj).getFirstRow("DeviceGroup");
									populateDeviceToGroupTable(agentInfoRow,dPRowObj);
							}
					}
				}
			}catch(Exception ex)
			{
					// An exception here stops the remaining DeviceInfo rows of this message from
					// being processed.
					logger.info("Exception in method onMessage(): "+ex);
					ex.printStackTrace();
			}
	}





	/**
	 * Builds one DeviceToGroup row from the device's DEVICEID and the group's GROUPID, with STATUS
	 * "Compliant". Errors are logged inside, so each link succeeds or fails on its own.
	 */
	public void populateDeviceToGroupTable(Row agentRow, Row groupRow)
	{
			try
			{
					Row agentToGroupRow = new Row("DeviceToGroup");
					agentToGroupRow.set("DEVICEID",agentRow.get("DEVICEID"));
					agentToGroupRow.set("GROUPID",groupRow.get("GROUPID"));
					agentToGroupRow.set("STATUS","Compliant");
					logger.info("```````````````````Row to populate DeviceToGroup Table```````````````"+agentToGroupRow);
					DataObject dataObj = (DataObject)DataAccess.constructDataObject();
					dataObj.addRow(agentToGroupRow);
					// Adds through DataAccess, unlike checkAndCreateDeviceGroup, which uses the
					// remote persistence API.
					DataObject tempDataObj = DataAccess.add(dataObj);
			}catch(Exception e)
			{
					logger.info("###############Exception while populating DeviceToGroup Table ");
					e.printStackTrace();
			}
	}
}
