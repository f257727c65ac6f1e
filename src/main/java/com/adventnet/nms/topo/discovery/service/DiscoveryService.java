/*
 * Runs the topology discovery service. On start it gets a Topo remote bean from JNDI and starts
 * discovery at once if the TierComponent STATUS is 2. It then subscribes to deployment
 * notifications, so that a server-start message launches discovery on a new thread. When CIS
 * listening is on, it also subscribes to data-model notifications, where inserted
 * AddressConfiguration rows lead to modelling a Network and to network or network-element
 * discovery. The link-discovery operations load a LinkDiscovery class by name. discAPI is the
 * shared state: it is set by startService and cleared by stopService, and every discovery call
 * depends on it.
 */
package com.adventnet.nms.topo.discovery.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.LinkDiscovery;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.nms.topo.ejb.TopoRemote;
import com.adventnet.nms.topo.ejb.TopoRemoteHome;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.service.ServiceMBeanSupport;

import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DiscoveryService extends ServiceMBeanSupport implements DiscoveryServiceMBean , MessageListener
{
	private Logger logger = Logger.getLogger(DiscoveryService.class.getName());
	/**
	 * Created in startService; any method that calls it before then, or after stopService, throws
	 * NullPointerException.
	 */
	private TopoRemote discAPI = null;
	private InitialContext ctx = null;
	private String cisTopicName = "topic/CISTopic";
	/**
	 * Assigned by listenServerStartup, then reassigned by initJMSConnection when CIS listening is
	 * on; stopService closes whichever session was assigned last.
	 */
	private TopicSession session = null;
	private TopicSubscriber subscriber = null;
	private TopicSubscriber serverStartupSub = null;
	/**
	 * Read only in startService, so it must be set before the service starts to have any effect.
	 */
	private boolean listenCISNotification = false;
	
	public DiscoveryService()  throws NamingException
	{
		// This one context serves every JNDI lookup in the class, including the bean home, topics
		// and connection factory.
		ctx = new InitialContext();
	}
	
	public void createService()
	{
	}
	public void startService()
	{
		
			try
			{
				
				PersistenceRemote pers = DiscoveryUtil.getPersistence();
				// The bean is created before anything else because the status check and both
				// listeners call discAPI.
				TopoRemoteHome discHome = (TopoRemoteHome)ctx.lookup("Topo");
				discAPI = discHome.create();
				
				SelectQuery sq = new SelectQueryImpl(new Table("TierComponent"));
				sq.addSelectColumn(new Column("TierComponent", "*"));
				DataObject tcdo = pers.get(sq);
				Integer status = (Integer) tcdo.getFirstValue("TierComponent", "STATUS");
				// This immediate start is separate from the server-start listener registered
				// below, which calls startDiscovery(true) again when a cause 7 message arrives.
				if(status.intValue() == 2)
				{
				discAPI.startDiscovery();
				}
			
				
				listenServerStartup();
				if(listenCISNotification)
					initJMSConnection();
			}
			catch(DataAccessException e)
			{
				// Each checked failure is rethrown unchecked, which aborts the start; if the
				// failure comes from initJMSConnection, the server-start subscription already
				// exists.
				throw new RuntimeException(e.getMessage() , e);
			}
			catch(NamingException e)
			{
				throw new RuntimeException(e.getMessage() , e);
			}
			catch(TopoException e)
			{
				throw new RuntimeException(e.getMessage() , e);
			}
			catch(CreateException e)
			{
				throw new RuntimeException(e.getMessage() , e);
			}
			catch(RemoteException e)
			{
				throw new RuntimeException(e.getMessage() , e);
			}
			catch(JMSException e)
			{
				throw new RuntimeException(e.getMessage() , e);
			}
		
		
	}
	
	public void startDiscovery() throws TopoException
	{
		try
		{
			// Delegates directly to the bean; a remote failure becomes a RuntimeException, while a
			// TopoException passes through to the caller.
			discAPI.startDiscovery();
		}
		catch(RemoteException e)
		{
			throw new RuntimeException(e.getMessage() , e);
		}
	}

	public void stopService()
	{
		logger.entering("DiscoveryService" , "stopService");
		try
		{
			// the subscriber only exists when CIS notifications are listened to
			if(subscriber != null)
				subscriber.close();
			// Closed without a null check, so this assumes startService got at least as far as
			// listenServerStartup.
			session.close();
			discAPI = null;
		}
		
		catch(JMSException e)
		{
			throw new RuntimeException(e.getMessage() , e);
		}
	}

	public void setListenCISNotification(String v)
	{
		// Boolean.valueOf gives true only for "true" in any letter case; for example "TRUE" gives
		// true, while "yes", "1" and null give false.
		listenCISNotification = Boolean.valueOf(v).booleanValue();
		logger.log(Level.FINEST , "init listenCISNotification {0}" , String.valueOf(listenCISNotification));
	}

	public void discoverLayer2Links(String className) throws TopoException
	{
		try
		{
			// Each call makes a fresh instance through the context class loader. The class needs a
			// public no-arg constructor and must implement LinkDiscovery; otherwise the cast
			// throws a ClassCastException, which is not wrapped.
			LinkDiscovery dc = (LinkDiscovery)(Thread.currentThread()).getContextClassLoader().loadClass(className).newInstance();
			logger.log(Level.FINEST , "Layer2 Discovery {0}" , className);
			dc.discoverLayer2Links();
		}
		catch(ClassNotFoundException e)
		{
			// Load and instantiation failures are reported as TopoException, keeping the MBean
			// signature.
			throw new TopoException(e.getMessage() , e);
		}
		catch(IllegalAccessException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
		catch(InstantiationException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
	}

	public void discoverLayer3Links(String className) throws TopoException
	{
		try
		{
			// Uses the same loading rules as discoverLayer2Links, but calls discoverLayer3Links on
			// the instance.
			LinkDiscovery dc = (LinkDiscovery)(Thread.currentThread()).getContextClassLoader().loadClass(className).newInstance();
			logger.log(Level.FINEST , "Layer2 Discovery {0}" , className);
			dc.discoverLayer3Links();
		}
		catch(ClassNotFoundException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
		catch(IllegalAccessException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
		catch(InstantiationException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
	}

	public void analyzeDiscoveredDevices(String className) throws TopoException
	{
		try
		{
			// Uses the same loading rules as the link methods, but runs the analysis step on the
			// new instance.
			LinkDiscovery dc = (LinkDiscovery)(Thread.currentThread()).getContextClassLoader().loadClass(className).newInstance();
			logger.log(Level.FINEST , "analyzeDiscoveredDevices {0}" , className);
			dc.analyzeDiscoveredDevices();
		}
		catch(ClassNotFoundException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
		catch(IllegalAccessException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
		catch(InstantiationException e)
		{
			throw new TopoException(e.getMessage() , e);
		}
	}
		
	private void initJMSConnection() throws JMSException , NamingException
	{
		Topic topic = (Topic)ctx.lookup("topic/DataModelTopic");
		TopicConnectionFactory fact = (TopicConnectionFactory)ctx.lookup("NotificationConnectionFactory"); 
		TopicConnection connection = fact.createTopicConnection();
		session = connection.createTopicSession(false , TopicSession.AUTO_ACKNOWLEDGE);
		// The selector matches only messages whose tables property contains
		// <AddressConfiguration>. The subscription is non-durable, and noLocal is false, so
		// messages published on this connection are also delivered.
		subscriber = session.createSubscriber(topic, "tables like '%<AddressConfiguration>%'", false);//No I18N
		subscriber.setMessageListener(this);
	}
	
	public void onMessage(Message msgArg)
	{
		try
		{
			if(!(msgArg instanceof ObjectMessage))
			{
				// Messages that are not ObjectMessage are dropped silently.
				return;
			}
			ObjectMessage objectMessage = (ObjectMessage) msgArg;
			OperationInfo oInfo = (OperationInfo) objectMessage.getObject();
			DataObject dobj = oInfo.getDataObject();
			logger.log(Level.FINEST, " The DataObject obtained through Persistence Notification is {0}", dobj);
			if(dobj.containsTable("AddressConfiguration"))//No I18N
			{
				List actionInfos = dobj.getOperations();
				// Every action in the DataObject is checked; only inserts of AddressConfiguration
				// rows lead to work, and all others are skipped.
				for(int i=0;i<actionInfos.size();i++)
				{
					logger.log(Level.FINEST, "Inside for loop");//No I18N
					ActionInfo actionInfo = (ActionInfo)actionInfos.get(i);
					logger.log(Level.FINEST, "actionInfooooooooo "+actionInfo+"  cause "+actionInfo.getCause());//No I18N
					// operation 1 is an insert
					if(actionInfo.getOperation() == 1)
					{
						logger.log(Level.FINEST, "Cause is insert");//No I18N
						Row net = actionInfo.getValue();
					logger.log(Level.FINEST, "Rowwwwwwwwwww "+net);//No I18N

						if(net.getTableName().equals("AddressConfiguration"))//No I18N
						{
							logger.log(Level.FINEST, "AddressConfrowwwwwww "+net);//No I18N
							// Blocks the JMS delivery thread for 2000 ms before the
							// Ipv4AddressConfiguration lookup.
							Thread.sleep(2000);
							// A non-null NETWORKNAME selects network discovery; otherwise a
							// non-null NENAME selects network-element discovery; a row with
							// neither is ignored.
							if(net.get("NETWORKNAME")!=null){
							Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");//No I18N
							ipv4AddrConf.set("ADDRESSID", net.get("ADDRESSID"));//No I18N
							// Fetches by ADDRESSID and keeps only the first matching row.
							DataObject ipv4AddDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", ipv4AddrConf);//No I18N
							ipv4AddrConf = ipv4AddDO.getFirstRow("Ipv4AddressConfiguration");//No I18N
							DataObject dao = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getNetwork(ipv4AddrConf);
							// A Network is modelled, with DISCOVERYSTATE 1, and added only when
							// getNetwork finds none; the discovery start below runs either way.
							if(!dao.containsTable("Network"))
							{
								DataObject networkDO = NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
								networkDO.set("Network", "DISCOVERYSTATE" , new Integer(1));//No I18N
								discAPI.addResource(networkDO);
							}
							discAPI.startDiscovery(net);
							} 
							
							else if(net.get("NENAME")!=null)
							{
								Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");//No I18N
								ipv4AddrConf.set("ADDRESSID", net.get("ADDRESSID"));//No I18N
								DataObject ipv4AddDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", ipv4AddrConf);//No I18N
								ipv4AddrConf = ipv4AddDO.getFirstRow("Ipv4AddressConfiguration");//No I18N
								// Replaces IPADDRESS with the value that getNetAddr derives from
								// IPADDRESS and NETMASK, so the lookup and the modelled Network
								// use that value.
								String netAddress = IpUtil.getNetAddr((String)ipv4AddrConf.get("IPADDRESS") ,(String)ipv4AddrConf.get("NETMASK"));
								ipv4AddrConf.set("IPADDRESS", netAddress);//No I18N
								DataObject dao = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getNetwork(ipv4AddrConf);
								if(!dao.containsTable("Network"))
								{
									DataObject networkDO = NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
									networkDO.set("Network", "DISCOVERYSTATE" , new Integer(1));//No I18N
									discAPI.addResource(networkDO);
								}
								discAPI.startNetworkElementDiscovery(net);								
							}


		
						}
					}
				}
			}
		}
		catch(TopoException e)
		{
			// Each failure becomes a RuntimeException thrown out of the listener callback.
			throw new RuntimeException(e.getMessage(), e);
		}
		catch(DataAccessException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		catch(JMSException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		catch(RemoteException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		finally
		{
			// The exit is logged on every path, including early returns and exceptions.
			logger.exiting("DiscoveryService", "onMessage");//No I18N
		}
	}
	
	private void listenServerStartup()  throws JMSException , NamingException
	{
		// Subscribes to deployment events through a second connection from the same factory.
		Topic dmtopic = (Topic)ctx.lookup("topic/DeploymentTopic");
		TopicConnectionFactory fact = (TopicConnectionFactory)ctx.lookup("NotificationConnectionFactory"); 
		TopicConnection connection = fact.createTopicConnection();
		session = connection.createTopicSession(false , TopicSession.AUTO_ACKNOWLEDGE);
		// cause 7 is server start
		String msgSelector = " cause = 7";
		// The listener re-checks the cause property, so a delivered message that is not cause 7
		// does nothing.
		serverStartupSub = session.createSubscriber(dmtopic,"SYNC;" + msgSelector, false);
	      	serverStartupSub.setMessageListener(new ServerStartupListener());
	      	logger.log(Level.FINEST,"Successfully Registered for ServerStartup notification");
	}
	class ServerStartupListener implements MessageListener
	{
			public void onMessage(Message msg)
			{
				try
				{
					int cause = msg.getIntProperty("cause");
					if (cause == 7)
					{
						logger.log(Level.INFO,"Starting discovery .....");
						// Discovery runs on its own thread, so the JMS callback returns without
						// waiting for it to finish.
						Thread discoveryThread =new Thread(new StartDiscoveryThread());
						discoveryThread.start();
					}
				}
				catch(Exception e)
				{
					throw new RuntimeException(e.getMessage(), e);
				}
			}
	}
	class StartDiscoveryThread implements Runnable
	{
			public void run()
			{
				try
				{
					// Any exception is wrapped and thrown, which ends only this thread; nothing
					// else reports it.
					discAPI.startDiscovery(true);
				}
				catch(Exception e)
				{
					throw new RuntimeException("Exception while starting discovery",e);
				}
			}
	}
}
