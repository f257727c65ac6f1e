/*
 * Reads and writes the stored settings for SNMP connections, requests and data records, converting
 * between database rows and connector spec objects. Each getter first checks a shared cache keyed
 * by a type prefix plus the requested ID, and on a miss builds the object from rows fetched
 * through the configuration record bean with the caller's segmentation parameters, then caches it
 * with the names of the tables it came from. The add methods go the other way, turning a spec or
 * record into rows in a fresh DataObject and handing it to the same bean. Both beans are looked up
 * in the constructor, so every method depends on that lookup having succeeded.
 */
package com.adventnet.protocol.snmp.config;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import com.adventnet.protocol.config.NmsProtocolConfigurationFactory;
import com.adventnet.protocol.config.ProtocolConfigurationFactoryAdapter;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.IndexOIDParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpSecurityModelParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

public class SnmpConfigurationFactory extends ProtocolConfigurationFactoryAdapter implements NmsProtocolConfigurationFactory	
{

/**
 * Logger used by every method; the constructor fills it, so it is never null after construction.
 */
private transient LogManager logMgr = null;
private transient Logger out = null;
	/**
	 * Bean for segmented reads and writes: every call passes the caller's SegmentationParameters
	 * along with a query, a key row or a DataObject.
	 */
	private ConfigurationRecord confRec=null;
	/**
	 * Bean used to build empty DataObjects for the add methods and to run the parameter and index
	 * queries in getSnmpRecord, which go through it directly and pass no segmentation parameters.
	 */
	private PersistenceRemote persistence=null;
	
	/**
	 * Resolves the logger and both beans up front; a failed JNDI lookup or create() makes the
	 * constructor throw, so no instance exists without its beans.
	 */
	public SnmpConfigurationFactory() throws Exception 
	{
		this.logMgr = LogManager.getLogManager();
		this.out = logMgr.getLogger("SNMPOUT");
        // Falls back to the global logger when no "SNMPOUT" logger has been registered with the
        // LogManager.
        if( this.out == null )
        {
			this.out = Logger.getLogger("global");
		}
		// Both homes come from the same default InitialContext, looked up by the names
		// "CachedPersistence" and "ConfigurationRecord".
		Context context = new InitialContext();
		PersistenceRemoteHome persistenceHome =(PersistenceRemoteHome)context.lookup("CachedPersistence");
		this.persistence=persistenceHome.create();				

		ConfigurationRecordHome confRecHome =(ConfigurationRecordHome)context.lookup("ConfigurationRecord");
			
		this.confRec = confRecHome.create();
		}
	
