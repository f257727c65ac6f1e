/*
 * Reads and writes CLI protocol configuration (connection specs, interaction specs and input
 * records) as persistence rows. Readers fetch key rows through the ConfigurationRecord bean,
 * scoped by SegmentationParameters, and rebuild the model objects. Multi-row tables (transport
 * parameters, prompt actions) are read with a SelectQuery sent to the Persistence bean. Writers
 * flatten the same objects into DataObjects and pass them to confRec.addRecord. Shared entities
 * (transport protocol, prompt action, response parser) are written only when the matching
 * is...Present check finds none. Both beans are created once in the constructor and used by every
 * data-access method.
 */
package com.adventnet.protocol.cli.config.internal;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import com.adventnet.protocol.cli.connector.cci.model.CLICommand;
import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIInputRecord;
import com.adventnet.protocol.cli.connector.cci.model.CLIInteractionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIMultiplePromptAction;
import com.adventnet.protocol.cli.connector.cci.model.CLIResponseParser;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportParameters;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportProtocol;
import com.adventnet.protocol.cli.connector.cci.model.CLIXMLInputData;
import com.adventnet.protocol.cli.connector.spi.internal.XmlLoader;
import com.adventnet.protocol.config.NmsProtocolConfigurationFactory;
import com.adventnet.protocol.config.ProtocolConfigurationFactoryAdapter;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.TransportParams;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

public class CLIConfigurationFactory extends ProtocolConfigurationFactoryAdapter implements NmsProtocolConfigurationFactory
{
	/**
	 * Class name passed to the logger's entering, exiting and log calls so trace lines can be
	 * matched to this class.
	 */
	private static final String CLASS_NAME=CLIConfigurationFactory.class.getName();

	/**
	 * Held only to look up the "CLIOUT" logger in the constructor; transient, like out, so neither
	 * is part of serialized state.
	 */
	private transient  LogManager logMgr = null;
	private transient Logger out = null;

	/**
	 * Remote bean for segmented reads and writes: getRecord takes a key row and returns the
	 * matching rows, and addRecord stores a whole DataObject.
	 */
	private ConfigurationRecord confRec = null;
	/**
	 * Remote bean used for unsegmented SelectQuery reads and as the factory for every empty
	 * DataObject this class fills.
	 */
	private PersistenceRemote persistence = null;
	
	public CLIConfigurationFactory() throws Exception
	{
		// Uses the "CLIOUT" logger when it has been registered, otherwise the global logger, so
		// out is never null after construction.
		logMgr=LogManager.getLogManager();
		out=logMgr.getLogger("CLIOUT");
		if(out == null)
			out=Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
		
		// Both beans are looked up by JNDI name and created here; any lookup or create failure
		// escapes the constructor, so no instance exists without them.
		Context context=new InitialContext();
		PersistenceRemoteHome persistenceHome = (PersistenceRemoteHome)context.lookup("Persistence");
		this.persistence = persistenceHome.create();
		ConfigurationRecordHome confRecHome = (ConfigurationRecordHome) context.lookup("ConfigurationRecord");
		this.confRec    = confRecHome.create();		
	}
	
