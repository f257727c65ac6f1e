package com.adventnet.protocol.connector.cci;

import java.io.Serializable;
import javax.resource.cci.Record;

/**
 * An asynchronous result or a notification of an interaction: its type, the interaction that
 * received it (not sent across RMI) and the record that carries the data.
 */
public class InteractionEvent implements Serializable
{
    public static final int ASYNC_RESPONSE = 1;
    public static final int NOTIFICATION = 2;

    private final int type;
    private final Record record;
    private transient Object source;

    public InteractionEvent(Object source, int type, Record record)
    {
        this.source = source;
        this.type = type;
        this.record = record;
    }

    public Object getSource()
    {
        return source;
    }

    public int getType()
    {
        return type;
    }

    public Record getRecord()
    {
        return record;
    }

    public String toString()
    {
        return "InteractionEvent[type=" + type + ", record=" + record + "]";
    }
}
