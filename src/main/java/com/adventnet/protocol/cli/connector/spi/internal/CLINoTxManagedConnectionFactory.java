/*
 * Resource-adapter factory that, when constructed, reads the connector-wide limits file, passes
 * its three values to CLIResourceManager and turns CLISession debug off. The container calls
 * createConnectionFactory to get the client-facing CLIConnectionFactory, createManagedConnection
 * to open a new CLIManagedConnection and matchManagedConnections to reuse a pooled one. Matching
 * compares an id built from the request's transport parameters with the id of each pooled
 * session's protocol options. Dedicated or null requests return null, which under the connector
 * contract makes the container create a new connection. The configuration factory and the XML
 * deployer are set by class name through the two setters.
 */
package com.adventnet.protocol.cli.connector.spi.internal;

import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.protocol.cli.connector.cci.internal.CLIConnectionFactory;
import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportParameters;
import com.adventnet.protocol.cli.connector.spi.XmlDeployer;
import com.adventnet.protocol.config.ProtocolConfigurationFactory;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public class CLINoTxManagedConnectionFactory implements ManagedConnectionFactory, Serializable
{
    private static final String CLASS_NAME = CLINoTxManagedConnectionFactory.class.getName();
    private PrintWriter pw = null;
    private transient LogManager logMgr = LogManager.getLogManager();
    private transient Logger out = logMgr.getLogger("CLIOUT");//NO I18N
    /**
     * Resource name handed to CLIApiWideParamsParser, which looks it up through the class loader.
     */
    private String fileName = "conf" + File.separator+"cliapiwide-params.xml";//NO I18N
    private CLIConnectionFactory connectionFactory = null;
    /**
     * Null until setProtocolConfigurationFactory runs; createConnectionFactory passes on whatever
     * is here at that moment, null included.
     */
    private ProtocolConfigurationFactory configFactory = null;
    private XmlDeployer xdeploy = null;
    /**
     * Taken in the constructor and handed to the deployer that setXmlDeployer creates.
     */
    private XmlLoader xloader = null;

    public CLINoTxManagedConnectionFactory() throws ResourceException
    {
		try
		{
			out.log(Level.FINEST, "{0} entering default constructor", CLASS_NAME);//NO I18N
			xloader=XmlLoader.getInstance();
			// A missing or malformed config file throws here, and the whole constructor then fails
			// with a ResourceException linking the cause.
			CLIApiWideParamsParser paramParser = new CLIApiWideParamsParser(fileName);
			CLIResourceManager rsrcMgr = CLIResourceManager.getInstance();
                        out.log(Level.FINEST, "{0} max connections {1}", new Object[]{CLASS_NAME, paramParser.getMaxConnections()+""});//NO I18N
			// Any entry the file leaves out or empty arrives here as the parser default (1, 3 or
			// 60).
			rsrcMgr.setMaxConnections(paramParser.getMaxConnections() );

                        out.log(Level.FINER, "{0} system wide max connections {1}", new Object[]{CLASS_NAME, paramParser.getSystemWideMaxConnections()+""});//NO I18N
			rsrcMgr.setSystemWideMaxConnections( paramParser.getSystemWideMaxConnections ());

                        out.log(Level.FINER, "{0} keep alive timeout {1}", new Object[]{CLASS_NAME, paramParser.getKeepAliveTimeout() +""});//NO I18N
			rsrcMgr.setKeepAliveTimeout( paramParser.getKeepAliveTimeout() );

			CLISession.setDebug(false);
		}
		catch(Exception e)
		{
                        ResourceException rexp = new ResourceException("Exception while closing session");//NO I18N
			rexp.setLinkedException(e);
			throw rexp;
		}
    }

	/**
	 * Used when no ConnectionManager is supplied; the CLIConnectionFactory receives null for it,
	 * and each call replaces connectionFactory with a new instance.
	 */
	public Object createConnectionFactory() throws ResourceException
    {
		connectionFactory = new CLIConnectionFactory(this, null);
        connectionFactory.setProtocolConfigurationFactory(configFactory);
		return connectionFactory;
	}

	public Object createConnectionFactory(ConnectionManager cxManager) throws ResourceException
    {
		connectionFactory = new CLIConnectionFactory(this, cxManager);
        connectionFactory.setProtocolConfigurationFactory(configFactory);
		return connectionFactory;
	}

	/**
	 * The subject is not used. info must be a CLIConnectionRequestInfo or the cast throws
	 * ClassCastException, and a new CLIManagedConnection is built on every call.
	 */
	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException
    {
                out.entering(CLASS_NAME, "createManagedConnection");//NO I18N

		CLIConnectionRequestInfo cri = (CLIConnectionRequestInfo)info;
		CLIManagedConnection cmc = new CLIManagedConnection(cri);

		out.exiting(CLASS_NAME, "createManagedConnection");//NO I18N
		return cmc;
	}

	/**
	 * Any two instances of this class compare equal and hashCode is constant, so all instances
	 * count as one configuration.
	 */
	public boolean equals(Object obj)
    {
		if (obj == null)
		{
		   return false;
		}
		if (obj instanceof CLINoTxManagedConnectionFactory)
		{
		   return true;
		}
		return false;
	}

	public PrintWriter getLogWriter() throws ResourceException
    {
        return pw;
	}

	public int hashCode()
    {
		int i = 0;
		return i;
	}

	public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException
	{
                out.entering(CLASS_NAME,"matchManagedConnections");//NO I18N
		// A request without info never reuses a pooled connection.
		if(cxRequestInfo == null)
		{
                    out.exiting(CLASS_NAME, "matchManagedConnections",null);//NO I18N
			return null;
		}
		CLIConnectionRequestInfo creqInfo = (CLIConnectionRequestInfo)cxRequestInfo;
		CLIConnectionSpec cspec = creqInfo.getConnectionSpec();
		// Dedicated requests always get their own session, never a pooled one.
		if(cspec.getDedicatedConnection())
		{
			out.finer("CLINoTxManagedConnectionFactory: Dedicated Session, returning null");//NO I18N
			out.exiting(CLASS_NAME, "matchManagedConnections",null);//NO I18N
			return null;
		}

		out.log(Level.FINEST,"CLINoTxManagedConnectionFactory: size {0}",connectionSet.size ()+"");//NO I18N
		Iterator it = connectionSet.iterator();
		while (it.hasNext())
		{
			out.finest("CLINoTxManagedConnectionFactory: into iterator");//NO I18N
			Object obj = it.next();
			if (obj instanceof CLIManagedConnection)
			{
				CLIManagedConnection cmConn = (CLIManagedConnection)obj;
				CLISession session = cmConn.getCLISession();
				if (session == null)
				{
					out.finest("CLINoTxManagedConnectionFactory: session null");//NO I18N
					continue;
				}
				CLIProtocolOptions cliProt = session.getCLIProtocolOptions();
				// Only RemoteHost, RemotePort and LoginName are read from the request's
				// parameters; other keys are skipped.
				CLITransportParameters transParams = cspec.getTransportParameters (); 
				Iterator propIter = transParams.keySet ().iterator ();
				String host = null;
				String loginName = null;
				// Port stays 23 when the request has no RemotePort, while a missing host or login
				// stays null and appears as the text null in the id. RemotePort must be a String
				// of digits, or parseInt throws NumberFormatException.
				int port = 23;//No I18N
				while(propIter.hasNext ())
				{
					out.finest("CLINoTxManagedConnectionFactory: into property");//NO I18N
					String propName = (String)propIter.next ();
					if(propName.equals ("RemoteHost"))//NO I18N
					{
						host = (String)transParams.get (propName); 
					}
					else if(propName.equals ("RemotePort"))//NO I18N
					{
						port = Integer.parseInt ((String)transParams.get (propName));
					}
					else if(propName.equals ("LoginName"))//NO I18N
					{
						loginName = (String)transParams.get (propName); 
					}
				}
				// Example: host host1, no port and login admin give host1##23##admin, and a pooled
				// connection matches only if its protocol options report exactly this id.
				String id = host + "##"+ String.valueOf(port)+"##"+loginName;
                                out.log(Level.FINER,"CLINoTxManagedConnectionFactory: id {0} prot id {1}",new Object[]{id,cliProt.getID()});//NO I18N
				if (cliProt.getID().equals(id))
				{
					// On a match, the spec's session settings are copied onto the reused session
					// so it follows the current request rather than the one that created it.
					CLISession s1 = cmConn.getCLISession();
					s1.setIgnoreSpecialCharacters(cspec.getIgnoreSplChar ());
					s1.setKeepAliveTimeout(cspec.getKeepAliveTimeout ());
					s1.setInterruptCmd(cspec.getInterruptCmd ());
					out.exiting(CLASS_NAME, "matchManagedConnections",obj);//NO I18N
					// The first match in the set's iteration order is returned.
					return (CLIManagedConnection)obj;
				}
			}
		}
		out.exiting(CLASS_NAME,"matchManagedConnections",null);//NO I18N
		return null;
	}

	/**
	 * The parameter shadows the out logger field; only pw changes.
	 */
	public void setLogWriter(PrintWriter out) throws ResourceException
    {
		this.pw = out;
	}

        public void setProtocolConfigurationFactory(String classname) throws ResourceException
	{
		try
		{
			// The class needs a public no-argument constructor. Any failure, including a class
			// that is not a ProtocolConfigurationFactory, becomes a ResourceException carrying
			// only the message.
			configFactory = (ProtocolConfigurationFactory)Class.forName(classname).newInstance();
		}
		catch(Exception e)
		{
			throw new ResourceException("Exception while instantiating CLI ProtocolConfigurationFactory "+e.getMessage());//NO I18N
		}
	}

	public void setXmlDeployer(String xmldeployer) throws Exception
	{
		out.log(Level.FINER,"{0} Xml Deployer Name: {1}", new Object[]{CLASS_NAME,xmldeployer});//NO I18N
		try {
			Class deployerClass = Class.forName(xmldeployer);
			xdeploy = (XmlDeployer)deployerClass.newInstance();
			// The new deployer gets the loader obtained in the constructor, replacing any loader
			// it set up itself, as JBossXmlDeployer does in its constructor.
			xdeploy.setXmlLoader(xloader);
		}
		catch (Exception e)
		{
			throw new Exception(e);
		}
	}

}
