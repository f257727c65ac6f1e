package com.adventnet.protocol.ip;

/**
 * <code>IPException</code> represents an error of the IP service.
 */
public class IPException extends Exception
{
    public IPException(String errMsg)
    {
        super(errMsg);
    }

    public IPException(String errMsg, Throwable cause)
    {
        super(errMsg, cause);
    }
}
