/*
 * Serializable holder for an SnmpRmiInteractionImpl that hands out its SnmpInteraction and closes
 * it.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpInteraction;

import java.io.Serializable;

public class Value implements Serializable {

    private SnmpRmiInteractionImpl impl = null;

    public Value() {

    }

    public SnmpRmiInteractionImpl getRmiImpl() {
        return impl;
    }

    public void setRmiImpl(SnmpRmiInteractionImpl impl) {
        this.impl = impl;
    }

    /**
     * Returns null while no implementation is set.
     */
    public SnmpInteraction getInteraction() {
        SnmpInteraction si = null;
        if (impl != null) {
            si = impl.getInteraction();
        }
        return si;
    }
    /**
     * If impl is null or its close throws, the exception is only printed and impl keeps its value.
     */
    public void close() {
        try {
            impl.close();
            impl = null;
        } catch (Exception exp) {
                exp.printStackTrace();
        }
    }
}
