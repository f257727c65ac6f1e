/*
 * Stand-in for MibTC of the in-house SNMP API (com.adventnet.snmp.mibs): a TEXTUAL-CONVENTION of a
 * loaded module, over jsmiparser's SmiTextualConvention. Only the members that the MIB-to-XML
 * converter calls.
 */
package com.adventnet.snmp.mibs;

import org.jsmiparser.smi.SmiTextualConvention;

public class MibTC {

    private final SmiTextualConvention tc;

    MibTC(SmiTextualConvention tc) {
        this.tc = tc;
    }

    public String getName() {
        return tc.getId();
    }

    public String getTCDescription() {
        return tc.getDescription();
    }
}
