package com.adventnet.nms.topo;

/**
 * <code>TopoException</code> represents an error that occurred in the topology and discovery subsystem.
 */
public class TopoException extends Exception
{
    public TopoException(String errMsg)
    {
        super(errMsg);
    }

    public TopoException(String errMsg, Throwable cause)
    {
        super(errMsg, cause);
    }
}
