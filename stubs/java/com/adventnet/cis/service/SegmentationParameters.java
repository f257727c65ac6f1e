/* Stand-in for the configuration-record service's SegmentationParameters: which module owns a record. */
package com.adventnet.cis.service;

import java.io.Serializable;

public class SegmentationParameters implements Serializable {
    private String ownerModuleName;

    public void setOwnerModuleName(String ownerModuleName) {
        this.ownerModuleName = ownerModuleName;
    }

    public String getOwnerModuleName() {
        return ownerModuleName;
    }

    private String drivenModuleTierId;

    /** The tier (system property tier-id) whose records are meant. */
    public void setDrivenModuleTierId(String tierId) {
        drivenModuleTierId = tierId;
    }

    public String getDrivenModuleTierId() {
        return drivenModuleTierId;
    }
}
