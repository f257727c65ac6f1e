package com.adventnet.protocol.connector.cci;

/**
 * Receives the asynchronous results and the notifications (traps, informs) of an interaction.
 */
public interface InteractionListener
{
    public void callback(InteractionEvent event);
}
