/*
 * Reads connector-wide connection limits from an XML resource found through the class loader and
 * exposes them through getters. The constructor resolves the resource to a File and builds a DOM
 * parser with external entities turned off. It then calls loadFromXmlFile, which parses the file
 * and hands off to fillProperties; that walks each property element under each apiwide-params
 * element and passes its name and value attributes to setApiProperty. Only the three recognized
 * names change the int fields, any other name is ignored, and a field keeps its default when its
 * property is absent or empty. Failures are rethrown as a plain Exception that carries only the
 * message.
 */
package com.adventnet.protocol.cli.connector.spi.internal;

import java.io.File;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.net.protocol.file.FileURLConnection;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CLIApiWideParamsParser
{
	/**
	 * Built in the constructor before loadFromXmlFile is called; loadFromXmlFile relies on it
	 * being non-null.
	 */
	DocumentBuilder dBuild = null;
	Document doc = null;

        private static final String CLASS_NAME = CLIApiWideParamsParser.class.getName();
        private transient LogManager logMgr;
        private transient Logger out;
	private static final String apiwide_params = "apiwide-params";//NO I18N
        private static final String property = "property";//NO I18N
        private static final String name = "name";//NO I18N
        private static final String value = "value";//NO I18N
	private Element rootNode = null;
	/**
	 * Defaults kept when the file has no usable entry: 1 connection, 3 system wide and 60 for keep
	 * alive.
	 */
	private int maxConnections = 1;
	private int systemWideMaxConnections = 3;
	private int keepAliveTimeout = 60;

	/**
	 * Replaced with a new, empty Properties on each load; parsed values go to the int fields, not
	 * here.
	 */
	private Properties cliAPIWideProp = null;

	public Properties getCliAPIWideProp()
	{
		return cliAPIWideProp;
	}

	public int getMaxConnections()
	{
		return maxConnections;
	}

	public int getSystemWideMaxConnections()
	{
		return systemWideMaxConnections;
	}

	public int getKeepAliveTimeout ()
	{
		return keepAliveTimeout;
	}

        public CLIApiWideParamsParser (String fileName) throws Exception
	{
		try
                {
			logMgr = LogManager.getLogManager();
			out = logMgr.getLogger ("CLIOUT");//NO I18N

			File configFile = null;
	                try 
                        {
	                	// The name is resolved by the class loader. A missing resource or one that
	                	// is not a file fails here and is reported with the file name. The JDK keeps
	                	// its own file: handler, so the server's file handler is named here.
	                	URL url =  (URL) getClass().getClassLoader().getResource(fileName);
				// getFile on this connection gives the File that loadFromXmlFile parses.
				FileURLConnection fileConn = (FileURLConnection)new URL(null, url.toString(), new org.jboss.net.protocol.file.Handler()).openConnection();
				configFile = fileConn.getFile();
				out.log (Level.FINE, "{0} config file {1}", new Object[]{CLASS_NAME, configFile});//NO I18N
                	}
			catch (Exception ex)
			{
				throw new Exception ("Exception while checking for the existence of "+fileName+" "+ex.getMessage ());//NO I18N
			}

			DocumentBuilderFactory dBuildFac = DocumentBuilderFactory.newInstance();
			// Both features stop the parser from reading external general and parameter entities
			// named in the config file; setFeature throws if the factory does not support a
			// feature, and that fails the constructor.
			dBuildFac.setFeature ("http://xml.org/sax/features/external-general-entities", false);//NO I18N
			dBuildFac.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);//NO I18N
			
			dBuild =  dBuildFac.newDocumentBuilder();
			loadFromXmlFile (configFile);
		}
		catch (Exception e)
		{
			// Callers get only the message text; the cause is not attached.
			throw new Exception (e.getMessage ());
		}
	}

	public void loadFromXmlFile (File configFile) throws Exception
        {
        	try 
                {
			// Parses by the file's path string. A later call replaces doc, rootNode and the
			// property holder, but the int fields keep earlier values unless the new file sets
			// them again.
			doc = dBuild.parse (configFile.toString ());
			rootNode = doc.getDocumentElement ();
			cliAPIWideProp = new Properties ();
			fillProperties ();
		}
		catch (Exception e)
                {
			throw new Exception (e.getMessage ());
		}
	}

	private void fillProperties () throws Exception
        {
		// getElementsByTagName matches descendants at any depth, not just direct children, and
		// never the root element itself.
		NodeList apiparam_list = rootNode.getElementsByTagName (apiwide_params);
		if(apiparam_list != null)
                {
			try
                        {
				for (int i = 0; i < apiparam_list.getLength (); i++)
				{
					Node apiListNode = apiparam_list.item (i);
					if(apiListNode.getNodeType () == Node.ELEMENT_NODE)
					{
						// Also a descendant search, so a name repeated across several blocks is
						// applied in document order and the last one wins; for example
						// MaxConnections 5 followed by 8 leaves maxConnections at 8.
						NodeList propList = ((Element)apiListNode).getElementsByTagName (property);
						if (propList != null)
                                                {
							for (int j = 0; j < propList.getLength (); j++)
                                                        {
								Node propListNode = propList.item (j);
								if(propListNode.getNodeType () == Node.ELEMENT_NODE)
								{			
									NamedNodeMap propListAttributes = propListNode.getAttributes ();
									Attr propAttr = null;
									if(propListAttributes != null)
										{
											String propValue = null;
											// Attributes are looked up by exact name, so their
											// order inside the element does not matter.
											propAttr = (Attr)propListAttributes.getNamedItem (name);//NO I18N
                                     							String propName = propAttr.getValue ();
											out.log(Level.FINE,"{0} property name {1}",new Object[]{CLASS_NAME,propName});//NO I18N
											propAttr = (Attr)propListAttributes.getNamedItem (value);//NO I18N
                                     							propValue = propAttr.getValue ();
											out.log(Level.FINE,"{0} property value {1}",new Object[]{CLASS_NAME,propValue});//NO I18N
		               								setApiProperty (propName, propValue);
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e)
                        {
				throw new Exception (e.getMessage ());
			}
		}
	}

	/**
	 * Only a non-empty value is applied, and names match case-sensitively. For example value=""
	 * for KeepAliveTimeout leaves 60, while value="abc" throws NumberFormatException, which
	 * fillProperties rethrows and the load fails.
	 */
	private void setApiProperty (String propName, String propValue)
	{
		if (propValue != null && propValue.length () != 0)
		{
			if (propName.equals ("MaxConnections"))//NO I18N
			{
				maxConnections = Integer.parseInt (propValue);
			}
			else if (propName.equals ("SystemWideMaxConnections"))//NO I18N
			{
				systemWideMaxConnections = Integer.parseInt (propValue);
			}
			else if (propName.equals ("KeepAliveTimeout"))//NO I18N
			{
				keepAliveTimeout = Integer.parseInt (propValue);
			}
		}
	}
}