	/**
	 * Returns the connection spec stored under cSpec, as an SnmpV3ConnectionSpec when the stored
	 * SnmpVersion is 3 and as a plain SnmpConnectionSpec otherwise; any failure, including a
	 * missing column value, comes back as a ResourceException linked to the cause.
	 */
	public ProtocolConnectionSpec getConnectionSpec(String cSpec, SegmentationParameters segParams) throws ResourceException 
	{
		SnmpConnectionSpec snmpConnectionSpec=null;
		// For cSpec "c1" the key is "ConnectionSpec_cache_c1"; a null cSpec gives
		// "ConnectionSpec_cache_null" through string concatenation.
		String cacheId = "ConnectionSpec_cache" + "_" + cSpec; 
		try
		{
			// A cache hit returns at once, so none of the reads below run and no FINE log line is
			// written.
			Object obj = this.getFromCache(cacheId);
			if(obj != null)
			{ 
				return (SnmpConnectionSpec)obj; 
			}
		
			// One query pulls all six tables for the ID, so the whole spec, including the version
			// 3 and USM parts, is read from a single DataObject.
			SelectQuery selectQuery= null;
			selectQuery= new SelectQueryImpl(new Table("ConnectionSpec"));
			selectQuery.addSelectColumn(new Column("ConnectionSpec","*"));
			selectQuery.addSelectColumn(new Column("SnmpConnectionSpec","*"));
			selectQuery.addSelectColumn(new Column("TransportParams","*"));
			selectQuery.addSelectColumn(new Column("IPParameters","*"));
			selectQuery.addSelectColumn(new Column("SnmpV3ConnectionSpec","*"));
			selectQuery.addSelectColumn(new Column("USMParams","*"));
			
			selectQuery.addJoin(new Join("ConnectionSpec","SnmpConnectionSpec",new String[]{"ConnectionID"},new String[]{"ConnectionID"},2));
			selectQuery.addJoin(new Join("SnmpConnectionSpec","SnmpV3ConnectionSpec",new String[]{"ConnectionID"},new String[]{"ConnectionID"},1));
			selectQuery.addJoin(new Join("SnmpV3ConnectionSpec","USMParams",new String[]{"SSParamsID"},new String[]{"SSParamsID"},1));
			selectQuery.addJoin(new Join("SnmpConnectionSpec","TransportParams",new String[]{"TransportParamsID"},new String[]{"TransportParamsID"},2));
			selectQuery.addJoin(new Join("TransportParams","IPParameters",new String[]{"TransportParamsID"},new String[]{"TransportParamsID"},2));

			Criteria cri=new Criteria(new Column("ConnectionSpec","ConnectionID"),cSpec,0);
			selectQuery.setCriteria(cri);

      		
			// The query goes through the configuration record bean with segParams, so the rows
			// read are those of the caller's segment.
			DataObject tmpDao=confRec.getRecord(segParams,selectQuery);
			
			Row tmpRow=null;
			tmpRow=tmpDao.getFirstRow("SnmpConnectionSpec");
			
			// SnmpVersion is unboxed here, so a null value throws NullPointerException, which the
			// catch below wraps.
			if ( ( (Integer) tmpRow.get("SnmpVersion")).intValue() == 3) {
				Row tmpRow2 = tmpDao.getFirstRow("SnmpV3ConnectionSpec");
				SnmpV3ConnectionSpec snmpV3ConnectionSpec= new SnmpV3ConnectionSpec();
				snmpV3ConnectionSpec.setSnmpSecurityModelParamsID( (String)tmpRow2.get("SSParamsID")    );
				snmpV3ConnectionSpec.setSecurityLevel((Integer) tmpRow2.get("SecurityLevel")); 
				snmpV3ConnectionSpec.setContextName( (String)tmpRow2.get("ContextName")    );
				snmpV3ConnectionSpec.setContextID( (String)tmpRow2.get("ContextID")    );

				tmpRow2 = tmpDao.getFirstRow("USMParams");
				SnmpUSMParams usmParams = new SnmpUSMParams();
				
				
				usmParams.setSnmpSecurityModelParamsID(  (String)tmpRow2.get("SSParamsID")    );
				// The security model is fixed at 3 rather than read from the USMParams row;
				// getDataObject(SnmpUSMParams) writes the same value.
				usmParams.setSecurityModel( 3 );
				usmParams.setUserName( (String)tmpRow2.get("UserName")    );
				usmParams.setAuthProtocol(  (Integer)tmpRow2.get("AuthProtocol")  );
				usmParams.setAuthPassword(  (String)tmpRow2.get("AuthPassword")  );
				usmParams.setPrivProtocol( (Integer) tmpRow2.get("PrivProtocol") );
				usmParams.setPrivPassword( (String)tmpRow2.get("PrivPassword")    );

				snmpV3ConnectionSpec.setSnmpSecurityModelParams(usmParams);

				snmpConnectionSpec = snmpV3ConnectionSpec;
			}
			else {
				snmpConnectionSpec = new SnmpConnectionSpec();
			}

			// These settings apply to both branches, which is why the version 3 object is built
			// first and assigned to the shared variable before this point.
			snmpConnectionSpec.setSnmpVersion((Integer) tmpRow.get("SnmpVersion"));
			snmpConnectionSpec.setCommunity((String)tmpRow.get("Community"));
			snmpConnectionSpec.setWriteCommunity((String)tmpRow.get("WriteCommunity"));
			out.log(Level.FINEST," Write community is Set in snmpConnectionSpec");         
			snmpConnectionSpec.setTransportParamsID((String)tmpRow.get("TransportParamsID"));
			snmpConnectionSpec.setInterPacketDelay((Integer)tmpRow.get("InterPacketDelay"));
			// ThreadPriority and AutoInformAck are optional columns; when null the setter is
			// skipped and the spec keeps whatever value it was constructed with.
			Integer threadPriority = (Integer) tmpRow.get("ThreadPriority");
			if(threadPriority != null)
			{
				snmpConnectionSpec.setThreadPriority(threadPriority);
			}
			 
			Boolean autoInformAck =  (Boolean) tmpRow.get("AutoInformAck");
			if(autoInformAck != null)
			{
				snmpConnectionSpec.setAutoInformAck(autoInformAck);
			}
			
			// The SnmpConnectionSpec row is passed as the second argument when fetching the
			// ConnectionSpec row, and tmpRow is reused to hold the result.
			tmpRow=tmpDao.getFirstRow("ConnectionSpec",tmpRow);
			snmpConnectionSpec.setConnectionID((String)tmpRow.get("ConnectionID"));
			snmpConnectionSpec.setProtocol((String)tmpRow.get("Protocol"));
			// DedicatedConnection is unboxed directly, so unlike the optional fields above a null
			// value here fails the whole lookup.
			snmpConnectionSpec.setDedicatedConnection(((Boolean)tmpRow.get("DedicatedConnection")).booleanValue());
			
			tmpRow=tmpDao.getFirstRow("IPParameters");
			IPParameters ip = new IPParameters();
			ip.setTransportParamsID((String)tmpRow.get("TransportParamsID"));
			ip.setLocalPort(((Integer)tmpRow.get("LocalPort")).intValue());
			ip.setLocalHost((String)tmpRow.get("LocalHost"));
			ip.setRemotePort(((Integer)tmpRow.get("RemotePort")).intValue());
			// ReceiveBufferSize is only applied when present; the ports above are unboxed
			// unconditionally and must not be null.
			if(tmpRow.get("ReceiveBufferSize")!=null)
			ip.setReceiveBufferSize(((Integer)tmpRow.get("ReceiveBufferSize")).intValue());      
			ip.setRemoteHost((String)tmpRow.get("RemoteHost"));
			ip.setSubNetMask((String)tmpRow.get("SubNetMask"));
			// The transport protocol is always set to "UDP/IP" in the returned object, whatever
			// the stored TransportParams row holds.
			ip.setTransportProtocol("UDP/IP");
			snmpConnectionSpec.setTransportParams(ip);
			

		//Adding to cache	
			ArrayList tableList = (ArrayList)tmpDao.getTableNames();
			// The table names the DataObject was read from are stored alongside the cached spec
			// under the same key built at the start.
			this.addToCache(cacheId,snmpConnectionSpec, tableList );	


			out.log(Level.FINE," CSpec ={0}",snmpConnectionSpec);


		}

		catch(Exception e)
		{
		// The stack trace is printed before wrapping, then the original exception is attached as
		// the linked exception so callers can reach it.
		e.printStackTrace();
		ResourceException res= new ResourceException("Exception In Retreving SnmpConnectionSpec :"+e);
			res.setLinkedException(e);
		throw res;
		}
		return snmpConnectionSpec;
	}
	
