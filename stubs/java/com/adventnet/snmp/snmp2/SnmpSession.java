/*
 * Stand-in for the in-house SNMP API's SnmpSession: one peer (host, port, version, community or v3
 * user) over an SnmpAPI. Over snmp4j: requests go through the API's Snmp to a CommunityTarget (v1,
 * v2c) or a UserTarget (v3); syncSend returns the response PDU, or null when the request timed out.
 * With debug on, the encoded request and response are handed to the API's log clients as hex.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.utils.LogManager;
import java.io.IOException;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpSession {
    private final SnmpAPI api;
    private String peername = "localhost";
    private int remotePort = 161;
    private String community = "public";
    private String writeCommunity = null;
    private int version = SnmpAPI.SNMP_VERSION_1;
    private int timeout = 5000;
    private int retries = 0;
    private String userName;
    private int securityLevel = 0;
    private String contextName = "";
    private boolean debug = false;
    private boolean open = false;

    public SnmpSession(SnmpAPI api) {
        this.api = api;
    }

    public SnmpAPI getSnmpAPI() {
        return api;
    }

    public void setPeername(String peername) { this.peername = peername; }
    public String getPeername() { return peername; }
    public void setRemotePort(int port) { this.remotePort = port; }
    public int getRemotePort() { return remotePort; }
    public void setCommunity(String community) { this.community = community; }
    public String getCommunity() { return community; }
    public void setWriteCommunity(String writeCommunity) { this.writeCommunity = writeCommunity; }
    public String getWriteCommunity() { return writeCommunity; }
    public void setVersion(int version) { this.version = version; }
    public int getVersion() { return version; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getTimeout() { return timeout; }
    public void setRetries(int retries) { this.retries = retries; }
    public int getRetries() { return retries; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserName() { return userName; }
    /** 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv. */
    public void setSecurityLevel(int level) { this.securityLevel = level; }
    public int getSecurityLevel() { return securityLevel; }
    public void setContextName(String contextName) { this.contextName = contextName == null ? "" : contextName; }
    public void setDebug(boolean debug) { this.debug = debug; }

    public void open() throws SnmpException {
        if (GenericAddress.parse("udp:" + peername + "/" + remotePort) == null) {
            throw new SnmpException("Unknown host " + peername);
        }
        open = true;
    }

    public void close() {
        open = false;
    }

    /** A new empty PDU of the session's version (a ScopedPDU for v3). */
    public PDU createPDU() {
        if (version == SnmpAPI.SNMP_VERSION_3) {
            ScopedPDU pdu = new ScopedPDU();
            pdu.setContextName(new OctetString(contextName));
            return pdu;
        }
        return new PDU();
    }

    /** Sends the request and waits: the response PDU, or null when the request timed out. */
    public PDU syncSend(PDU pdu) throws SnmpException {
        checkOpen();
        try {
            Target target = target(pdu.getType() == PDU.SET);
            debug("Sent", pdu, target);
            ResponseEvent event = api.getSnmp().send(pdu, target);
            if (event.getError() != null) {
                throw new SnmpException(event.getError().getMessage(), event.getError());
            }
            PDU response = event.getResponse();
            if (response != null) {
                debug("Received", response, target);
            }
            return response;
        } catch (IOException e) {
            throw new SnmpException(e.getMessage(), e);
        }
    }

    /** Sends the request; the listener gets the response event, or one with no response on timeout. */
    public void send(PDU pdu, ResponseListener listener) throws SnmpException {
        checkOpen();
        try {
            api.getSnmp().send(pdu, target(pdu.getType() == PDU.SET), null, listener);
        } catch (IOException e) {
            throw new SnmpException(e.getMessage(), e);
        }
    }

    private void checkOpen() throws SnmpException {
        if (!open) {
            throw new SnmpException("Session not open");
        }
    }

    private Target target(boolean write) {
        UdpAddress address = new UdpAddress(peername + "/" + remotePort);
        Target target;
        if (version == SnmpAPI.SNMP_VERSION_3) {
            UserTarget user = new UserTarget();
            user.setSecurityName(new OctetString(userName == null ? "" : userName));
            user.setSecurityLevel(securityLevel == 3 ? SecurityLevel.AUTH_PRIV
                    : securityLevel == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
            target = user;
        } else {
            String c = write && writeCommunity != null ? writeCommunity : community;
            target = new CommunityTarget(address, new OctetString(c == null ? "" : c));
        }
        target.setAddress(address);
        target.setVersion(version == SnmpAPI.SNMP_VERSION_3 ? SnmpConstants.version3
                : version == SnmpAPI.SNMP_VERSION_2C ? SnmpConstants.version2c : SnmpConstants.version1);
        target.setTimeout(timeout);
        target.setRetries(retries);
        return target;
    }

    private void debug(String what, PDU pdu, Target target) {
        if (!debug || version == SnmpAPI.SNMP_VERSION_3) {
            return;
        }
        try {
            byte[] bytes = com.adventnet.snmp.utils.SnmpDecoder.encode(pdu, target);
            StringBuilder sb = new StringBuilder(what).append(" PDU to/from ").append(peername).append('\n');
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format("%02x", bytes[i] & 0xff)).append(i % 16 == 15 ? '\n' : ' ');
            }
            LogManager.dbgAll(sb.toString());
        } catch (IOException e) {
            LogManager.dbgAll(what + " PDU not encodable: " + e.getMessage());
        }
    }
}
