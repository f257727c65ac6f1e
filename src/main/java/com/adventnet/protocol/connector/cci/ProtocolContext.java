package com.adventnet.protocol.connector.cci;

/**
 * The caller's values for placeholders: get("host", null) answers the value that "$host" stands for.
 */
public interface ProtocolContext
{
    public Object get(Object key, PlaceHolderMetaData metaData);
}
