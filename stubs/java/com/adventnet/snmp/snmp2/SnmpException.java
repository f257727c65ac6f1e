/*
 * Stand-in for the in-house SNMP API's SnmpException: the checked error of an SNMP operation.
 */
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {
    public SnmpException(String message) {
        super(message);
    }

    public SnmpException(String message, Throwable cause) {
        super(message, cause);
    }
}