	/**
	 * Builds the interaction spec stored under ispecKey from the InteractionSpec row and its
	 * SnmpInteractionSpec row, caching it under "InteractionSpec_cache_" plus the key; failures
	 * are wrapped in a ResourceException.
	 */
	public ProtocolInteractionSpec getInteractionSpec(String ispecKey, SegmentationParameters segParams)  throws ResourceException
	{
		// The object is created before the cache check, so on a hit this fresh instance is simply
		// discarded.
		SnmpInteractionSpec  is=new SnmpInteractionSpec ();
		String cacheId = "InteractionSpec_cache" + "_" + ispecKey;
		try
		{
			Object obj = this.getFromCache(cacheId);
			if(obj != null)
			{
				return (SnmpInteractionSpec)obj;
			}
			
			SelectQuery selectQuery= null;
			selectQuery= new SelectQueryImpl(new Table("InteractionSpec"));
			selectQuery.addSelectColumn(new Column("InteractionSpec","*"));
			selectQuery.addSelectColumn(new Column("SnmpInteractionSpec","*"));

			selectQuery.addJoin(new Join("InteractionSpec","SnmpInteractionSpec",new String[]{"InteractionID"},new String[]{"InteractionID"},2));
			Criteria cri=new Criteria(new Column("InteractionSpec","InteractionID"),ispecKey,0);

    		selectQuery.setCriteria(cri);
    		DataObject dao=confRec.getRecord(segParams,selectQuery);
    		
    		Row ispec=dao.getFirstRow("InteractionSpec");
    		is.setInteractionID((String)ispec.get("InteractionID"));
    		is.setProtocol((String)ispec.get("Protocol"));
    		ispec=dao.getFirstRow("SnmpInteractionSpec");
    		is.setInteractionVerb(((Integer)ispec.get("InteractionVerb")).intValue());
    		is.setFunctionName((String)ispec.get("FunctionName"));
    		// The timeout comes from the RequestTimeout column of SnmpInteractionSpec, not the
    		// Timeout column of InteractionSpec; addInteractionSpec writes the same value to both.
    		is.setTimeout(((Integer)ispec.get("RequestTimeout")).intValue());
    		is.setRetries(((Integer)ispec.get("Retries")).intValue());
    		// VarBindCount may be null, in which case the spec keeps its constructed value; the
    		// other three numeric fields are unboxed and must be present.
    		Integer varBindCnt = (Integer) ispec.get("VarBindCount");
			if(varBindCnt != null)
			{
				is.setVarBindCount(varBindCnt);
			}
			ArrayList tableList = (ArrayList)dao.getTableNames();
			this.addToCache(cacheId,is, tableList );	
			out.log(Level.FINE," ISpec ={0}",is);
		
		}
		catch(Exception e)
		{
		ResourceException res= new ResourceException("Exception In Retreving SnmpInteractionSpec :"+e);
			res.setLinkedException(e);
		throw res;
		
		}
	return is;
	
	}

	
	
	/**
	 * Looks up the Record row for recName to learn its Type, then delegates the full build to
	 * getSnmpRecord and caches the result under "Record_cache_" plus the name.
	 */
	public Record getRecord(String recName, SegmentationParameters segParams)  throws ResourceException
	{
		try
		{
		String cacheId = "Record_cache" + "_" + recName;
			Record recordObj = null;
			Object obj = this.getFromCache(cacheId);
			if(obj != null)
			{
				return (Record)obj;
			}
			// A key row carrying only RecordID serves as the lookup template for the segmented
			// read.
			Row row=new Row("Record");
			row.set("RecordID",recName);
			DataObject dao=confRec.getRecord(segParams,row);
		
			row=dao.getFirstRow("Record",row);
		
			
	     	// The stored Type, expected to be "GET" or "SET", decides which set of tables
	     	// getSnmpRecord reads.
	     	recordObj = getSnmpRecord(recName,((String)row.get("Type")),segParams);

	     	//Adding to cache
			String tableList[] = {"Record", "SnmpGetRecord", "SnmpGetParam", "IndexOIDParam", "CommonIndexOIDParam", "SnmpSetRecord", "SnmpSetParam", "SetIndexOIDParam", "SetCommonIndexOIDParam"};
			Collection coll = Arrays.asList(tableList);
			ArrayList tableNames = new ArrayList(coll);
		this.addToCache(cacheId,recordObj,tableNames);
		return recordObj;

		}
		catch(Exception e)
		{
		// Unlike the spec getters this logs the failure at WARNING and records the throw through
		// the logger before rethrowing.
		out.log(Level.WARNING,"GetRecord",e);
		ResourceException res= new ResourceException("Exception In Retreving SnmpRecord :"+e);
			res.setLinkedException(e);
		out.throwing("SnmpConfigurationfactory","getRecord",res);
		throw res;
	

		}
	
	}


