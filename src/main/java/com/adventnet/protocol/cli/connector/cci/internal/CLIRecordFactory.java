/*
 * Creates indexed records by name and prepares CLI command records before they are sent. Mapped
 * records are refused, and createIndexedRecord returns a new empty CciIndexedRecord carrying the
 * asked name. customizeRecord passes back any record other than a CLICommand untouched. A
 * CLICommand is cloned first, so the caller's record keeps its placeholders; params is not read.
 */
package com.adventnet.protocol.cli.connector.cci.internal;

import com.adventnet.protocol.cli.connector.cci.model.CLIInputRecord;
import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;

/**
 * The record factory of the CLI resource adapter. customizeRecord returns a copy of a CLI command
 * record whose "$name" words in the command are replaced by ctx.get(name, null) when the context
 * has them.
 */
public class CLIRecordFactory implements ProtocolRecordFactory
{
    public CLIRecordFactory()
    {
    }

    public MappedRecord createMappedRecord(String recordName) throws ResourceException
    {
        throw new NotSupportedException("The CLI resource adapter has no mapped records");
    }

    public IndexedRecord createIndexedRecord(String recordName) throws ResourceException
    {
        CciIndexedRecord record = new CciIndexedRecord();
        record.setRecordName(recordName);
        return record;
    }

    public Record customizeRecord(Record record, ProtocolContext ctx, String[] params) throws ResourceException
    {
        if (!(record instanceof com.adventnet.protocol.cli.connector.cci.model.CLICommand))
        {
            return record;
        }
        com.adventnet.protocol.cli.connector.cci.model.CLICommand copy =
            (com.adventnet.protocol.cli.connector.cci.model.CLICommand) ((CLIInputRecord) record).clone();
        // The -1 limit keeps empty words, so runs of spaces and trailing spaces come back
        // unchanged from the join.
        String[] words = copy.getCommand().split(" ", -1);
        for (int i = 0; i < words.length; i++)
        {
            // For "show interface $port" with the context holding port as "eth0", the third word
            // becomes "eth0"; a $word the context has no value for stays as written, and so does
            // any word without a leading $.
            Object v = words[i].startsWith("$") ? ctx.get(words[i].substring(1), null) : null;
            if (v != null)
            {
                words[i] = v.toString();
            }
        }
        copy.setCommand(String.join(" ", words));
        return copy;
    }
}
