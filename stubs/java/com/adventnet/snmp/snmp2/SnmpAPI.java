/*
 * Stand-in for the in-house SNMP API's SnmpAPI: the SNMP engine that sessions share. Over snmp4j:
 * one Snmp over a UDP transport on a free local port, with the message processing models of v1,
 * v2c and v3; its SecurityProvider holds the USM. Version numbers are the API's: 0 v1, 1 v2c, 3 v3.
 */
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAPI {
    public static final int SNMP_VERSION_1 = 0;
    public static final int SNMP_VERSION_2C = 1;
    public static final int SNMP_VERSION_3 = 3;

    private final Snmp snmp;
    private final SecurityProvider securityProvider;

    public SnmpAPI() {
        try {
            SecurityProtocols.getInstance().addDefaultProtocols();
            // the API's MD5 and DES, which snmp4j no longer counts among its defaults
            SecurityProtocols.getInstance().addAuthenticationProtocol(new org.snmp4j.security.AuthMD5());
            SecurityProtocols.getInstance().addPrivacyProtocol(new org.snmp4j.security.PrivDES());
            snmp = new Snmp(new DefaultUdpTransportMapping());
            securityProvider = new SecurityProvider(snmp, new OctetString(MPv3.createLocalEngineID()));
            snmp.listen();
        } catch (IOException e) {
            throw new IllegalStateException("SNMP transport: " + e.getMessage(), e);
        }
    }

    public SecurityProvider getSecurityProvider() {
        return securityProvider;
    }

    /** The snmp4j engine behind this API. */
    public Snmp getSnmp() {
        return snmp;
    }

    public void close() {
        try {
            snmp.close();
        } catch (IOException e) {
            // the transport is gone either way
        }
    }
}
