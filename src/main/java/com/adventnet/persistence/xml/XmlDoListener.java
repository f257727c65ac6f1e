package com.adventnet.persistence.xml;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import org.xml.sax.SAXException;

/**
 * The <code>XmlDoListener</code> listens for deployment notifications and populates
 * configuration from the conf files of the deployed module, using
 * customization handlers (ConfigurationPopulationHandler).
 *
 */
public class XmlDoListener implements MessageListener
{
    private String fileName = "conf/conf-files.xml";
    private String dynamicGenerator  = "conf/dynamic-value-handlers.xml";
    private DynamicValueHandlerRepositry dynamicRep = new DynamicValueHandlerRepositry();

    private static final String CLASS_NAME = XmlDoListener.class.getName();
    private static final  Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Creates an instance of the listener
     */
    public XmlDoListener () throws JMSException, NamingException
    {
    }

    /**
     * Creates an instance of the listener with the specified file name as the
     * file that has to be read.
     * @param fileName file name of the DataObject XML file
     */
    public XmlDoListener (String fileName) throws JMSException, NamingException
    {
        this();
        // Only the conf file list path is overridden; the dynamic value handler path stays the
        // default.
        this.fileName = fileName;
    }

    /***
     * For a context of 9, parse the dynamic value handlers and the conf files mentioned in
     * the conf-files.xml; for a context of 10, parse only the dynamic value handlers.
     * On a failure notification, don't do anything.
     * @param msg the message received
     */
    public void onMessage(Message msg)
    {
    	LOGGER.entering(CLASS_NAME, "onMessage");

        try
        {
            // Stays -1 when the property is absent, so neither branch below runs and nothing is
            // populated.
            int context = -1;
            if(msg.propertyExists("context"))
            {
                context = msg.getIntProperty("context");
                LOGGER.log(Level.FINER,"Context:{0}",new Integer(context));
            }

            if(msg.propertyExists("cause"))
            {
                LOGGER.log(Level.FINER,"Cause:{0}",new Integer(msg.getIntProperty("cause")));
            }
            // Messages that are not ObjectMessages, or that have a null payload, are ignored
            // without logging.
            if(!(msg instanceof ObjectMessage))
            {
                return;
            }
            Object obj = ((ObjectMessage)msg).getObject();
            if(obj == null)
            {
                return;
            }

            DeploymentNotificationInfo info = (DeploymentNotificationInfo) obj;

            if(!info.isFailureNotification())
            {
                // context 9 populates dynamic value handlers and conf files, context 10 only the handlers
                if(context == 9)
                {
                    populateDynamicValueGenerators(info);
                    populateConfFiles(info);
                }
                else if(context == 10)
                {
                    populateDynamicValueGenerators(info);
                }
            }
        }
        catch (Exception exc)
        {
            LOGGER.log(Level.SEVERE,"",exc);
            // Any failure, including a payload that is not a DeploymentNotificationInfo, is logged
            // and then thrown out of onMessage instead of being swallowed.
            throw new RuntimeException(exc);
        }
        finally
        {
            LOGGER.exiting(CLASS_NAME, "onMessage");
        }
    }

    /**
     * Populate dynamic-value-handlers.xml content
     * @param info deployment notification info
     * @throws SAXException if an exception occurs parsing this file
     */
    private void populateDynamicValueGenerators(DeploymentNotificationInfo info) throws SAXException
    {
    	LOGGER.entering(CLASS_NAME, "populateDynamicValueGenerators");

        URL url = info.getResource(this.dynamicGenerator);
        // A module without a dynamic value handler file is skipped.
        if(url == null)
        {
            return;
        }
        dynamicRep.parse(url);

        LOGGER.exiting(CLASS_NAME, "populateDynamicValueGenerators");
    }

    public void populateDynamicValueGenerators(URL dvhURL) throws SAXException
    {
    	dynamicRep.parse(dvhURL);
    }

