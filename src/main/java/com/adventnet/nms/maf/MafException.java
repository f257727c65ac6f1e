/*
 * Reports failures in the management action code and can hold the underlying Throwable in its own
 * field rather than in the standard cause chain. getException returns that Throwable, and each
 * printStackTrace overload writes its trace before this exception's own.
 */
package com.adventnet.nms.maf;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <code>MafException</code> represents the Exception occurred in the Management
 * Action Framework Subsystem.
 */

public class MafException extends Exception 
{
    private Throwable cause = null;
    private String errMessage = null;

    public MafException() 
    {
        super();
    }

    public MafException(String errMsg)
    {
        super(errMsg);
        this.errMessage = errMsg;
    }

    public MafException(String errMsg, Throwable cause) 
    {
        super(errMsg);
        // The superclass gets only the message, so the Throwable is reachable through
        // getException, not the standard cause chain.
        this.cause = cause;
    }

    /**
     * Returns null unless the two-argument constructor was given a cause.
     */
    public Throwable getException()                                                       
    {
        return cause;
    }

    public String getMessage()                                                        
    {
        return super.getMessage();
    }

    public void printStackTrace()                                      
    {
        // With no wrapped cause only this exception's trace is printed; otherwise the cause's
        // trace comes first.
        if(cause != null)
        {
            cause.printStackTrace();
        }
        super.printStackTrace();
    }

    public void printStackTrace(PrintStream ps)
    {
        // The cause's trace goes to the same stream, before this one's.
        if(cause != null)
        {
            cause.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }

    public void printStackTrace(PrintWriter pw)
    {
        if(cause != null)
        {
            cause.printStackTrace(pw);
        }
        super.printStackTrace(pw);
    }
}
