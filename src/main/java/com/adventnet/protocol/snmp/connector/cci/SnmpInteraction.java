package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.CciInteraction;
import com.adventnet.protocol.connector.cci.InteractionListener;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.utils.SnmpDecoder;
import com.adventnet.utils.LogInterface;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * The SnmpInteraction provides APIs that are used to execute a SNMP request and
 * close the current interaction.
 */
public class SnmpInteraction extends CciInteraction implements LogInterface {
    private SnmpConnection snmpConnection;
    private SnmpOperations snmpOps ;
    private int interactionFilterType;
    private SnmpRAUtils snmpRAUtils = null;
    private transient LogManager logMgr;
    private transient Logger out;
    private String decoderString;
    
    /**
     * A value of 0 means no log client has been registered. Otherwise this holds the id returned
     * by addLogClient.
     */
    private transient int logclient = 0;
    
    private SnmpDecoder decoder;
    /**
     * This constructor is used by SnmpConnection to create a SnmpInteraction.
     * The constructer creates a SnmpOperations instance which will actually perform SNMP
     * functionality.
     */
    SnmpInteraction(SnmpConnection snmpConnection) throws ResourceException {
        this.snmpConnection = snmpConnection;
        snmpOps = new SnmpOperations(this,snmpConnection);
        logMgr = LogManager.getLogManager();
        out = logMgr.getLogger("SNMPOUT");
        if(out == null){
            out = Logger.getLogger("global");
        }
    }

    /**
     * Return the snmpConnection object.
     * @return Connection the snmpConnection object
     */
    public Connection getConnection() {
        return snmpConnection;
    }

    /**
     * The close method does nothing.
     * @throws ResourceException never thrown here.
     */
    public void close() throws ResourceException {
    }

    /**
     * Overrides CciInteraction.setInteractionListener and adds the message listeners to handle
     * asynch listeners.
     * @param listener the InteractionListener that is to be set
     */
    public void setInteractionListener(InteractionListener listener)
    throws ResourceException {
        super.setInteractionListener(listener);
        snmpOps.addCallbackListeners();
    }

    /**
     * Overrides CciInteraction.removeInteractionListener.Removes the interaction listener and
     * removes the associated message listeners.
     *
     */
    public void removeInteractionListener() {
        super.removeInteractionListener();
        snmpOps.removeCallbackListeners();
    }

