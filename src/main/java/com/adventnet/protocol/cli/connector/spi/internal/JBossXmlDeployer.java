/*
 * Listens on a JMS topic for deployment notifications and tells an XmlLoader where a deployed
 * module's parser and ccs directories are. The constructor looks up the topic and connection
 * factory through JNDI, subscribes this object as listener and creates its own XmlLoader, which
 * setXmlLoader may later replace. Each ObjectMessage carrying a DeploymentNotificationInfo goes
 * first to storeParserDirectory and then to storeCcsDirectory. Each resolves its directory from
 * the notification, reads the int cause property and registers or removes the directory with the
 * loader. A failed lookup in the constructor is only logged, leaving the object without a
 * subscription.
 */
package com.adventnet.protocol.cli.connector.spi.internal;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.protocol.cli.connector.spi.XmlDeployer;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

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

import org.jboss.net.protocol.file.FileURLConnection;

public class JBossXmlDeployer implements XmlDeployer, MessageListener
{
	private static final String CLASS_NAME = JBossXmlDeployer.class.getName();
	private LogManager logMgr = LogManager.getLogManager();
	private Logger logger = logMgr.getLogger("CLIOUT");//NO I18N
	/**
	 * Hold the directories from the latest notification that carried them; each such message
	 * overwrites them.
	 */
	private File ccsDir = null;
	private File parserDir = null;
	private XmlLoader loader = null;

	public JBossXmlDeployer()
	{
		try
		{
			InitialContext ctx = new InitialContext();
			Topic topic = (Topic)ctx.lookup("topic/DeploymentTopic");//NO I18N
			TopicConnectionFactory fact = (TopicConnectionFactory)ctx.lookup("NotificationConnectionFactory");//NO I18N
			TopicConnection connection = fact.createTopicConnection();
			TopicSession session = connection.createTopicSession(true,TopicSession.AUTO_ACKNOWLEDGE);
			// Only messages chosen by this selector string are delivered; noLocal false also
			// accepts messages published on this connection.
			TopicSubscriber subscriber = session.createSubscriber(topic,"SYNC;",false);//NO I18N
			subscriber.setMessageListener(this);
			logger.log(Level.FINER,"JBossXmlDeployer successfully registered MessageListener!!!!");//NO I18N
			// Created only after the subscription succeeds, so a failed lookup leaves loader null
			// until setXmlLoader is called.
			loader = new XmlLoader();
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception in context.lookup of DeploymentManager : {0}",e);//NO I18N
		}
	}

	public void onMessage(Message message)
	{
		logger.entering(CLASS_NAME,"onMessage");//NO I18N
		// Null messages and messages of any other type are logged and dropped.
		if (message != null && message instanceof ObjectMessage)
		{
			ObjectMessage mess = (ObjectMessage)message;
			DeploymentNotificationInfo info = null;
			try
			{
				info = (DeploymentNotificationInfo) mess.getObject();
			}
			catch(JMSException jmsEx)
			{
				logger.log(Level.WARNING,"Fails to get the DeploymentNotificationInfo object. {0}",jmsEx);//NO I18N
				return;
			}
			if(info == null)
				return;
			// For each accepted notification the parser directory is handled before the ccs
			// directory.
			storeParserDirectory(info, message);
			storeCcsDirectory(info,message);
		}
		else
		{
			logger.log(Level.FINER,"message is null");//NO I18N
			return;
		}
		logger.exiting(CLASS_NAME,"onMessage");//NO I18N
	}