	/**
	 * Builds an SnmpGetRecord or SnmpSetRecord from its record row, its parameter rows with their
	 * per-parameter indexes, and its common index rows; type must be "GET" or "SET", since any
	 * other value leaves record null and the method throws before returning.
	 */
	public SnmpRecord getSnmpRecord(String recName,String type,SegmentationParameters segParams) throws Exception
	{
		String recordTableName = null;
		SnmpRecord record = null;
		String paramTableName = null;
		 SnmpGetParam snmpGetParam = null;
		 String indexParamTableName = null;
		 String commonIndexTable = null;
		// Each type maps to its own four tables, e.g. "SET" reads SnmpSetRecord, SnmpSetParam,
		// SetIndexOIDParam and SetCommonIndexOIDParam.
		if(type.equals("GET")){
			recordTableName="SnmpGetRecord";
			record =new SnmpGetRecord();
			paramTableName="SnmpGetParam";
			indexParamTableName = "IndexOIDParam";
			commonIndexTable = "CommonIndexOIDParam";
		}
		//For SnmpSetRecord
		else if(type.equals("SET")){
			recordTableName="SnmpSetRecord";
			record=new SnmpSetRecord();
			paramTableName="SnmpSetParam";
			indexParamTableName = "SetIndexOIDParam";
			commonIndexTable = "SetCommonIndexOIDParam";
		}
		Row row =new Row(recordTableName);
		row.set("RecordID",recName);
		
		// Only this first read is segmented; the parameter and index reads below use the
		// persistence bean without segParams.
		DataObject dao=confRec.getRecord(segParams,row);
		
		row=dao.getFirstRow(recordTableName,row);
		
			record.setRecordID((String)row.get("RecordID"));
			record.setType((String)row.get("Type"));
			// NonRepeaters and MaxRepetitions exist only on the GET record and are unboxed, so
			// null values there fail the build.
			if(type.equals("GET"))
			{
				SnmpGetRecord snmpGetRecord = (SnmpGetRecord)record;
				snmpGetRecord.setNonRepeaters(((Integer)row.get("NonRepeaters")).intValue());
				snmpGetRecord.setMaxRepetitions(((Integer)row.get("MaxRepetitions")).intValue());
			}
		
			Column column = new Column(paramTableName,"RecordID");
			Criteria cr = new Criteria(column,record.getRecordID(),0);
			SelectQuery selQuery = new SelectQueryImpl(new Table(paramTableName));
			selQuery.setCriteria(cr);
			selQuery.addSelectColumn(new Column(paramTableName,"*"));
			// Selects every parameter row whose RecordID matches; an empty result just leaves the
			// parameter list empty.
			dao = persistence.get(selQuery);
			
			Iterator iter1 =dao.getRows(paramTableName);//GetParam
			// Logs whether any parameter rows were found at all.
			out.log(Level.FINE,"SnmpGetParam={0}",new Boolean(iter1.hasNext()));
			
			ArrayList list1 =new ArrayList();
			while(iter1.hasNext())
			{
				row=(Row)iter1.next();
				
				// SnmpSetParam extends SnmpGetParam, so a set parameter gets its extra fields here
				// and then shares the common assignments below; Instance is optional and only set
				// when present.
				if(type.equals("SET")){
				SnmpSetParam snmpSetParam = new SnmpSetParam();
					snmpSetParam.setValue((String)row.get("Value"));
					snmpSetParam.setType((String)row.get("Type"));
					String instanceTemp = (String)row.get("Instance");
					if(instanceTemp != null)
					{
						snmpSetParam.setInstance(instanceTemp);
					}
					snmpGetParam = snmpSetParam;

				}
				else if(type.equals("GET"))
				{
					snmpGetParam = new SnmpGetParam();
				}
				// RecordID and ParamIndex must be set before updateIndexOIDParam is called,
				// because that method builds its query from them.
				snmpGetParam.setRecordID((String)row.get("RecordID"));
				snmpGetParam.setOIDName((String)row.get("OIDName"));
				snmpGetParam.setLabel((String)row.get("Label"));
				snmpGetParam.setParamIndex(((Integer)row.get("ParamIndex")).intValue());

				// Attaches the index rows that belong to this one parameter, read from the GET or
				// SET index table chosen above.
				updateIndexOIDParam(snmpGetParam,indexParamTableName,segParams);
				
				list1.add(snmpGetParam);
			}
			// Parameters are kept in the order the rows are returned; ParamIndex is stored on each
			// one but the list is not sorted by it.
			record.setParams(list1);
			// Common indices of the record
			
			column = new Column(commonIndexTable,"RecordID");
			cr = new Criteria(column,record.getRecordID(),0);
			selQuery = new SelectQueryImpl(new Table(commonIndexTable));
			selQuery.setCriteria(cr);
			selQuery.addSelectColumn(new Column(commonIndexTable,"*"));
			// Common indices apply to the whole record and are matched by RecordID alone, unlike
			// the per-parameter indexes matched by RecordID and ParamIndex.
			dao = persistence.get(selQuery);
			iter1 = dao.getRows(commonIndexTable); //CommonIndexOIDParam
			
			ArrayList list2 = new ArrayList();
			while(iter1.hasNext()){
				row=(Row)iter1.next();
				IndexOIDParam iop = new IndexOIDParam();
				iop.setName((String)row.get("IndexName"));
				iop.setValue((String)row.get("IndexValue"));
					
				list2.add(iop);
			}
			record.setCommonIndices(list2);
		out.log(Level.FINE," REC ={0}",record);
		return record;
	}

