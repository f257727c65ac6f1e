/*
 * Starts the persistence layer inside an application server and handles per-module deploy and
 * remove notifications. The static initialize method loads two data dictionaries from the
 * classpath and scans the datasource configuration. It then resolves the datasource and
 * transaction manager through JNDI and checks the database. Inside one transaction it creates
 * schema tables, loads personality configuration and, on a cold start, populates configuration
 * data. Instances handle module messages: deploy loads a module's data dictionary,
 * table-to-datasource mapping and personality configuration, and removeInstance removes the
 * personality data and drops the module's tables. The datasource, its names, the transaction
 * manager and the cold-start flag are static and shared, so initialize must have resolved tm
 * before an instance needs to suspend or resume a transaction.
 */
package com.adventnet.persistence.service;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.MetaDataEntityResolver;
import com.adventnet.db.persistence.metadata.MetaDataErrorHandler;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.parser.DataDictionaryParser;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.DataSourceManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.util.DSPropScanner;
import com.adventnet.ds.util.DatasourceConfigurationScanner;
import com.adventnet.ds.util.TableDSMappingScanner;
import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.j2ee.deployment.system.ConsoleOut;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.PersistencePreprocessor;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SchemaBrowserUtil;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.persistence.xml.ConfigurationPopulationHandler;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Apart from the undeployed flag, every field is static, so each object made by createInstance
 * shares the one datasource, transaction manager and MBean server resolved for the whole class.
 */
@SuppressWarnings({"SE_BAD_FIELD", "SE_BAD_FIELD_INNER_CLASS"})
public class DatabaseFactory {

	private static boolean resourcesInitialized = false;

	// Per-instance flag: deploy sets it to false only after initialization succeeds, and undeploy
	// sets it to true; once true, later undeploy calls return at once.
	private boolean undeployed = false;
    // When non-null, validateDataSource sets up and creates the database through the adapter, and
    // getDSProperties reads connection properties from this server; when null, only a connection
    // and version check is done.
    private static MBeanServer mbeanServ = null;
	// Resolved once by lookUpDataSource, which skips the JNDI lookup while this is already set.
	private static DataSource dataSource;
	// Built by initDataSourceName as "java:/" plus the matching jndiname property, e.g. a property
	// value of "PersDS" gives "java:/PersDS".
	private static String dataSourceName;
    // The raw jndiname value without the "java:/" prefix, used as the name key of the MBean object
    // name in getDSProperties.
    private static String dsSubJndiName;
	// ADAPTERNAME of the Adapter row whose DSID matches the selected datasource; here it is only
	// logged.
	private static String databaseName;
	// Set once by lookUpTransactionManager; suspendTransaction and resumeTransaction use it
	// directly.
	private static TransactionManager tm;
	// deploy overwrites this through an instance reference, but lookUpTransactionManager reads it
	// only while tm is still null, so a name set after tm is resolved has no effect.
	private static String transactionMgrJNDIName = "java:/TransactionManager";
	private static Logger out = Logger.getLogger(DatabaseFactory.class.getName());
	private static final String METADATAPKG = "com/adventnet/db/persistence/metadata";
	// Starts true and is set to false only by initialize, when the meta dictionary is already
	// recorded; it decides whether tables are created, the personality file is read, data is
	// dumped and configuration files are populated.
	private static boolean persColdStart = true;

	// Takes the class lock and ignores both arguments; the returned object is not initialized
	// until deploy is called on it.
	synchronized static DatabaseFactory createInstance(ObjectMessage message, String trMgrJNDIName) throws PersistenceException
	{
		DatabaseFactory df = new DatabaseFactory();
		return df;
	}

	private DatabaseFactory()
	{}

	// Runs under the instance lock. A PersistenceException passes through unchanged, while any
	// other exception is logged and wrapped. The undeployed flag is cleared only when
	// initialization finishes without throwing.
	synchronized void deploy(ObjectMessage message, String trMgrJNDIName) throws PersistenceException
	{
		try{
			// This assigns the shared static field, so the name applies to every instance.
			this.transactionMgrJNDIName = trMgrJNDIName;
			initializeDbComponents(message);
	    	this.undeployed = false;
		}
		catch(PersistenceException pers)
		{
			throw pers;
		}
		catch(Exception e)
		{
			out.log(Level.WARNING, e.getMessage(), e);
			throw new PersistenceException ("Cannot Instantiate DatabaseFactory:"+e.getMessage(), e);
		}
	}

	public boolean isUndeployed()
	{
		return this.undeployed;
	}

