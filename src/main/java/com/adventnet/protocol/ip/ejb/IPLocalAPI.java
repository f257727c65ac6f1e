/*
 * Declares the local EJB view of the IP service. Through it a caller can run named commands, parse
 * or evaluate their output, find hosts that answer in a network, broadcast, and look up a MAC
 * address.
 */
package com.adventnet.protocol.ip.ejb;

import com.adventnet.protocol.ip.IPException;

import java.util.List;

import javax.ejb.EJBLocalObject;

public interface IPLocalAPI extends EJBLocalObject
{
    public String executeCommand(String operation, String input)
								throws IPException;

    public List getParsedResponse(String operation, String input)
								throws IPException;

    public boolean evaluateResponse(String operation, String input)
								throws IPException;

    /**
     * addressId picks the stored address configuration, which decides whether reachability is
     * checked over TCP ports, by command, or both.
     */
    public boolean evaluateResponse(String operation, String input, Long addressId)
								throws IPException;

    public List broadcast(String networkAddress, String netMask, int timeout);

    public String getMACAddress(String network);

    public List getAliveDevices(String networkAddress, String netMask, Long addressId);
}
