/*
 * Stand-in for the configuration-record service's change notice, published as an ObjectMessage on
 * topic/CISTopic (String property CR_TYPE = the record's first table): the record and the cause
 * (0 created, 1 updated, 2 deleted).
 */
package com.adventnet.cis.service;

import com.adventnet.persistence.DataObject;
import java.io.Serializable;

public class CISNotificationObject implements Serializable {
    private final DataObject record;
    private final byte cause;
    private final String ownerModuleName;

    public CISNotificationObject(DataObject record, byte cause, String ownerModuleName) {
        this.record = record;
        this.cause = cause;
        this.ownerModuleName = ownerModuleName;
    }

    public DataObject getRecord() {
        return record;
    }

    public byte getCause() {
        return cause;
    }

    public String getOwnerModuleName() {
        return ownerModuleName;
    }

    public String toString() {
        return "CISNotificationObject[cause=" + cause + ", owner=" + ownerModuleName + ", record=" + record + "]";
    }
}
