package com.adventnet.sd.pm.server.message;

/**
 * Receives the messages posted on the <code>MessageBoard</code> for the task it listens to.
 */
public interface ServerMessageListener
{
    public void receiveMessage(ServerMessage serverMessage);
}