	/**
	 * Builds a CLIConnectionSpec from four sources: the ConnectionSpec row, the CLIConnectionSpec
	 * row, the CLITransportProtocol row named by that spec, and every CLITransportParameters row
	 * keyed by the connection id. Any exception, including the explicit missing-row one, is
	 * rethrown by the catch as a ResourceException linked to its cause.
	 */
	public ProtocolConnectionSpec getConnectionSpec(String cSpec,SegmentationParameters segParams) throws ResourceException {
		out.entering(CLASS_NAME,"getConnectionSpec");
		CLIConnectionSpec cliConnectionSpec=new CLIConnectionSpec();
		try{
			Row tmpRow = null;
			
			tmpRow = new Row("ConnectionSpec");
			tmpRow.set("ConnectionID",cSpec);
			DataObject tmpDao1 = this.confRec.getRecord(segParams,tmpRow);
			out.log(Level.FINEST,"{0} cspec data object: {1}",new Object[]{CLASS_NAME,tmpDao1});
			
			// Only the first lookup checks for its table; this is how an unknown connection id
			// gets reported.
			if(!tmpDao1.containsTable("ConnectionSpec")){
				throw new ResourceException(" No row for ConnectionSpec exists");
			}
			
			tmpRow = tmpDao1.getFirstRow("ConnectionSpec",tmpRow);
			cliConnectionSpec.setConnectionID((String)tmpRow.get("ConnectionID"));
			cliConnectionSpec.setProtocol((String)tmpRow.get("Protocol"));
			
			// The CLI-specific row is a second lookup with the same ConnectionID key, so both
			// tables must hold a row for cSpec.
			tmpRow = new Row("CLIConnectionSpec");
			tmpRow.set("ConnectionID",cSpec);
			DataObject tmpDao = this.confRec.getRecord(segParams,tmpRow);
			tmpRow      = tmpDao.getFirstRow("CLIConnectionSpec",tmpRow);
			out.log(Level.FINEST,"{0} clicspec data object: {1}",new Object[]{CLASS_NAME,tmpDao});
			cliConnectionSpec.setDedicatedConnection( (Boolean) tmpRow.get("DedicatedConnection"));
			cliConnectionSpec.setTransportProtocolName((String)tmpRow.get("TransportProtocolName"));
			cliConnectionSpec.setIgnoreSplChar((Boolean)tmpRow.get("IgnoreSplChar"));
			
			String intrCmd=(String)tmpRow.get("InterruptCmd");
			
			// the interrupt command is stored as the decimal code of a single byte
			if(intrCmd!=null){
				byte[] intrcArr = new byte[1]; 
				// Only the low 8 bits survive the byte cast: "3" gives a one-character string of
				// byte 3, and "300" gives byte 44 (300 - 256). Text that is not a decimal number
				// throws NumberFormatException, which the catch turns into a ResourceException.
				int cmdInt =Integer.parseInt(intrCmd);
				intrcArr[0]=(byte)cmdInt;
				cliConnectionSpec.setInterruptCmd(new String(intrcArr));
			}
			
			// The casts assume the columns come back as Boolean and Integer objects; a different
			// stored type fails with ClassCastException inside the try.
			cliConnectionSpec.setKeepAliveTimeout((Integer)tmpRow.get("KeepAliveTimeout"));
			
			out.log(Level.FINER,"{0} filled the clicspec",CLASS_NAME);
			
			// The transport protocol is found by the name just read from the CLIConnectionSpec
			// row, so that row must name a protocol that addConnectionSpec (or another writer) has
			// stored.
			Row tmpRow2=new Row("CLITransportProtocol");
			tmpRow2.set("TransportProtocolName",cliConnectionSpec.getTransportProtocolName());
			tmpDao=this.confRec.getRecord(segParams,tmpRow2);
			tmpRow2=tmpDao.getFirstRow("CLITransportProtocol",tmpRow2);
			CLITransportProtocol transProtocol=new CLITransportProtocol();
			transProtocol.setTransportProtocolName((String)tmpRow2.get("TransportProtocolName"));
			transProtocol.setTransportProviderClassName( (String) tmpRow2.get("TransportProviderClassName"));
			transProtocol.setProtocolOptionsClassName((String)tmpRow2.get("ProtocolOptionsClassName"));
			cliConnectionSpec.setTransportProtocol(transProtocol);
			
			// Transport parameters are queried straight from persistence, not through confRec, so
			// this read is not limited by segParams.
			Column column = new Column("CLITransportParameters","TransportParamsID");
			Criteria crit = new Criteria(column,cSpec,0);
			SelectQuery selArgsQuery = new SelectQueryImpl(new Table("CLITransportParameters"));
			selArgsQuery.setCriteria(crit);
			selArgsQuery.addSelectColumn(new Column("CLITransportParameters","*")); 
			tmpDao=this.persistence.get(selArgsQuery);
			out.log(Level.FINEST,"{0} transport params data object {1}",new Object[]{CLASS_NAME,tmpDao});
			Iterator it = tmpDao.getRows("CLITransportParameters");
			// The parameters object carries the connection id and protocol name itself, and each
			// stored row adds one PropertyName to PropertyValue pair.
			CLITransportParameters tparams = new CLITransportParameters();
			tparams.setTransportParamsID(cSpec);
			tparams.setTransportProtocol(cliConnectionSpec.getTransportProtocolName());
			while(it.hasNext())
			{
				Row tempRow = (Row)it.next();
				tparams.put((String)tempRow.get("PropertyName"),(String)tempRow.get("PropertyValue"));						
			}
			cliConnectionSpec.setTransportParameters(tparams);
			out.log(Level.FINE," CSpec ={0}",cliConnectionSpec);
		}
		catch(Exception e){
			ResourceException res = new ResourceException("Exception in retrieving CLIConnectionSpec :"+e);			 
			res.setLinkedException(e);
			throw res;
			
		}
		out.exiting(CLASS_NAME,"getConnectionSpec");
		return cliConnectionSpec;
	}