	// Must be called before initialize for validateDataSource to take the database set-up path,
	// and before tearDownDBResources, which reads properties through this server.
	public static void setMBeanServerInstance(MBeanServer mbeanServer)
	{
		mbeanServ = mbeanServer;
	}

	
	// Order matters: the dictionaries are loaded first, then the datasource configuration,
	// adapter, datasource and RelationalAPI, then validation, and only then does DataAccess
	// receive the datasource and transaction manager used by the population transaction. dsType
	// selects both the DataSource row and the adapter; preprocessor is an optional class name.
	static void initialize(String dsType, String preprocessor, String transactionMgrJNDIName) throws PersistenceException {				
		DataDictionary dd = null;

		DataDictionary metaDD = null;
		DataObject pcDO = null;

		try {
			// Both dictionaries are read from fixed classpath resources before any database work,
			// so a MetaDataException stops start-up before a connection is attempted.
			URL metaDDURL = DatabaseFactory.class.getClassLoader().getResource("com/adventnet/db/persistence/metadata/conf/meta-dd.xml");
			metaDD = MetaDataUtil.loadDataDictionary(metaDDURL, false);
			URL ddURL = DatabaseFactory.class.getClassLoader().getResource("com/adventnet/db/persistence/metadata/conf/data-dictionary.xml");
			dd = MetaDataUtil.loadDataDictionary(ddURL, false);			
			out.log(Level.INFO, "Persistence data-dictionary loaded successfully");
		} catch (MetaDataException mde) {
			out.log(Level.SEVERE, "Exception occured while preloading the data-dictionary ", mde);
			throw new PersistenceException(mde.getMessage(), mde);
		}

		// The configuration file is scanned first, then DataSourceManager is initialized, and only
		// then are the scanned datasource rows read back.
		initializeDSConfig();
		DataSourceManager.init();

		DataObject dsInfos = DatasourceConfigurationScanner.getDataSourceInfoDo();
		
		out.log(Level.FINE,"DataSourceConfiguration is {0}", dsInfos);

		// Fills databaseName, dataSourceName and dsSubJndiName; if no DataSource row has a DSNAME
		// equal to dsType, they keep their previous values.
		initDataSourceName(dsInfos, dsType);

		DBAdapter dbAdapter = (DBAdapter) DataSourceManager.getInstance().getDSAdapter(dsType);

		out.log(Level.FINE,"lookUpDataSource() about to call for {0}",dataSourceName);

		lookUpDataSource();
		
		out.log(Level.FINE,"Init: RelationalAPI called ");

		// The new object is not kept here; validateDataSource fetches the API afterwards through
		// RelationalAPI.getInstance(), so this must come first.
		new RelationalAPI(dbAdapter, dataSource);

		out.log(Level.FINE,"Init: About to validate the compatibility of the datasource");

		// validating DataSourceCompatibility
		validateDataSource(dbAdapter);
				
		// DataAccess must have both the datasource and the transaction manager before the try
		// block, which begins its transaction through DataAccess.getTransactionManager().
		DataAccess.setDataSource(dataSource);
		lookUpTransactionManager();
		DataAccess.setTransactionManager(tm);

		out.log(Level.INFO, "Set DataSource to DataAccess successfully");
		// All schema and configuration population runs in a single transaction. Any exception
		// rolls it back and is rethrown as a PersistenceException.
		try { 
			// begin transaction to do population stuff
			DataAccess.getTransactionManager().begin();
		
			/*
			 * First Create Tables for meta-dd.xml
			 */			
			DataAccess.createTables(metaDD.getName());
			// Runs after the meta dictionary's tables are created, and before isDDExists is asked
			// whether that dictionary is already recorded.
			SchemaBrowserUtil.init();

			// If the meta dictionary is already known, this is a warm start: persistence tables
			// and configuration data from an earlier run are reused.
			if(SchemaBrowserUtil.isDDExists(metaDD.getName())) {
				// warm start
				persColdStart = false;
			}

			// Looked up on both paths, but its URL is passed to the personality loader only on a
			// cold start.
			URL persURL = DatabaseFactory.class.getClassLoader().getResource("com/adventnet/db/persistence/metadata/conf/personality-configuration.xml");
			
			if(persColdStart) {
				/*
				 * Create Tables for data-dictionary.xml
				 */
				DataAccess.createTables(dd.getName());
				
				// Gives the schema browser both dictionaries as temporary data before personality
				// configuration is built from them.
				SchemaBrowserUtil.setTempSBData(new DataDictionary[] {metaDD, dd});

				pcDO = PersonalityConfigurationUtil.initializePersonalityConfiguration(
						dd.getName(),
						persURL
						);

				if(!pcDO.containsTable("ConfFile")) // adds the ConfFile row when the personality data has none
				{
					Row cfRow  = new Row("ConfFile");
					// Column 2 holds the file URL, the same index initializeDbComponents uses when
					// it builds a ConfFile row.
					cfRow.set(2, persURL.toString());
					pcDO.addRow(cfRow);
				}

				// The returned table names are created within the same transaction, so a failure
				// here also rolls back the tables created above.
				List idxTableNames = SchemaBrowserUtil.updateSBWithPCData(pcDO);
				DataAccess.createTables(idxTableNames);

				out.log(Level.INFO, "Persistence personality-configuration loaded successfully");
			} else {				
				// On a warm start a null URL is passed, so the personality file is not read again.
				pcDO = PersonalityConfigurationUtil.initializePersonalityConfiguration(
						dd.getName(), // No I18N
						null 
						);
			}
			
			if(preprocessor != null)
			{
				// Loaded through the thread context class loader and built with its no-argument
				// constructor. It runs inside the transaction, so a failure in initialize() rolls
				// back the population.
				PersistencePreprocessor preprocess = (PersistencePreprocessor)Thread.currentThread().getContextClassLoader().loadClass(preprocessor).newInstance();
				preprocess.initialize();
			}
			// Marked ready after personality data and the optional preprocessor are in place, and
			// before the remaining dictionaries are registered below.
			SchemaBrowserUtil.setReady(true);
			if(persColdStart) {
				SchemaBrowserUtil.dumpData();
			}

			// Registers each loaded dictionary the schema browser does not yet record, skipping
			// dd, whose tables were created explicitly above.
			String names[] = MetaDataUtil.getAllDataDictionarNames();
			for(int i=0; i< names.length; i++)
			{
				if(!SchemaBrowserUtil.isDDExists(names[i])) {
					DataDictionary dataDic = MetaDataUtil.getDataDictionary(names[i]);
					try {
						if(!dataDic.getName().equals(dd.getName())) 
						{
							DataAccess.addDataDictionary(dataDic);
						}
					} catch (DataAccessException dae) {
						// Rethrown after logging so the outer catch rolls back the whole
						// transaction.
						out.log(Level.INFO, "Error while populating Schema data during persistence initialization :" + dae, dae);
						throw dae;
					}
					
				}
			}

			// Configuration files are populated only on a cold start, after every dictionary is
			// registered, so their handlers can write to those tables.
			if(persColdStart) {
				populateConfData();
			}

			DataAccess.getTransactionManager().commit();
		}
		catch (Exception exc) {					
			// Rolls back only when a transaction is still associated with the thread. A
			// SystemException here is logged and swallowed, so the caller sees the original
			// failure.
			try {
				if(DataAccess.getTransactionManager().getTransaction()!= null)
				{
					DataAccess.getTransactionManager().rollback();
				}
			}catch(SystemException e) {
					out.log(Level.WARNING, "Error while trying to get transaction and rollback in case of exception", e);
			}	
			throw new PersistenceException(exc.getMessage(), exc);
		}    	

 	}

