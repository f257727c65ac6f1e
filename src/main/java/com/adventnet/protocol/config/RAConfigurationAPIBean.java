/*
 * Serves get, add and delete requests for connection specs, interaction specs and records on
 * behalf of protocol resource adapters. Get calls first try the shared cache under a type-specific
 * key. On a miss they read the stored row to learn its Protocol column, look up that protocol's
 * connection factory in JNDI, and delegate to its NmsProtocolConfigurationFactory. Add calls take
 * the protocol from the object itself, and delete calls only remove stored rows through the
 * ConfigurationRecord bean. That bean is obtained in ejbCreate, which must run before any method
 * that touches the store.
 */
package com.adventnet.protocol.config;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.ProtocolRecord;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

/** Session bean that manages the CCI configuration objects of the protocol resource adapters.
 * 
 */

public class RAConfigurationAPIBean implements SessionBean
{
    /**
     * Remote configuration store, created in ejbCreate and null until then; the store lookups and
     * deletions below all go through it.
     */
    ConfigurationRecord confRec = null;

    public ProtocolConnectionSpec getConnectionSpec(SegmentationParameters sp, String key) throws ResourceException, RemoteException {
		// A cache hit, e.g. key "c1" found under "ConnectionSpec_cache_c1", returns at once, so sp
		// is left without the tier id set below.
		String cacheId = "ConnectionSpec_cache_" + key;
		Object obj = getFromCache(cacheId);
		if (obj != null) {
			return (ProtocolConnectionSpec) obj;
		}
        // The tier id is read from the tier-id system property and written into sp before the
        // store lookup and the factory call, so both work on the same segment.
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        return getProtocolConfigFactory(sp, "ConnectionSpec", "ConnectionID", key).getConnectionSpec(key,sp);
    }
    
    public ProtocolInteractionSpec getInteractionSpec(SegmentationParameters sp, String key) throws ResourceException, RemoteException {
		String cacheId = "InteractionSpec_cache_" + key;
		Object obj = getFromCache(cacheId);
		if (obj != null) {
			return (ProtocolInteractionSpec) obj;
		}
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        return getProtocolConfigFactory(sp, "InteractionSpec", "InteractionID", key).getInteractionSpec(key, sp);
    }
    
    public Record getRecord(SegmentationParameters sp, String key) throws ResourceException, RemoteException {
		String cacheId = "Record_cache_" + key;
		Object obj = getFromCache(cacheId);
		if (obj != null) {
			return (Record) obj;
		}        
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        return getProtocolConfigFactory(sp, "Record", "RecordID", key).getRecord(key, sp);
    }
    
    public void addConnectionSpec(SegmentationParameters sp, ProtocolConnectionSpec cspec) throws ResourceException, RemoteException {
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        // No store lookup is needed here, because the spec carries its own protocol, which selects
        // the adapter's factory.
        getProtocolConfigFactory(cspec.getProtocol()).addConnectionSpec(cspec,sp);
    }
    
    public void addInteractionSpec(SegmentationParameters sp, ProtocolInteractionSpec ispec) throws ResourceException, RemoteException {
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
    	getProtocolConfigFactory(ispec.getProtocol()).addInteractionSpec(ispec,sp);
    }
    
    public void addRecord(SegmentationParameters sp, Record record) throws ResourceException, RemoteException {
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        // The record must be a ProtocolRecord, since its protocol is read through this cast.
        getProtocolConfigFactory(((ProtocolRecord)record).getProtocol()).addRecord(record, sp);
    }
    
    
    public void deleteConnectionSpec(SegmentationParameters sp, String cspec) throws ResourceException, RemoteException {
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        removeCCIObjectTables(sp,"ConnectionSpec","ConnectionID", cspec);
    }
    
    public void deleteInteractionSpec(SegmentationParameters sp, String ispec) throws ResourceException, RemoteException {
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        removeCCIObjectTables(sp,"InteractionSpec","InteractionID", ispec);
    }
    