	/**
	 * Builds a CLIInteractionSpec from the InteractionSpec and CLIInteractionSpec rows for
	 * ispecKey. It then attaches the prompt action and response parser only when their ids are
	 * set. Failures are rethrown as ResourceException with the cause linked.
	 */
	public ProtocolInteractionSpec getInteractionSpec(String ispecKey,SegmentationParameters segParams) throws ResourceException {
		out.entering(CLASS_NAME,"getInteractionSpec");
		CLIInteractionSpec ispec=new CLIInteractionSpec();
		
		try{
			Row ispecRow=new Row("InteractionSpec");
			ispecRow.set("InteractionID",ispecKey);
			DataObject dao=this.confRec.getRecord(segParams,ispecRow);
			out.log(Level.FINEST,"{0} ispec data object {1}",new Object[]{CLASS_NAME,dao});
			ispecRow=dao.getFirstRow("InteractionSpec",ispecRow);
			
			ispec.setInteractionID((String)ispecRow.get("InteractionID"));
			ispec.setProtocol((String)ispecRow.get("Protocol"));
			// The timeout comes from the generic InteractionSpec row; the RequestTimeout column
			// that addInteractionSpec also writes is not read here.
			ispec.setTimeout((Integer)ispecRow.get("Timeout"));
		
			
			Row neRow1=new Row("CLIInteractionSpec");
			neRow1.set("InteractionID",ispecKey);
			dao=this.confRec.getRecord(segParams,neRow1);
			out.log(Level.FINEST,"{0} cli ispec data object {1}",new Object[]{CLASS_NAME,dao});
			ispecRow=dao.getFirstRow("CLIInteractionSpec",neRow1);
			
			ispec.setInteractionVerb( (Integer) ispecRow.get("InteractionVerb"));
			ispec.setPrompt((String)ispecRow.get("Prompt"));
			ispec.setCommandEcho(((Boolean) ispecRow.get("CommandEcho")));
			ispec.setPromptEcho(((Boolean) ispecRow.get("PromptEcho")));
			ispec.setMultiplePromptActionID((String)ispecRow.get("PromptActionID"));
			out.log(Level.FINEST,"{0} setting the resp parser {1}",new Object[]{CLASS_NAME,ispecRow.get("ResponseParserID")});
			ispec.setResponseParserID((String)ispecRow.get("ResponseParserID"));
		
			// A null PromptActionID means no prompt handling, and the spec is returned without a
			// CLIMultiplePromptAction.
			if(ispec.getMultiplePromptActionID()!=null){
				Column column = new Column("CLIMultiplePromptAction","PromptActionID");
				Criteria crit = new Criteria(column,ispec.getMultiplePromptActionID(),0);
				SelectQuery selArgsQuery = new SelectQueryImpl(new Table("CLIMultiplePromptAction"));
				selArgsQuery.setCriteria(crit);
				selArgsQuery.addSelectColumn(new Column("CLIMultiplePromptAction","*")); 
				// Like the transport parameters, prompt rows are read with an unsegmented query,
				// and every row sharing the id becomes one prompt entry.
				DataObject tmpDao=this.persistence.get(selArgsQuery);
				Iterator it = null;
				
				if(tmpDao !=null){
					it = tmpDao.getRows("CLIMultiplePromptAction");
					CLIMultiplePromptAction promptAction=new CLIMultiplePromptAction();
					promptAction.setPromptActionID(ispec.getMultiplePromptActionID());
					
					out.log(Level.FINEST,"{0} cli multiple prompt action data object {1}",new Object[]{CLASS_NAME,it});
					while(it.hasNext())	{
						Row tempRow = (Row)it.next();
						String cmd =(String) tempRow.get("Command");
						// Stored commands are decoded here, so a row holding "$13" sends the
						// single byte 13 and "$$13" sends the literal text "$13".
						cmd=getOriginalCommand(cmd);
						out.log(Level.FINEST,"{0}prompt {1} original cmd {2}",new Object[]{CLASS_NAME,tempRow.get("Prompt"),cmd});
						promptAction.put((String)tempRow.get("Prompt"),cmd);						
					}
					
					ispec.setMultiplePromptAction(promptAction);
				}
			}
			// The parser row is looked up with the same segParams; its type, file and rule name
			// are copied unchanged.
			if(  ispec.getResponseParserID()!=null ) {
				Row tmpRow2=new Row("CLIResponseParser");
				tmpRow2.set("ResponseParserID",ispec.getResponseParserID());
				DataObject tmpDao=this.confRec.getRecord(segParams,tmpRow2);
				tmpRow2=tmpDao.getFirstRow("CLIResponseParser",tmpRow2);
				CLIResponseParser respParser = new CLIResponseParser();
				respParser.setResponseParserID( (String)tmpRow2.get("ResponseParserID"));
				respParser.setParserType( (Integer)tmpRow2.get("ParserType"));
				respParser.setParserFileName((String)tmpRow2.get("ParserFileName"));
				respParser.setParserRuleName((String)tmpRow2.get("ParserRuleName"));
				ispec.setCliResponseParser(respParser);
			}
			
			out.log(Level.FINE," ISpec ={0}",ispec);
		}
		catch(Exception e){
			ResourceException res = new ResourceException("Exception in retrieving CLIInteractionSpec :"+e);			 
			res.setLinkedException(e);
			throw res;
			
		}
		out.exiting(CLASS_NAME,"getInteractionSpec");
		return ispec;
	}
	// "$$..." escapes a literal leading "$"; "$<n>" stands for the single byte with decimal code n
	private String getOriginalCommand(String cmd){
		// Traced cases: null returns null, "" and "abc" come back unchanged, and "$" alone stays
		// "$" because nothing follows the sign. A non-numeric tail such as "$x" throws
		// NumberFormatException to the caller. Values above 255 wrap as in the interrupt command,
		// so "$300" gives byte 44.
		String origCmd=null;
		if(cmd!=null){
			origCmd=cmd;
			if(cmd.length()!=0){
				if( cmd.startsWith("$$") ){
					origCmd=cmd.substring(1);
				}
				else if(cmd.startsWith("$")){
					String cmdWithoutDol = cmd.substring(1);
					byte[] cmdList=new byte[1];
					if(cmdWithoutDol.length()!=0){
						int cmdInt=Integer.parseInt(cmdWithoutDol);
						cmdList[0]=(byte)cmdInt;
						origCmd=new String(cmdList);
					}
				}
			}
		}
		return origCmd;
	}
	
