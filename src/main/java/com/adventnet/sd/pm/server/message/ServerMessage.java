package com.adventnet.sd.pm.server.message;

import java.util.Properties;

/**
 * One progress message for a task, posted on the <code>MessageBoard</code>.
 */
public class ServerMessage
{
    public long taskId;
    public Properties msgProp;

    public ServerMessage(long taskId, Properties msgProp)
    {
        this.taskId = taskId;
        this.msgProp = msgProp;
    }
}
