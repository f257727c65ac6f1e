/*
 * Runs the SNMP requests of one interaction over its connection's SNMP session and writes the
 * answers into the output record. assembleOIDInstances must run first: it fills oids with one full
 * OID per param, and every request method then pairs oids.get(i) with the i-th param of the same
 * input record when it builds PDUs and table columns. Synchronous requests go through send(PDU),
 * which applies the inter-packet delay and the spec's timeout, retries and debug. answered marks
 * the output ERROR and stops the work on a timeout or agent error; finish adds the varbind texts
 * and sets SUCCESS. Asynchronous responses and received notifications reach the interaction's
 * listener only while callbacks is on.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.InteractionEvent;
import com.adventnet.protocol.connector.cci.InteractionListener;
import com.adventnet.protocol.connector.cci.ResponseRecord;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Performs the SNMP work of an SnmpInteraction on the session of its connection: builds the OID
 * instances of the input record's params (OID + common indices + the param's own indices), sends
 * the requests the function names, and fills the output record.
 *
 * The output is an SnmpResponseRecord whose table has a column per param (name = the param's OID,
 * label = its label, else its OID name): one row for GET, GETNEXT and SET, a row per repetition for
 * GETBULK, a row per instance for the table functions. An agent that does not answer in time gives
 * status ERROR with "Request timed out ..." as description; an error status of the agent gives
 * status ERROR with the error and its index. A CciIndexedRecord output gets the values in order.
 */
class SnmpOperations
{
    private final SnmpInteraction interaction;
    private final SnmpConnection connection;
    private Record inputRecord;
    private SnmpInteractionSpec ispec;
    private boolean debug;
    private int logClient;
    /**
     * Full OIDs from assembleOIDInstances, one per param and in param order; createPDU, columns
     * and walk index it by param position, so it must come from the same record that is later
     * sent.
     */
    private List oids = new ArrayList();
    /**
     * Gate read by notifyListener; while false, async responses and notifications are dropped.
     */
    private boolean callbacks = false;
    /**
     * Listening SNMP4J instance bound to the trap port; non-null exactly while traps are
     * registered.
     */
    private Snmp trapListener = null;

    SnmpOperations(SnmpInteraction interaction, SnmpConnection connection)
    {
        this.interaction = interaction;
        this.connection = connection;
    }

    void setInputRecord(Record input) { inputRecord = input; }
    void setInteractionSpec(SnmpInteractionSpec spec) { ispec = spec; }
    void setDebug(boolean debug) { this.debug = debug; }
    void setLogClient(int logClient) { this.logClient = logClient; }

    /** Asynchronous results and traps are handed to the interaction's listener from now on. */
    void addCallbackListeners() { callbacks = true; }

    /**
     * Async results and traps that arrive after this are dropped. The trap port itself stays open
     * until setTrapRegistered(false).
     */
    void removeCallbackListeners() { callbacks = false; }

    /** Builds the full OID of each param of the record: OID + common indices + own indices (+ instance of a set param). */
    void assembleOIDInstances(Record input) throws ResourceException
    {
        // Checked before the cast so that a foreign record type gives NotSupportedException rather
        // than a ClassCastException.
        if (!(input instanceof SnmpRecord))
        {
            throw new NotSupportedException("Not an SNMP record: " + input);
        }
        SnmpRecord record = (SnmpRecord) input;
        // Built into a new list and stored only at the end, so a param that fails (unknown name,
        // index without value) leaves the previous oids untouched.
        List assembled = new ArrayList();
        for (Iterator it = record.getParams().iterator(); it.hasNext();)
        {
            SnmpGetParam param = (SnmpGetParam) it.next();
            // Example: OID name "1.2.3", common index "4" and own index ".5" give "1.2.3.4.5";
            // common indices always come before the param's own ones.
            StringBuilder oid = new StringBuilder(resolve(param.getOIDName()));
            appendIndices(oid, record.getCommonIndices());
            appendIndices(oid, param.getIndexes());
            if (param instanceof SnmpSetParam && ((SnmpSetParam) param).getInstance() != null)
            {
                String instance = ((SnmpSetParam) param).getInstance();
                // The instance gets a leading dot when it lacks one, the same rule as for index
                // values.
                oid.append(instance.startsWith(".") ? instance : "." + instance);
            }
            assembled.add(new OID(oid.toString()));
        }
        oids = assembled;
    }

