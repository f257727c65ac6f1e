/*
 * Loads and unloads the MIB files found under an application's "mibs/" resource as JMS deployment
 * notifications arrive. The constructor subscribes this object to a deployment topic. onMessage
 * reads each notification's "cause" property and either loads the directory through the shared
 * MIBLoader or unloads that application's modules. organizedMibs maps each application name to the
 * module names attributed to it. organizeLoadedMibs fills it after a load, and isCanBeUnloaded
 * checks it so that a module another application still lists stays loaded.
 */
package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.jms.JMSException;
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

import org.jboss.net.protocol.file.FileURLConnection;

public class JBossMIBDeployer implements MIBDeployer , MessageListener
{
	Hashtable organizedMibs = null; 
	MIBLoader loader = null;
	
    private transient LogManager logMgr = LogManager.getLogManager();
    private transient Logger out = logMgr.getLogger("SNMPOUT");

	/**
	 * The loader is created before the JNDI lookups, so it exists even if they fail. Any lookup or
	 * subscription failure is only logged, and the deployer then receives no notifications.
	 */
	public JBossMIBDeployer()
	{
		if(out == null)
    		out = Logger.getLogger("global");

        try{
			loader = new MIBLoader();
			InitialContext ctx = new InitialContext();

			Topic topic = (Topic) ctx.lookup("topic/DeploymentTopic");
			TopicConnectionFactory fact = (TopicConnectionFactory) ctx.lookup("NotificationConnectionFactory");

			TopicConnection connection = fact.createTopicConnection();
		    TopicSession session = connection.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);

			TopicSubscriber subscriber=session.createSubscriber(topic, "SYNC;", false);
			subscriber.setMessageListener(this);
		}	
		catch(Exception e)
		{
			out.throwing("JBossMIBDeployer", "JBossMIBDeployer", e);
		}	
	}

	/**
	 * Ignores anything that is not an ObjectMessage carrying a DeploymentNotificationInfo, and
	 * applications with no "mibs/" resource. If reading "cause" throws, it stays -1 and neither
	 * branch below runs.
	 */
	public void onMessage(Message message){
		if (! (message instanceof ObjectMessage)) {
		    return;
		}
		ObjectMessage mess = (ObjectMessage) message;

		DeploymentNotificationInfo info = null;
		try{
			info = (DeploymentNotificationInfo) mess.getObject();
		}catch(JMSException jmsEx){
			out.log(Level.WARNING,"Failed to get the DeploymentNotificationInfo object. {0}",jmsEx);
			return;
		}

		if(info==null)
		{
		   return;
		}
		String appName = info.getApplicationName();
		String moduleName = info.getModuleName();
		out.log(Level.FINE,"Application : {0}",appName);
		out.log(Level.FINE,"ModuleName : {0}",moduleName);
		URL url = info.getResource("mibs/");
		if (url==null) 
		{
			out.log(Level.FINE,"There is no such directory named mibs fori {0}",info.getApplicationName());
			return;
		}
		int cause=-1;
		try{
			cause = message.getIntProperty("cause");
		}catch(JMSException jmsEx2){
			out.log(Level.WARNING,"Failed to get the String Property - cause. {0}",jmsEx2);
		}
		// A known application name is skipped unless it is undeployed, so a repeated deploy
		// notification does not load its MIBs twice.
		if(cause!=6 && organizedMibs != null && organizedMibs.get(appName)!=null)   // No need to load the mibs already loaded.
		{
			out.log(Level.FINE,"MIB(s) already loaded for Module - {0}",appName); 	
			return;
		}	
		File mibsDir = null;

		// The directory is obtained by casting the connection to JBoss's FileURLConnection. If
		// that fails, the error is logged and mibsDir stays null.
		try {
			 	URLConnection mibsConn = url.openConnection();
			 	FileURLConnection fileConn = (FileURLConnection)mibsConn;
			 	mibsDir = fileConn.getFile();
		}
		catch(Exception e) 
		{
			out.throwing("JBossMIBDeployer", "onMessage", e); 
			e.printStackTrace();
		}
		// cause 1 and 3 load the MIBs, cause 6 unloads them
		if ((cause==1)||(cause==3))
        { 
			loader.loadMibs(mibsDir);	
			File[] files= mibsDir.listFiles();
			String mibFileNames[] = new String[files.length];
            for(int i=0; i< files.length; i++) 
			{
		       if(!files[i].isDirectory()) 
					mibFileNames[i] = files[i].toString();
			}
			// The loader's current module list is stored under appName after removing modules that
			// other applications already list.
			organizeLoadedMibs(appName,mibFileNames,loader.getLoadedMibs());
		}else if (cause==6) {
			// Each module of the undeployed application is unloaded only if no other application
			// still lists it. The application's entry is removed either way.
			Vector modules = (Vector)organizedMibs.get(appName);
			for(int i=0;i<modules.size();i++)
			{
				String modname = (String)modules.elementAt(i);
				if(isCanBeUnloaded(modname,appName))
				{
					loader.unloadMibs(modname);
				}		
			}
			organizedMibs.remove(appName);	
		}

        out.exiting("JBossMIBDeployer", "update");
    }

	public void setMibLoader(MIBLoader ml)
	{
		loader = ml;
	}
	/**
	 * allMibs holds every module currently loaded. Before it is stored under appKey, a module
	 * already listed under any existing key is dropped unless one of this application's files
	 * defines that module or defines a module that imports it. Modules that no key lists yet all
	 * stay.
	 */
	private void organizeLoadedMibs(String appKey, String[] mibFiles, Vector allMibs)
	{
		if(organizedMibs == null)
			organizedMibs = new Hashtable();
		Enumeration en = organizedMibs.keys();
		while(en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			Vector mibs = (Vector)organizedMibs.get(key);
			for(int k=0;k<mibs.size();k++)
			{
				String moduleName = (String) mibs.elementAt(k);
				if(!isTheMibForThisModule(mibFiles,moduleName))
				{
					allMibs.removeElement(moduleName);
				}
			}	
		}	

		organizedMibs.put(appKey,allMibs); 
	}
	/**
	 * Derives one module name per file. .cds and .xml files are skipped. A .cmi name is cut after
	 * the last separator and loses its four-character extension, so "/app/mibs/RFC1213-MIB.cmi"
	 * gives "RFC1213-MIB". For any other file the name is asked of the loader. Returns true at the
	 * first module that equals moduleName or imports it.
	 */
	private boolean isTheMibForThisModule(String[] mibFiles, String moduleName)
	{
		boolean isThisMyMib = false;

		for(int i=0;i<mibFiles.length;i++)
		{
			String mibfile = mibFiles[i];
			String module = "";

			if(mibfile.endsWith(".cds") || mibfile.endsWith(".xml")) 
				continue;	
			else if(mibfile.endsWith(".cmi"))
			{
				int index = mibfile.lastIndexOf(File.separator);
				module = mibfile.substring(index+1,mibfile.length()-4);	
			}
			else 
			{
				module = loader.getModuleNameDefinition(mibfile);
			}		
			if(module.equals(moduleName) || loader.isDependantModule(module,moduleName))
			{
				isThisMyMib = true;
				break;
			}			
		}
		return isThisMyMib;

	}
	/**
	 * Returns false as soon as an application other than appKey lists modname. Returns true
	 * otherwise, including when appKey is the only entry.
	 */
	private boolean isCanBeUnloaded(String modname, String appKey)
	{
		boolean unload = true;
		Enumeration en = organizedMibs.keys();
		while(en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			if(key.equals(appKey))
				continue;
			Vector mibs = (Vector)organizedMibs.get(key);
			for(int k=0;k<mibs.size();k++)
			{
				String mib = (String) mibs.elementAt(k);
				if(mib.equals(modname))
				{
					unload = false;
					break;
				}
			}		
			if(!unload) break;
		}	
		return unload;
	}
	
}
