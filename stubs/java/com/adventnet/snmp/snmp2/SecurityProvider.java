/*
 * Stand-in for the in-house SNMP API's SecurityProvider: the security models of an SnmpAPI. Over
 * snmp4j: model 3 (USM) is snmp4j's USM, added to the API's v3 message processing when it is
 * registered; createTable makes its user table. The table and entry class names the caller passes
 * are kept but not loaded: snmp4j's USM holds the users.
 */
package com.adventnet.snmp.snmp2;

import java.util.HashMap;
import java.util.Map;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;

public class SecurityProvider {
    public static final int USM_SECURITY_MODEL = 3;

    private final Snmp snmp;
    private final OctetString localEngineID;
    private final Map<Integer, String[]> registered = new HashMap<>();
    private USM usm;

    SecurityProvider(Snmp snmp, OctetString localEngineID) {
        this.snmp = snmp;
        this.localEngineID = localEngineID;
    }

    public synchronized boolean isSupportedSecurityModel(int model) {
        return registered.containsKey(model);
    }

    public synchronized void registerSecurityModel(int model, String tableClassName, String entryClassName) throws SnmpException {
        if (model != USM_SECURITY_MODEL) {
            throw new SnmpException("Security model " + model + " is not supported");
        }
        registered.put(model, new String[] {tableClassName, entryClassName});
    }

    public synchronized void createTable(int model) throws SnmpException {
        if (!registered.containsKey(model)) {
            throw new SnmpException("Security model " + model + " is not registered");
        }
        if (usm == null) {
            usm = new USM(SecurityProtocols.getInstance(), localEngineID, 0);
            SecurityModels models = new SecurityModels();
            models.addSecurityModel(usm);
            MPv3 mp = (MPv3) snmp.getMessageDispatcher().getMessageProcessingModel(MPv3.ID);
            snmp.getMessageDispatcher().removeMessageProcessingModel(mp);
            snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
        }
    }

    /** The USM user table, or null before createTable(3). */
    public synchronized USM getUSM() {
        return usm;
    }
}