    // Walks the DataSource rows and picks the one whose DSNAME equals dsType. Through its DSID it
    // finds the Adapter row and the AdapterProperties rows. When several rows or several jndiname
    // properties match, the last one read wins. A DataAccessException is printed and swallowed,
    // leaving the names unchanged.
    private static void initDataSourceName(DataObject dsInfos, String dsType)
    {
        try {
            Iterator dsRows = dsInfos.getRows("DataSource");
            while(dsRows.hasNext())
            {
                Row dsRow = (Row)dsRows.next();
                String dsName = (String)dsRow.get("DSNAME");

                if(dsName.equals(dsType))
                {  
                //Gets the expected DSID
                    Object dsId = dsRow.get("DSID");
                    Row adapRow = new Row("Adapter");
                    adapRow.set("DSID", dsId);
                    // The template row carries only DSID, so the first Adapter row with that DSID
                    // is returned.
                    adapRow = dsInfos.getFirstRow("Adapter", adapRow);
                    databaseName = (String)adapRow.get("ADAPTERNAME");
                    Criteria criteria = new Criteria(new Column("AdapterProperties","DSID"),
                                                     dsId, 0);
                    Iterator propsIt = dsInfos.getRows("AdapterProperties",criteria);
                    while(propsIt.hasNext())
                    {
                        Row propRow = (Row)propsIt.next();
                        String propName = (String)propRow.get("PROPNAME");
                        // The property name is compared without case, so "JNDIName" also matches.
                        if(propName.equalsIgnoreCase("jndiname"))
                        {
                            String propValue = (String)propRow.get("PROPVALUE");
                            dsSubJndiName = propValue;
                            dataSourceName = "java:/" + propValue;
                            out.log(Level.INFO,"Database name is {0} datasourcename is {1}",new Object[]{databaseName, dataSourceName});
                        }
                    }
                }
            }
             
        }
        catch (DataAccessException e) {
            e.printStackTrace();
        }

    }