	/**
	 * Reads the CLIInputRecord row, then uses its InputSourceType to choose which subtype table to
	 * read. COMMAND reads CLICommand, XMLDATA reads CLIXMLInputData, and any other value throws.
	 * The common fields are copied only after the subtype object exists.
	 */
	public Record getRecord(String recName, SegmentationParameters segParams) throws ResourceException {
		out.entering(CLASS_NAME,"getRecord");
		CLIInputRecord cir = null;
		
		try{
			Row row = new Row("CLIInputRecord");
			row.set("RecordID",recName);
			DataObject dao = this.confRec.getRecord(segParams,row);
			out.log(Level.FINEST,"{0} cli irec data object {1}",new Object[]{CLASS_NAME,dao});
			row = dao.getFirstRow("CLIInputRecord",row);
			
			// Unboxing assumes InputSourceType is a non-null Integer; a null value gives
			// NullPointerException, which the catch wraps.
			if((((Integer)row.get("InputSourceType")).intValue()) == CLIInputRecord.COMMAND){
				cir = new CLICommand();
				Row row1 = new Row("CLICommand");
				row1.set("RecordID",recName);
				dao = this.confRec.getRecord(segParams,row1);
				row1 = dao.getFirstRow("CLICommand",row1);
				((CLICommand) cir).setCommand((String)row1.get("Command"));
				
			}
			else if((((Integer)row.get("InputSourceType")).intValue()) == CLIInputRecord.XMLDATA){
				cir = new CLIXMLInputData();
				Row row1 = new Row("CLIXMLInputData");
				row1.set("RecordID",recName);
				dao = this.confRec.getRecord(segParams,row1);
				row1 = dao.getFirstRow("CLIXMLInputData",row1);
				((CLIXMLInputData)cir).setCommandSetName((String)row1.get("CommandSetName"));
				((CLIXMLInputData)cir).setDataSetName((String)row1.get("DataSetName"));
				((CLIXMLInputData)cir).setCommandName((String)row1.get("CommandName"));
				((CLIXMLInputData)cir).setDataName((String)row1.get("DataName"));
				((CLIXMLInputData)cir).setCommand((String)row1.get("Command"));
				((CLIXMLInputData)cir).setCommandObjectPath((String)row1.get("CommandObjectPath"));
			}
			else{
				// Thrown inside the try, so the caller receives it wrapped again in the catch's
				// ResourceException.
				throw new ResourceException("Input source type value invalid");
			}
			
			cir.setRecordID((String)row.get("RecordID"));			
			cir.setInputSourceType(((Integer)row.get("InputSourceType")).intValue());
			cir.setMessageSuffix((String)row.get("MessageSuffix"));
			cir.setParserCommandName((String)row.get("ParserCommandName"));
			
			out.log(Level.FINER,"{0} CLIInputRecord",CLASS_NAME);
		}
		catch(Exception e){
			ResourceException res = new ResourceException("Exception In Retrieving cli input record :"+e);
			res.setLinkedException(e);
			// Logs the wrapped exception through the logger's throwing call before rethrowing it.
			out.throwing( "CLIConfigurationfactory","getRecord",res);
			throw res;
		}
		out.exiting(CLASS_NAME,"getRecord");
        return cir;
	}
	
	/**
	 * Appends one CLITransportParameters row per property key to the DataObject passed in, and
	 * returns nothing. Every row takes tp's TransportParamsID, so that id must be set first, as
	 * addConnectionSpec does.
	 */
	private void getTransParamsDataObject(CLITransportParameters tp,DataObject dObj) throws Exception{
		out.entering(CLASS_NAME,"getTransParamsDataObject");
		Row transportParamsRow;
		Iterator propIter = tp.keySet().iterator();
		while(propIter.hasNext())
		{
			String propName = (String) propIter.next();
			String propValue = (String) tp.get(propName);
			transportParamsRow = new Row("CLITransportParameters");
			transportParamsRow.set("TransportParamsID",tp.getTransportParamsID());
			transportParamsRow.set("PropertyName",propName);
			transportParamsRow.set("PropertyValue",propValue);
			dObj.addRow(transportParamsRow);
        }
		out.exiting(CLASS_NAME,"getTransParamsDataObject");
	}
	
	/**
	 * Returns a new DataObject holding only the single CLITransportProtocol row for tp.
	 */
	private DataObject getTransProtocolDataObject(CLITransportProtocol tp) throws Exception{
		out.entering(CLASS_NAME,"getTransProtocolDataObject");
		
		DataObject dObj = this.persistence.constructDataObject();
        Row transProtocolRow = new Row("CLITransportProtocol");
		transProtocolRow.set("TransportProtocolName",tp.getTransportProtocolName());
		transProtocolRow.set("TransportProviderClassName",tp.getTransportProviderClassName());
		transProtocolRow.set("ProtocolOptionsClassName",tp.getProtocolOptionsClassName());
		dObj.addRow(transProtocolRow);
        out.exiting(CLASS_NAME,"getTransProtocolDataObject");
		return dObj;
	}
	
