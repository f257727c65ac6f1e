package com.adventnet.nms.topo.mapper;

/**
 * <code>MapperException</code> represents an error that occurred in the mapper subsystem.
 */
public class MapperException extends Exception
{
    public MapperException(String errMsg)
    {
        super(errMsg);
    }

    public MapperException(String errMsg, Throwable cause)
    {
        super(errMsg, cause);
    }
}
