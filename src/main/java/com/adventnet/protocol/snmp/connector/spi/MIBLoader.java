/*
 * Wraps a MibOperations instance so that a whole directory of MIB files can be loaded in one call
 * and single modules unloaded by name. loadMibs collects the directory's file paths, applies the
 * loading option, then hands all files to MibOperations at once. The loading option and database
 * settings come from the setters and must be set before loadMibs. The query methods answer
 * questions about modules that MibOperations already holds.
 */
package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class MIBLoader
{
   File 		mibsdir = null;
   MibOperations 	mibOps = null;

   String 		loadingOption="";
   String  		db_driver=""; 
   String 		db_url=""; 
   String 		db_userName=""; 
   String 		db_password=""; 
   String 		db_name="";

   private transient LogManager logMgr;
   private transient Logger out;
   /**
    * Holds every non-directory path that loadMibs has seen, including skipped .cds, .xml and .cmi
    * files. The shown code only appends to it.
    */
   Vector 		loadedmibs = null;

   MIBLoader()
   {
	mibOps = new MibOperations();
        loadedmibs  = new Vector();
	logMgr = LogManager.getLogManager();
	out = logMgr.getLogger("SNMPOUT");
	if(out == null)
    	out = Logger.getLogger("global");

   }

   public Vector getLoadedMibFiles()
   {
	return loadedmibs;
   }
   /**
    * Builds one string of file URLs, each followed by "|", e.g. "file:/m/A-MIB|file:/m/B-MIB|".
    * The path is recorded in loadedmibs before conversion, and if toURL throws, the plain path is
    * used instead. A load failure is logged, not thrown.
    */
   public void loadMibs(File mibsdir)
   {
	   StringBuffer mibFiles = new StringBuffer();
        
   	File [] files= mibsdir.listFiles();
        for(int i=0; i< files.length; i++) 
        {
           if(!files[i].isDirectory()) // Skip directories
           {
             String mibfile = files[i].toString();
	     try{
			loadedmibs.addElement(mibfile);
	     		mibfile=new File(mibfile).toURL().toString();
	     }catch(Exception e1){}

             if(mibfile.endsWith(".cds") || mibfile.endsWith(".xml"))
                continue;	
             /**
              * Skip files ending with "cmi" unless the specified loading
              * option is file based compiled files.
              */
             if(mibfile.endsWith(".cmi") && !loadingOption.startsWith("CMI"))
                continue;	

             mibFiles.append(mibfile); 
             mibFiles.append("|");
           }
         }
         try{
		out.log(Level.INFO,"MIBLoader Loading MIB(s): {0}",new String(mibFiles.toString()));
		// The option must be applied before loadMibModules so that the compiled-file or database
		// flags affect this load.
		finalizeLoadingOption();
		mibOps.loadMibModules(mibFiles.toString());
         }
         catch(Exception e)
         {
		out.throwing("MIBLoader : MibLoading Failed", null, e);
		e.printStackTrace();
         }
	}

   public void unloadMibs(String mibf)
   {
	try{
		out.log(Level.INFO,"MIBLoader : unloading MIB(s) {0}",new String(mibf));
		mibOps.unloadMibModule(mibf);
	} catch(Exception e)
	{
		out.throwing("MIBLoader: Unloading MIB(s) Failed ", null, e);
	}
   }

   public MibOperations   getMibOperations()
   {
	return mibOps;	
   }

   public void   setMibOperations(MibOperations mibOperations){
        this.mibOps = mibOperations;
   }
   public void setLoadingOption(String loadOpt)
   {
	this.loadingOption = loadOpt;
   }
   public void printLoadedMibs()
   {
       int count = 0;
       Enumeration en = mibOps.getMibModuleNames();
       while( en.hasMoreElements())
       {
           System.out.println("MIB  "+(count++)+" : " + en.nextElement());
       }
       System.out.println("No of mibs loaded at present : "+count);
   }

   /**
    * A value starting with "CMI" enables compiled-file loading, with CMI_OVERWRITE and
    * CMI_NO_READDESC as variants. A value starting with "DB" passes the stored JDBC settings and
    * enables database loading even if initJdbcParams failed; DB_OVERWRITE also enables
    * overwriting. Any other value, including the empty default, keeps the default mode.
    */
   void finalizeLoadingOption()
   {   
	out.log(Level.FINE,"MIBLoader LOADING OPTION is {0}",new String(loadingOption));
	if(loadingOption!= null)
	{
		
              if(loadingOption.startsWith("CMI"))
		{
			mibOps.setLoadFromCompiledMibs(true);

		     	if(loadingOption.equals("CMI_OVERWRITE"))
				mibOps.setOverwriteCMI(true);

		     	if(loadingOption.equals("CMI_NO_READDESC")) 
				mibOps.setReadDesc(false);
		}

             else if(loadingOption.startsWith("DB"))
		{
			if( db_name.equals("ORACLE"))
				mibOps.setDatabaseName((byte) 2);
	        	try{
               			mibOps.initJdbcParams(db_driver,db_url,db_userName,db_password);
	        	}				
			catch(Exception e)
			{
				out.throwing("MIBLoader ", null, e);
			}
			mibOps.setLoadFromDatabase(true);
			if(loadingOption.equals("DB_OVERWRITE")) 
                       		mibOps.setOverwriteDatabase(true);

		}
		else 
		  {
			out.fine("MIBLoader : Default MIB Loading Option Enabled");
			
		  }
	}
   }
    public void setDB_Driver(String driver) throws Exception
    {
      db_driver=driver;
    }
    public void setDB_URL(String url) throws Exception
    {
      db_url=url;
    }
    public void setDB_UserName(String userName) throws Exception
    {
      db_userName=userName;
    }
    public void setDB_Password(String password) throws Exception
    {
      db_password=password;
    }
    public void setDBName(String dbName) throws Exception
    {
      db_name=dbName;
    }
    /**
     * Copies the module names into a new Vector on each call, so the deployer can remove elements
     * from it freely.
     */
    public Vector getLoadedMibs()
    {
	Vector allMibs = new Vector();
	int count=0;

	Enumeration en = mibOps.getMibModuleNames();
	while(en.hasMoreElements())
		allMibs.addElement(en.nextElement());

	return allMibs;
    }	
    /**
     * Returns an empty string when MibOperations throws, and callers then compare that empty
     * string as a module name.
     */
    public String getModuleNameDefinition(String mibfile)
    {
	String moduleNameDefn = "";
	try{	
		moduleNameDefn = mibOps.getModuleNameDefinition(mibfile);
	  }catch(Exception e)
	  { 
	           out.throwing("MIBLoader: Could not get ModuleName Definition ", null, e);
	  }

	return moduleNameDefn;

    }
    /**
     * True only when module is loaded and moduleName is a key of its imports table. An unloaded
     * module yields false.
     */
    public boolean isDependantModule(String module, String moduleName)
    {
	boolean isDependant = false;
	MibModule mibMod = mibOps.getMibModule(module);
	if(mibMod != null)
	{
		Hashtable imports = mibMod.getImports();
		Enumeration keys= imports.keys();
		while(keys.hasMoreElements())
		{
			String depMod = (String)keys.nextElement();
			if(depMod.equals(moduleName))
			{
				isDependant = true;
				break;
			}
		}
	}
	return isDependant;	
    }
}