	/**
	 * Reads the index rows for one parameter from the named table and replaces the parameter's
	 * index list with them, giving an empty list when none match.
	 */
	void updateIndexOIDParam(SnmpGetParam snmpGetParam,String indexOIDParamTableName,SegmentationParameters segParams) throws Exception
	{
		Iterator iter2 = null;
		Row row = null;
		DataObject dao = null;
		Column column1 = new Column(indexOIDParamTableName,"RecordID");
		Criteria cr1 = new Criteria(column1,snmpGetParam.getRecordID(),0);
	
		Column column2 = new Column(indexOIDParamTableName,"ParamIndex");
		Criteria cr2 = new Criteria(column2,new Integer(snmpGetParam.getParamIndex()),0);
	
		// Both conditions must hold, so for RecordID "r1" and ParamIndex 2 only rows of r1 stored
		// with index 2 are returned, matching the rows addGetParam writes.
		Criteria cr = cr2.and(cr1);
	
		SelectQuery selQuery = new SelectQueryImpl(new Table(indexOIDParamTableName));
		selQuery.setCriteria(cr);
		selQuery.addSelectColumn(new Column(indexOIDParamTableName,"*"));
		dao = persistence.get(selQuery);
		iter2 = dao.getRows(indexOIDParamTableName); //IndexOIDParam
		ArrayList list2 = new ArrayList();
		while(iter2.hasNext()){
			row = (Row)iter2.next();
			IndexOIDParam indexOIDParam = new IndexOIDParam();
			indexOIDParam.setParamIndex(((Integer)row.get("ParamIndex")).intValue());
			indexOIDParam.setName((String)row.get("IndexName"));
			indexOIDParam.setValue((String)row.get("IndexValue"));
			
			list2.add(indexOIDParam);
		}
		snmpGetParam.setIndexes(list2);
	}

/* Utility functions */

private DataObject getDataObject(IPParameters ip) throws Exception {
		// Turns IPParameters into a TransportParams row and an IPParameters row joined by the same
		// TransportParamsID; the port and buffer values are boxed, so nothing here may be null
		// except the strings.
		DataObject dObj = this.persistence.constructDataObject();
		String transportParamsID = ip.getTransportParamsID();
		Row transportParamsRow = new Row("TransportParams");
		transportParamsRow.set("TransportParamsID", transportParamsID);
		transportParamsRow.set("TransportProtocol", ip.getTransportProtocol());
		// CRID is written as the fixed value 1111, as in every other row this class creates.
		transportParamsRow.set("CRID", new Integer(1111));
		dObj.addRow( transportParamsRow );
		Row ipParametersRow = new Row("IPParameters");
		ipParametersRow.set("TransportParamsID", transportParamsID);
		ipParametersRow.set("LocalHost", ip.getLocalHost());
		ipParametersRow.set("LocalPort", new Integer(ip.getLocalPort()));
		ipParametersRow.set("RemoteHost", ip.getRemoteHost());
		ipParametersRow.set("RemotePort", new Integer(ip.getRemotePort()));
		ipParametersRow.set("ReceiveBufferSize", new Integer(ip.getReceiveBufferSize()));
		// The subnet mask column is written as a constant; the mask held in ip is not used.
		ipParametersRow.set("SubNetMask", "255.255.255.0");
		dObj.addRow( ipParametersRow );
		return dObj;		
}

/**
 * Turns USM parameters into a SnmpSecurityModelParams row and a USMParams row sharing one
 * SSParamsID.
 */
private DataObject getDataObject(SnmpUSMParams usm) throws Exception {
		DataObject dObj = this.persistence.constructDataObject();
				Row securityModelParamsRow=new Row("SnmpSecurityModelParams");
				securityModelParamsRow.set("SSParamsID",usm.getSnmpSecurityModelParamsID());
				// This sets the security model on the caller's object as well as in the rows, so
				// the passed-in params report 3 afterwards.
				usm.setSecurityModel(3);
				securityModelParamsRow.set("SecurityModel", new Integer(usm.getSecurityModel()));
				securityModelParamsRow.set("EntryClassName", usm.getSecurityModelEntryClassName());
				securityModelParamsRow.set("TableClassName",usm.getSecurityModelTableClassName());
				securityModelParamsRow.set("InitializerClassName",usm.getSnmpSecurityModelInitializerClassName());
				securityModelParamsRow.set("CRID", new Integer(1111));
				dObj.addRow(securityModelParamsRow);
				Row usmRow=new Row("USMParams");
				usmRow.set("SSParamsID",usm.getSnmpSecurityModelParamsID());
				usmRow.set("SecurityModel", new Integer(usm.getSecurityModel()));
				usmRow.set("UserName", usm.getUserName());
				usmRow.set("AuthProtocol",new Integer( usm.getAuthProtocol()) );
				usmRow.set("AuthPassword", usm.getAuthPassword() );
				usmRow.set("PrivProtocol", new Integer(usm.getPrivProtocol()));
				usmRow.set("PrivPassword", usm.getPrivPassword() );
				dObj.addRow(usmRow);
				return dObj;
}

/**
 * Turns a connection spec into ConnectionSpec and SnmpConnectionSpec rows, plus an
 * SnmpV3ConnectionSpec row for version 3 specs; the transport and security rows it refers to by ID
 * are built by the other two overloads.
 */
private DataObject getDataObject(SnmpConnectionSpec cspec) throws Exception {
		DataObject dObj = this.persistence.constructDataObject();

		//Convert a SnmpConnectionSpec to Rows
		IPParameters ip = (IPParameters)cspec.getTransportParams();
		String connectionID = cspec.getConnectionID();
		String protocol = cspec.getProtocol();
		Boolean dedicatedConnection = new Boolean(cspec.isDedicatedConnection());
		
		// The spec must carry transport params or this throws; addConnectionSpec rejects specs
		// without IPParameters before reaching here.
		String transportParamsID = cspec.getTransportParams().getTransportParamsID();
		
		Row connectionSpecRow = new Row("ConnectionSpec");
		connectionSpecRow.set("ConnectionID", connectionID);
		connectionSpecRow.set("Protocol" , protocol);
		connectionSpecRow.set("CRID", new Integer(1111));
		connectionSpecRow.set("DedicatedConnection", dedicatedConnection);
		dObj.addRow( connectionSpecRow );
	
		Row snmpConnectionSpecRow = new Row("SnmpConnectionSpec");
		snmpConnectionSpecRow.set("ConnectionID", connectionID);
		snmpConnectionSpecRow.set("SnmpVersion",new Integer( cspec.getSnmpVersion() )); 
		snmpConnectionSpecRow.set("TransportParamsID", transportParamsID);
		snmpConnectionSpecRow.set("DedicatedConnection", dedicatedConnection);
		snmpConnectionSpecRow.set("Community", cspec.getCommunity());
		snmpConnectionSpecRow.set("WriteCommunity", cspec.getWriteCommunity());
		snmpConnectionSpecRow.set("InterPacketDelay",  new Integer(cspec.getInterPacketDelay()));
		snmpConnectionSpecRow.set("ThreadPriority", new Integer(cspec.getThreadPriority()));
		snmpConnectionSpecRow.set("Protocol" , protocol);
		Boolean autoInformAck = new Boolean(cspec.isAutoInformAck());
		snmpConnectionSpecRow.set("AutoInformAck",  autoInformAck);
		dObj.addRow( snmpConnectionSpecRow );
		
		// The v3 row is chosen by the object's class, not by its SnmpVersion value, and stores
		// only the SSParamsID reference to the USM rows.
		if(cspec instanceof SnmpV3ConnectionSpec)
		{
			SnmpV3ConnectionSpec v3spec = (SnmpV3ConnectionSpec)cspec;
			Row snmpV3ConnectionSpecRow = new Row("SnmpV3ConnectionSpec");
			snmpV3ConnectionSpecRow.set("ConnectionID", connectionID);
			snmpV3ConnectionSpecRow.set("SSParamsID", v3spec.getSnmpSecurityModelParamsID());
			snmpV3ConnectionSpecRow.set("ContextID",v3spec.getContextID());			
			snmpV3ConnectionSpecRow.set("ContextName",v3spec.getContextName());
			snmpV3ConnectionSpecRow.set("SecurityLevel", new Integer(v3spec.getSecurityLevel()));
			dObj.addRow( snmpV3ConnectionSpecRow );
		}
		return dObj;
}

/**
 * Reports whether a TransportParams row with this ID exists in the segment; any exception during
 * the lookup is swallowed and reported as false, so the caller then tries to add the rows.
 */
private boolean isTransportParamsAlreadyPresent(TransportParams tp,SegmentationParameters segParams) throws ResourceException{
		boolean rv = false;
		try{
		Row row = new Row("TransportParams");
		row.set("TransportParamsID", tp.getTransportParamsID());
		
			DataObject dataObject =confRec.getRecord(segParams,row);
			// True only when the read returned at least one TransportParams row.
			rv = dataObject.getFirstRow("TransportParams")!=null;
		
		}catch(Exception e){
			//do nothing
		}
		return rv;
}

/**
 * Same pattern as the transport check, for SnmpSecurityModelParams rows keyed by SSParamsID; a
 * failed lookup also yields false.
 */
private boolean isSSModelParamsAlreadyPresent(SnmpSecurityModelParams smp,SegmentationParameters segParams) throws ResourceException{
		boolean rv = false;
		try{
			Row row = new Row("SnmpSecurityModelParams");
			row.set("SSParamsID", smp.getSnmpSecurityModelParamsID());
			
				DataObject dataObject =confRec.getRecord(segParams,row);
				rv = dataObject.getFirstRow("SnmpSecurityModelParams")!= null;
			
		}catch(Exception e){
			//do nothing
		}
		return rv;
}