    /**
     * Parse conf-files.xml and populate metadata
     * @param info deployment notification info
     * @throws ConfigurationPopulationException for exceptions during population
     */
    public void populateConfFiles(DeploymentNotificationInfo info) throws ConfigurationPopulationException, DataAccessException
    {
    	LOGGER.entering(CLASS_NAME, "populateConfFiles");

        URL url = info.getResource(this.fileName);
        String moduleName = info.getModuleName();

        // A module without a conf-files.xml is skipped.
        if(url == null)
        {
            return;
        }

        LOGGER.log(Level.FINER,"conf-files url:{0}",url);
        try
        {
            DataObject dO = Xml2DoConverter.transform(url,false);
            Iterator rows = dO.getRows("ConfFile");
            Map urlMap = new HashMap();
            while(rows.hasNext())
            {
            	Row row = (Row)rows.next();
            	String urlString = (String)row.get("URL");
            	if(urlString != null)
            	{
            		URL innerUrl = info.getResource( urlString);
            		String absUrlStr = innerUrl.toString();
            		// Keyed by the absolute form so the relative string can be restored after
            		// storing. If two relative paths resolve to the same URL, the later one wins.
            		urlMap.put(absUrlStr, urlString);
            		row.set("URL", absUrlStr);
            	}
            }

            // Mapping rows are added to the same DataObject before it is stored, so the conf files
            // and their module links are written in one add call.
            fillConfToModuleTable(dO, moduleName);
            DataAccess.add(dO);

            LOGGER.log(Level.FINEST,"DataObject equivalent to the above url {0} : is {1}",
                     new Object[]{url,dO});

            // The DataObject has been stored with absolute URLs. Each ConfFile row is now switched
            // back to the relative string from the conf file, so handlers see the path as written.
            // Rows with a null URL stay null.
            Iterator rowIterator = dO.getRows("ConfFile");

            while(rowIterator.hasNext() )
            {
            	Row row = (Row)rowIterator.next();
            	Object absUrlString = row.get("URL");
            	if(absUrlString != null)
            	{
            		Object relUrlString = urlMap.get(absUrlString);
            			row.set("URL", relUrlString);
            	}
                LOGGER.log(Level.FINE, " ConfFile Row is {0} ", new Object[] {row});
                String handlerClass = (String)row.get("HANDLERCLASS");
                // The handler class is loaded through the thread's context class loader and built
                // with its no-argument constructor, once per row.
                ConfigurationPopulationHandler handler =(ConfigurationPopulationHandler)getClassByName(handlerClass).newInstance() ;
                // Each handler gets only the slice of the DataObject related to its own ConfFile
                // row, across all tables.
                handler.populate(info,dO.getDataObject(dO.getTableNames(),row));
            }
        }
        catch (ConfigurationPopulationException exc)
        {
            // Rethrown as is so handler failures are not wrapped twice.
            throw exc;
        }
        catch (Exception exc)
        {
            throw new ConfigurationPopulationException(exc);
        }
        finally
        {
            LOGGER.exiting(CLASS_NAME, "populateConfFiles");
        }
    }

    /**
     * Add a ConfFileToModule row for each ConfFile row of the DataObject
     * @param confToModule input
     * @param moduleName name of the module
     * @throws Exception
     */
    private void fillConfToModuleTable(DataObject confToModule, String moduleName) throws Exception
    {
        Iterator rowIterator = confToModule.getRows("ConfFile");

        while(rowIterator.hasNext() )
        {
            Row row = (Row)rowIterator.next();
            LOGGER.log(Level.FINE, " ConfFile Row is {0} ", new Object[] {row});
            Row mappingRow = new Row("ConfFileToModule");
            // Copies the first column of the ConfFile row into the first column of the mapping
            // row, with the module name in the second.
            mappingRow.set(1, row.get(1));
            mappingRow.set(2, moduleName);
            confToModule.addRow(mappingRow);
       }
    }

    /**
     * This method is to get the Class from the classname using the classloader
     * in the current threads context.
     *
     * @param className The name of the class whose Class file is needed
     * @return The Class of the corresponding class name
     */
    private Class getClassByName(String className) throws Exception
    {
        return (Thread.currentThread().getContextClassLoader())
                .loadClass(className);
    }
}