	/**
	 * Builds the ConnectionSpec and CLIConnectionSpec rows for one spec in a fresh DataObject.
	 * DedicatedConnection and Protocol are written to both rows. The catch keeps only the cause's
	 * message, not the exception itself.
	 */
	private DataObject getDataObject(CLIConnectionSpec cspec) throws Exception{
		out.entering(CLASS_NAME,"getDataObject");
		DataObject dObj = this.persistence.constructDataObject();
		try{
			CLITransportProtocol tprot =        cspec.getTransportProtocol();
			String connectionID =             cspec.getConnectionID();
			String protocol = cspec.getProtocol();
			Boolean dedicatedConnection =     new Boolean(cspec.isDedicatedConnection());
			// Dereferences the transport protocol, so a spec without one fails here with
			// NullPointerException and the catch turns it into a plain Exception.
			String transProtocolName =      cspec.getTransportProtocol().getTransportProtocolName();

			Row    connectionSpecRow;
			
			connectionSpecRow = new Row("ConnectionSpec");
			connectionSpecRow.set("ConnectionID",connectionID);
			connectionSpecRow.set("DedicatedConnection",dedicatedConnection);
			connectionSpecRow.set("Protocol",protocol);
			dObj.addRow(connectionSpecRow);
			Row cliConnectionSpecRow =new Row("CLIConnectionSpec");
			cliConnectionSpecRow.set("ConnectionID",connectionID);
			cliConnectionSpecRow.set("TransportProtocolName",transProtocolName);  
			cliConnectionSpecRow.set("DedicatedConnection",dedicatedConnection);
			cliConnectionSpecRow.set("IgnoreSplChar",new Boolean(cspec.getIgnoreSplChar()));
			// Stored as returned by getInterruptCmd; getConnectionSpec parses this column as a
			// decimal number, so reading it back needs decimal text here.
			cliConnectionSpecRow.set("InterruptCmd",cspec.getInterruptCmd());
			cliConnectionSpecRow.set("KeepAliveTimeout",new Integer(cspec.getKeepAliveTimeout()));
			cliConnectionSpecRow.set("Protocol",protocol);
			dObj.addRow(cliConnectionSpecRow);
			
			out.exiting(CLASS_NAME,"getDataObject");
			return dObj;
		}
		catch(Exception ee) {
			throw new Exception("Exception while getting cspec "+ee.getMessage());
		}
		
	}

	

	/**
	 * Returns true when confRec finds any CLITransportParameters row for tp's id in this segment.
	 * Failures become a ResourceException carrying only the message.
	 */
	private boolean isTransportParamsAlreadyPresent(TransportParams tp, SegmentationParameters segParams)throws ResourceException {
		out.entering(CLASS_NAME,"isTransportParamsAlreadyPresent");
		try {
			boolean rv = false;
			Row row = new Row("CLITransportParameters");
			row.set("TransportParamsID",tp.getTransportParamsID());
			DataObject dataObject = confRec.getRecord(segParams,row);
			if(dataObject.containsTable("CLITransportParameters")) {
				rv = true;
			}
			out.exiting(CLASS_NAME,"isTransportParamsAlreadyPresent");
			return rv;
		}
		catch(Exception e){

			ResourceException res = new ResourceException("Exception in isTransportParamsAlreadyPresent "+e.getMessage());

			throw res;			
		}
	}

	/**
	 * Returns true when a CLITransportProtocol row with this name exists in the segment; presence
	 * is judged by whether the result holds that table at all.
	 */
	private boolean isTransportProtocolPresent(CLITransportProtocol tp, SegmentationParameters segParams) throws ResourceException {
		out.entering(CLASS_NAME,"isTransportProtocolPresent");
		try {
			boolean rv = false;
			Row row = new Row("CLITransportProtocol");
			out.log(Level.FINEST," transport prot name {0}",tp.getTransportProtocolName());
			row.set("TransportProtocolName",tp.getTransportProtocolName());
			DataObject dataObject = confRec.getRecord(segParams,row);
			if(dataObject.containsTable("CLITransportProtocol")) {
				rv = true;
			}
			out.exiting(CLASS_NAME,"isTransportProtocolPresent");
			return rv;
		}
		catch(Exception e){
			ResourceException res = new ResourceException("Exception in isTransportProtocolPresent "+e.getMessage());
			throw res;
		}
	}

	/**
	 * Same presence test as for the transport protocol, keyed by ResponseParserID.
	 */
	private boolean isResponseParserPresent(CLIResponseParser rp, SegmentationParameters segParams)throws ResourceException {
		out.entering(CLASS_NAME,"isResponseParserPresent");
		try{
			boolean rv = false;
			Row row = new Row("CLIResponseParser");
			out.log(Level.FINEST," response parser id {0}",rp.getResponseParserID());
			row.set("ResponseParserID",rp.getResponseParserID());
			DataObject dataObject = confRec.getRecord(segParams,row);
			if(dataObject.containsTable("CLIResponseParser")){
				rv = true;
			}
			out.exiting(CLASS_NAME,"isResponseParserPresent");
			return rv;
		}
		catch(Exception e){
			ResourceException res = new ResourceException("Exception in isResponseParserPresent "+e.getMessage());
			throw res;
		}
	}

