/*
 * Builds SNMP records for a CCI client. customizeRecord works on a deep copy of a template SNMP
 * record and fills its placeholders from a ProtocolContext, so the template can be reused. Mapped
 * records are refused, and indexed records are plain CciIndexedRecords that can receive values in
 * order as an output.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;
import java.util.Iterator;
import java.util.List;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;

/**
 * The record factory of the SNMP resource adapter. customizeRecord returns a copy of an SNMP
 * record in which every "$name" in an OID name, an index value or a set value is replaced by
 * ctx.get(name, null); "\$x" gives the literal "$x".
 */
public class SnmpRecordFactory implements ProtocolRecordFactory
{
    public SnmpRecordFactory()
    {
    }

    public MappedRecord createMappedRecord(String recordName) throws ResourceException
    {
        // Always throws: no mapped record is offered.
        throw new NotSupportedException("The SNMP resource adapter has no mapped records");
    }

    public IndexedRecord createIndexedRecord(String recordName) throws ResourceException
    {
        CciIndexedRecord record = new CciIndexedRecord();
        record.setRecordName(recordName);
        return record;
    }

    public Record customizeRecord(Record record, ProtocolContext ctx, String[] params) throws ResourceException
    {
        if (!(record instanceof SnmpRecord))
        {
            throw new NotSupportedException("Not an SNMP record: " + record);
        }
        // The clone is a serialized deep copy, so the placeholder replacements below never touch
        // the caller's record.
        SnmpRecord copy = (SnmpRecord) ((SnmpRecord) record).clone();
        // Common indices are filled first and then each param's OID name, own indices and, for set
        // params, the value.
        customizeIndices(copy.getCommonIndices(), ctx);
        for (Iterator it = copy.getParams().iterator(); it.hasNext();)
        {
            SnmpGetParam param = (SnmpGetParam) it.next();
            param.setOIDName(customize(param.getOIDName(), ctx));
            customizeIndices(param.getIndexes(), ctx);
            if (param instanceof SnmpSetParam)
            {
                SnmpSetParam setParam = (SnmpSetParam) param;
                setParam.setValue(customize(setParam.getValue(), ctx));
            }
        }
        return copy;
    }

    private void customizeIndices(List indices, ProtocolContext ctx) throws ResourceException
    {
        if (indices != null)
        {
            for (Iterator it = indices.iterator(); it.hasNext();)
            {
                IndexOIDParam index = (IndexOIDParam) it.next();
                index.setValue(customize(index.getValue(), ctx));
            }
        }
    }

    /**
     * Only a whole value is a placeholder: "$port" is replaced by ctx.get("port", null), while
     * "1.$x" stays as it is. A placeholder with no value in the context is an error.
     */
    private String customize(String value, ProtocolContext ctx) throws ResourceException
    {
        if (value == null)
        {
            return null;
        }
        if (value.startsWith("$"))
        {
            Object v = ctx.get(value.substring(1), null);
            if (v == null)
            {
                throw new ResourceException("Value not available for placeholder " + value);
            }
            return v.toString();
        }
        // A single leading backslash is dropped, so "\$x" gives the literal "$x" and "\abc" gives
        // "abc".
        return value.startsWith("\\") ? value.substring(1) : value;
    }
}
