/*
 * An ArrayList that also carries a record name and short description, so list methods work
 * directly on its elements.
 */
package com.adventnet.protocol.connector.cci;

import java.util.ArrayList;
import javax.resource.cci.IndexedRecord;

/**
 * An indexed record; its default name PROTOCOL_INDEXED_RECORD asks an interaction for an indexed
 * output record.
 */
public class CciIndexedRecord extends ArrayList implements IndexedRecord
{
    /**
     * Not part of equals or hashCode, which ArrayList bases on the elements alone.
     */
    private String recordName = "PROTOCOL_INDEXED_RECORD";
    private String description = null;

    public CciIndexedRecord()
    {
    }

    public String getRecordName()
    {
        return recordName;
    }

    public void setRecordName(String name)
    {
        recordName = name;
    }

    public String getRecordShortDescription()
    {
        return description;
    }

    public void setRecordShortDescription(String description)
    {
        this.description = description;
    }

    public Object clone()
    {
        // ArrayList's clone is shallow: the copy shares the element objects.
        return super.clone();
    }
}