	/**
	 * Returns a new DataObject with one CLIResponseParser row; ParserType is boxed because the
	 * getter returns a primitive.
	 */
	private DataObject getResponseParserDataObject(CLIResponseParser rp) throws Exception {
		
		out.entering(CLASS_NAME,"getResponseParserDataObject");			
			DataObject dObj = this.persistence.constructDataObject();
			Row respParserRow = new Row("CLIResponseParser");
			respParserRow.set("ResponseParserID",rp.getResponseParserID());
			respParserRow.set("ParserType",new Integer(rp.getParserType()));
			respParserRow.set("ParserFileName",rp.getParserFileName());
			respParserRow.set("ParserRuleName",rp.getParserRuleName());
			dObj.addRow(respParserRow);
			out.exiting(CLASS_NAME,"getResponseParserDataObject");			 	
		return dObj;
	}
	
	/**
	 * Unlike the other presence checks, this one queries persistence directly, so a prompt action
	 * stored under any segment counts as present.
	 */
	private boolean isPromptActionPresent(CLIMultiplePromptAction mpa, SegmentationParameters segParams) throws ResourceException {
		out.entering(CLASS_NAME,"isPromptActionPresent");
		try {
			boolean rv = false;
			
			Column column = new Column("CLIMultiplePromptAction","PromptActionID");
			Criteria crit = new Criteria(column,mpa.getPromptActionID(),0);
			SelectQuery selArgsQuery = new SelectQueryImpl(new Table("CLIMultiplePromptAction"));
			selArgsQuery.setCriteria(crit);
			selArgsQuery.addSelectColumn(new Column("CLIMultiplePromptAction","*")); 
			DataObject dataObject  =this.persistence.get(selArgsQuery);
			if(dataObject.containsTable("CLIMultiplePromptAction")) {
				rv = true;
			}
			out.exiting(CLASS_NAME,"isPromptActionPresent");
			out.log(Level.FINEST,"{0} returning {1}",new Object[]{CLASS_NAME,(new Boolean(rv))});
			return rv;
		}
		catch(Exception e){
			ResourceException res = new ResourceException("Exception in isPromptActionPresent "+e.getMessage());
			throw res;
		}
	}
	
	/**
	 * Writes one row per prompt, all sharing the action's id. Commands are stored exactly as held
	 * in the map, with no "$" encoding applied, so getOriginalCommand will decode any that begin
	 * with "$" on the way back.
	 */
	private DataObject getPromptActionDataObject(CLIMultiplePromptAction mpa) throws Exception {
		
		out.entering(CLASS_NAME,"getPromptActionDataObject");
		DataObject dObj = this.persistence.constructDataObject();
		Iterator mpIter = mpa.keySet().iterator();
		while(mpIter.hasNext()){
			Row mpaRow = new Row("CLIMultiplePromptAction");				
			mpaRow.set("PromptActionID",mpa.getPromptActionID());
			String pmt=(String)mpIter.next();
			mpaRow.set("Prompt",pmt);
			String cmd=(String)mpa.get(pmt);
			mpaRow.set("Command",cmd);
			dObj.addRow(mpaRow);
		}
		out.exiting(CLASS_NAME,"getPromptActionDataObject");
		return dObj;
	}
	
	/**
	 * Rejects anything but CLIConnectionSpec before doing any work. The transport protocol is
	 * written first, in its own addRecord call, and only when absent. The connection rows and
	 * parameter rows are then stored together in one call.
	 */
	public void addConnectionSpec(ProtocolConnectionSpec cspec, SegmentationParameters segParams) throws ResourceException {
		out.entering(CLASS_NAME,"addConnectionSpec");
		if(!(cspec instanceof CLIConnectionSpec)){
			throw new ResourceException("Invalid ProtocolConnectionSpec argument--CLIConnectionSpec expected.");
		}
		try{
			CLIConnectionSpec cliSpec=(CLIConnectionSpec)cspec;
			
			out.log(Level.FINEST,"{0} cspec {1}",new Object[]{CLASS_NAME,cliSpec.getConnectionID()});
			CLITransportProtocol tprot = cliSpec.getTransportProtocol();
			DataObject tpObject=null;
			
			// When a protocol with this name already exists, it is reused as stored and the class
			// names on tprot are not written.
			if(! isTransportProtocolPresent(tprot,segParams)) {
				tpObject =getTransProtocolDataObject(tprot);
				this.confRec.addRecord(segParams,tpObject);
				out.log(Level.FINER,"{0} add trans prot",CLASS_NAME);
			}
			
			tpObject =getDataObject(cliSpec);
			out.log(Level.FINER,"{0} add cspec ",CLASS_NAME);
			
			CLITransportParameters tp = cliSpec.getTransportParameters();
			// getConnectionSpec reads the parameter rows back by the connection id.
			tp.setTransportParamsID(cliSpec.getConnectionID());
			
			// Parameter rows go into the same DataObject as the connection rows, so a single
			// addRecord stores all of them.
			getTransParamsDataObject(tp,tpObject);
			this.confRec.addRecord(segParams,tpObject);
			out.log(Level.FINER,"{0} adding trans params",CLASS_NAME);
		}
		catch(Exception exp){
			ResourceException res = new ResourceException("Exception while adding cspec "+exp.getMessage());
			res.setLinkedException(exp);
			throw res;
		}
		out.exiting(CLASS_NAME,"addConnectionSpec");
	}
	
