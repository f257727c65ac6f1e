package com.adventnet.sd.pm.server.message;

import java.util.Hashtable;

/**
 * The board on which tasks post their progress: each message goes to the listener registered
 * for its task, if any.
 */
public class MessageBoard
{
    private static MessageBoard messageBoard = new MessageBoard();
    private Hashtable listeners = new Hashtable();

    public static MessageBoard getInstance()
    {
        return messageBoard;
    }

    public void addListener(Long taskId, ServerMessageListener listener)
    {
        listeners.put(taskId, listener);
    }

    public void removeListener(Long taskId)
    {
        listeners.remove(taskId);
    }

    public void sendMessage(ServerMessage serverMessage)
    {
        ServerMessageListener listener = (ServerMessageListener) listeners.get(new Long(serverMessage.taskId));
        if (listener != null)
        {
            listener.receiveMessage(serverMessage);
        }
    }
}
