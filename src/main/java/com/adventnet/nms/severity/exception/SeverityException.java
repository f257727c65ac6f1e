package com.adventnet.nms.severity.exception;

/**
 * <code>SeverityException</code> represents an error that occurred in the severity subsystem.
 */
public class SeverityException extends Exception
{
    public SeverityException(String errMsg)
    {
        super(errMsg);
    }

    public SeverityException(String errMsg, Throwable cause)
    {
        super(errMsg, cause);
    }
}