    /**
     * Numeric OIDs pass through without their leading dot. A name is split at its first dot: the
     * label before it is looked up in the loaded MIBs and replaced by its numbered OID, and the
     * rest is kept. For example, "sysDescr.0" becomes the numbered OID of sysDescr followed by
     * ".0".
     */
    private String resolve(String name) throws ResourceException
    {
        if (name == null || name.length() == 0)
        {
            throw new ResourceException("A param has no OID");
        }
        String oid = name.startsWith(".") ? name.substring(1) : name;
        if (Character.isDigit(oid.charAt(0)))
        {
            return oid;
        }
        String label = oid;
        String rest = "";
        // dot > 0, so a name without a dot is entirely the label.
        int dot = oid.indexOf('.');
        if (dot > 0)
        {
            label = oid.substring(0, dot);
            rest = oid.substring(dot);
        }
        // With no MIB operations on the connection, every symbolic name fails here.
        MibOperations mibs = connection.getMibOperations();
        MibNode node = mibs == null ? null : mibs.getMibNode(label);
        if (node == null)
        {
            throw new ResourceException("Unknown OID name " + name + ": no loaded MIB defines it");
        }
        String numbered = node.getNumberedOIDString();
        // The leading dot is stripped so that the result joins with the rest and the indices into
        // a plain dotted string for the OID constructor.
        return (numbered.startsWith(".") ? numbered.substring(1) : numbered) + rest;
    }

    /**
     * A null list adds nothing. Each value gets a leading dot when it has none, so "4" and ".4"
     * give the same OID.
     */
    private void appendIndices(StringBuilder oid, List indices) throws ResourceException
    {
        if (indices == null)
        {
            return;
        }
        for (Iterator it = indices.iterator(); it.hasNext();)
        {
            IndexOIDParam index = (IndexOIDParam) it.next();
            String value = index.getValue();
            // A value still starting with "$" is a placeholder that customizeRecord did not
            // replace; sending it would build a wrong OID, so it is an error.
            if (value == null || value.startsWith("$"))
            {
                throw new ResourceException("Index " + index.getName() + " has no value: " + value);
            }
            oid.append(value.startsWith(".") ? value : "." + value);
        }
    }

    /** GET, GETNEXT, GETBULK or SET, waiting for the answer. */
    void syncSend(Record in, Record out) throws SnmpException, ResourceException
    {
        String function = ispec.getFunctionName();
        // Only GETNEXT, GETBULK and SET are recognised by name; any other function name, including
        // the table ones, is sent as a GET.
        int type = "GETNEXT".equals(function) ? PDU.GETNEXT : "GETBULK".equals(function) ? PDU.GETBULK
            : "SET".equals(function) ? PDU.SET : PDU.GET;
        List<VariableBinding> received = new ArrayList<>();
        // A VarBindCount above zero splits non-bulk requests into chunks of that size. GETBULK and
        // a count of zero send everything in one PDU, and max(…, 1) keeps the step positive when
        // there are no oids. Example: 5 oids with count 2 are sent as params [0,2), [2,4) and
        // [4,5).
        int chunk = ispec.getVarBindCount() > 0 && type != PDU.GETBULK ? ispec.getVarBindCount() : Math.max(oids.size(), 1);
        for (int from = 0; from < oids.size(); from += chunk)
        {
            PDU pdu = createPDU(type, in, from, Math.min(from + chunk, oids.size()));
            PDU response = send(pdu);
            // The first chunk that times out or fails ends the call with out already set to ERROR;
            // bindings of the earlier chunks are discarded.
            if (!answered(response, out))
            {
                return;
            }
            received.addAll(response.getVariableBindings());
        }
        SnmpTableRecord table = columns(in, out);
        if (type == PDU.GETBULK)
        {
            // A GETBULK response carries the non-repeater bindings first, then one binding per
            // repeater for each repetition. The row count is the ceiling of the remaining bindings
            // over the repeaters, at least 1. Example: 3 oids, nonRep 1, 7 bindings gives
            // repeaters 2 and rows (7-1+1)/2 = 3.
            int nonRep = Math.min(((SnmpGetRecord) in).getNonRepeaters(), oids.size());
            int repeaters = oids.size() - nonRep;
            int rows = repeaters == 0 ? 1 : Math.max(1, (received.size() - nonRep + repeaters - 1) / repeaters);
            for (int r = 0; r < rows; r++)
            {
                Object[] row = new Object[oids.size()];
                for (int c = 0; c < oids.size(); c++)
                {
                    // Non-repeater columns hold a value only in row 0. In the example above, row 1
                    // reads bindings 3 and 4 and row 2 reads 5 and 6. An index past the end of
                    // received, when the agent sent fewer bindings, leaves the cell null.
                    int i = c < nonRep ? (r == 0 ? c : -1) : nonRep + r * repeaters + (c - nonRep);
                    row[c] = i >= 0 && i < received.size() ? value(received.get(i).getVariable()) : null;
                }
                table.addRow(row);
            }
        }
        else
        {
            // Non-bulk: one row with a cell per received binding, in request order across all
            // chunks.
            Object[] row = new Object[received.size()];
            for (int i = 0; i < row.length; i++)
            {
                row[i] = value(received.get(i).getVariable());
            }
            table.addRow(row);
        }
        finish(received, out);
    }

