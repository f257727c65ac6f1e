/* Stand-in for the persistence framework's ConfigurationPopulationException: a module's configuration data could not be loaded. */
package com.adventnet.persistence.xml;

public class ConfigurationPopulationException extends Exception {
    public ConfigurationPopulationException(String message) {
        super(message);
    }

    public ConfigurationPopulationException(Throwable cause) {
        super(cause);
    }
}