	// Reads conf-files.xml from the classpath and turns each row's relative URL into an absolute
	// classpath URL. It stores all rows, then runs each row's handler class on that row's slice of
	// the data. Any failure is wrapped, and the exiting log is written only on success.
	private static void populateConfData() throws PersistenceException {

		URL cfURL =  (URL)DatabaseFactory.class.getClassLoader().getResource("com/adventnet/db/persistence/metadata/conf/conf-files.xml");

		out.entering(DatabaseFactory.class.getName(),"populateConfData");

		try {
			DataObject object = Xml2DoConverter.transform(cfURL,false);
			
			Iterator confRows = object.getRows("ConfFile");
			while(confRows.hasNext()) {
				Row confRow = (Row)confRows.next();
				String urlString = (String)confRow.get("URL");
				if(urlString != null) {
					// Resolves the relative path stored in the file through the class loader, so
					// the stored URL can later be opened directly with new URL.
					URL innerUrl =  (URL)DatabaseFactory.class.getClassLoader().getResource(urlString);		
					String absUrlStr = innerUrl.toString();
					confRow.set("URL", absUrlStr);
				}
			}

			// The rows are stored with their absolute URLs before any handler runs.
			DataAccess.add(object);

			out.log(Level.FINEST, "DataObject equivalent to the above url {0} : is {1}", new Object[] {cfURL, object});
		
			//For every row in ConfFile Table
			Iterator rowIterator = object.getRows("ConfFile");

			while(rowIterator.hasNext()) {

				Row row = (Row)rowIterator.next();

				String absUrlString = (String)row.get("URL");
				
				URL ecURL = new URL(absUrlString);				
				//For  url obtained from the row of ConfFileTable Create a DeploymentNotificationInfo out of it
				DeploymentNotificationInfo info = new DeploymentNotificationInfo(null, null, ecURL, false, true);
				
				//For HandlerClass  for a row in ConfFileTable 
				String handlerClass = (String)row.get("HANDLERCLASS");		
								
				//instantiate the handlerClass and call populate
				ConfigurationPopulationHandler handler = (ConfigurationPopulationHandler)Thread.currentThread().getContextClassLoader().loadClass(handlerClass).newInstance();
				//Construct the data object for the specific configuration
				DataObject specificData = object.getDataObject(object.getTableNames(), row);

				try {
					handler.populate(info,specificData);
				} catch (Exception e) {
					// Rethrown after logging, so the first failing handler stops the remaining
					// rows from being populated.
					out.log(Level.SEVERE, "Exception occured while preloading the {0} and exception is {1} ", new Object[] { ecURL, e.getMessage()});
					throw e;
				}
			}

			
		} catch (Exception e) { //MalformedURLException, IOException
			throw new PersistenceException(e.getMessage(), e);
		}

		out.exiting(DatabaseFactory.class.getName(), "populateConfData");

	}

	// Reads the error code table with a null row. If it already holds rows, this is treated as a
	// warm start and nothing is loaded; otherwise error-codes.xml is converted and added. Each
	// failure type is logged and wrapped the same way.
	private static void populateErrorCodes() throws PersistenceException {
		try {
			DataObject ecDO = DataAccess.get("AdventNetErrorCode", (Row)null); // No I18N
			if(!ecDO.isEmpty()) {
				// warm-start ignore error code population
				out.log(Level.FINER, "Warm start! Error code population not done!");
				return;
			}
			URL ecURL =  (URL)DatabaseFactory.class.getClassLoader().getResource("com/adventnet/db/persistence/metadata/conf/error-codes.xml");
			ecDO = Xml2DoConverter.transform(ecURL);			
			DataAccess.add(ecDO);
		} catch (DataAccessException dae) {
			out.log(Level.SEVERE, "Exception occured while preloading the error-codes.xml ", dae);
			throw new PersistenceException(dae.getMessage(), dae);
		} catch (SAXException sax) {
			out.log(Level.SEVERE, "Exception occured while preloading the error-codes.xml ", sax);
			throw new PersistenceException(sax.getMessage(), sax);
		} catch (IOException ioe) {
			out.log(Level.SEVERE, "Exception occured while preloading the error-codes.xml ", ioe);
			throw new PersistenceException(ioe.getMessage(), ioe);
		}
	}
	
