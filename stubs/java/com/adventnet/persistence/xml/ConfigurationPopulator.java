/* Stand-in for the persistence framework's ConfigurationPopulator: stores a conf file's DataObject its own way (POPULATORCLASS of a ConfFile row). */
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;

public interface ConfigurationPopulator {
    void populate(DataObject data) throws ConfigurationPopulationException;
}