    /**
     * Executes the SNMP  request for the Interaction specification provided.
     * The SNMP operations such as sync get and set requires an input record for
     * the operation. Asynchronous SNMPRequest also takes a response record into which
     * response SNMPPDU is put when it gets the response.
     *
     * @param ispec is the spec of the interaction
     * @param input is that input record used by the operation
     * @param output is that output record in which output message gets posted
     * @return always true
     * @exception ResourceException when there is a failure during execution
     */
    public boolean execute(InteractionSpec ispec, Record input, Record output)
    throws ResourceException {
        // Reset on each execute so the debug text covers only this request. dbg appends to it.
        decoderString = "";
        // When debug is on, this is registered as a log client, and from then on dbg receives the
        // logged messages.
        if (((SnmpInteractionSpec)ispec).isDebug() &&(com.adventnet.utils.LogManager.getLogClient(logclient) == null) ) {
            logclient = com.adventnet.utils.LogManager.addLogClient(this);
        
        }
        // With debug off, a previously registered client is removed so that dbg stops collecting
        // text.
        if (!((SnmpInteractionSpec)ispec).isDebug() && (logclient > 0)) {
            com.adventnet.utils.LogManager.removeLogClient(logclient);
        }
        boolean flag = true;
        SnmpInteractionSpec snmpISpec = (SnmpInteractionSpec) ispec;
        // COLUMN_WALK is run as TABLE_GET. The caller's spec is changed in place and reads
        // TABLE_GET afterwards.
        if(snmpISpec.getFunctionName().equals("COLUMN_WALK")){
            snmpISpec.setFunctionName("TABLE_GET");
        }
        snmpOps.setInputRecord(input);
        snmpOps.setInteractionSpec(snmpISpec);
        snmpOps.setDebug(snmpISpec.isDebug());
        snmpOps.setLogClient(logclient);

        String functionName = snmpISpec.getFunctionName();
        int iv = snmpISpec.getInteractionVerb();
        //Add the received OIDs to the response message for subsequent multiple requests
        if(iv!=5 && iv!=6){
            if(input==null){
                throw new ResourceException("The input record is null.");
            }

            // The enhanced augment table functions skip OID instance assembly.
            if(!functionName.equals("ENHANCED_AUGMENT_TABLE_GETBULK") &&
                 !functionName.equals("ENHANCED_AUGMENT_TABLE_GET")){
               snmpOps.assembleOIDInstances(input);
            }
        }

        try {
            out.log(Level.FINE,"SnmpInteraction: functionName={0}", functionName);
            if (functionName.equals("GET") || functionName.equals("GETNEXT") || functionName.equals("GETBULK") || functionName.equals("SET")) {
                // For these four functions, any verb other than SYNC_SEND_RECEIVE or 4 sends
                // nothing and still returns true.
                if (iv == InteractionSpec.SYNC_SEND_RECEIVE) {
                    snmpOps.syncSend(input, output);
                } else if (iv == 4) {
                    snmpOps.send(input, output);
                }
            } else if (functionName.equals("INFORM")) {
                snmpOps.sendInform(input, output);
            } else if (functionName.equals("INFORM_ACK")) {
                snmpOps.sendInformAck(input, output);
            } else if (functionName.equals("GET_COMPLETE")) {
                snmpOps.getComplete(input, output);
            } else if (functionName.equals("TABLE_GET")) {
                snmpOps.tableGet(input, output);
             } else if (functionName.equals("AUGMENT_TABLE_GET")) {
                snmpOps.tableGet(input, output);
             } else if (functionName.equals("ENHANCED_AUGMENT_TABLE_GET")) {
                snmpOps.tableGet(input, output);
            } else if (functionName.equals("TABLEGET_GETBULK")) {
                snmpOps.tableGetBulk(input, output);
            } else if (functionName.equals("AUGMENT_TABLE_GETBULK")) {
                snmpOps.tableGetBulk(input, output);
            } else if (functionName.equals("ENHANCED_AUGMENT_TABLE_GETBULK")) {
                snmpOps.tableGetBulk(input, output);
             }else if (functionName.equals("PARTIAL_SET")) {
                snmpOps.partialSet(input, output);
            } else if (functionName.equals("TABLE_ROW_CREATE")) {
                snmpOps.tableRowCreate(input, output);
            } else if (functionName.equals("TRAP_REGISTRATION")) {
                if (iv == 5) {
                    snmpOps.setTrapRegistered(true);
                }
                if (iv == 6) {
                    snmpOps.setTrapRegistered(false);
                }
            } else {
                throw(new ResourceException("Invalid function name: "+functionName));
            }
        } catch (SnmpException exception) {
            // SnmpException is converted to ResourceException through SnmpRAUtils. Other
            // exceptions propagate as they are.
            out.throwing("SnmpInteraction",null,exception);
            if(snmpRAUtils == null){
                snmpRAUtils = new SnmpRAUtils();
            }
            snmpRAUtils.throwResourceException(exception);
        }
        return flag;
    }