    /** Sends the request of the function and hands the response to the listener when it comes. */
    void send(final Record in, Record out) throws SnmpException, ResourceException
    {
        String function = ispec.getFunctionName();
        int type = "GETNEXT".equals(function) ? PDU.GETNEXT : "GETBULK".equals(function) ? PDU.GETBULK
            : "SET".equals(function) ? PDU.SET : PDU.GET;
        // All oids go in one PDU; VarBindCount is not applied here.
        PDU pdu = createPDU(type, in, 0, oids.size());
        // Goes straight to the session, so the inter-packet delay of send(PDU) is not applied;
        // session() still sets timeout, retries and debug.
        session().send(pdu, new ResponseListener()
        {
            public void onResponse(ResponseEvent event)
            {
                ((Snmp) event.getSource()).cancel(event.getRequest(), this);
                // The answer is written into a new record handed to the listener, not into out,
                // which this method does not fill.
                SnmpResponseRecord result = new SnmpResponseRecord();
                PDU response = event.getResponse();
                // On a timeout or agent error, result carries ERROR and its reason, and it is
                // still delivered below.
                if (answered(response, result))
                {
                    SnmpTableRecord table = columns(in, result);
                    // A single row with one cell per response binding, whatever the request type.
                    Object[] row = new Object[response.size()];
                    for (int i = 0; i < row.length; i++)
                    {
                        row[i] = value(response.get(i).getVariable());
                    }
                    table.addRow(row);
                    finish(response.getVariableBindings(), result);
                }
                notifyListener(InteractionEvent.ASYNC_RESPONSE, result);
            }
        });
    }

    /** Sends an INFORM with the record's values and waits for its acknowledgement. */
    void sendInform(Record in, Record out) throws SnmpException, ResourceException
    {
        // Values come from the set params, as for a SET; a non-set param fails in createPDU.
        PDU pdu = createPDU(PDU.INFORM, in, 0, oids.size());
        PDU response = send(pdu);
        if (answered(response, out))
        {
            // Only the columns and the varbind texts are recorded; no table row is added.
            columns(in, out);
            finish(response.getVariableBindings(), out);
        }
    }

    /**
     * Always throws: this operation is not offered.
     */
    void sendInformAck(Record in, Record out) throws ResourceException
    {
        throw new NotSupportedException("Received informs are acknowledged when they arrive");
    }

    /** Walks the subtree of each param to its end. */
    void getComplete(Record in, Record out) throws SnmpException, ResourceException
    {
        // Same walk as tableGet: GETNEXT until every column leaves its subtree.
        walk(in, out, false);
    }

