package com.adventnet.protocol.ip;

/**
 * The error of an IP operation (a command that cannot be run or parsed, an address that cannot
 * be reached or read).
 */
public class IPException extends Exception
{
    public IPException(String message)
    {
        super(message);
    }

    public IPException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