	// sets up the database if an MBean server is available and halts the server if the db version is not supported
	private static void validateDataSource(DBAdapter dbAdapter)throws PersistenceException {
		// Relies on the RelationalAPI built earlier in initialize.
		RelationalAPI relapi = RelationalAPI.getInstance();	
			
		if(mbeanServ != null) {
			// The map comes from the connection factory MBean and supplies the UserName,
			// ConnectionURL and Password keys read below.
			HashMap dbProp = getDSProperties();
	
			String userName = (String)dbProp.get("UserName");
			String connectionURL = (String)dbProp.get("ConnectionURL");
			String passwd = (String)dbProp.get("Password");
			try
			{
				// setUpDB runs before createDB. When createDB returns true, the version is checked
				// on a pooled connection, which is closed before any shutdown. When it returns
				// false, the database is shut down and the process halts.
				dbAdapter.setUpDB(connectionURL, userName, passwd);
				boolean createDB = dbAdapter.createDB(connectionURL, userName, passwd);
				if(createDB)
				{
					Connection con = relapi.getConnection();
					boolean versionChk = dbAdapter.validateVersion(con);
					con.close();
					if(!versionChk)
					{
						dbAdapter.shutDownDB(connectionURL, userName, passwd);
						printErrorMsgAndHalt("");
					}
				}
				else
				{
					dbAdapter.shutDownDB(connectionURL, userName, passwd);
					printErrorMsgAndHalt("Database creation failed. Stopping the Server. Please refer logs for more information");
				}
			}
			catch(Exception iex)
			{
				// Any exception from set-up, creation or the version check leads to a shutdown
				// attempt. Errors from that shutdown are only logged, and the process then halts
				// with the first exception's message.
				String message = iex.getMessage();
				out.log(Level.SEVERE, message, iex);
					
				try
				{
					dbAdapter.shutDownDB(connectionURL, userName, passwd);
				}
				catch(Exception exc)
				{
					String excmessage = exc.getMessage();
					out.log(Level.SEVERE, excmessage, exc);
				}
				printErrorMsgAndHalt(message);
			}			
		}
		else{
			// Without an MBean server the database is not set up; only a connection and version
			// check decides whether start-up continues.
			Connection con = null;
			boolean versionChk = false;
			try { 
				con = relapi.getConnection();
				versionChk = dbAdapter.validateVersion(con);
			} catch (SQLException sql) {
				// A SQLException while connecting or checking the version halts the process with
				// an empty console message.
				out.log(Level.INFO,"Problem while initializing db server, so server is going for halt. Reasons may \n (i) DB server is not started . \n (ii) DB doesn't exist ", sql);
			    printErrorMsgAndHalt("");
			    return;
			} finally {
				try {
					if(con != null) {
						con.close();

						// The version result is acted on only after the connection is closed; a
						// failed check halts with an empty message.
						if(!versionChk) {
							printErrorMsgAndHalt("");
						}
					}
				} catch (SQLException x) {
				}
			}
		}
	}

	// Prints the message, then ends the JVM with exit status 1 through Runtime.halt, so shutdown
	// hooks do not run.
	private static void printErrorMsgAndHalt(String msg)
	{	
		ConsoleOut.println(msg);
		Runtime.getRuntime().halt(1);
	}

	// Builds an object name such as "jboss.jca:name=PersDS,service=ManagedConnectionFactory" from
	// dsSubJndiName. It reads the factory properties as a DOM element and parses them into a map.
	// Any exception is printed and null is returned, so mbeanServ and dsSubJndiName must already
	// be set.
	private static HashMap getDSProperties()
	{
		HashMap dbProp = null;
		
    	try 
    	{
			String objNameStr = "jboss.jca:name="+dsSubJndiName+",service=ManagedConnectionFactory";
			ObjectName objName = new ObjectName(objNameStr);
			Element element = (Element) mbeanServ.getAttribute(objName, "ManagedConnectionFactoryProperties");
			DSPropScanner dsProp = new DSPropScanner();
			dbProp = (HashMap) dsProp.parseDSElement(element);
		} catch(Exception x) {
			x.printStackTrace();
		}
		return dbProp;
	}

	// Shuts down the database for dsType using the connection properties from the MBean server, so
	// initialize and setMBeanServerInstance must have run first.
	public static void tearDownDBResources(String dsType) throws IOException
	{
		DBAdapter dbAdapter = (DBAdapter) DataSourceManager.getInstance().getDSAdapter(dsType);
		HashMap dbProp = getDSProperties();
	
		String connectionURL = (String) dbProp.get("ConnectionURL");
		String userName = (String) dbProp.get("UserName");
		String passwd = (String)dbProp.get("Password");
		dbAdapter.shutDownDB(connectionURL, userName, passwd);
	}

	// Loads the module's data dictionary, then its table-to-datasource mapping. When the message's
	// context property is 9, the same value initializeMetaData treats as its createTables flag, it
	// also loads personality configuration and creates any new tables. All exceptions are wrapped.
	private void initializeDbComponents(ObjectMessage message) throws PersistenceException, JMSException {
		DeploymentNotificationInfo md = (DeploymentNotificationInfo)message.getObject();
		String moduleName = md.getModuleName();
		out.log(Level.FINEST, "Initialize Database Components for {0}", moduleName);
		Transaction oldTransaction = null;
		boolean resumeTrans = false;  
		try
		{
	
    		initializeMetaData(message);
			initializeTableDSMapping(message);
			
			// create tables
			out.log(Level.FINEST, "Creating tables for {0}", md.getModuleName());

			if(message.getIntProperty("context") == 9)
			{
				DataObject data = this.initializePersonalityConfiguration(md);

				// A null result means the module has no personality file; empty data is skipped as
				// well.
				if(data != null && !data.isEmpty())
				{
					Row confFileRow = data.getRow("ConfFile");

					if(confFileRow == null)
					{
						// If the module's data has no ConfFile row, one is added: column 2 gets
						// the module's personality file URL and column 3 the population handler
						// class name.
						confFileRow = new Row("ConfFile");
						confFileRow.set(2, md.getResource("conf/personality-configuration.xml").toString());
						confFileRow.set(3, "com.adventnet.persistence.xml.DataAccessPopulationHandler");
						data.addRow(confFileRow);
					}

					// Column 1 of the ConfFile row is copied into UVHValues.FILEID and into a
					// ConfFileToModule row that ties the file to this module.
					Object fileId = confFileRow.get(1);
					data.set("UVHValues","FILEID", fileId);

					Row confFileToModuleRow = new Row("ConfFileToModule");
					confFileToModuleRow.set("FILEID", fileId);
					confFileToModuleRow.set("MODULENAME", md.getModuleName());
					data.addRow(confFileToModuleRow);		

					List idxTableNames = SchemaBrowserUtil.updateSBWithPCData(data);
					// New tables are created outside the caller's transaction: it is suspended,
					// the tables are created and it is resumed. resumeTrans stays true only
					// between suspend and resume, so the finally block resumes it if table
					// creation throws, but not a second time after a normal resume.
					if(idxTableNames.size() > 0) {
						oldTransaction = suspendTransaction();
						resumeTrans = true;
						DataAccess.createTables(idxTableNames);

						resumeTransaction(oldTransaction);
						resumeTrans = false;	
						
					}
					// Runs after the suspended transaction is resumed, so it takes part in the
					// caller's transaction.
					SchemaBrowserUtil.dumpData();
					
				}
			}
		}
		catch(Exception e)
		{
			throw new PersistenceException(e.getMessage(), e);
		}
		finally{
			if(resumeTrans) {
				out.log(Level.FINEST, "Resuming the suspended Transaction {0}", oldTransaction);
				resumeTransaction(oldTransaction);
			}
		}	
	}