	/**
	 * Writes the prompt action and response parser first, each in its own addRecord call and only
	 * when not already present, so several interaction specs can share one. It then stores the
	 * InteractionSpec and CLIInteractionSpec rows together. Failures inside the try are rethrown
	 * as ResourceException with the cause linked.
	 */
	public void addInteractionSpec(ProtocolInteractionSpec protoISpec,SegmentationParameters segParams) throws ResourceException {
		out.entering(CLASS_NAME,"addInteractionSpec");
		CLIInteractionSpec ispec=(CLIInteractionSpec)protoISpec;
		try{
			DataObject dObj = this.persistence.constructDataObject();
			String id =      ispec.getInteractionID();
			
			
			Row irow=new Row("InteractionSpec");
			irow.set("InteractionID",id);
			irow.set("Protocol",ispec.getProtocol());
			irow.set("Timeout",new Integer(ispec.getTimeout()));
			
			dObj.addRow(irow);
			out.log(Level.FINER,"{0} added ispec",CLASS_NAME);
			
			CLIMultiplePromptAction pmtAction = ispec.getMultiplePromptAction();
			if(pmtAction != null) {
				DataObject mpaObject=null;
				if(!isPromptActionPresent(pmtAction,segParams)){
					mpaObject = getPromptActionDataObject(pmtAction);
					this.confRec.addRecord(segParams,mpaObject);
					out.log(Level.FINER,"{0} add pmt action",CLASS_NAME);
				}
			}
			
			CLIResponseParser rparser = ispec.getCliResponseParser();
			
			if(rparser != null) {
				DataObject rpObject =null;
				if(!isResponseParserPresent(rparser,segParams)){
					rpObject =getResponseParserDataObject(rparser);
					this.confRec.addRecord(segParams,rpObject);
					out.log(Level.FINER,"{0} add resp parser",CLASS_NAME);
				}	
				
			}
			
			
			Row cliIspec =new Row("CLIInteractionSpec");
			cliIspec.set("InteractionID",id);  
			cliIspec.set("InteractionVerb",new Integer(ispec.getInteractionVerb()));
			// RequestTimeout receives the same value as the generic Timeout column.
			cliIspec.set("RequestTimeout",new Integer(ispec.getTimeout()));
			cliIspec.set("Prompt",ispec.getPrompt());
			cliIspec.set("CommandEcho",new Boolean(ispec.getCommandEcho()));
			cliIspec.set("PromptEcho",new Boolean(ispec.getPromptEcho()));
			// getInteractionSpec finds the prompt rows by this id, not by the id held in the
			// prompt action object itself.
			cliIspec.set("PromptActionID",ispec.getMultiplePromptActionID());
			cliIspec.set("ResponseParserID",ispec.getResponseParserID());
			
			dObj.addRow(cliIspec);
			out.log(Level.FINER,"{0} added cli ispec",CLASS_NAME);
			// Both interaction rows were collected in dObj, so they are stored in one call after
			// the shared entities.
			this.confRec.addRecord(segParams,dObj);
			
			out.exiting(CLASS_NAME,"addInteractionSpec");
		}
		catch(Exception exp){
			ResourceException res = new ResourceException("Exception while adding cli ispec "+exp.getMessage());
			res.setLinkedException(exp);
			throw res;
		}
	}

	/**
	 * Stores a generic Record row (protocol "CLI"), the CLIInputRecord row and one subtype row in
	 * a single addRecord call. The subtype table is picked by instanceof, but getRecord picks it
	 * by InputSourceType, so the two must agree for a record to read back. A record of neither
	 * subtype gets only the first two rows.
	 */
	public void addRecord(Record protRecord, SegmentationParameters segParams) throws ResourceException{
		out.entering(CLASS_NAME,"addRecord");
		CLIInputRecord record = (CLIInputRecord)protRecord;
		try{
			DataObject dObj=this.persistence.constructDataObject();

			String recordID=record.getRecordID();
			
			Integer sourcetype =new Integer(record.getInputSourceType());
			
			Row recordRow = new Row("Record");
			recordRow.set("RecordID",recordID);
			recordRow.set("Type",((CLIInputRecord)record).getRecordType());
			recordRow.set("Protocol","CLI");
			
			dObj.addRow(recordRow);
			out.log(Level.FINER,"{0} adding record",CLASS_NAME);
			
			recordRow = new Row("CLIInputRecord");
			recordRow.set("RecordID",recordID);
			recordRow.set("InputSourceType",sourcetype);
			recordRow.set("MessageSuffix",record.getMessageSuffix());
			recordRow.set("ParserCommandName",  record.getParserCommandName());
			
			dObj.addRow(recordRow);
			out.log(Level.FINER,"{0} adding cli irec",CLASS_NAME);
			
			if(record instanceof CLICommand){
				CLICommand crec=(CLICommand)record;
				recordRow = new Row("CLICommand");
				recordRow.set("RecordID",recordID);
				recordRow.set("Command",crec.getCommand());
				dObj.addRow(recordRow);
			}
			else if(record instanceof CLIXMLInputData){
				CLIXMLInputData crec = (CLIXMLInputData)record;
				recordRow = new Row("CLIXMLInputData");
				recordRow.set("RecordID",recordID);
				recordRow.set("CommandSetName",crec.getCommandSetName());
				recordRow.set("DataSetName",crec.getDataSetName());
				recordRow.set("CommandName",crec.getCommandName());
				recordRow.set("DataName",crec.getDataName());
				recordRow.set("Command",crec.getCommand());
				recordRow.set("CommandObjectPath",crec.getCommandObjectPath());
				dObj.addRow(recordRow);
			}
			this.confRec.addRecord(segParams,dObj);		

			out.exiting(CLASS_NAME,"addRecord");
		}		
		catch(Exception e) {
			ResourceException res = new ResourceException("Exception In Retrieving CLIInputRecord :"+e);
			res.setLinkedException(e);
			throw res;
		}
	}
	