	public void storeParserDirectory(DeploymentNotificationInfo info,Message message)
	{
		logger.entering(CLASS_NAME,"storeParserDirectory");//NO I18N
		URL url = info.getResource("parser/");//NO I18N

		// A null URL means the module has no such resource, and nothing changes.
		if(url == null)
		{
			logger.log(Level.FINE,"There is no such directory named parser");//NO I18N
			logger.exiting(CLASS_NAME,"storeParserDirectory");//NO I18N
			return;
		}
		// Stays -1 only if reading the property throws JMSException; a read failure or a cause of
		// -1 leaves the loader untouched.
		int cause = -1;
		try
		{
			cause = message.getIntProperty("cause");//NO I18N
			logger.log(Level.INFO,"CAUSE : {0}",new Integer(cause));//NO I18N
		}
		catch(JMSException jmsEx2)
		{
			logger.log(Level.WARNING,"Failed to get the String Property - cause. {0}",jmsEx2);//NO I18N
		}
		if(cause == -1)
		{
			return;
		}

		String appName = info.getApplicationName();
		String moduleName = info.getModuleName();
		logger.log(Level.FINE,"Application : {0}",appName);//NO I18N
		logger.log(Level.FINE,"ModuleName : {0}",moduleName);//NO I18N
		File fileArray[] = null;
		try
		{
			// If opening the connection fails, the exception is logged and the steps below use
			// parserDir as it was before.
			FileURLConnection fileConn = (FileURLConnection)url.openConnection();
			parserDir = fileConn.getFile();
			if (parserDir == null)
			{
				logger.log(Level.FINE,"Parser Directory is null");//NO I18N
				logger.exiting(CLASS_NAME,"storeParserDirectory");//NO I18N
				return;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured in url.openConnection(){0}",e);//NO I18N
		}
		// Cause values other than these two only log the directory.
		if(cause == 1) //Deploy
			loader.setParserDirectory(moduleName,parserDir);
		else if(cause == 6) //undeploy
			loader.removeParserDir(moduleName);

		logger.log(Level.FINER,"{0} parser directory {1}", new Object[]{CLASS_NAME,parserDir});//NO I18N
		logger.exiting(CLASS_NAME,"storeParserDirectory");//NO I18N
	}

	public File storeCcsDirectory(DeploymentNotificationInfo info,Message message)
	{
		// Same resolution and cause handling as storeParserDirectory, but here the directory is
		// registered with the loader for any cause other than -1, and cause 6 also unloads its
		// files.
		URL url = info.getResource("ccs/");//NO I18N

		if(url == null)
		{
			logger.log(Level.FINE,"There is no such directory named ccs");//NO I18N
			logger.exiting(CLASS_NAME,"storeCcsDirectory");//NO I18N
			return null;
		}
		int cause = -1;
		try
		{
			cause = message.getIntProperty("cause");//NO I18N
			logger.log(Level.INFO,"CAUSE : {0}",new Integer(cause));//NO I18N
		}
		catch(JMSException jmsEx2)
		{
			logger.log(Level.WARNING,"Failed to get the String Property - cause. {0}",jmsEx2);//NO I18N
		}
		if(cause == -1)
		{
			return null;
		}

		String appName = info.getApplicationName();
		String moduleName = info.getModuleName();
		logger.log(Level.FINE,"Application : {0}",appName);//NO I18N
		logger.log(Level.FINE,"ModuleName : {0}",moduleName);//NO I18N
		File fileArray[] = null;
		try
		{
			FileURLConnection fileConn = (FileURLConnection)url.openConnection();
			ccsDir = fileConn.getFile();
			if (ccsDir == null)
			{
				logger.log(Level.FINE,"CCS Directory is null");//NO I18N
				logger.exiting(CLASS_NAME,"storeCcsDirectory");//NO I18N
				return null;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured in url.openConnection(){0}",e);//NO I18N
		}
		fileArray =  ccsDir.listFiles();
		// Runs before the undeploy branch, so on undeploy the loader is pointed at the directory
		// whose files are then unloaded.
		loader.setCcsDirectory(ccsDir);
		logger.log(Level.FINEST,"{0} ccsdir {1}",new Object[]{CLASS_NAME,ccsDir});//NO I18N
		if(cause == 6) //undeploy
		{
			logger.log(Level.FINEST,"{0} unloading ccs, dat...",CLASS_NAME);//NO I18N
			loader.unloadCCS_N_DAT_Files(ccsDir);
		}
		logger.exiting(CLASS_NAME,"storeCcsDirectory");//NO I18N
		// Null is returned instead when the resource is missing, the cause stays -1 or getFile
		// gives no file.
		return ccsDir;
	}

	/**
	 * Replaces the loader built in the constructor; CLINoTxManagedConnectionFactory.setXmlDeployer
	 * calls this right after creating the deployer.
	 */
	public void setXmlLoader(XmlLoader ml)
	{
		loader = ml;
	}
}