	// Loads the mapping only when the message's cause property is 1; other causes leave it
	// unchanged.
	private void initializeTableDSMapping(ObjectMessage message)
		throws JMSException, PersistenceException
	{
		DeploymentNotificationInfo md = (DeploymentNotificationInfo)message.getObject();
		String moduleName = md.getModuleName();
		int cause = message.getIntProperty("cause");
		if(cause == 1)
			initializeDSMapping(md);
	}

	// Parses the module's conf/table-ds-mapping.xml, lets the scanner visit it and stores the
	// resulting mapping rows. A missing or unparsable file surfaces as a PersistenceException from
	// getDocument and is logged at FINEST only, so deployment continues with the module's tables
	// in the default datasource.
	private void initializeDSMapping(DeploymentNotificationInfo md)
			throws PersistenceException
	{
		try {
		    String dsMapFile = "conf/table-ds-mapping.xml";
		    Document document = getDocument(md, dsMapFile, null);

		    TableDSMappingScanner.getInstance().visitDocument(document);
		    DataObject tabDsDo = TableDSMappingScanner.getTableDSMapping();
		    DataAccess.add(tabDsDo);
		}
		catch(PersistenceException excp)
		{
			out.log(Level.FINEST, "{0}. Assumed that the tables " +
									"are present in default datasource", excp.getMessage());
		}
		catch(DataAccessException excp)
		{
			out.log(Level.FINEST, "{0}. Assumed that the tables " +
									"are present in default datasource", excp.getMessage());
		}
	}

	// Joins the jboss.server.config.url property value and the file name directly, so the property
	// must end with a separator. For example, "file:/srv/conf/" gives
	// "file:/srv/conf/datasource-configuration.xml". A malformed result is printed and rethrown
	// without its cause. Because a URL is supplied, getDocument does not need a module.
	private static void initializeDSConfig() throws PersistenceException 
	{
		URL url;
		String dsConfFile;

		try {
			out.info("InitializeDSConfig called ");
			dsConfFile=System.getProperty("jboss.server.config.url")+"datasource-configuration.xml";  // No I18N
			url = new URL(dsConfFile);		
			out.log(Level.INFO,"DataSourceConfiguration file URL is {0}",url);
			Document doc =  getDocument(null,dsConfFile,url);
			DatasourceConfigurationScanner dsConfig =  new DatasourceConfigurationScanner(doc);
			dsConfig.visitDocument();
		}
		catch (MalformedURLException excp)
		{
			excp.printStackTrace();
			throw new PersistenceException(excp.getMessage());
		}
	}

	/* Suspends the transaction associated with the current thread. */
	private Transaction suspendTransaction() throws PersistenceException {
		// The value from getTransaction is replaced by suspend's result, which under JTA is null
		// when no transaction is associated; resumeTransaction then does nothing.
		try {
			Transaction oldTransaction = tm.getTransaction();
			oldTransaction = tm.suspend();
			return oldTransaction;
		} catch(Exception exc) {
			out.log(Level.WARNING, exc.getMessage(), exc);
			throw new PersistenceException(exc.getMessage());
		}
	}

	private void resumeTransaction(Transaction oldTransaction) throws PersistenceException {
		// A null transaction means nothing was suspended, so there is nothing to resume.
		if(oldTransaction != null) {
			try {
				tm.resume(oldTransaction);
			} catch(Exception exc) {
				out.log(Level.WARNING, exc.getMessage(), exc);
				throw new PersistenceException(exc.getMessage());
			}
		}
	}