	/**
	 * Objects that are not CLIConnectionSpec are skipped silently. The first failure from
	 * addConnectionSpec propagates and ends the loop; specs added before it are not undone here.
	 */
	public void addConnectionSpecs(Collection cspecs,SegmentationParameters segParams) throws ResourceException{
		Iterator iter=cspecs.iterator();
		
		while(iter.hasNext()){
			Object segVO=iter.next();
			if(segVO instanceof CLIConnectionSpec){
				addConnectionSpec((CLIConnectionSpec)segVO,segParams);
			}
		}
	}
	
	/**
	 * Unlike addConnectionSpecs, any element that is not a CLIInteractionSpec stops the loop with
	 * NotSupportedException, after earlier elements have already been added.
	 */
	public void addInteractionSpecs(Collection ispecs,SegmentationParameters params)throws ResourceException{
		Iterator iter=ispecs.iterator();
		
		while(iter.hasNext()){
			Object segVO=iter.next();
			if( segVO instanceof CLIInteractionSpec){
				addInteractionSpec((CLIInteractionSpec)segVO,params);
			}
			else{
				throw new NotSupportedException("This Object is Not Supported ");
			}
		}
	}
	
	/**
	 * Non-CLIInputRecord elements are skipped, and a failure is wrapped a second time around
	 * addRecord's own ResourceException.
	 */
	public void addRecords(Collection records,SegmentationParameters params)throws ResourceException{
		Iterator iter=records.iterator();
		
		while(iter.hasNext()){
			Object segVO=iter.next();
			if(segVO instanceof CLIInputRecord){
				try{
					addRecord((CLIInputRecord)segVO,params);
				}
				catch(Exception e){
					ResourceException res = new ResourceException("Exception in addrecords "+e.getMessage());
					res.setLinkedException(e);
					throw res;
				}
			}
		}
	}

	/**
	 * For each CLIXMLInputData row, loads its command-set and data-set files through the XmlLoader
	 * singleton. When both the command and data names are present, it replaces the row's Command
	 * with the command the loader builds. It then stores the whole DataObject with confRec. Every
	 * exception is logged as a warning and swallowed, so callers get no sign of failure.
	 */
	void updateCLIXMLInputDataDO(DataObject dObj, SegmentationParameters params) {
   		try {
   			out.log(Level.FINE, "CLIXMLDO : {0}", dObj);
   			
   			Iterator itr = dObj.getRows("CLIXMLInputData");
   			
   			// With no rows the method returns before addRecord, so nothing is stored.
   			if (itr == null) {
   				out.log(Level.FINE, "No rows found for CLIXMLInputData...");
   				return;
   			}
   			out.log(Level.FINE, "Entering the loop!!!");
   			
   			while (itr.hasNext()) {
   				Row xmlRow = (Row) itr.next();
   				String ccsfile =  (String) xmlRow.get("CommandSetName");
   				String datfile =  (String) xmlRow.get("DataSetName");
   				String cmdname  = (String) xmlRow.get("CommandName");
   				String dataname = (String) xmlRow.get("DataName");
   				String cmdObjPath = (String) xmlRow.get("CommandObjectPath");
   				XmlLoader loader 	= XmlLoader.getInstance();
   				// The files are loaded for every row, even when the names needed to build a
   				// command are missing.
   				loader.loadCcs_n_dat(ccsfile, datfile);	
   				out.log(Level.FINE, "CommandSetName : {0}", ccsfile);
   				out.log(Level.FINE, "DataSetName : {0}", datfile);
   				out.log(Level.FINE, "CommandName : {0}", cmdname);
   				out.log(Level.FINE, "DataName : {0}", dataname);
   				out.log(Level.FINE, "CommandObjectPath : {0}", cmdObjPath);
   				
   				if(cmdname!=null && dataname!=null) {
   					String cmd = loader.getCmdUsingCmdDataName(cmdname, dataname, ccsfile, datfile, cmdObjPath);
   					out.log(Level.FINE, "Command Formed : {0}", cmd);
   					xmlRow.set("Command", cmd);
   					// The row is changed in place and marked updated in dObj, so the addRecord
   					// after the loop carries the built commands.
   					dObj.updateRow(xmlRow);
   				}
   				
   			}
   			out.log(Level.FINE, "Exiting the loop!!!");
   			this.confRec.addRecord(params,dObj);
   		} catch(Exception e) {
   			out.log(Level.WARNING, "Exception while populating CLIInputRecords... {0}", e);
   		}
	}
}