    public void deleteRecord(SegmentationParameters sp, String rec) throws ResourceException, RemoteException {
        sp.setDrivenModuleTierId(System.getProperty("tier-id"));
        removeCCIObjectTables(sp,"Record","RecordID", rec);
    }

	public void ejbCreate() throws javax.ejb.CreateException {
		try {
			Context context = new InitialContext();
			// The home is found by its plain JNDI name; any failure, including a failed create, is
			// rethrown as CreateException with the original message and stack trace.
			ConfigurationRecordHome confRecHome = (ConfigurationRecordHome)context.lookup("ConfigurationRecord");
			confRec = confRecHome.create();
		}
		catch (Exception e) {
			CreateException exp = new CreateException (e.getMessage());
			exp.setStackTrace(e.getStackTrace());
			throw exp;
		}
	}
	public void ejbRemove() {}
	public void ejbActivate() {}
	public void ejbPassivate() {}
	public void setSessionContext(SessionContext sc) {}
	
    /**
     * Finds the adapter factory for a stored object. A key-only Row, e.g. table ConnectionSpec
     * with ConnectionID=c1, is fetched for segment sp. The matching row's Protocol column is read
     * and resolved by getProtocolConfigFactory(String). Both kinds of store error come back as
     * ResourceException with the cause linked.
     */
    public  NmsProtocolConfigurationFactory getProtocolConfigFactory( SegmentationParameters sp,String tableName,String idName, String idVal)throws ResourceException,RemoteException
	{
		try
		{
			Row tmpRow = new Row(tableName);	
			tmpRow.set(idName,idVal);
			DataObject tmpDao =  confRec.getRecord(sp, tmpRow);
			tmpRow = tmpDao.getFirstRow(tableName,tmpRow);
			return getProtocolConfigFactory((String) tmpRow.get("Protocol"));
		}
		catch(DataAccessException ee)
		{
			ResourceException exp1= new ResourceException(ee.getMessage());
			exp1.setLinkedException(ee);
			throw exp1;
		}
		catch(CISException e)
		{
			ResourceException exp = new ResourceException(e.getMessage());
			exp.setLinkedException(e);
			throw exp;
		}

	}
	
	public void removeCCIObjectTables(SegmentationParameters sp,String tableName,String idName, String idVal) throws RemoteException,ResourceException
	{
		try
		{
			Row tmpRow = new Row(tableName);	
			tmpRow.set(idName,idVal);
			confRec.deleteRecord(sp, tmpRow);
		}
		catch(CISException e)
		{
			ResourceException exp = new ResourceException(e.getMessage());
			exp.setLinkedException(e);
			throw exp;
		}
	}	
	
    /**
     * Resolves a protocol name P by looking up java:/connector/P, which must be a
     * ProtocolConnectionFactory whose configuration factory implements
     * NmsProtocolConfigurationFactory; naming and resource failures both become a new
     * ResourceException linking the cause.
     */
    public NmsProtocolConfigurationFactory getProtocolConfigFactory(String protocol) throws ResourceException {
        try
        {
			Context context = new InitialContext();
			ProtocolConnectionFactory connectionFactory = (ProtocolConnectionFactory)context.lookup("java:/connector/"+protocol);
			NmsProtocolConfigurationFactory protoConfigFactory =(NmsProtocolConfigurationFactory) 
                    connectionFactory.getProtocolConfigurationFactory();
            return protoConfigFactory;
        }
        catch(NamingException ne)
		{
			ResourceException nexp = new ResourceException(ne.getMessage());
			nexp.setLinkedException(ne);
			throw nexp;
		}
        catch(ResourceException e)
		{
			ResourceException exp = new ResourceException(e.getMessage());
			exp.setLinkedException(e);
			throw exp;
        }

    }

	/**
	 * Reads from the process-wide cache repository; a null result counts as a miss and sends the
	 * caller to the store.
	 */
	private Object getFromCache(String cacheId) {
		return CacheManager.getCacheRepository().getFromCache(cacheId);
	}
 }
