/*
 * Loads a module's configuration XML, turns it into a DataObject and stores it. populate reads the
 * URL column of the ConfFile row and resolves it against the module's resources.
 * Xml2DoConverter.transform(URL) converts the file, and then the optional POPULATORCLASS column
 * decides who stores the result. Failures are logged at SEVERE and leave as
 * ConfigurationPopulationException.
 */
package com.adventnet.sd.pm.xml;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import com.adventnet.persistence.xml.ConfigurationPopulator;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSSecurePopulationHandler implements
		com.adventnet.persistence.xml.ConfigurationPopulationHandler {
	/**
	 * The logger and the names used in entering/exiting come from DataAccessPopulationHandler, not
	 * this class; if it can't be loaded, classForName throws NoClassDefFoundError and this class
	 * fails to initialise.
	 */
	private static String className = (MSSecurePopulationHandler.dataAccessPopulationHandlerClass == null ? (MSSecurePopulationHandler.dataAccessPopulationHandlerClass = classForName("com.adventnet.persistence.xml.DataAccessPopulationHandler"))
			: MSSecurePopulationHandler.dataAccessPopulationHandlerClass).getName();
	private static Logger logger = Logger.getLogger(className);

	public void populate(DeploymentNotificationInfo info,
			com.adventnet.persistence.DataObject confFile)
			throws com.adventnet.persistence.xml.ConfigurationPopulationException {

		logger.entering(className, "populate");

		try {
			String urlString = (String) confFile
					.getFirstValue("ConfFile", "URL");
			URL url = info.getResource(urlString);
			// A name the module can't resolve fails at once, with the module name in the message.
			if (url == null) {
				throw new com.adventnet.persistence.xml.ConfigurationPopulationException(
						urlString + " is not packaged with the module "
								+ info.getModuleName());
			}
			logger.log(Level.INFO, "conf file url:{0}", url);

			// The converter picks its parser from the URL's suffix.
			DataObject data = Xml2DoConverter.transform(url);
			logger.log(Level.FINE, " DataObject generated is {0} ",
					new Object[] { data });
			String populatorClass = (String) confFile.getFirstValue("ConfFile",
					"POPULATORCLASS");
			logger.log(Level.INFO, "Populator class:{0}", populatorClass);

			ConfigurationPopulator populator = null;
			// The named class needs a no-arg constructor and must implement
			// ConfigurationPopulator, or the ClassCastException is wrapped below; without a name,
			// the rows go straight to DataAccess.
			if (populatorClass != null) {
				populator = (ConfigurationPopulator) getClassByName(
						populatorClass).newInstance();
				populator.populate(data);
			} else {
				DataAccess.add(data);
			}

		} catch (ConfigurationPopulationException exc) {
			// Already the declared type, so it is rethrown as is rather than wrapped a second
			// time.
			logger.log(Level.SEVERE, "", exc);
			throw exc;
		} catch (Exception exc) {
			logger.log(Level.SEVERE, "", exc);
			throw new ConfigurationPopulationException(exc);
		} finally {
			logger.exiting(className, "populate");
		}
	}

	/**
	 * Uses the current thread's context class loader, unlike classForName, which uses
	 * Class.forName.
	 */
	private Class getClassByName(String className) throws Exception {
		return Thread.currentThread().getContextClassLoader().loadClass(
				className);
	}

	/**
	 * Loads the class with the given name, rethrowing a missing class as
	 * <code>NoClassDefFoundError</code>.
	 * 
	 * @param param the fully qualified name of the desired class.
	 * @return the <code>Class</code> object for the class with the specified
	 *         name.
	 */
    static Class classForName(String param) {
		try {
			return Class.forName(param);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /**
     * Still null when the static initialiser reads it, which then fills it.
     */
    static Class dataAccessPopulationHandlerClass;
}