	// Acts only when the cause property is 1 and no dictionary is yet loaded under the module's
	// name, so a module whose dictionary is already loaded is not parsed again. createTables is
	// true only when the context property is 9. A missing data-dictionary.xml is an error here,
	// unlike the mapping file.
	private void initializeMetaData(ObjectMessage message)
		throws PersistenceException, JMSException
	{
		DeploymentNotificationInfo md = (DeploymentNotificationInfo)message.getObject();
		String moduleName = md.getModuleName();
		try
		{
			int cause = message.getIntProperty("cause");
			int context = message.getIntProperty("context");

			boolean createTables = (context == 9);

			if(cause == 1)
			{
				if(MetaDataUtil.getDataDictionary(moduleName) == null)
				{
					String fileName = "conf/data-dictionary.xml";
					URL url = md.getResource(fileName);
					if(url == null)
					{
						throw new PersistenceException(
						fileName+" does not exists for the module :"+moduleName);
					}
					MetaDataUtil.loadDataDictionary(url, createTables,moduleName);
				}
			}
		}catch(MetaDataException mde){
			throw new PersistenceException("Exception occured while parsing Data Dictionary", mde);
		}
	}

 	// When url is null, fileName is resolved through md, so md must then be non-null; the module
 	// name is used only in messages. The stream is parsed with a validating builder that uses the
 	// metadata error handler and entity resolver. Parse errors are logged with their line number
 	// and system id, and all failures become PersistenceException.
 	private static Document getDocument(DeploymentNotificationInfo md, String fileName, URL url) throws PersistenceException
 	{
		String moduleName = null;
		if(md != null)
			moduleName = md.getModuleName(); 

  		if(url == null)
  		{
			url = md.getResource(fileName);
		}
  		
		if(url == null)
		{
			throw new PersistenceException(
				fileName+" does not exists for the module :"+moduleName);
		}

		try
		{
			InputStream stream = url.openStream();
			DocumentBuilder builder = getDocumentBuilder();
			builder.setErrorHandler(new MetaDataErrorHandler());
			builder.setEntityResolver(new MetaDataEntityResolver());
			InputSource source = new InputSource(stream);
			Document document = builder.parse(source);
			stream.close();
			return document;
		}catch(SAXParseException ex){
				ex.printStackTrace();
				out.log(Level.SEVERE, "** Parsing error: , file {0}, module {1}, line {2}, uri {3}",new Object[]{fileName,moduleName,new Integer(ex.getLineNumber()),ex.getSystemId()});
    			out.log(Level.SEVERE, "",ex );
				throw new PersistenceException("Parsing error: "+ex.getMessage(), ex);
		}catch (Exception exc) {
	        out.log(Level.SEVERE, "Error parsing {0} for module {1}", new Object[]{fileName, moduleName} );
    		out.log(Level.SEVERE, "",exc );
    		
			throw new PersistenceException(exc.getMessage(), exc);
		}
	}

