package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;

/**
 * The record factory of a protocol resource adapter. customizeRecord returns a copy of a stored
 * input record whose "$name" placeholders are filled from the caller's context.
 */
public interface ProtocolRecordFactory extends RecordFactory
{
    public Record customizeRecord(Record record, ProtocolContext ctx, String[] params) throws ResourceException;
}
