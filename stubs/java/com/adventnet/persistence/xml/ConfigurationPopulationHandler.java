/* Stand-in for the persistence framework's ConfigurationPopulationHandler: loads one conf file (its ConfFile row in the DataObject) of a module. */
package com.adventnet.persistence.xml;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.DataObject;

public interface ConfigurationPopulationHandler {
    void populate(DeploymentNotificationInfo info, DataObject confFile) throws ConfigurationPopulationException;
}
