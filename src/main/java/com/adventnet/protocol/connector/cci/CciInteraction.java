package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.Interaction;

/**
 * Base of the protocol interactions: holds the listener that asynchronous results and
 * notifications go to, and the class name of an optional user interaction filter.
 */
public abstract class CciInteraction implements Interaction
{
    private InteractionListener listener = null;
    private String userInteractionClassName = null;

    public CciInteraction()
    {
    }

    public void setInteractionListener(InteractionListener listener) throws ResourceException
    {
        this.listener = listener;
    }

    public void removeInteractionListener()
    {
        listener = null;
    }

    public InteractionListener getInteractionListener()
    {
        return listener;
    }

    /** Tells the listener, if one is set, of an asynchronous result or notification. */
    protected void fireInteractionEvent(InteractionEvent event)
    {
        InteractionListener l = listener;
        if (l != null)
        {
            l.callback(event);
        }
    }

    public void setUserInteractionClassName(String className)
    {
        userInteractionClassName = className;
    }

    public String getUserInteractionClassName()
    {
        return userInteractionClassName;
    }
}