	/**
	 * Stores a connection spec as up to three separate addRecord calls: its transport rows, its
	 * USM rows for version 3, then the spec rows themselves; a failure in a later call does not
	 * undo the earlier ones.
	 */
	public void addConnectionSpec(ProtocolConnectionSpec cspec,SegmentationParameters segParams) throws ResourceException 
	{
		if ( ! (cspec instanceof SnmpConnectionSpec) )
			throw new ResourceException("Invalid ProtocolConnectionSpec argument--SnmpConnectionSpec expected."); 
		
		SnmpConnectionSpec snmpSpec = (SnmpConnectionSpec) cspec;
		TransportParams tp = snmpSpec.getTransportParams();
		// A null TransportParams also fails this instanceof test, so it is rejected here with the
		// same message.
		if ( ! (tp instanceof IPParameters) )
			throw new ResourceException("Presently TransportParams can only be IPParameters. Other TransportParams are not supported.");
		// Transport rows are added only when no row with that TransportParamsID exists yet, so
		// specs sharing one ID reuse the stored rows.
		if (!isTransportParamsAlreadyPresent(tp,segParams)) {
			try{
                DataObject tpObject = this.getDataObject((IPParameters) tp);
				this.confRec.addRecord( segParams, tpObject );
            } catch(Exception e) {
				ResourceException res= new ResourceException("Exception In Retreving SnmpConnectionSpec :"+e);
					res.setLinkedException(e);
				throw res;	
			}
		}

		// Security rows are handled only for version 3 specs, and only USM params are accepted; as
		// with transport, an existing SSParamsID is reused.
		if(snmpSpec instanceof SnmpV3ConnectionSpec) {
			SnmpV3ConnectionSpec v3Spec = (SnmpV3ConnectionSpec) snmpSpec;
			SnmpSecurityModelParams ssParams = v3Spec.getSnmpSecurityModelParams();
			if ( ! (ssParams instanceof SnmpUSMParams) )
				throw new ResourceException("Presently SnmpSecurityModelParams can only be SnmpUSMParams. Other SnmpSecurityModelParams are not supported.");
			if( ! isSSModelParamsAlreadyPresent(ssParams,segParams) ){
				SnmpUSMParams usmParams = (SnmpUSMParams) ssParams;
				try {
					DataObject usmObject = getDataObject(usmParams);
					this.confRec.addRecord( segParams, usmObject );
				} catch(Exception e) {
					ResourceException r=new ResourceException("Exception In Adding SnmpUSM params :"+e);
					r.setLinkedException(e);
					throw r;
				}
			}
		}

		//Convert a SnmpConnectionSpec to Rows
		try {
			// The spec rows are added last, after the rows they refer to by TransportParamsID and
			// SSParamsID have been checked or stored.
			DataObject snmpObject = getDataObject(snmpSpec);
			this.confRec.addRecord( segParams, snmpObject );
		} catch(Exception e) {
			ResourceException res= new ResourceException("Exception In Adding SnmpConnectionSpec :"+e);
				res.setLinkedException(e);
			throw res;	
		}
	}