    /**
     * Executes the SNMP request.
     *
     * @param ispec is the spec of the interaction.
     * @param input the input record used by the operation.
     * @return Record instance that contains the response or the time out message.
     * @exception ResourceException if failure during execution.
     */
    public Record execute(InteractionSpec ispec, Record input)
    throws ResourceException {

        // The output type follows the input. PROTOCOL_INDEXED_RECORD gets a CciIndexedRecord. Any
        // other input, or null, gets an SnmpResponseRecord with the spec's fetch size.
        Record output=null;
        if(input!=null){
            if(input.getRecordName().equals("PROTOCOL_INDEXED_RECORD")){
                output=new CciIndexedRecord();
            }
            else{
                output = new SnmpResponseRecord();
                SnmpTableRecord tableRecord = (SnmpTableRecord)((SnmpResponseRecord)output).getTabularData();
                tableRecord.setFetchSize(((SnmpInteractionSpec)ispec).getFetchSize());
            }
        }
        else{
            output = new SnmpResponseRecord();
            SnmpTableRecord tableRecord = (SnmpTableRecord)((SnmpResponseRecord)output).getTabularData();
            tableRecord.setFetchSize(((SnmpInteractionSpec)ispec).getFetchSize());

        }
        execute(ispec, input, output);
        
        // Only an SnmpResponseRecord carries the debug text that dbg collected during execute.
        if(output instanceof SnmpResponseRecord){
            ((SnmpResponseRecord)output).setDebugMessage(decoderString);
        }
        
        return output;
    }

    /**
     * Clears any warnings.
     */
    public void clearWarnings() {
    }

    /**
     * Returns warnings if any.
     * @return null
     */
    public ResourceWarning getWarnings() {
        return null;
    }

    /**
     * Returns a new instance of the user interaction class, if one is configured.
     */
    Object getInteractionFilter() throws ResourceException{
        Object obj = null;
        String interactionClassName = getUserInteractionClassName();
        if(interactionClassName != null){
            try{
                // The class needs a public no-argument constructor. Any failure to load or
                // instantiate it is rethrown as ResourceException.
                Class classObj = Class.forName(interactionClassName);
                obj = classObj.newInstance();
            }catch(Exception cnfe){
                if(snmpRAUtils == null){
                    snmpRAUtils = new SnmpRAUtils();
                    snmpRAUtils.throwResourceException(cnfe);
                }else{
                    snmpRAUtils.throwResourceException(cnfe);
                }
            }
        }
        return obj;
    }

    /**
     * inherited from LogInterface (avoid)
     * @param err the error message
     */
    public void err(String err) {
    }

    /**
     * inherited from LogInterface (avoid)
     * @param out the output message
     */
    public void out(String out) {
    }

    /**
     * inherited from LogInterface to handle debug message; hex dumps are decoded into decoderString
     * @param entireMessage the message that is to be displayed
     */
    public void dbg(String entireMessage) {
        // Whitespace-separated hex tokens are collected as bytes across lines. The first non-hex
        // token, or the last line, flushes them as one block to the decoder. For example, two hex
        // lines followed by a text line decode as one block.
        if (entireMessage != null) {
            StringTokenizer toks = new StringTokenizer(entireMessage,"\n");
            Vector byteList = new Vector();
            int errCount = 0;
            while (toks.hasMoreElements()) {
                StringTokenizer st = new StringTokenizer(toks.nextToken()," \t");
                while(st.hasMoreElements()){
                      try {
                        // Masking keeps only the low byte, so "1ff" becomes 0xff. A word made only
                        // of hex letters is also taken as a byte.
                        byte by = (byte) (Integer.parseInt(st.nextToken(),16) & 0xff);
                        byteList.addElement(new Byte(by));
                        errCount = 0;
                    }
                    catch (NumberFormatException ex) {
                        errCount = 1;
                        break;
                    }
                }
                if(errCount == 1 || (errCount == 0 && !toks.hasMoreElements())){
                    if (byteList.size()>0) {
                        byte[] data = new byte[byteList.size()];
                        for (int i=0;i<byteList.size();i++) {
                            data[i] = ((Byte)byteList.elementAt(i)).byteValue();
                        }
                        errCount = 0;
                        byteList.removeAllElements();
                       // The decoder is created on first use and then reused. It stays bound to
                       // the security provider the connection had at that time.
                       if(decoder == null){
                         decoder = new SnmpDecoder(snmpConnection.getSecurityProvider());
                        }
                       if (decoder.decode(data)) {
                           decoderString += decoder.getResultString()+"\n";
                        } else {
                           decoderString += decoder.getErrorString()+"\n";
                        }
                    }
                 }
             }
        }
    }
}