    /** Reads the columns of a table with GETNEXT, a row per instance. */
    void tableGet(Record in, Record out) throws SnmpException, ResourceException
    {
        walk(in, out, false);
    }

    /** Reads the columns of a table with GETBULK (GETNEXT for v1), a row per instance. */
    void tableGetBulk(Record in, Record out) throws SnmpException, ResourceException
    {
        // Version 0 is SNMPv1, which has no GETBULK, so the walk uses GETNEXT; any other version
        // uses GETBULK.
        walk(in, out, connection.getConnectionSpec().getSnmpVersion() != 0);
    }

    /** Sets each value in a request of its own; PARTIAL when some of them failed. */
    void partialSet(Record in, Record out) throws SnmpException, ResourceException
    {
        // Each OID goes in a SET of its own, so one failed value does not stop the others.
        List<VariableBinding> done = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < oids.size(); i++)
        {
            PDU response = send(createPDU(PDU.SET, in, i, i + 1));
            // A null response is a timeout, as in answered.
            if (response == null)
            {
                failed.add(oids.get(i) + ": Request timed out");
            }
            else if (response.getErrorStatus() != 0)
            {
                failed.add(oids.get(i) + ": " + response.getErrorStatusText());
            }
            else
            {
                done.addAll(response.getVariableBindings());
            }
        }
        // The row holds only the values of the sets that succeeded, in request order.
        SnmpTableRecord table = columns(in, out);
        Object[] row = new Object[done.size()];
        for (int i = 0; i < row.length; i++)
        {
            row[i] = value(done.get(i).getVariable());
        }
        table.addRow(row);
        finish(done, out);
        // Overrides the SUCCESS that finish just set: ERROR when no set succeeded, PARTIAL when
        // some did. Example: 3 sets where the second times out give PARTIAL with "[<oid2>: Request
        // timed out]" as description.
        if (!failed.isEmpty() && out instanceof ResponseRecord)
        {
            ((ResponseRecord) out).setStatus(done.isEmpty() ? ResponseRecord.ERROR : ResponseRecord.PARTIAL);
            ((ResponseRecord) out).setRecordShortDescription(failed.toString());
        }
    }

    /** Creates a table row: all the values (with the row status column) in one SET. */
    void tableRowCreate(Record in, Record out) throws SnmpException, ResourceException
    {
        // All values, including any row status column, go in one SET request.
        PDU response = send(createPDU(PDU.SET, in, 0, oids.size()));
        if (answered(response, out))
        {
            SnmpTableRecord table = columns(in, out);
            Object[] row = new Object[response.size()];
            for (int i = 0; i < row.length; i++)
            {
                row[i] = value(response.get(i).getVariable());
            }
            table.addRow(row);
            finish(response.getVariableBindings(), out);
        }
    }

    /**
     * On: traps and informs sent to the local port of the connection's IPParameters go to the
     * interaction's listener as notifications. Off: that port is closed.
     */
    void setTrapRegistered(boolean on) throws SnmpException
    {
        // An IOException while opening or closing the port is rethrown as SnmpException with its
        // message.
        try
        {
            // Turning on while already listening, or off while not listening, does nothing.
            if (on && trapListener == null)
            {
                IPParameters ip = (IPParameters) connection.getConnectionSpec().getTransportParams();
                // With no local host set, the listener binds to all interfaces.
                String host = ip.getLocalHost() == null ? "0.0.0.0" : ip.getLocalHost();
                // SNMP4J's UdpAddress takes "host/port".
                trapListener = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(host + "/" + ip.getLocalPort())));
                trapListener.addCommandResponder(new CommandResponder()
                {
                    public void processPdu(CommandResponderEvent event)
                    {
                        // Events without a PDU are ignored and not marked processed.
                        PDU pdu = event.getPDU();
                        if (pdu == null)
                        {
                            return;
                        }
                        SnmpResponseRecord record = new SnmpResponseRecord();
                        record.setStatus(ResponseRecord.SUCCESS);
                        // The description names the PDU type and the sender's address.
                        record.setRecordShortDescription(PDU.getTypeString(pdu.getType()) + " from " + event.getPeerAddress());
                        SnmpTableRecord table = (SnmpTableRecord) record.getTabularData();
                        Object[] row = new Object[pdu.size()];
                        for (int i = 0; i < row.length; i++)
                        {
                            VariableBinding vb = pdu.get(i);
                            // There is no input record here, so each column is named and labelled
                            // by the binding's own OID.
                            table.addColumn(vb.getOid().toDottedString(), vb.getOid().toDottedString());
                            table.addVariable(vb.toString());
                            row[i] = value(vb.getVariable());
                        }
                        table.addRow(row);
                        notifyListener(InteractionEvent.NOTIFICATION, record);
                        // Marks the event as handled for the other command responders of this Snmp
                        // instance.
                        event.setProcessed(true);
                    }
                });
                // Starts receiving on the bound UDP port; until this call no notification is
                // processed.
                trapListener.listen();
            }
            else if (!on && trapListener != null)
            {
                trapListener.close();
                // Cleared so that a later setTrapRegistered(true) binds a fresh listener.
                trapListener = null;
            }
        }
        catch (IOException e)
        {
            throw new SnmpException("Trap port: " + e.getMessage(), e);
        }
    }

    /**
     * Delivers the record only when callbacks are on and the interaction has a listener; otherwise
     * it is dropped silently.
     */
    private void notifyListener(int type, Record record)
    {
        InteractionListener listener = interaction.getInteractionListener();
        if (callbacks && listener != null)
        {
            listener.callback(new InteractionEvent(interaction, type, record));
        }
    }

    private SnmpSession session()
    {
        // The session belongs to the connection, so each call reapplies this spec's timeout,
        // retries and debug, and the last spec used stays set on it.
        SnmpSession session = connection.getSnmpSession();
        session.setTimeout(ispec.getTimeout());
        session.setRetries(ispec.getRetries());
        session.setDebug(debug);
        return session;
    }

    private PDU send(PDU pdu) throws SnmpException
    {
        // Delay in milliseconds before each synchronous request, to space out the packets sent to
        // the agent.
        int delay = connection.getConnectionSpec().getInterPacketDelay();
        if (delay > 0)
        {
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored and the request is still sent.
                Thread.currentThread().interrupt();
            }
        }
        // A null result means the agent did not answer in time; answered and partialSet read it
        // that way.
        return session().syncSend(pdu);
    }

    /**
     * Builds the request for params [from, to), pairing param i with oids.get(i). GETBULK takes
     * non repeaters and max repetitions from the input record, which must then be an
     * SnmpGetRecord.
     */
    private PDU createPDU(int type, Record in, int from, int to) throws ResourceException
    {
        PDU pdu = connection.getSnmpSession().createPDU();
        pdu.setType(type);
        if (type == PDU.GETBULK)
        {
            pdu.setNonRepeaters(((SnmpGetRecord) in).getNonRepeaters());
            pdu.setMaxRepetitions(((SnmpGetRecord) in).getMaxRepetitions());
        }
        List params = ((SnmpRecord) in).getParams();
        for (int i = from; i < to; i++)
        {
            Object param = params.get(i);
            // Reads carry Null values; only SET and INFORM carry the param's value.
            Variable v = new Null();
            if (type == PDU.SET || type == PDU.INFORM)
            {
                if (!(param instanceof SnmpSetParam))
                {
                    throw new ResourceException("A set needs SnmpSetParams with a type and value: " + param);
                }
                v = variable((SnmpSetParam) param);
            }
            pdu.add(new VariableBinding((OID) oids.get(i), v));
        }
        return pdu;
    }

    /** The value of a set param as the SNMP type its Type names. */
    static Variable variable(SnmpSetParam param) throws ResourceException
    {
        // A null type counts as STRING and a null value as the empty string. Upper-casing makes
        // "integer" and "Integer" alike.
        String type = param.getType() == null ? "STRING" : param.getType().toUpperCase();
        String value = param.getValue() == null ? "" : param.getValue();
        try
        {
            // Prefix match: INT, INTEGER and INTEGER32 all give Integer32. Numeric values are
            // trimmed first, so " 42 " parses as 42.
            if (type.startsWith("INT"))
                return new Integer32(Integer.parseInt(value.trim()));
            if (type.equals("STRING") || type.equals("OCTET STRING") || type.equals("OCTETSTRING"))
                return new OctetString(value);
            if (type.equals("OID") || type.equals("OBJECT IDENTIFIER"))
                return new OID(value.startsWith(".") ? value.substring(1) : value);
            // Prefix match covers IPADDRESS and "IP ADDRESS".
            if (type.startsWith("IP"))
                return new IpAddress(value.trim());
            if (type.equals("COUNTER") || type.equals("COUNTER32"))
                return new Counter32(Long.parseLong(value.trim()));
            if (type.equals("COUNTER64"))
                return new Counter64(Long.parseLong(value.trim()));
            if (type.equals("GAUGE") || type.equals("GAUGE32") || type.equals("UNSIGNED32"))
                return new Gauge32(Long.parseLong(value.trim()));
            if (type.equals("TIMETICKS"))
                return new TimeTicks(Long.parseLong(value.trim()));
        }
        catch (RuntimeException e)
        {
            // Parse failures, such as "abc" for INTEGER, become a ResourceException naming the
            // value and the type.
            throw new ResourceException("Value " + value + " is not of type " + type);
        }
        // Reached only when no type above matched.
        throw new ResourceException("Unknown SNMP type " + param.getType());
    }

    /** A value as Java object: Integer, Long (counters, gauges, ticks), else its text. */
    static Object value(Variable v)
    {
        // Integer32 becomes Integer and the unsigned types become Long. SNMP exception values
        // (noSuchObject, noSuchInstance, endOfMibView) become null; anything else becomes its
        // text.
        if (v instanceof Integer32)
            return Integer.valueOf(v.toInt());
        if (v instanceof Counter32 || v instanceof Gauge32 || v instanceof TimeTicks || v instanceof Counter64)
            return Long.valueOf(v.toLong());
        if (v.isException())
            return null;
        return v.toString();
    }

    /** False (and output ERROR with the reason) when the agent did not answer or answered with an error. */
    private boolean answered(PDU response, Record out)
    {
        String reason = null;
        if (response == null)
        {
            SnmpSession s = connection.getSnmpSession();
            // The timeout reason names the session's peer and remote port.
            reason = "Request timed out to " + s.getPeername() + ":" + s.getRemotePort();
        }
        else if (response.getErrorStatus() != 0)
        {
            reason = response.getErrorStatusText() + " at index " + response.getErrorIndex();
        }
        if (reason == null)
        {
            return true;
        }
        // Only ResponseRecord outputs carry a status; any other output just gets false.
        if (out instanceof ResponseRecord)
        {
            ((ResponseRecord) out).setStatus(ResponseRecord.ERROR);
            ((ResponseRecord) out).setRecordShortDescription(reason);
        }
        return false;
    }

    private SnmpTableRecord columns(Record in, Record out)
    {
        if (!(out instanceof SnmpResponseRecord))
        {
            // Outputs that are not SnmpResponseRecord get a throwaway table, so callers can add
            // rows without checking.
            return new SnmpTableRecord();
        }
        SnmpTableRecord table = (SnmpTableRecord) ((SnmpResponseRecord) out).getTabularData();
        List params = ((SnmpRecord) in).getParams();
        for (int i = 0; i < params.size(); i++)
        {
            SnmpGetParam p = (SnmpGetParam) params.get(i);
            // Column name is the full assembled OID; the label falls back to the param's OID name
            // when none is set.
            table.addColumn(((OID) oids.get(i)).toDottedString(), p.getLabel() != null ? p.getLabel() : p.getOIDName());
        }
        return table;
    }

    /**
     * Each binding adds its text to the response table, or its value to an indexed record. A
     * ResponseRecord is then set to SUCCESS with its description cleared.
     */
    private void finish(List received, Record out)
    {
        for (Iterator it = received.iterator(); it.hasNext();)
        {
            VariableBinding vb = (VariableBinding) it.next();
            if (out instanceof SnmpResponseRecord)
            {
                ((SnmpTableRecord) ((SnmpResponseRecord) out).getTabularData()).addVariable(vb.toString());
            }
            else if (out instanceof CciIndexedRecord)
            {
                ((CciIndexedRecord) out).add(value(vb.getVariable()));
            }
        }
        if (out instanceof ResponseRecord)
        {
            ((ResponseRecord) out).setStatus(ResponseRecord.SUCCESS);
            ((ResponseRecord) out).setRecordShortDescription(null);
        }
    }

    /** Walks the params' subtrees in step; a row per instance (the OID part after the column). */
    private void walk(Record in, Record out, boolean bulk) throws SnmpException, ResourceException
    {
        // next[i] is the last OID returned for column i and starts at the column's own OID;
        // done[i] marks a column whose walk has ended.
        int n = oids.size();
        OID[] next = new OID[n];
        boolean[] done = new boolean[n];
        for (int i = 0; i < n; i++)
        {
            next[i] = (OID) oids.get(i);
        }
        // Keyed by the instance part of the OID; the TreeMap keeps the rows in OID order.
        Map<OID, Object[]> rows = new TreeMap<>();
        List<VariableBinding> received = new ArrayList<>();
        int open = n;
        while (open > 0)
        {
            PDU pdu = connection.getSnmpSession().createPDU();
            pdu.setType(bulk ? PDU.GETBULK : PDU.GETNEXT);
            // asked maps response positions to columns. With GETNEXT binding k answers asked[k];
            // with GETBULK and no non repeaters the repetitions interleave, so k % asked.size()
            // gives the column. Example: asked [0, 2] and 4 bindings map to columns 0, 2, 0, 2.
            List<Integer> asked = new ArrayList<>();
            for (int i = 0; i < n; i++)
            {
                if (!done[i])
                {
                    pdu.add(new VariableBinding(next[i]));
                    asked.add(i);
                }
            }
            if (bulk)
            {
                pdu.setNonRepeaters(0);
                pdu.setMaxRepetitions(Math.max(((SnmpGetRecord) in).getMaxRepetitions(), 1));
            }
            PDU response = send(pdu);
            // A timeout or agent error ends the walk with out set to ERROR and no rows added.
            if (!answered(response, out))
            {
                return;
            }
            // An empty response ends the walk with what has been gathered so far.
            if (response.size() == 0)
            {
                break;
            }
            boolean[] advanced = new boolean[n];
            for (int k = 0; k < response.size(); k++)
            {
                int col = asked.get(k % asked.size());
                VariableBinding vb = response.get(k);
                OID column = (OID) oids.get(col);
                // A column ends on an exception value such as endOfMibView, on an OID outside its
                // subtree, or on an OID not after the last one, which keeps a looping agent from
                // walking forever.
                if (done[col] || vb.getVariable().isException() || !vb.getOid().startsWith(column)
                    || vb.getOid().compareTo(next[col]) <= 0)
                {
                    done[col] = true;
                    continue;
                }
                // The instance is the sub-identifiers after the column prefix: column 1.2.3 and
                // binding 1.2.3.4.5 give instance 4.5.
                OID instance = new OID(vb.getOid().getValue(), column.size(), vb.getOid().size() - column.size());
                // Cells of columns that lack this instance stay null.
                rows.computeIfAbsent(instance, x -> new Object[n])[col] = value(vb.getVariable());
                received.add(vb);
                next[col] = vb.getOid();
                advanced[col] = true;
            }
            // A column still open but not advanced this round is closed too, so only columns that
            // moved strictly forward stay open.
            open = 0;
            for (int i = 0; i < n; i++)
            {
                if (!done[i] && !advanced[i])
                {
                    done[i] = true;
                }
                if (!done[i])
                {
                    open++;
                }
            }
        }
        // The table is built only after the walk has finished, with one row per instance.
        SnmpTableRecord table = columns(in, out);
        for (Object[] row : rows.values())
        {
            table.addRow(row);
        }
        finish(received, out);
    }
}
