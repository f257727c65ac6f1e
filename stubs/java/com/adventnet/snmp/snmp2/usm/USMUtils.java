/*
 * Stand-in for the in-house SNMP API's USMUtils: init_v3_parameters makes a v3 user known to the
 * session (user name and security level on the session, the user with its passwords in the USM of
 * the session's security provider) and discovers the agent's engine ID. Over snmp4j's USM.
 * Protocols are the API's numbers: auth 20 none, 21 MD5, 22 SHA; a privacy password means DES.
 */
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class USMUtils {
    public static final int NO_AUTH = 20;
    public static final int MD5_AUTH = 21;
    public static final int SHA_AUTH = 22;

    public static void init_v3_parameters(String userName, int authProtocol, String authPassword, String privPassword,
            String host, int port, SnmpSession session) throws SnmpException {
        USM usm = session.getSnmpAPI().getSecurityProvider().getUSM();
        if (usm == null) {
            throw new SnmpException("USM is not registered on the session's security provider");
        }
        OID auth = authProtocol == MD5_AUTH ? AuthMD5.ID : authProtocol == SHA_AUTH ? AuthSHA.ID : null;
        boolean priv = auth != null && privPassword != null && privPassword.length() > 0;
        byte[] engineID = session.getSnmpAPI().getSnmp().discoverAuthoritativeEngineID(
                new UdpAddress(host + "/" + port), Math.max(session.getTimeout(), 1000));
        if (engineID == null) {
            throw new SnmpException("Request timed out: no engine ID from " + host + ":" + port);
        }
        usm.addUser(new OctetString(userName), new OctetString(engineID), new UsmUser(new OctetString(userName),
                auth, auth == null ? null : new OctetString(authPassword), priv ? PrivDES.ID : null,
                priv ? new OctetString(privPassword) : null));
        session.setUserName(userName);
        session.setSecurityLevel(auth == null ? 0 : priv ? 3 : 1);
    }
}
