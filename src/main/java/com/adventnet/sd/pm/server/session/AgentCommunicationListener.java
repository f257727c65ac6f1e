package com.adventnet.sd.pm.server.session;

/**
 * Told when the reply to a request sent to an agent has been received and handled.
 */
public interface AgentCommunicationListener
{
    /**
     * @param uniqueReqNo the number the request was sent with
     * @param agentId the device the reply came from
     * @return true when the listener is done with this request
     */
    public boolean receivedData(int uniqueReqNo, int agentId);
}