	/**
	 * Writes one InteractionSpec row and one SnmpInteractionSpec row for the spec in a single
	 * addRecord call with the caller's segment.
	 */
	public void addInteractionSpec(ProtocolInteractionSpec protoISpec,SegmentationParameters segParams) throws ResourceException 
	{
		// The cast sits outside the try, so a spec of another type escapes as a ClassCastException
		// instead of a ResourceException.
		SnmpInteractionSpec ispec = (SnmpInteractionSpec) protoISpec;
		try
		{
			DataObject dObj=this.persistence.constructDataObject();
			String id = ispec.getInteractionID();
			Row is=new Row("InteractionSpec");
			is.set("InteractionID",id);
			is.set("Protocol",ispec.getProtocol());
			is.set("CRID",new Long("1111"));
			// The one timeout value is written both here and to RequestTimeout below, the column
			// getInteractionSpec reads it from.
			is.set("Timeout", new Integer(ispec.getTimeout()));
			dObj.addRow(is);
			Row snmpIspec=new Row("SnmpInteractionSpec");
			snmpIspec.set("InteractionID",id);
			snmpIspec.set("InteractionVerb",new Integer(ispec.getInteractionVerb()));
			snmpIspec.set("FunctionName",ispec.getFunctionName());
			snmpIspec.set("RequestTimeout",new Integer(ispec.getTimeout()));
			snmpIspec.set("Protocol",ispec.getProtocol());
			snmpIspec.set("Retries",new Integer(ispec.getRetries()));
			// VarBindCount is always written, so after a round trip the nullable read path in
			// getInteractionSpec finds a value.
			snmpIspec.set("VarBindCount",new Integer(ispec.getVarBindCount()));
			dObj.addRow(snmpIspec);
	   	    		    	
    		confRec.addRecord(segParams,dObj);

		}
		catch(Exception e)
		{
		ResourceException res= new ResourceException("Exception In Adding SnmpInteractionSpec :"+e);
				res.setLinkedException(e);
		throw res;
		}
	}
	
	
	/**
	 * Converts a GET or SET record, its parameters, their index entries and its common indices
	 * into rows of one DataObject and stores them in a single addRecord call.
	 */
	public void addRecord(Record protRecord,SegmentationParameters segParams) throws ResourceException
	{
		// As in addInteractionSpec, a wrong record type fails at this cast with an unwrapped
		// ClassCastException.
		SnmpRecord record = (SnmpRecord) protRecord;
	    	try
	    	{
	     	String commonIndexOIDParam = "CommonIndexOIDParam";
	    	DataObject dObj=this.persistence.constructDataObject();
	    	String recordID=record.getRecordID();
	    	String type=record.getType();
		
	    	Row recordRow=new Row("Record");

	    	recordRow.set("RecordID",recordID);
	    	recordRow.set("Type",type);
	    	recordRow.set("Protocol",record.getProtocol());
	    	recordRow.set("CRID",new Integer(1111));

	    	dObj.addRow(recordRow);
				
 	    	// A record of neither subclass still gets its Record row but no type-specific row.
 	    	if(record instanceof SnmpGetRecord)
	      	{
	     		SnmpGetRecord getRecord=(SnmpGetRecord)record;
	    		Row getRecordRow=new Row("SnmpGetRecord");
	    		getRecordRow.set("RecordID",recordID);
	    		getRecordRow.set("Type",type);
	    		getRecordRow.set("MaxRepetitions",new Integer(getRecord.getMaxRepetitions()));
	    		getRecordRow.set("NonRepeaters",new Integer(getRecord.getNonRepeaters()));
	    		dObj.addRow(getRecordRow);
	    	}
	    	else if (record instanceof SnmpSetRecord)	
	    	{
		      // SET records keep their common indices in a separate table; the name chosen here is
		      // used by the loop further down.
		      commonIndexOIDParam = "SetCommonIndexOIDParam";
								
		   	Row setRecordRow=new Row("SnmpSetRecord");
		
			setRecordRow.set("RecordID", recordID);
			setRecordRow.set("Type", type);
			dObj.addRow(setRecordRow);
		
		}
		
		Iterator paramsIterator = record.getParams().iterator();		      		
		// Indexes are reassigned from 0 in list order, overwriting the values on the caller's
		// params: a record with three params stores them as 0, 1 and 2, and RecordID is copied
		// onto each too.
		int paramIndex=0; 
		
		while(paramsIterator.hasNext())
		{
			// Each param must be an SnmpGetParam; addGetParam picks the param and index tables by
			// the param's own class, not by the record's type.
			SnmpGetParam getParam=(SnmpGetParam)paramsIterator.next();
			getParam.setRecordID(record.getRecordID());
			getParam.setParamIndex(paramIndex++);
			this.addGetParam(getParam,dObj);
		}	

		List cip = record.getCommonIndices();
		
		// A null common index list is allowed and adds no rows, whereas a null params list fails
		// the iterator call above and is wrapped as a ResourceException.
		if(cip != null) {
			for(int i=0; i< cip.size() ; i++) {
				IndexOIDParam iop = (IndexOIDParam)cip.get(i);
				Row commonIndices = new Row(commonIndexOIDParam);
				commonIndices.set("RecordID" , recordID);
				commonIndices.set("IndexName" , iop.getName());
				commonIndices.set("IndexValue" , iop.getValue());
				dObj.addRow(commonIndices);
			}
		}
 		// All rows go in together, so the record and its parameters are submitted as one
 		// DataObject.
 		confRec.addRecord(segParams,dObj);
		}
		catch(Exception e)
		{
			ResourceException res= new ResourceException("Exception In Addimng SnmpRecord :"+e);
				res.setLinkedException(e);
			throw res;
		}
		return ;
	}

/**
 * Adds the row for one parameter to dObj, in SnmpSetParam or SnmpGetParam depending on its class,
 * followed by one index row per entry in its index list.
 */
private static void addGetParam (SnmpGetParam getParam,DataObject dObj) throws Exception
{
String recordID =getParam.getRecordID();
Integer paramIndex = new Integer(getParam.getParamIndex());

String indexOIDParam = "IndexOIDParam";


// Set params also switch the index rows to SetIndexOIDParam, mirroring the table getSnmpRecord
// reads for "SET" records.
if ( getParam instanceof SnmpSetParam ) 
{
	indexOIDParam = "SetIndexOIDParam";
	SnmpSetParam setParam = (SnmpSetParam) getParam;
	Row setParamRow = new Row( "SnmpSetParam" );
	setParamRow.set("RecordID", recordID);
	setParamRow.set("ParamIndex", paramIndex);
	if(setParam.getLabel() == null) {
		setParamRow.set("Label", "setParam.getLabel()");
	} else {
		setParamRow.set("Label", setParam.getLabel() );
	}
	setParamRow.set("OIDName", setParam.getOIDName() );
	setParamRow.set("Label", setParam.getLabel() );
	setParamRow.set("Type", setParam.getType() );
	setParamRow.set("Value", setParam.getValue() );
	dObj.addRow( setParamRow);
}
else
{
	Row getParamRow=new Row("SnmpGetParam");
	
	getParamRow.set("RecordID",recordID);
	getParamRow.set("ParamIndex",paramIndex);
	if(getParam.getLabel() == null ) {
		getParamRow.set("Label", "" );
	} else {
		getParamRow.set("Label", getParam.getLabel());
	}
	getParamRow.set("OIDName",getParam.getOIDName());
	getParamRow.set("Label",getParam.getLabel());
	dObj.addRow(getParamRow);
}

//Store the IndexOIDParam rows of the param's variable indices

List indices=getParam.getIndexes();
// Each index row repeats RecordID and ParamIndex, the pair updateIndexOIDParam filters on to read
// them back; a null list adds none.
if( indices != null ) {
	Iterator iterator = indices.iterator();

	while(iterator.hasNext()) {
		IndexOIDParam oidParam = (IndexOIDParam)iterator.next();
		Row oidParamRow=new Row(indexOIDParam);

		oidParamRow.set("RecordID",recordID);
		oidParamRow.set("ParamIndex",paramIndex);
		oidParamRow.set("IndexName",oidParam.getName());
		oidParamRow.set("IndexValue",oidParam.getValue());
		dObj.addRow(oidParamRow);
		}
	}
}

/**
 * Stores a mixed collection in iteration order: connection specs go through addConnectionSpec with
 * its presence checks, while IPParameters and USM params are added directly without checking for
 * existing rows.
 */
public void addConnectionSpecs(Collection cspecs, SegmentationParameters segParams) throws ResourceException 
{
	Iterator iter=cspecs.iterator();
	while(iter.hasNext()) {
		Object segVO = iter.next();
		if (segVO instanceof SnmpConnectionSpec)
			this.addConnectionSpec((SnmpConnectionSpec)segVO,segParams);
		else if (segVO instanceof IPParameters) {
			// Items before a failing one have already been passed to addRecord when this exception
			// is thrown.
			try {
				confRec.addRecord(segParams,getDataObject((IPParameters)segVO));
			} catch(Exception e) {
				ResourceException res= new ResourceException("Exception In Adding Collection Of SnmpConnectionSpec :"+e);
					res.setLinkedException(e);
				throw res;
			}
		} else if (segVO instanceof SnmpUSMParams) {
			try {
				confRec.addRecord(segParams,getDataObject((SnmpUSMParams)segVO));
			} catch(Exception e) {
				ResourceException res= new ResourceException("Exception In Adding Collecion Of SnmpConnectionSpec :"+e);
					res.setLinkedException(e);
				throw res;
			}
		} else {
			// NotSupportedException is a ResourceException, so this ends the loop with the
			// declared exception type.
			throw new NotSupportedException("This Object is Not Supported ");
		}
	}
}
	
/**
 * Adds each interaction spec in turn; the first item of any other type stops the loop with
 * NotSupportedException.
 */
public void addInteractionSpecs(Collection ispecs, SegmentationParameters params) throws ResourceException 
{
	Iterator iter = ispecs.iterator();
	while(iter.hasNext()) {
		Object segVO = iter.next();
		if (segVO instanceof SnmpInteractionSpec)
			this.addInteractionSpec((SnmpInteractionSpec)segVO,params);
		else
			throw new NotSupportedException("This Object is Not Supported ");
	}
}
	
/**
 * Adds each GET or SET record in turn and stops at the first unsupported item.
 */
public void addRecords(Collection records, SegmentationParameters params) throws ResourceException
{
	Iterator iter=records.iterator();
	while(iter.hasNext()) {
		Object segVO = iter.next();
		if ((segVO instanceof SnmpGetRecord) || (segVO instanceof SnmpSetRecord))
			try {
				// addRecord already throws ResourceException, so a failure arrives here wrapped a
				// second time, with the inner exception linked.
				this.addRecord((SnmpRecord)segVO,params);
			} catch(Exception e) {
				ResourceException res= new ResourceException("Exception In Adding Collection SnmpRecord :"+e);
					res.setLinkedException(e);
				throw res;
			}
		else
			throw new NotSupportedException("This Object is Not Supported ");
	}
}

/**
 * Stores data in the shared cache repository under refId together with the names of the tables it
 * was built from.
 */
private void addToCache(Object refId , Object cachedData , ArrayList tablesList)
{
	CacheManager.getCacheRepository().addToCache(refId , cachedData , tablesList);
}

/**
 * Returns what the repository holds for refId; the getters treat null as a miss and go to the
 * database.
 */
private Object getFromCache(Object refId)
{
    return CacheManager.getCacheRepository().getFromCache(refId);
}
}
