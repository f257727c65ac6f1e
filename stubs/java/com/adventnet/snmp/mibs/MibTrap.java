/*
 * Stand-in for MibTrap of the in-house SNMP API (com.adventnet.snmp.mibs): an SMIv1 TRAP-TYPE of a
 * loaded module, over jsmiparser's SmiTrapType. Only the members that the MIB-to-XML converter calls.
 */
package com.adventnet.snmp.mibs;

import java.util.Vector;

import org.jsmiparser.smi.SmiTrapType;
import org.jsmiparser.util.token.IdToken;

public class MibTrap {

    /** The OID of the snmp group: its TRAP-TYPEs numbered below 6 are the generic traps. */
    private static final String SNMP_GROUP = "1.3.6.1.2.1.11";

    private final SmiTrapType trap;

    MibTrap(SmiTrapType trap) {
        this.trap = trap;
    }

    public String getName() {
        return trap.getId();
    }

    public String getDescription() {
        return trap.getDescription();
    }

    /** The ENTERPRISE, as its dotted numbers. */
    public String getEnterprise() {
        return trap.getEnterpriseOid() == null ? "" : trap.getEnterpriseOid().getOidStr();
    }

    /** 0 for a generic trap, 6 (enterprise-specific) for the others. */
    public int getTrapType() {
        return SNMP_GROUP.equals(getEnterprise()) && trap.getSpecificType() < 6 ? 0 : 6;
    }

    /** The trap's number. */
    public int getValue() {
        return trap.getSpecificType();
    }

    /** The labels of its VARIABLES, or null without that clause. */
    public Vector getVariables() {
        if (trap.getVariableTokens() == null) {
            return null;
        }
        Vector names = new Vector();
        for (IdToken variable : trap.getVariableTokens()) {
            names.add(variable.getId());
        }
        return names;
    }
}
