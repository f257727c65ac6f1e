/*
 * Stand-in for the persistence framework's DataAccessPopulationHandler, the default conf-file
 * handler: reads the file of the ConfFile row (relative to the module, or an absolute URL) with
 * Xml2DoConverter and adds its rows, or hands them to the row's POPULATORCLASS.
 */
package com.adventnet.persistence.xml;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.net.URL;

public class DataAccessPopulationHandler implements ConfigurationPopulationHandler {
    public void populate(DeploymentNotificationInfo info, DataObject confFile) throws ConfigurationPopulationException {
        try {
            String urlString = (String) confFile.getFirstValue("ConfFile", "URL");
            URL url = info.getResource(urlString);
            if (url == null) {
                throw new ConfigurationPopulationException(urlString + " is not packaged with the module " + info.getModuleName());
            }
            DataObject data = Xml2DoConverter.transform(url);
            String populator = (String) confFile.getFirstValue("ConfFile", "POPULATORCLASS");
            if (populator != null) {
                ((ConfigurationPopulator) Thread.currentThread().getContextClassLoader().loadClass(populator)
                        .getDeclaredConstructor().newInstance()).populate(data);
            } else {
                DataAccess.add(data);
            }
        } catch (ConfigurationPopulationException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigurationPopulationException(e);
        }
    }
}