	// A new factory is created on each call; validation is switched on, so documents are checked
	// against their declared DTD.
	private static DocumentBuilder getDocumentBuilder() throws Exception
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setValidating(true);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		return builder;
	}

	// Parses the module's data-dictionary.xml into a DataDictionary. getDocument has already
	// thrown if the resource is missing, so the second getResource call here returns a URL whose
	// file part names the source.
	private DataDictionary initializeDataDictionary(DeploymentNotificationInfo md)
			throws PersistenceException
	{
		String moduleName = md.getModuleName();
		try
		{
			String ddFileName = "conf/data-dictionary.xml";
    		Document document = getDocument(md, ddFileName, null);
			DataDictionaryParser ddp = new DataDictionaryParser(document, 
															md.getResource(ddFileName).getFile());
			ddp.parseDocument();
			DataDictionary dd = ddp.getDataDictionary();
			return dd;
		}
		catch(MetaDataException mde)
		{
			out.log(Level.SEVERE, "Error parsing DataDictionary for module {0}", new Object[]{moduleName} );
    		out.log(Level.SEVERE, "",mde );
			throw new PersistenceException(mde.getMessage(), mde);
		}
	}

	// Returns null and logs at INFO when the module has no personality file; a DataAccessException
	// from loading it is wrapped.
	private DataObject initializePersonalityConfiguration(DeploymentNotificationInfo md) throws PersistenceException
	{
		String moduleName = md.getModuleName();

		DataObject data = null;
		String fileName = "conf/personality-configuration.xml";
		try{
			URL url = md.getResource(fileName);
			if(url == null)
			{
				out.log(Level.INFO, "The file {0} does not exist for the module {1}. Ignoring personality initialization.", new Object[]{fileName, moduleName});
			}
			else
			{
				data = PersonalityConfigurationUtil.initializePersonalityConfiguration(moduleName,url);
			}
		}catch(DataAccessException dae){
			throw new PersistenceException(dae.getMessage(), dae);
		}
		return data;
	}

	// Loads the named adapter through the context class loader. On any failure it logs and falls
	// back to the JDBC 2.0 adapter class, and throws only when that fallback also fails.
	private DBAdapter instantiateDBAdapter(String dbAdapterClassName)
		throws PersistenceException
	{   
		DBAdapter dbAd = null;
		try{
			dbAd = (DBAdapter) Thread.currentThread().getContextClassLoader().loadClass(dbAdapterClassName).newInstance();
		}
		catch(Exception e){
			out.log(Level.WARNING, " \nError while trying to instantiating DBAdapter {0} ", new Object[]{dbAdapterClassName});
			out.log(Level.WARNING, "",e );
			try{
				dbAd = (DBAdapter) Thread.currentThread().getContextClassLoader().loadClass("com.adventnet.db.adapter.Jdbc20DBAdapter").newInstance();
			}
			catch(Exception ade){
				out.log(Level.WARNING, ade.getMessage(), ade);
				throw new PersistenceException("Default DBAdapter does not exists : "+ade.getMessage(),ade);
			}
		}
		return dbAd;
	}

	// Instantiates the named SQL generator. If that fails, it falls back to the ANSI-92 generator,
	// and throws only when the fallback cannot be loaded either.
	private SQLGenerator instantiateSQLGenerator(String className)
		throws PersistenceException {
		out.log(Level.FINEST, "\n SQLGENERATOR class name = {0}\n", className);
		SQLGenerator sqlGen = null;
		try{
			sqlGen =(SQLGenerator) Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
			out.log(Level.INFO, "SUCCESSFULLY INSTANTIATED SQLGenerator{0}", className);
		}
		catch(Exception e){
			out.log(Level.WARNING,  " \nError while trying to instantiate {0} ", className );
			out.log(Level.WARNING, "",e );
			Class c = null;
			try{
				c = Thread.currentThread().getContextClassLoader().loadClass("com.adventnet.db.adapter.Ansi92SQLGenerator");
				sqlGen = (SQLGenerator) c.newInstance();
				out.log(Level.WARNING,"Configured SQLGenerator does not exists Default SQLGenerator has been instantiated :{0}",className);
			}
			catch(Exception ex){
				out.log(Level.WARNING, ex.getMessage(), ex);
				throw new PersistenceException(" Exception while instantiating default SQLGenerator. Please check the SQL_GENERATOR_CLASSNAME value set in META-INF/jboss-service.xml",ex);
			}
		}
		return sqlGen;
	}

	// Performs the JNDI lookup once; later calls leave tm unchanged even if transactionMgrJNDIName
	// has changed.
	private static void lookUpTransactionManager() throws PersistenceException
	{
		if(tm == null) {
			try
			{
				tm = (javax.transaction.TransactionManager) new InitialContext().lookup(transactionMgrJNDIName);
				out.log(Level.FINEST, "Got the TransactionManager from the JNDI {0}", transactionMgrJNDIName);
			}catch(Exception e){
				out.log(Level.SEVERE, e.getMessage(), e);
				throw new PersistenceException("Exception while look up of TransactionManager : "+transactionMgrJNDIName+" : "+e.getMessage(), e);
			}
		}
	}

	// Performs the JNDI lookup once using dataSourceName from initDataSourceName; later calls
	// reuse the cached datasource.
	private static void lookUpDataSource() throws PersistenceException {
		if(dataSource == null) {
			try
			{
				dataSource = (DataSource) new InitialContext().lookup(dataSourceName);
			}catch(Exception e){
				out.log(Level.SEVERE, e.getMessage(), e);
				throw new PersistenceException("Exception while look up of datasource : "+dataSourceName+" : "+e.getMessage(), e);
			}
		}
	}

	// Marks this instance undeployed first, then removes the module's personality configuration.
	// It drops tables only when a dictionary is loaded under the module name. Any failure is
	// logged and wrapped with the module name.
	void removeInstance(ObjectMessage message) throws PersistenceException
	{
		DeploymentNotificationInfo md = null;
		String moduleName = null;
		try
		{
			md = (DeploymentNotificationInfo)message.getObject();
			moduleName = md.getModuleName();
			undeploy(md);
			
			PersonalityConfigurationUtil.removePersonalityConfiguration(moduleName);

			if(MetaDataUtil.getDataDictionary(moduleName) != null)
			{
				DataAccess.dropTables(moduleName);	
			}
		}catch(Exception mde){
				out.log(Level.WARNING, mde.getMessage(), mde);
				throw new PersistenceException("Exception while removing module information "+moduleName+" : "+mde.getMessage(), mde);
		}

	}

	// Repeat calls return at once. It only sets the flag, and reads the module name so an error
	// message can include it.
	void undeploy(DeploymentNotificationInfo md) throws PersistenceException
	{
		if(this.isUndeployed())
			return;

		String moduleName = null;
		try
		{
			moduleName = md.getModuleName();
			this.undeployed = true;
		}catch(Exception mde){
			out.log(Level.WARNING, mde.getMessage(), mde);
			throw new PersistenceException("Exception while undeploying module "+moduleName+" : "+mde.getMessage(), mde);
		}
	}
}
